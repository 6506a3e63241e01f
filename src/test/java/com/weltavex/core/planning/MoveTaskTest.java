/*
 * Imports two single-capacity machines and a two-task series workflow whose tasks may use either
 * machine, and plans it once. The tests then move tasks with ReplaceTaskOnResourceService and its
 * rescheduling variant. The assertions read the task's resource, state and start, and each
 * machine's capacity at that start, to see that the load moved with the task.
 */
package com.weltavex.core.planning;

import static com.weltavex.core.planning.PlanningSupport.*;
import static com.weltavex.test.ServiceClient.*;
import static org.junit.Assert.*;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.planning.service.PlanWorkflowService;
import com.weltavex.core.planning.service.ReplaceTaskOnResourceAndRescheduleService;
import com.weltavex.core.planning.service.ReplaceTaskOnResourceService;

import org.junit.BeforeClass;
import org.junit.Test;

/** A planned task moves to another resource, with and without a reschedule. */
public class MoveTaskTest {

	private static final String	DATE	= "2030-04-01T08:00:00.000+01:00";

	@BeforeClass
	public static void model() throws Exception {
		// Both tasks list p36m and p36n; planning puts the first task on p36m, as the first
		// assertion of moveTask requires.
		importModel(machine("p36m", 1, "CapacityPlacement") + machine("p36n", 1, "CapacityPlacement")
				+ workflowXml("p36w", "Series", "forward", DATE, taskXml("a", "p36m,p36n", 1, "PT1H"), taskXml("b", "p36m,p36n", 1, "PT1H")));
		ok(new PlanWorkflowService(), (PlanWorkflowService.Argument a) -> a.workflowId = "p36w");
	}

	@Test
	public void moveTask() throws Exception {
		Task a = task("p36w", 0);
		assertSame(resource("p36m"), a.getResource());
		ok(new ReplaceTaskOnResourceService(), (ReplaceTaskOnResourceService.Argument arg) -> {
			arg.taskLocator = a.getLocator();
			arg.newResourceId = "p36n";
		});
		assertSame(resource("p36n"), a.getResource());
		// The used capacity follows the task: 1 on p36n and 0 on p36m at a's start.
		assertEquals(1.0, capacity("p36n", a.getStart()), 0.0);
		assertEquals(0.0, capacity("p36m", a.getStart()), 0.0);
	}

	@Test
	public void moveTaskAndReschedule() throws Exception {
		Task b = task("p36w", 1);
		long start = b.getStart();
		// Moving with a reschedule keeps b PLANNED, at its old start, now on p36n.
		ok(new ReplaceTaskOnResourceAndRescheduleService(), (ReplaceTaskOnResourceService.Argument arg) -> {
			arg.taskLocator = b.getLocator();
			arg.newResourceId = "p36n";
		});
		assertSame(resource("p36n"), b.getResource());
		assertEquals(PlanningState.PLANNED, b.getState());
		assertEquals(start, b.getStart());
		assertEquals(1.0, capacity("p36n", start), 0.0);
		// Moving b to the machine it already stands on ends in ERROR; run returns the result so
		// its status can be checked.
		ServiceResult same = run(new ReplaceTaskOnResourceAndRescheduleService(), (ReplaceTaskOnResourceService.Argument arg) -> {
			arg.taskLocator = b.getLocator();
			arg.newResourceId = "p36n";
		});
		assertEquals(ServiceResult.ERROR, same.getStatus());
	}
}
