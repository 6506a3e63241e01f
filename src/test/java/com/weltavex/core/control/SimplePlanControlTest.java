/*
 * Starts a server in a child JVM whose copied RSPContainer.xml names SimplePlanBasedControlHandler
 * instead of EventBasedControlHandler. Through remote services it imports a two-task series model,
 * plans and executes the order, then polls for up to 10 s until the workflow is EXECUTED. Both
 * tasks are checked too. On any failure the child's output is printed before rethrowing, and the
 * child is destroyed in every case.
 */
package com.weltavex.core.control;

import static com.weltavex.core.control.ControlSupport.*;
import static com.weltavex.test.ServiceClient.await;
import static org.junit.Assert.*;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.service.CertificateThreadLocal;
import com.weltavex.core.base.service.ImportModelService;
import com.weltavex.core.base.service.Service;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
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

import org.junit.Test;

/**
 * A server in a child JVM whose RSPContainer.xml names the SimplePlanBasedControlHandler runs a
 * planned workflow of two tasks to EXECUTED through its plan-based controllers.
 */
public class SimplePlanControlTest {

	private static final String	HOST	= "localhost";
	/**
	 * Without rsp.test.portBase this is 40499 + 1100 = 41599; it is an instance field, which is
	 * why remote() is an instance method.
	 */
	private int					port	= Integer.getInteger("rsp.test.portBase", 40499) + 1100;

	@Test
	public void simplePlanBasedControlHandlerRunsWorkflow() throws Exception {
		File root = TestServer.copyRoot(TestServer.ports(port));
		Path container = new File(root, "config/RSPContainer.xml").toPath();
		String xml = new String(Files.readAllBytes(container), StandardCharsets.UTF_8)
				.replace("handler.EventBasedControlHandler", "handler.SimplePlanBasedControlHandler");
		// Fails before the child starts if the copied config did not name EventBasedControlHandler
		// (unless it already named this handler).
		assertTrue(xml.contains("handler.SimplePlanBasedControlHandler"));
		Files.write(container, xml.getBytes(StandardCharsets.UTF_8));
		ChildServer child = new ChildServer(root);
		try {
			Certificate certificate = RSPRemoteHelper.authenticate("admin", "admin", HOST, port);
			// The model file is written inside the copied root, so the import below passes
			// root.getPath() as its directory.
			File file = new File(root, "simple-plan-model.xml");
			Files.write(file.toPath(), ("<Model>" + String.format(MACHINE, "xspm", "") + script("xsp", "", "xspm", "xspm")
					+ order("xsp1", "Production", "xsp", "PT0.3S") + "</Model>").getBytes(StandardCharsets.UTF_8));
			// clearModel false keeps whatever the child server already holds.
			remote(new ImportModelService(), certificate, (ImportModelService.Argument a) -> {
				a.path = root.getPath();
				a.fileName = file.getName();
				a.clearModel = false;
			});
			remote(new PlanOrderListService(), certificate, (PlanOrderListService.Argument a) -> a.idList.add("xsp1"));
			remote(new ExecuteOrderService(), certificate, (ExecuteOrderService.Argument a) -> a.orderId = "xsp1");
			// The polling calls take no certificate, so it is set on this thread and cleared in
			// the finally below.
			CertificateThreadLocal.set(certificate);
			try {
				await("workflow executed", 10000, () -> RSPRemoteHelper.getWorkflowById("xsp1", HOST, port).getState() == PlanningState.EXECUTED);
				Workflow workflow = RSPRemoteHelper.getWorkflowById("xsp1", HOST, port);
				// Exactly two tasks are expected, and each must be EXECUTED, not only the
				// workflow.
				assertEquals(2, workflow.getElementsFlatList().size());
				for (Object task : workflow.getElementsFlatList())
					assertEquals(PlanningState.EXECUTED, ((Task) task).getState());
			} finally {
				CertificateThreadLocal.set(null);
			}
		} catch (Throwable e) {
			// Printed only on failure, since the child's log is otherwise not shown.
			System.out.println(child.getOutput());
			throw e;
		} finally {
			// Runs on success and failure alike, so no child JVM outlives the test.
			child.destroy();
		}
	}

	/**
	 * The cast to A follows the lambda's parameter type; a non-SUCCESS status fails with the
	 * result text as message.
	 */
	@SuppressWarnings("unchecked")
	private <A extends ServiceArgument> void remote(Service service, Certificate certificate, Consumer<A> filler) {
		A argument = (A) service.getArgumentInstance();
		filler.accept(argument);
		ServiceResult result = RSPRemoteHelper.doService(service, argument, HOST, port, certificate);
		assertEquals(result.getText(), ServiceResult.SUCCESS, result.getStatus());
	}
}
