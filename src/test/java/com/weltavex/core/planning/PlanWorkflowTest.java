/*
 * Plans four workflows that are imported with their tasks already in place, and checks where each
 * of their two tasks starts. Every workflow has task x (PT1H) on p33m and task y (PT2H) on p33n.
 * Because the tasks use different machines, only the workflow's ordering and direction decide the
 * times. Three different services are used: single workflow, collection and schedule list.
 * assertTimes holds the checks they share.
 */
package com.weltavex.core.planning;

import static com.weltavex.core.planning.PlanningSupport.*;
import static com.weltavex.test.ServiceClient.*;
import static org.junit.Assert.*;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.planning.service.PlanWorkflowCollectionService;
import com.weltavex.core.planning.service.PlanWorkflowService;
import com.weltavex.core.planning.service.ScheduleWorkflowListService;

import org.junit.BeforeClass;
import org.junit.Test;

/** Existing workflows are planned forward and backward, in series and in parallel. */
public class PlanWorkflowTest {

	private static final String	MON	= "2030-01-07T08:00:00.000+01:00";
	private static final String	TUE	= "2030-01-08T08:00:00.000+01:00";
	private static final String	WED	= "2030-01-09T08:00:00.000+01:00";
	private static final String	THU	= "2030-01-10T08:00:00.000+01:00";
	private static final long	HOUR	= 3600000L;

	@BeforeClass
	public static void model() throws Exception {
		// Both machines have an upper bound of 1 and each task asks for 1, so one task fills its
		// machine.
		importModel(machine("p33m", 1, "CapacityPlacement") + machine("p33n", 1, "CapacityPlacement")
				+ workflowXml("p33sf", "Series", "forward", MON, taskXml("x", "p33m", 1, "PT1H"), taskXml("y", "p33n", 1, "PT2H"))
				+ workflowXml("p33sb", "Series", "backward", TUE, taskXml("x", "p33m", 1, "PT1H"), taskXml("y", "p33n", 1, "PT2H"))
				+ workflowXml("p33pf", "Start", "forward", WED, taskXml("x", "p33m", 1, "PT1H"), taskXml("y", "p33n", 1, "PT2H"))
				+ workflowXml("p33pb", "End", "backward", THU, taskXml("x", "p33m", 1, "PT1H"), taskXml("y", "p33n", 1, "PT2H")));
	}

	@Test
	public void seriesForward() throws Exception {
		ok(new PlanWorkflowService(), (PlanWorkflowService.Argument a) -> a.workflowId = "p33sf");
		// Series forward: x starts at MON and y follows at MON plus one hour.
		assertTimes("p33sf", time(MON), time(MON) + HOUR);
	}

	@Test
	public void seriesBackward() throws Exception {
		ok(new PlanWorkflowCollectionService(), (PlanWorkflowCollectionService.Argument a) -> a.workflowIdList.add("p33sb"));
		// Series backward ends at TUE. y (2h) starts at TUE minus 2h, and x must end there, so it
		// starts at TUE minus 3h.
		assertTimes("p33sb", time(TUE) - 3 * HOUR, time(TUE) - 2 * HOUR);
	}

	@Test
	public void parallel() throws Exception {
		ok(new ScheduleWorkflowListService(), (ScheduleWorkflowListService.Argument a) -> {
			a.idList.add("p33pf");
			a.idList.add("p33pb");
		});
		// Start ordering, forward: both tasks start together at WED.
		assertTimes("p33pf", time(WED), time(WED));
		// End ordering, backward: both tasks end at THU, so x starts at THU minus 1h and y at THU
		// minus 2h.
		assertTimes("p33pb", time(THU) - HOUR, time(THU) - 2 * HOUR);
	}

	/**
	 * Checks the workflow state and both task starts, and that planning left the imported
	 * durations unchanged.
	 */
	private static void assertTimes(String workflowId, long startX, long startY) {
		Task x = task(workflowId, 0);
		Task y = task(workflowId, 1);
		assertEquals(PlanningState.PLANNED, workflow(workflowId).getState());
		assertEquals(startX, x.getStart());
		assertEquals(startY, y.getStart());
		assertEquals(HOUR, x.getDuration());
		assertEquals(2 * HOUR, y.getDuration());
	}
}
