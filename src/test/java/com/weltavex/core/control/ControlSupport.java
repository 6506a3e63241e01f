package com.weltavex.core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.service.ImportModelService;
import com.weltavex.core.base.service.Service;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.planning.service.PlanOrderListService;
import com.weltavex.test.TestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Runs services through the ServiceHandler of the shared test server under the admin certificate,
 * imports the small models the control tests write, and plans their orders.
 */
public class ControlSupport {

	/** Resource with room for many tasks at once. */
	public static final String	MACHINE	= "<Resource Id='%s' Name='M' Type='Machine'>%s"
												+ "<Policy Type='PlacementPolicy' Policy='CapacityPlacement'/>"
												+ "<StateVariable Id='Capacity' Name='Capacity' Variable='com.weltavex.core.base.model.stateVariable.FloatState'>"
												+ "<Bounds Lower='0' Upper='100'/><StateValue Time='0' Value='0'/></StateVariable></Resource>";

	private static Certificate	certificate;

	public static synchronized Certificate certificate() throws Exception {
		TestServer.start();
		if (certificate == null)
			certificate = RSPContainerHelper.getPrivilegeHandler(true).authenticate("admin", "admin");
		return certificate;
	}

	/** Runs the service with an argument filled by the given code and returns its result. */
	@SuppressWarnings("unchecked")
	public static <A extends ServiceArgument> ServiceResult run(Service service, Consumer<A> filler) throws Exception {
		Certificate cert = certificate();
		A argument = (A) service.getArgumentInstance();
		if (filler != null)
			filler.accept(argument);
		return RSPContainerHelper.getServiceHandler(true).doService(service, argument, cert);
	}

	/** Runs the service and asserts that it succeeds. */
	public static <A extends ServiceArgument> void ok(Service service, Consumer<A> filler) throws Exception {
		ServiceResult result = run(service, filler);
		assertEquals(result.getText(), ServiceResult.SUCCESS, result.getStatus());
	}

	/** Runs the service, asserts that it is refused and returns its text. */
	public static <A extends ServiceArgument> String refused(Service service, Consumer<A> filler) throws Exception {
		ServiceResult result = run(service, filler);
		assertEquals(result.getText(), ServiceResult.ERROR, result.getStatus());
		return result.getText();
	}

	/** Imports the model elements (XML) into the running model, keeping what is there. */
	public static void importModel(String elements) throws Exception {
		File file = File.createTempFile("control-model", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Model>\n" + elements + "</Model>\n")
				.getBytes(StandardCharsets.UTF_8));
		ok(new ImportModelService(), (ImportModelService.Argument a) -> {
			a.path = file.getParent();
			a.fileName = file.getName();
			a.clearModel = false;
		});
	}

	/**
	 * A script in series: one task per resource id, each with the order's quantity and duration, and
	 * the given extra policies of the workflow.
	 */
	public static String script(String id, String policies, String... resources) {
		StringBuilder sb = new StringBuilder("<Script Id='" + id + "' Name='S' Type='Production' TimeOrdering='Series'>" + policies
				+ "<Objectives Id='objectives' Name='O' Type='Objectives'><Parameter Id='direction' Name='D' Formula='SetStringParameter' Argument='forward'/></Objectives>");
		for (int i = 0; i < resources.length; i++)
			sb.append("<Task Id='t" + (i + 1) + "' Name='T' Type='Use'>"
					+ "<Parameter Id='resourceId' Name='R' Formula='SetStringParameter' Argument='" + resources[i] + "'/>"
					+ "<Objectives Id='objectives' Name='O' Type='Objectives'>"
					+ "<Parameter Id='quantity' Name='Q' Formula='GetParameterFromOrder' Argument='quantity'/>"
					+ "<Parameter Id='duration' Name='D' Formula='GetParameterFromOrder' Argument='duration'/></Objectives></Task>");
		return sb.append("</Script>").toString();
	}

	/** An order of the script dated now, with quantity 1 and the given duration (e.g. PT1S). */
	public static String order(String id, String type, String script, String duration) {
		return "<Order Id='" + id + "' Name='O' Type='" + type + "' Date='"
				+ ISO8601FormatFactory.getInstance().formatDate(System.currentTimeMillis()) + "'>"
				+ "<Parameter Id='script' Name='S' Type='String' Value='" + script + "'/>"
				+ "<Parameter Id='quantity' Name='Q' Type='Float' Value='1'/>"
				+ "<Parameter Id='duration' Name='D' Type='Duration' Value='" + duration + "'/></Order>";
	}

	/** Plans the orders (PlanOrderListService). */
	public static void plan(String... orderIds) throws Exception {
		ok(new PlanOrderListService(), (PlanOrderListService.Argument a) -> a.idList.addAll(Arrays.asList(orderIds)));
	}

	public static Order order(String id) {
		return (Order) RSPContainerHelper.getOrderMap(true).getEntryBy(id);
	}

	public static Workflow workflow(String id) {
		return (Workflow) RSPContainerHelper.getWorkflowMap(true).getEntryBy(id);
	}

	/** The n-th task (from 0) of the workflow of the order. */
	public static Task task(String orderId, int n) {
		return (Task) workflow(orderId).getElementsFlatList().get(n);
	}

	/** Waits up to the timeout for the condition. */
	public static void await(String what, long timeout, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertTrue(what, condition.getAsBoolean());
	}
}
