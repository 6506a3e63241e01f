/*
 * Annuls and deletes workflows through the control services and checks what happens to their
 * orders and to the planned activities on the resource. The model has one machine, one script and
 * six orders; each test uses its own orders, so the tests do not affect each other. Executed
 * workflows are annulled or deleted and their orders go back to CREATED, while annulling a remote
 * order removes the order as well.
 */
package com.weltavex.core.control;

import static com.weltavex.core.control.ControlSupport.*;
import static com.weltavex.test.ServiceClient.*;
import static org.junit.Assert.*;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.control.service.AnnulAllExecutedWorkflowsService;
import com.weltavex.core.control.service.AnnulRemoteOrderService;
import com.weltavex.core.control.service.AnnulWorkflowCollectionService;
import com.weltavex.core.control.service.DeleteAllExecutedWorkflowsService;
import com.weltavex.core.control.service.DeleteWorkflowCollectionService;
import com.weltavex.core.control.service.ExecuteOrderCollectionService;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Workflows annulled and deleted; their orders back to CREATED or removed. */
public class AnnulDeleteTest {

	@BeforeClass
	public static void model() throws Exception {
		// Six orders on the same script and machine, each with a duration of PT0.2S.
		StringBuilder model = new StringBuilder(String.format(MACHINE, "x44m", "") + script("x44s", "", "x44m"));
		for (String id : new String[] { "x44o1", "x44o2", "x44o3", "x44o4", "x44o5", "x44o6" })
			model.append(order(id, "Production", "x44s", "PT0.2S"));
		importModel(model.toString());
	}

	/**
	 * Starts executing all the given orders in one call, then waits for each to reach EXECUTED
	 * within a limit of 3000.
	 */
	private static void execute(String... ids) throws Exception {
		ok(new ExecuteOrderCollectionService(), (ExecuteOrderCollectionService.Argument a) -> a.idList.addAll(Arrays.asList(ids)));
		for (String id : ids)
			await(id + " executed", 3000, () -> order(id).getState() == PlanningState.EXECUTED);
	}

	@Test
	public void annulAndDeleteCollections() throws Exception {
		execute("x44o1", "x44o2");
		planOrders("x44o3");
		Task planned = task("x44o3", 0);
		// Planning puts the task's activity on its resource, keyed by the task's locator string.
		assertTrue(planned.getResource().getActivityMap().containsKey(planned.getLocator().toString()));
		// Only the executed x44o1 is deleted and its order goes back to CREATED; the merely
		// planned x44o3 is kept, and the call still succeeds.
		ok(new DeleteWorkflowCollectionService(), (DeleteWorkflowCollectionService.Argument a) -> a.ids.addAll(Arrays.asList("x44o1", "x44o3")));
		assertNull(workflow("x44o1"));
		assertEquals(PlanningState.CREATED, order("x44o1").getState());
		assertNotNull(workflow("x44o3"));

		// Annulling removes both the executed and the planned workflow, and it takes the planned
		// task's activity off the resource.
		ok(new AnnulWorkflowCollectionService(), (AnnulWorkflowCollectionService.Argument a) -> a.ids.addAll(Arrays.asList("x44o2", "x44o3")));
		assertNull(workflow("x44o2"));
		assertNull(workflow("x44o3"));
		assertEquals(PlanningState.CREATED, order("x44o2").getState());
		assertEquals(PlanningState.CREATED, order("x44o3").getState());
		assertFalse(planned.getResource().getActivityMap().containsKey(planned.getLocator().toString()));
	}

	@Test
	public void annulAndDeleteAllExecuted() throws Exception {
		execute("x44o4");
		planOrders("x44o5");
		// Only the executed x44o4 is annulled; the planned x44o5 keeps its workflow until it has
		// been executed too.
		ok(new AnnulAllExecutedWorkflowsService());
		assertNull(workflow("x44o4"));
		assertEquals(PlanningState.CREATED, order("x44o4").getState());
		assertNotNull(workflow("x44o5"));
		execute("x44o5");
		ok(new DeleteAllExecutedWorkflowsService());
		assertNull(workflow("x44o5"));
		assertEquals(PlanningState.CREATED, order("x44o5").getState());
	}

	@Test
	public void annulRemoteOrder() throws Exception {
		planOrders("x44o6");
		// A workflow locator is refused, since it does not point at a Task.
		assertTrue(error(new AnnulRemoteOrderService(), (AnnulRemoteOrderService.Argument a) -> a.slaveTaskLocator = workflow("x44o6")
				.getLocator().toString()).contains("did not evaluate to a Task"));
		// With a task locator, the workflow and the order itself are removed, rather than the
		// order going back to CREATED.
		ok(new AnnulRemoteOrderService(), (AnnulRemoteOrderService.Argument a) -> a.slaveTaskLocator = task("x44o6", 0).getLocator().toString());
		assertNull(workflow("x44o6"));
		assertNull(order("x44o6"));
	}
}
