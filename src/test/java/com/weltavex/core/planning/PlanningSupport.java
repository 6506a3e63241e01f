package com.weltavex.core.planning;

import static org.junit.Assert.assertEquals;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.service.ImportModelService;
import com.weltavex.core.base.service.Service;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.helper.ISO8601;
import com.weltavex.core.planning.service.PlanOrderListService;
import com.weltavex.test.TestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * Runs services through the ServiceHandler of the shared test server under the admin certificate,
 * and imports the small models that the planning tests write.
 */
public class PlanningSupport {

	/** Starts the shared server if needed and authenticates admin/admin. */
	public static Certificate certificate() throws Exception {
		TestServer.start();
		return RSPContainerHelper.getPrivilegeHandler(true).authenticate("admin", "admin");
	}

	/** Runs the service with an argument filled by the given code and returns its result. */
	@SuppressWarnings("unchecked")
	public static <A extends ServiceArgument> ServiceResult run(Service service, Consumer<A> filler) throws Exception {
		A argument = (A) service.getArgumentInstance();
		filler.accept(argument);
		Certificate certificate = certificate();
		return RSPContainerHelper.getServiceHandler(true).doService(service, argument, certificate);
	}

	/** Runs the service and asserts that it succeeds. */
	public static <A extends ServiceArgument> void ok(Service service, Consumer<A> filler) throws Exception {
		ServiceResult result = run(service, filler);
		assertEquals(result.getText(), ServiceResult.SUCCESS, result.getStatus());
	}

	/**
	 * Imports the model elements (XML) into the running model, keeping what is there; the current
	 * model file setting that the import changes is restored.
	 */
	public static void importModel(String elements) throws Exception {
		certificate();
		String modelFile = RSPConfig.getProperty(RSPConfig.class.getName(), "rsp.currentModelFile", null);
		File file = File.createTempFile("plan-model", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Model>\n" + elements + "</Model>\n")
				.getBytes(StandardCharsets.UTF_8));
		ok(new ImportModelService(), (ImportModelService.Argument a) -> {
			a.path = file.getParent();
			a.fileName = file.getName();
			a.clearModel = false;
		});
		RSPConfig.setProperty(RSPConfig.class.getSimpleName(), "rsp.currentModelFile", modelFile);
	}

	/** A resource whose Capacity float state (0 to upper) is booked by the given placement policy. */
	public static String machine(String id, double upper, String placement) {
		return "<Resource Id='" + id + "' Name='" + id + "' Type='Machine'><Policy Type='PlacementPolicy' Policy='" + placement + "'/>"
				+ "<StateVariable Id='Capacity' Name='Capacity' Variable='com.weltavex.core.base.model.stateVariable.FloatState'>"
				+ "<Bounds Lower='0' Upper='" + upper + "'/><StateValue Time='0' Value='0'/></StateVariable></Resource>";
	}

	/**
	 * A script with the given ordering, planned forward; each task is "id:resources:duration" and
	 * takes its quantity from the order.
	 */
	public static String scriptXml(String id, String ordering, String... tasks) {
		String xml = "<Script Id='" + id + "' Name='" + id + "' Type='Production' TimeOrdering='" + ordering + "'>"
				+ "<Objectives Id='objectives' Name='O' Type='Objectives'>"
				+ "<Parameter Id='direction' Name='D' Formula='SetStringParameter' Argument='forward'/></Objectives>";
		for (String task : tasks) {
			String[] spec = task.split(":");
			xml += "<Task Id='" + spec[0] + "' Name='" + spec[0] + "' Type='Use'>"
					+ "<Parameter Id='resourceId' Name='R' Formula='SetStringParameter' Argument='" + spec[1] + "'/>"
					+ "<Objectives Id='objectives' Name='O' Type='Objectives'>"
					+ "<Parameter Id='quantity' Name='Q' Formula='GetParameterFromOrder' Argument='quantity'/>"
					+ "<Parameter Id='duration' Name='D' Formula='SetDurationParameter' Argument='" + spec[2] + "'/></Objectives></Task>";
		}
		return xml + "</Script>";
	}

	/** An order of the given type planned from the given script. */
	public static String orderXml(String id, String type, String script, String date, double quantity) {
		return "<Order Id='" + id + "' Name='" + id + "' Type='" + type + "' Date='" + date + "'>"
				+ "<Parameter Id='script' Name='S' Type='String' Value='" + script + "'/>"
				+ "<Parameter Id='quantity' Name='Q' Type='Float' Value='" + quantity + "'/></Order>";
	}

	/** Plans the given orders with PlanOrderListService. */
	public static void planOrders(String... ids) throws Exception {
		ok(new PlanOrderListService(), (PlanOrderListService.Argument a) -> a.idList.addAll(Arrays.asList(ids)));
	}

	/** An order with its workflow (same id) holding the given tasks. */
	public static String workflowXml(String id, String ordering, String direction, String date, String... tasks) {
		String xml = "<Order Id='" + id + "' Name='" + id + "' Type='Production' Date='" + date + "'/>"
				+ "<Workflow Id='" + id + "' Name='" + id + "' Type='Production' TimeOrdering='" + ordering + "' Date='" + date + "'>"
				+ "<Objectives Id='objectives' Name='O' Type='Objectives'>"
				+ "<Parameter Id='direction' Name='D' Type='String' Value='" + direction + "'/></Objectives>";
		for (String task : tasks)
			xml += task;
		return xml + "</Workflow>";
	}

	/** An unplanned task of a workflow on a resource or, given a list, on one of the alternatives. */
	public static String taskXml(String id, String resources, double quantity, String duration) {
		return "<Task Id='" + id + "' Name='" + id + "' Type='Use' Resource='" + (resources.contains(",") ? "" : resources) + "' Quantity='" + quantity
				+ "' Start='2030-01-01T00:00:00.000+01:00' Duration='" + duration + "' altResources='" + resources + "'>"
				+ "<Objectives Id='objectives' Name='O' Type='Objectives'>"
				+ "<Parameter Id='quantity' Name='Q' Type='Float' Value='" + quantity + "'/>"
				+ "<Parameter Id='duration' Name='D' Type='Duration' Value='" + duration + "'/></Objectives></Task>";
	}

	public static String param(String id, String type, String value) {
		return "<Parameter Id='" + id + "' Name='" + id + "' Type='" + type + "' Value='" + value + "'/>";
	}

	public static long time(String date) {
		return new ISO8601().parse(date);
	}

	public static Task task(String workflowId, int index) {
		return (Task) workflow(workflowId).getElementsFlatList().get(index);
	}

	public static Order order(String id) {
		return (Order) RSPContainerHelper.getOrderMap(true).getEntryBy(id);
	}

	public static Workflow workflow(String id) {
		return (Workflow) RSPContainerHelper.getWorkflowMap(true).getEntryBy(id);
	}

	public static Resource resource(String id) {
		return (Resource) RSPContainerHelper.getResourceMap(true).getEntryBy(id);
	}
}
