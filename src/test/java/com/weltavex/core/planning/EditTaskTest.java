/*
 * Imports capacity machines and four two-task series workflows, plans three of them, and drives
 * the task editing services against that plan through ok and run. Each test works on its own
 * workflow, though p35s and p35f share the machine p35o. After each service call the test rereads
 * task starts, durations, quantities and machine capacity at chosen instants, to see what moved
 * and what stayed.
 */
package com.weltavex.core.planning;

import static com.weltavex.core.planning.PlanningSupport.*;
import static com.weltavex.test.ServiceClient.*;
import static org.junit.Assert.*;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.planning.service.PlanWorkflowCollectionService;
import com.weltavex.core.planning.service.SetTaskDurationObjectiveAndRescheduleService;
import com.weltavex.core.planning.service.SetTaskEndService;
import com.weltavex.core.planning.service.SetTaskQuantityObjectiveAndRescheduleService;
import com.weltavex.core.planning.service.SetTaskQuantityService;
import com.weltavex.core.planning.service.SetTaskStartService;
import com.weltavex.core.planning.service.ShiftAndRescheduleSingleTaskService;
import com.weltavex.core.planning.service.ShiftAndRescheduleTaskService;
import com.weltavex.core.planning.service.ShiftTaskService;

import org.junit.BeforeClass;
import org.junit.Test;

/** A planned task is shifted, its start, end and quantity set, its objectives changed and rescheduled. */
public class EditTaskTest {

	/**
	 * Common start of all workflows; time(DATE) gives the instant that the assertions count from
	 * in HOUR steps.
	 */
	private static final String	DATE	= "2030-03-04T08:00:00.000+01:00";
	/**
	 * One hour in milliseconds, the unit in which these services take starts, ends, durations and
	 * shifts.
	 */
	private static final long	HOUR	= 3600000L;

	@BeforeClass
	public static void model() throws Exception {
		// The first task of p35f is imported already marked PLANNED, while its second task can
		// only go on the two NoPlacement machines. p35f is left out of the planning call below.
		importModel(machine("p35m", 2, "CapacityPlacement") + machine("p35n", 2, "CapacityPlacement")
				+ machine("p35o", 2, "CapacityPlacement") + machine("p35x", 2, "NoPlacement") + machine("p35y", 2, "NoPlacement")
				+ workflowXml("p35e", "Series", "forward", DATE, taskXml("a", "p35m", 1, "PT1H"), taskXml("b", "p35m", 1, "PT1H"))
				+ workflowXml("p35r", "Series", "forward", DATE, taskXml("a", "p35n", 1, "PT1H"), taskXml("b", "p35n", 1, "PT1H"))
				+ workflowXml("p35s", "Series", "forward", DATE, taskXml("a", "p35o", 1, "PT1H"), taskXml("b", "p35o", 1, "PT1H"))
				+ workflowXml("p35f", "Series", "forward", DATE, taskXml("a", "p35o", 1, "PT1H").replace("<Task ", "<Task State='PLANNED' "),
						taskXml("b", "p35x,p35y", 1, "PT1H")));
		// Plans the other three workflows in one call; in each, the two one-hour tasks run in
		// series from DATE on one machine.
		ok(new PlanWorkflowCollectionService(), (PlanWorkflowCollectionService.Argument a) -> {
			a.workflowIdList.add("p35e");
			a.workflowIdList.add("p35r");
			a.workflowIdList.add("p35s");
		});
	}

	@Test
	public void shiftAndSetTask() throws Exception {
		// Index 1 is the second task, planned right after the first on p35m.
		Task b = task("p35e", 1);
		long start = b.getStart();
		ok(new ShiftTaskService(), (ShiftTaskService.Argument a) -> {
			a.taskLocator = b.getLocator();
			a.timeShift = HOUR;
		});
		assertEquals(start + HOUR, b.getStart());
		// After the shift, b alone uses capacity 1 on p35m at its new start.
		assertEquals(1.0, capacity("p35m", start + HOUR), 0.0);
		// Setting the start moves b to 3 hours after the old start and keeps its one-hour
		// duration.
		ok(new SetTaskStartService(), (SetTaskStartService.Argument a) -> {
			a.taskLocator = b.getLocator();
			a.newStart = start + 3 * HOUR;
		});
		assertEquals(start + 3 * HOUR, b.getStart());
		assertEquals(HOUR, b.getDuration());
		// Setting the end stretches b instead: it starts at +3h and ends at +5h, so it lasts two
		// hours and still uses p35m just after +4h.
		ok(new SetTaskEndService(), (SetTaskEndService.Argument a) -> {
			a.taskLocator = b.getLocator();
			a.newEnd = start + 5 * HOUR;
		});
		assertEquals(2 * HOUR, b.getDuration());
		assertEquals(1.0, capacity("p35m", start + 4 * HOUR + 1), 0.0);
		// Halving the quantity halves the capacity b uses on p35m, from 1.0 to 0.5 at b's start.
		ok(new SetTaskQuantityService(), (SetTaskQuantityService.Argument a) -> {
			a.taskLocator = b.getLocator();
			a.newQuantity = 0.5;
		});
		assertEquals(0.5, b.getQuantity(), 0.0);
		assertEquals(0.5, capacity("p35m", start + 3 * HOUR), 0.0);
		Task a = task("p35e", 0);
		// Shortening a to half an hour, planned forward, keeps a at DATE. p35m is then free at
		// DATE + 30 min, because b now starts at +3h.
		ok(new SetTaskDurationObjectiveAndRescheduleService(), (SetTaskDurationObjectiveAndRescheduleService.Argument arg) -> {
			arg.taskLocator = a.getLocator();
			arg.newDuration = HOUR / 2;
			arg.direction = "forward";
		});
		assertEquals(time(DATE), a.getStart());
		assertEquals(HOUR / 2, a.getDuration());
		assertEquals(0.0, capacity("p35m", time(DATE) + HOUR / 2), 0.0);
	}

