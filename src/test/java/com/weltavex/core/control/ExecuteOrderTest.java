package com.weltavex.core.control;

import static com.weltavex.core.control.ControlSupport.*;
import static com.weltavex.test.ServiceClient.*;
import static org.junit.Assert.*;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.control.service.ExecuteOrderCollectionService;
import com.weltavex.core.control.service.ExecuteOrderService;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Planned orders run under the configured control handler: PLANNED, STARTED, EXECUTED. */
public class ExecuteOrderTest {

	@BeforeClass
	public static void model() throws Exception {
		importModel(String.format(MACHINE, "x40m", "") + String.format(MACHINE, "x40d", "<Policy Type='ExecutionPolicy' Policy='DoubleDurationExecution'/>")
				+ script("x40s", "", "x40m", "x40m")
				+ script("x40f", "<Policy Type='FinalizingPolicy' Policy='DeleteWorkflowFinalizing'/>", "x40m")
				+ script("x40w", "", "x40d")
				+ order("x40o1", "Production", "x40s", "PT0.5S") + order("x40o2", "Production", "x40f", "PT0.3S")
				+ order("x40o3", "Production", "x40s", "PT0.3S") + order("x40t", "Template", "x40s", "PT0.3S")
				+ order("x40w1", "Production", "x40w", "PT0.5S") + order("x40u1", "Production", "x40s", "PT0.3S")
				+ String.format(MACHINE, "x40c", "<Policy Type='ExecutionPolicy' Policy='HalfDurationExecution'/>"
						+ "<Policy Type='ConfirmationPolicy' Policy='RescheduleConfirmationPolicy'/>")
				+ script("x40c", "", "x40c") + order("x40c1", "Production", "x40c", "PT1S") + order("x40c2", "Production", "x40c", "PT0.3S"));
	}

	@Test
	public void executeOrder() throws Exception {
		planOrders("x40o1");
		Task t1 = task("x40o1", 0), t2 = task("x40o1", 1);
		assertEquals(PlanningState.PLANNED, t1.getState());
		ok(new ExecuteOrderService(), (ExecuteOrderService.Argument a) -> a.orderId = "x40o1");
		await("t1 started", 2000, () -> t1.getState().compareTo(PlanningState.STARTED) >= 0);
		Thread.sleep(200);
		assertTrue(t1.getState().compareTo(PlanningState.EXECUTED) < 0);
		// the series' second task waits for the first
		assertEquals(PlanningState.PLANNED, t2.getState());
		await("workflow executed", 3000, () -> workflow("x40o1").getState() == PlanningState.EXECUTED);
		assertEquals(PlanningState.EXECUTED, t2.getState());
		assertTrue(t2.getStart() >= t1.getEnd());
		assertEquals(PlanningState.EXECUTED, order("x40o1").getState());
	}

	/**
	 * Orders without a workflow get one created, planned by the controller from now one task after
	 * the other; a Template is skipped, or refused with breakOnError; DeleteWorkflowFinalizing
	 * removes the finished workflow and its order.
	 */
	@Test
	public void executeOrderCollection() throws Exception {
		assertTrue(error(new ExecuteOrderCollectionService(), (ExecuteOrderCollectionService.Argument a) -> {
			a.idList.add("x40t");
			a.breakOnError = true;
		}).contains("Template"));
		assertTrue(error(new ExecuteOrderService(), (ExecuteOrderService.Argument a) -> a.orderId = "x40t").contains("Template"));
		ok(new ExecuteOrderCollectionService(), (ExecuteOrderCollectionService.Argument a) -> a.idList.addAll(Arrays.asList("x40o2", "x40o3", "x40t")));
		assertNull(workflow("x40t"));
		Task t1 = task("x40o3", 0), t2 = task("x40o3", 1);
		await("t1 started", 2000, () -> t1.getState().compareTo(PlanningState.STARTED) >= 0);
		assertEquals(PlanningState.CREATED, t2.getState());
		await("t2 started", 3000, () -> t2.getState().compareTo(PlanningState.STARTED) >= 0);
		assertEquals(PlanningState.EXECUTED, t1.getState());
		assertTrue(t2.getStart() >= t1.getEnd());
		await("x40o3 executed", 3000, () -> order("x40o3").getState() == PlanningState.EXECUTED);
		await("x40o2 finalized", 3000, () -> workflow("x40o2") == null && order("x40o2") == null);
	}

	/** Without breakOnError an unknown order id is skipped: the batch succeeds and the valid order runs. */
	@Test
	public void executeOrderCollectionSkipsUnknownId() throws Exception {
		ok(new ExecuteOrderCollectionService(), (ExecuteOrderCollectionService.Argument a) -> a.idList.addAll(Arrays.asList("x40unknown", "x40u1")));
		assertNotNull(workflow("x40u1"));
		await("x40u1 started", 2000, () -> task("x40u1", 0).getState().compareTo(PlanningState.STARTED) >= 0);
	}

	/** DoubleDurationExecution runs twice the planned time: WARNING at the planned end, then EXECUTED. */
	@Test
	public void taskPastItsEndWarns() throws Exception {
		planOrders("x40w1");
		Task task = task("x40w1", 0);
		ok(new ExecuteOrderService(), (ExecuteOrderService.Argument a) -> a.orderId = "x40w1");
		await("warning", 3000, () -> task.getState() == PlanningState.WARNING);
		assertEquals(PlanningState.WARNING, workflow("x40w1").getState());
		await("executed", 3000, () -> task.getState() == PlanningState.EXECUTED);
	}

	/**
	 * RescheduleConfirmationPolicy: a task confirmed far from its planned end (HalfDurationExecution)
	 * replans and executes the planned orders on its resource.
	 */
	@Test
	public void confirmationReschedules() throws Exception {
		planOrders("x40c1", "x40c2");
		Workflow planned = workflow("x40c2");
		ok(new ExecuteOrderService(), (ExecuteOrderService.Argument a) -> a.orderId = "x40c1");
		await("x40c2 executed", 4000, () -> order("x40c2").getState() == PlanningState.EXECUTED);
		assertNotSame(planned, workflow("x40c2"));
		assertEquals(PlanningState.EXECUTED, order("x40c1").getState());
	}
}
