/*
 * Forces tasks of a two-task series workflow into given states with the evict services, evicts a
 * whole workflow, and scrolls a workflow to a task. The helpers send a task's locator in
 * AbstractControllingState.Argument and either expect success or return the refusal text.
 * awaitState then polls for up to 2 s. Each test plans its own order, so no two tests touch the
 * same tasks.
 */
package com.weltavex.core.control;

import static com.weltavex.core.control.ControlSupport.*;
import static com.weltavex.test.ServiceClient.*;
import static org.junit.Assert.*;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.control.service.AbstractControllingState;
import com.weltavex.core.control.service.EvictTaskToCreatedService;
import com.weltavex.core.control.service.EvictTaskToErrorService;
import com.weltavex.core.control.service.EvictTaskToExecutedService;
import com.weltavex.core.control.service.EvictTaskToPlannedService;
import com.weltavex.core.control.service.EvictTaskToStartedService;
import com.weltavex.core.control.service.EvictTaskToStopService;
import com.weltavex.core.control.service.EvictWorkflowService;
import com.weltavex.core.control.service.ExecuteOrderService;
import com.weltavex.core.control.service.ScrollWorkflowToTaskService;

import org.junit.BeforeClass;
import org.junit.Test;

/** Tasks forced into states, a workflow evicted, a workflow scrolled to a task. */
public class ForceTaskStateTest {

	@BeforeClass
	public static void model() throws Exception {
		// Each order lasts one minute, far longer than any wait here, so every state change
		// observed comes from a service.
		importModel(String.format(MACHINE, "x42m", "") + script("x42s", "", "x42m", "x42m")
				+ order("x42o1", "Production", "x42s", "PT1M") + order("x42o2", "Production", "x42s", "PT1M")
				+ order("x42o3", "Production", "x42s", "PT1M"));
	}

	/**
	 * Shared by every Evict*Service, since all take their target through the locator of the common
	 * argument type.
	 */
	private static void evict(AbstractControllingState service, Task task) throws Exception {
		ok(service, (AbstractControllingState.Argument a) -> a.locator = task.getLocator());
	}

	/**
	 * Returns the refusal text so callers can match a fragment such as cannot be switched.
	 */
	private static String evictRefused(AbstractControllingState service, Task task) throws Exception {
		return error(service, (AbstractControllingState.Argument a) -> a.locator = task.getLocator());
	}

	private static void awaitState(Task task, PlanningState state) throws InterruptedException {
		// The wait's label joins locator and state, so a timeout names the task and the state it
		// missed.
		await(task.getLocator() + " " + state, 2000, () -> task.getState() == state);
	}

	@Test
	public void evictTasksAndWorkflow() throws Exception {
		planOrders("x42o1");
		Task t1 = task("x42o1", 0), t2 = task("x42o1", 1);
		// A task that is only PLANNED cannot be switched to ERROR or STOP.
		assertTrue(evictRefused(new EvictTaskToErrorService(), t1).contains("cannot be switched"));
		assertTrue(evictRefused(new EvictTaskToStopService(), t1).contains("cannot be switched"));
		ok(new ExecuteOrderService(), (ExecuteOrderService.Argument a) -> a.orderId = "x42o1");
		awaitState(t1, PlanningState.EXECUTION);
		// Once t1 is in EXECUTION, forcing it back to STARTED is refused with the target state in
		// the message.
		assertTrue(evictRefused(new EvictTaskToStartedService(), t1).contains("cannot be switched to state STARTED"));

		// Forcing t1 to EXECUTED is what lets t2 begin, because the series starts t2 only after
		// t1.
		evict(new EvictTaskToExecutedService(), t1);
		awaitState(t1, PlanningState.EXECUTED);
		// the series' second task starts once the first is executed
		awaitState(t2, PlanningState.EXECUTION);
		// A running task accepts STOPPED and, from there, ERROR.
		evict(new EvictTaskToStopService(), t2);
		awaitState(t2, PlanningState.STOPPED);
		evict(new EvictTaskToErrorService(), t2);
		awaitState(t2, PlanningState.ERROR);

		// Evicting the workflow by order id removes the handler's entry and sets both tasks back
		// to CREATED; the states are read at once, without waiting.
		ok(new EvictWorkflowService(), (EvictWorkflowService.Argument a) -> a.workflowId = "x42o1");
		assertNull(RSPContainerHelper.getControlHandler(true).getEntryBy("x42o1"));
		assertEquals(PlanningState.CREATED, t1.getState());
		assertEquals(PlanningState.CREATED, t2.getState());

	}

	/** A task without a controller: started, set back to CREATED and to PLANNED. */
	@Test
	public void evictTaskWithoutController() throws Exception {
		// x42o3 is planned but never executed, so forcing STARTED on its own puts t1 into
		// EXECUTION, and it can then go back to CREATED and to PLANNED.
		planOrders("x42o3");
		Task t1 = task("x42o3", 0);
		evict(new EvictTaskToStartedService(), t1);
		awaitState(t1, PlanningState.EXECUTION);
		evict(new EvictTaskToCreatedService(), t1);
		awaitState(t1, PlanningState.CREATED);
		evict(new EvictTaskToPlannedService(), t1);
		awaitState(t1, PlanningState.PLANNED);
	}

	@Test
	public void scrollWorkflowToTask() throws Exception {
		planOrders("x42o2");
		Task t1 = task("x42o2", 0), t2 = task("x42o2", 1);
		// t2 cannot be started while t1, the task it depends on, has not run.
		assertTrue(evictRefused(new EvictTaskToStartedService(), t2).contains("dependent Task"));
		// Passing the workflow's own locator is refused because scrolling needs a task.
		assertTrue(error(new ScrollWorkflowToTaskService(), (ScrollWorkflowToTaskService.Argument a) -> {
			a.taskLocator = workflow("x42o2").getLocator();
			a.taskState = PlanningState.STARTED;
		}).contains("is not a Task"));
		// Scrolling to t2 in EXECUTION marks the earlier t1 EXECUTED, and the next lines read both
		// states at once.
		ok(new ScrollWorkflowToTaskService(), (ScrollWorkflowToTaskService.Argument a) -> {
			a.taskLocator = t2.getLocator();
			a.taskState = PlanningState.EXECUTION;
		});
		assertEquals(PlanningState.EXECUTED, t1.getState());
		assertEquals(PlanningState.EXECUTION, t2.getState());
		// Scrolling back to t1 STARTED returns the later t2 to PLANNED.
		ok(new ScrollWorkflowToTaskService(), (ScrollWorkflowToTaskService.Argument a) -> {
			a.taskLocator = t1.getLocator();
			a.taskState = PlanningState.STARTED;
		});
		assertEquals(PlanningState.STARTED, t1.getState());
		assertEquals(PlanningState.PLANNED, t2.getState());
	}
}
