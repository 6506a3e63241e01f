package com.weltavex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.AgentObserver;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.service.ImportModelService;
import com.weltavex.core.base.service.Service;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.planning.service.PlanOrderListService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Runs services the way a client does: through the ServiceHandler of the server of this JVM, with
 * a certificate of admin/admin from the PrivilegeHandler. Also imports small models, plans orders,
 * finds orders, workflows and tasks, and waits for a condition, for the tests of every package.
 */
public class ServiceClient {

	/** Authenticates admin/admin. */
	public static Certificate admin() {
		return RSPContainerHelper.getPrivilegeHandler(true).authenticate("admin", "admin");
	}

	/** Runs the service with the argument through the ServiceHandler as admin. */
	public static ServiceResult run(Service service, ServiceArgument argument) {
		return RSPContainerHelper.getServiceHandler(true).doService(service, argument, admin());
	}

	/** Runs the service and asserts that it succeeded. */
	public static ServiceResult ok(Service service, ServiceArgument argument) {
		ServiceResult result = run(service, argument);
		assertEquals(result.getText(), ServiceResult.SUCCESS, result.getStatus());
		return result;
	}

	/** Runs the service and asserts that it failed; returns its text. */
	public static String error(Service service, ServiceArgument argument) {
		ServiceResult result = run(service, argument);
		assertEquals(result.getText(), ServiceResult.ERROR, result.getStatus());
		return result.getText();
	}

	/**
	 * Starts the shared server if needed and runs the service with its argument as it comes, filled
	 * by the given code.
	 */
	@SuppressWarnings("unchecked")
	public static <A extends ServiceArgument> ServiceResult run(Service service, Consumer<A> filler) throws Exception {
		TestServer.start();
		A argument = (A) service.getArgumentInstance();
		filler.accept(argument);
		return run(service, argument);
	}

	/** Runs the service with the filled argument and asserts that it succeeded. */
	public static <A extends ServiceArgument> ServiceResult ok(Service service, Consumer<A> filler) throws Exception {
		ServiceResult result = run(service, filler);
		assertEquals(result.getText(), ServiceResult.SUCCESS, result.getStatus());
		return result;
	}

	/** Runs the service with the filled argument and asserts that it failed; returns its text. */
	public static <A extends ServiceArgument> String error(Service service, Consumer<A> filler) throws Exception {
		ServiceResult result = run(service, filler);
		assertEquals(result.getText(), ServiceResult.ERROR, result.getStatus());
		return result.getText();
	}

	/** Runs the service with its argument as it comes and asserts that it succeeded. */
	public static ServiceResult ok(Service service) throws Exception {
		return ok(service, a -> {
		});
	}

	/** Runs the service with its argument as it comes and asserts that it failed; returns its text. */
	public static String error(Service service) throws Exception {
		return error(service, a -> {
		});
	}

	/**
	 * Imports the model elements (XML) into the running model, keeping what is there; the current
	 * model file setting that the import changes is restored.
	 */
	public static void importModel(String elements) throws Exception {
		TestServer.start();
		String modelFile = RSPConfig.getProperty(RSPConfig.class.getName(), "rsp.currentModelFile", null);
		File file = File.createTempFile("test-model", ".xml");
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

	/** Plans the given orders with PlanOrderListService. */
	public static void planOrders(String... ids) throws Exception {
		ok(new PlanOrderListService(), (PlanOrderListService.Argument a) -> a.idList.addAll(Arrays.asList(ids)));
	}

	public static Order order(String id) {
		return RSPContainerHelper.getOrderMap(true).getEntryBy(id);
	}

	public static Workflow workflow(String id) {
		return RSPContainerHelper.getWorkflowMap(true).getEntryBy(id);
	}

	/** The n-th task (from 0) of the workflow. */
	public static Task task(String workflowId, int n) {
		return workflow(workflowId).getElementsFlatList().get(n);
	}

	/** Waits up to the timeout for the condition. */
	public static void await(String what, long timeout, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertTrue(what, condition.getAsBoolean());
	}

	/** Parses an XML fragment into its root element. */
	public static Element xml(String text) throws Exception {
		return DocumentHelper.parseText(text).getRootElement();
	}

	/**
	 * Records what the ObserverHandler tells, one line per object: "add Resource id", "update ...",
	 * "remove ...", with the simple class name. It listens to the given classes; close it when done.
	 */
	public static class Recorder implements AgentObserver {

		public final List<String>	events	= new ArrayList<String>();

		private final String[]		keys;

		public Recorder(Class<?>... classes) {
			keys = new String[classes.length];
			for (int i = 0; i < classes.length; i++) {
				keys[i] = classes[i].getName();
				RSPContainerHelper.getObserverHandler(true).addObserver(keys[i], this);
			}
		}

		public void close() {
			for (String key : keys)
				RSPContainerHelper.getObserverHandler(true).removeObserver(key, this);
		}

		private synchronized void record(String what, String name, Collection<? extends IObservable> objects) {
			for (IObservable object : objects)
				events.add(what + " " + name.substring(name.lastIndexOf('.') + 1) + " " + object.getId());
		}

		@Override
		public void update(String name, IObservable obj) {
			record("update", name, java.util.Collections.singleton(obj));
		}

		@Override
		public void updateAll(String name, List<? extends IObservable> objects) {
			record("update", name, objects);
		}

		@Override
		public void remove(String name, IObservable obj) {
			record("remove", name, java.util.Collections.singleton(obj));
		}

		@Override
		public void removeAll(String name, List<? extends IObservable> objects) {
			record("remove", name, objects);
		}

		@Override
		public void add(String name, IObservable obj) {
			record("add", name, java.util.Collections.singleton(obj));
		}

		@Override
		public void addAll(String name, List<? extends IObservable> objects) {
			record("add", name, objects);
		}

		@Override
		public void inputChanged(String name, Collection<? extends IObservable> obj) {
		}

		@Override
		public void handleException(Exception e) {
		}
	}
}
