/*
 * Runs the shared test server as master and a second server in a child JVM as slave. In the
 * slave's copied RSPContainer.xml two class names are swapped: DefaultControlHandler replaces
 * EventBasedControlHandler and SlaveRMIExecutionHandler replaces DefaultRMIExecutionHandler. On
 * the master, machine x45r uses SimpleRMIExecution, and each script's task carries a
 * remoteConnection parameter: x45s with host and port, x45bad with the host only. The second test
 * skips the master and drives the slave remotely with a certificate from RSPRemoteHelper. The
 * slave is destroyed after the class.
 */
package com.weltavex.core.control;

import static com.weltavex.core.control.ControlSupport.*;
import static com.weltavex.test.ServiceClient.*;
import static org.junit.Assert.*;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.service.ImportModelService;
import com.weltavex.core.base.service.Service;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.CertificateThreadLocal;
import com.weltavex.core.control.service.ExecuteOrderService;
import com.weltavex.core.helper.RSPRemoteHelper;
import com.weltavex.core.planning.service.PlanOrderListService;
import com.weltavex.test.ChildServer;
import com.weltavex.test.TestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shared server is the master (SimpleRMIExecution); a slave server in a child JVM
 * (SlaveRMIExecutionHandler) confirms the task through its notification. The slave runs the
 * DefaultControlHandler, which executes a workflow of its own.
 */
public class RmiExecutionTest {

	private static final String	HOST	= "localhost";
	/**
	 * Without the rsp.test.portBase property this is 40499 + 700 = 41199; the same value goes to
	 * copyRoot and to every remote call.
	 */
	private static int			slavePort;
	private static ChildServer	slave;

	@BeforeClass
	public static void servers() throws Exception {
		TestServer.start();
		slavePort = Integer.getInteger("rsp.test.portBase", 40499) + 700;
		// The container file is edited before ChildServer is built, so the slave starts with the
		// swapped handlers.
		File root = TestServer.copyRoot(TestServer.ports(slavePort));
		Path container = new File(root, "config/RSPContainer.xml").toPath();
		// replace leaves the text unchanged when a class name is absent, and nothing here checks
		// that either swap took place.
		String xml = new String(Files.readAllBytes(container), StandardCharsets.UTF_8)
				.replace("handler.EventBasedControlHandler", "handler.DefaultControlHandler")
				.replace("rmiexecution.DefaultRMIExecutionHandler", "rmiexecution.SlaveRMIExecutionHandler");
		Files.write(container, xml.getBytes(StandardCharsets.UTF_8));
		slave = new ChildServer(root);

		// Imported on the master; the connection strings put the slave's port only into x45s.
		importModel(String.format(MACHINE, "x45r", "<Policy Type='ExecutionPolicy' Policy='SimpleRMIExecution'/>")
				+ remoteScript("x45s", HOST + ":" + slavePort) + remoteScript("x45bad", HOST)
				+ order("x45o1", "Production", "x45s", "PT0.5S") + order("x45o2", "Production", "x45bad", "PT0.5S"));
	}

	@AfterClass
	public static void stopSlave() throws Exception {
		// slave stays null if servers() failed before the child was created.
		if (slave != null)
			slave.destroy();
	}

	/** One task on x45r whose parameter remoteConnection names the slave. */
	private static String remoteScript(String id, String connection) {
		// The remoteConnection parameter is inserted just before the resourceId parameter; script
		// x45s/x45bad has one task, so there is one insertion.
		return script(id, "", "x45r").replace("<Parameter Id='resourceId'",
				"<Parameter Id='remoteConnection' Name='C' Formula='SetStringParameter' Argument='" + connection + "'/><Parameter Id='resourceId'");
	}

	@Test
	public void masterTaskConfirmedBySlave() throws Exception {
		// Both orders are planned up front, while only x45o1 is executed at first.
		planOrders("x45o1", "x45o2");
		Task task = task("x45o1", 0), bad = task("x45o2", 0);
		ok(new ExecuteOrderService(), (ExecuteOrderService.Argument a) -> a.orderId = "x45o1");
		// The task must first be in EXECUTION and then be EXECUTED within 5 s, once the slave has
		// confirmed it.
		await("in execution", 3000, () -> task.getState() == PlanningState.EXECUTION);
		await("executed", 5000, () -> task.getState() == PlanningState.EXECUTED);

		ok(new ExecuteOrderService(), (ExecuteOrderService.Argument a) -> a.orderId = "x45o2");
		// A connection without a port is refused before anything is sent: the task never gets into
		// execution (ERROR is refused for a task that is only STARTED).
		await("started", 3000, () -> bad.getState() == PlanningState.STARTED);
		// After a further 300 ms the task is still STARTED, showing that a connection without a
		// port stops it before EXECUTION.
		Thread.sleep(300);
		assertEquals(PlanningState.STARTED, bad.getState());
	}

	/** The slave's DefaultControlHandler runs a planned workflow of two tasks in series. */
	@Test
	public void defaultControlHandlerRunsWorkflow() throws Exception {
		// Authenticates against the slave's port, not the master's; every remote call below uses
		// this certificate.
		Certificate certificate = RSPRemoteHelper.authenticate("admin", "admin", HOST, slavePort);
		// Both JVMs run on localhost, so the slave can import the temp file by its directory and
		// name.
		File file = File.createTempFile("control-slave-model", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), ("<Model>" + String.format(MACHINE, "x45m", "") + script("x45d", "", "x45m", "x45m")
				+ order("x45d1", "Production", "x45d", "PT0.3S") + "</Model>").getBytes(StandardCharsets.UTF_8));
		remote(new ImportModelService(), certificate, (ImportModelService.Argument a) -> {
			a.path = file.getParent();
			a.fileName = file.getName();
			// clearModel false keeps what the slave already holds.
			a.clearModel = false;
		});
		remote(new PlanOrderListService(), certificate, (PlanOrderListService.Argument a) -> a.idList.add("x45d1"));
		remote(new ExecuteOrderService(), certificate, (ExecuteOrderService.Argument a) -> a.orderId = "x45d1");
		// getWorkflowById takes no certificate, so the certificate is put on this thread for the
		// polling; the finally clears it so later code on the thread does not carry it.
		CertificateThreadLocal.set(certificate);
		try {
			await("slave workflow executed", 10000, () -> RSPRemoteHelper.getWorkflowById("x45d1", HOST, slavePort).getState() == PlanningState.EXECUTED);
			Workflow workflow = RSPRemoteHelper.getWorkflowById("x45d1", HOST, slavePort);
			// The two tasks are taken as the series' first and second, and the start of the second
			// must not precede the end of the first.
			Task t1 = workflow.getElementsFlatList().get(0), t2 = workflow.getElementsFlatList().get(1);
			assertEquals(PlanningState.EXECUTED, t2.getState());
			assertTrue(t2.getStart() >= t1.getEnd());
		} finally {
			CertificateThreadLocal.set(null);
		}
	}

	/**
	 * The cast to A follows the argument type named in the lambda; the result text is the
	 * assertion's message when the status is not SUCCESS.
	 */
	@SuppressWarnings("unchecked")
	private static <A extends ServiceArgument> void remote(Service service, Certificate certificate, Consumer<A> filler) {
		A argument = (A) service.getArgumentInstance();
		filler.accept(argument);
		ServiceResult result = RSPRemoteHelper.doService(service, argument, HOST, slavePort, certificate);
		assertEquals(result.getText(), ServiceResult.SUCCESS, result.getStatus());
	}
}
