/*
 * Plans one order at import and then runs three services on it in a fixed order: replan,
 * reschedule one day later, and shift two days later. After each one it checks the order date, the
 * workflow state and the task starts. Each step builds on the state the one before it left. A
 * second test shifts an order that was never planned and one that does not exist.
 */
package com.weltavex.core.planning;

import static com.weltavex.core.planning.PlanningSupport.*;
import static com.weltavex.test.ServiceClient.*;
import static org.junit.Assert.*;

import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.planning.service.ReplanOrderService;
import com.weltavex.core.planning.service.RescheduleOrderService;
import com.weltavex.core.planning.service.ShiftOrderDateAndRescheduleService;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** An order is replanned, rescheduled to a new date, and its date shifted with a reschedule. */
public class ReplanOrderTest {

	private static final String	DATE	= "2030-02-04T08:00:00.000+01:00";
	/**
	 * Milliseconds in one day, used to move the order date.
	 */
	private static final long	DAY		= 86400000L;

	@BeforeClass
	public static void model() throws Exception {
		importModel(machine("p34m", 1, "CapacityPlacement") + scriptXml("p34s", "Series", "a:p34m:PT1H", "b:p34m:PT1H")
				+ orderXml("p34o", "Production", "p34s", DATE, 1) + orderXml("p34n", "Production", "p34s", DATE, 1));
		// Plans p34o here so that the test starts with a planned workflow to replan.
		planOrders("p34o");
	}

	@Test
	public void replanRescheduleShift() throws Exception {
		Workflow planned = workflow("p34o");
		// Replanning replaces the workflow with a new object, planned again from DATE.
		ok(new ReplanOrderService(), (ReplanOrderService.Argument a) -> a.orderIds = Arrays.asList("p34o"));
		assertNotSame(planned, workflow("p34o"));
		assertEquals(PlanningState.PLANNED, workflow("p34o").getState());
		assertEquals(time(DATE), task("p34o", 0).getStart());

		// Rescheduling to DATE plus one day moves the order date and the first task. Series
		// ordering keeps b right after a.
		ok(new RescheduleOrderService(), (RescheduleOrderService.Argument a) -> {
			a.orderId = "p34o";
			a.rescheduleDate = time(DATE) + DAY;
		});
		assertEquals(time(DATE) + DAY, order("p34o").getDate());
		assertEquals(time(DATE) + DAY, task("p34o", 0).getStart());
		assertEquals(task("p34o", 0).getEnd(), task("p34o", 1).getStart());

		// Shifting to DATE plus two days sets the date and replans, so the workflow ends PLANNED
		// at the new date.
		ok(new ShiftOrderDateAndRescheduleService(), (ShiftOrderDateAndRescheduleService.Argument a) -> {
			a.orderId = "p34o";
			a.date = time(DATE) + 2 * DAY;
		});
		assertEquals(time(DATE) + 2 * DAY, order("p34o").getDate());
		assertEquals(PlanningState.PLANNED, workflow("p34o").getState());
		assertEquals(time(DATE) + 2 * DAY, task("p34o", 0).getStart());
	}

	@Test
	public void shiftWithoutWorkflowOrOrder() throws Exception {
		// p34n has no workflow: the shift only changes its date and creates none.
		ok(new ShiftOrderDateAndRescheduleService(), (ShiftOrderDateAndRescheduleService.Argument a) -> {
			a.orderId = "p34n";
			a.date = time(DATE) + DAY;
		});
		assertEquals(time(DATE) + DAY, order("p34n").getDate());
		assertNull(workflow("p34n"));
		// An id with no matching order makes the shift fail with ERROR.
		ServiceResult result = run(new ShiftOrderDateAndRescheduleService(), (ShiftOrderDateAndRescheduleService.Argument a) -> a.orderId = "p34none");
		assertEquals(ServiceResult.ERROR, result.getStatus());
	}
}