	@Test
	public void objectivesAndReschedule() throws Exception {
		Task a = task("p35r", 0);
		Task b = task("p35r", 1);
		// With reschedule set, lengthening a to two hours pushes its follower b to start at DATE +
		// 2h.
		ok(new SetTaskDurationObjectiveAndRescheduleService(), (SetTaskDurationObjectiveAndRescheduleService.Argument arg) -> {
			arg.taskLocator = a.getLocator();
			arg.newDuration = 2 * HOUR;
			arg.direction = "forward";
			arg.reschedule = true;
		});
		assertEquals(2 * HOUR, task("p35r", 0).getDuration());
		assertEquals(time(DATE) + 2 * HOUR, task("p35r", 1).getStart());
		// Only the quantity objective is set here, and only the new quantity of 2 is checked, not
		// b's times.
		ok(new SetTaskQuantityObjectiveAndRescheduleService(), (SetTaskQuantityObjectiveAndRescheduleService.Argument arg) -> {
			arg.taskLocator = b.getLocator();
			arg.newQuantity = 2;
		});
		assertEquals(2.0, task("p35r", 1).getQuantity(), 0.0);
		// Shifting a by an hour and rescheduling moves its follower too: a goes to +1h, and b goes
		// from +2h to +3h.
		ok(new ShiftAndRescheduleTaskService(), (ShiftTaskService.Argument arg) -> {
			arg.taskLocator = a.getLocator();
			arg.timeShift = HOUR;
		});
		assertEquals(time(DATE) + HOUR, task("p35r", 0).getStart());
		assertEquals(time(DATE) + 3 * HOUR, task("p35r", 1).getStart());
		// The single-task variant moves b alone by one hour, to +4h, and leaves a at +1h.
		ok(new ShiftAndRescheduleSingleTaskService(), (ShiftTaskService.Argument arg) -> {
			arg.taskLocator = b.getLocator();
			arg.timeShift = HOUR;
		});
		assertEquals(time(DATE) + HOUR, task("p35r", 0).getStart());
		assertEquals(time(DATE) + 4 * HOUR, task("p35r", 1).getStart());
	}

	/** A single task shifted back is placed by the direction of the shift, not its workflow's. */
	@Test
	public void shiftAndRescheduleSingleTaskBack() throws Exception {
		Task a = task("p35s", 0);
		// a goes back half an hour to DATE - 30 min, while b stays at DATE + 1h, where planning
		// put it.
		ok(new ShiftAndRescheduleSingleTaskService(), (ShiftTaskService.Argument arg) -> {
			arg.taskLocator = a.getLocator();
			arg.timeShift = -HOUR / 2;
		});
		assertEquals(time(DATE) - HOUR / 2, task("p35s", 0).getStart());
		assertEquals(time(DATE) + HOUR, task("p35s", 1).getStart());
	}

	/** A shift whose replanning fails puts the shifted task back, and leaves a follower that was never planned unplanned. */
	@Test
	public void failedShiftAndRescheduleIsRolledBack() throws Exception {
		Task a = task("p35f", 0);
		long start = a.getStart();
		// run is used instead of ok, since this call is expected to end in ERROR.
		ServiceResult result = run(new ShiftAndRescheduleTaskService(), (ShiftTaskService.Argument arg) -> {
			arg.taskLocator = a.getLocator();
			arg.timeShift = HOUR;
		});
		assertEquals(ServiceResult.ERROR, result.getStatus());
		// The failure must come back as a service error, not as a null pointer in the result text.
		assertFalse(result.getText(), result.getText().contains("NullPointer"));
		// a keeps both its state and its start, and b, which planning never placed, stays CREATED.
		assertEquals(PlanningState.PLANNED, task("p35f", 0).getState());
		assertEquals(start, task("p35f", 0).getStart());
		assertEquals(PlanningState.CREATED, task("p35f", 1).getState());
	}
}
