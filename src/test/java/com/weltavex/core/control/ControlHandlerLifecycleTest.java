/*
 * Imports one machine, a one-task series script on it and two orders of 0.3 s, then drives the
 * shared server's control handler through its states with control services. After each step it
 * checks the handler's state, its per-order entries and the task states. The handler is fetched
 * once and read directly by both tests. Each test ends with the handler STARTED, and lifecycle
 * asserts STARTED on entry, so the tests pass in either order; the class hook restarts the handler
 * if a failed assertion left it elsewhere.
 */
package com.weltavex.core.control;

import static com.weltavex.core.control.ControlSupport.*;
import static com.weltavex.test.ServiceClient.*;
import static org.junit.Assert.*;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.control.handler.ControlHandler;
import com.weltavex.core.control.handler.ControlHandlerState;
import com.weltavex.core.control.service.ExecuteOrderService;
import com.weltavex.core.control.service.PauseOrderExecutionService;
import com.weltavex.core.control.service.ResetControlHandlerService;
import com.weltavex.core.control.service.RestartControlHandlerService;
import com.weltavex.core.control.service.RestartOrderExecutionService;
import com.weltavex.core.control.service.StartControlHandlerService;
import com.weltavex.core.control.service.StopControlHandlerService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Start, stop, restart and reset the control handler; pause and restart an order's execution. */
public class ControlHandlerLifecycleTest {

	/**
	 * Set in model() and read by both tests and by leaveRunning(); the tests inspect state and
	 * entries on it directly rather than through a service.
	 */
	private static ControlHandler	handler;

	@BeforeClass
	public static void model() throws Exception {
		// MACHINE gets the id x41m and no extra policy; script x41s has a single task on x41m, so
		// task(id, 0) is that order's only task.
		importModel(String.format(MACHINE, "x41m", "") + script("x41s", "", "x41m")
				+ order("x41o1", "Production", "x41s", "PT0.3S") + order("x41o2", "Production", "x41s", "PT0.3S"));
		handler = RSPContainerHelper.getControlHandler(true);
	}

	/** The shared server's control handler is left running. */
	@AfterClass
	public static void leaveRunning() throws Exception {
		// When both tests pass the handler is already STARTED and nothing is sent.
		if (handler.getState() != ControlHandlerState.STARTED)
			ok(new StartControlHandlerService());
	}

	@Test
	public void lifecycle() throws Exception {
		// Start and Reset go through error here, while the handler is STARTED; Reset later goes
		// through ok once the handler is stopped.
		assertEquals(ControlHandlerState.STARTED, handler.getState());
		error(new StartControlHandlerService());
		error(new ResetControlHandlerService());

		ok(new StopControlHandlerService());
		assertEquals(ControlHandlerState.STOPPED, handler.getState());
		// With the handler stopped, the executed order gets an entry but its task is still PLANNED
		// 100 ms later.
		planOrders("x41o1");
		Task task = task("x41o1", 0);
		ok(new ExecuteOrderService(), (ExecuteOrderService.Argument a) -> a.orderId = "x41o1");
		assertNotNull(handler.getEntryBy("x41o1"));
		Thread.sleep(100);
		assertEquals(PlanningState.PLANNED, task.getState());

		// Reset on the stopped handler drops the order's entry, and the task is found back at
		// CREATED once the handler runs again.
		ok(new ResetControlHandlerService());
		assertNull(handler.getEntryBy("x41o1"));
		ok(new StartControlHandlerService());
		assertEquals(ControlHandlerState.STARTED, handler.getState());
		assertEquals(PlanningState.CREATED, task.getState());

		// Restart ends in STARTED both from STARTED and from STOPPED.
		ok(new RestartControlHandlerService());
		assertEquals(ControlHandlerState.STARTED, handler.getState());
		ok(new StopControlHandlerService());
		ok(new RestartControlHandlerService());
		assertEquals(ControlHandlerState.STARTED, handler.getState());
	}

	@Test
	public void pauseAndRestartOrder() throws Exception {
		// x41o2 is never planned, so its task starts from CREATED and is only found once
		// ExecuteOrderService has created the workflow.
		ok(new StopControlHandlerService());
		ok(new ExecuteOrderService(), (ExecuteOrderService.Argument a) -> a.orderId = "x41o2");
		// Pausing while the handler is stopped sets the entry's paused flag; after the start the
		// task still shows CREATED 200 ms later.
		ok(new PauseOrderExecutionService(), (PauseOrderExecutionService.Argument a) -> a.idList.add("x41o2"));
		assertTrue(handler.getEntryBy("x41o2").isPaused());
		ok(new StartControlHandlerService());
		Task task = task("x41o2", 0);
		Thread.sleep(200);
		assertEquals(PlanningState.CREATED, task.getState());

		// Restarting the order clears the flag, and the task reaches STARTED or a later state
		// within 2 s.
		ok(new RestartOrderExecutionService(), (RestartOrderExecutionService.Argument a) -> a.idList.add("x41o2"));
		assertFalse(handler.getEntryBy("x41o2").isPaused());
		await("started", 2000, () -> task.getState().compareTo(PlanningState.STARTED) >= 0);
		// A pause sent once the task has started succeeds but leaves isPaused false, and the task
		// still runs to EXECUTED.
		ok(new PauseOrderExecutionService(), (PauseOrderExecutionService.Argument a) -> a.idList.add("x41o2"));
		assertFalse(handler.getEntryBy("x41o2").isPaused());
		await("executed", 2000, () -> task.getState() == PlanningState.EXECUTED);
	}
}
