/*
 * Imports one model with a case for each kind of policy, plans workflows through
 * PlanWorkflowService, and checks the policy's decision. A calendar case and a case without the
 * calendar run side by side. The resource-selection cases depend on an earlier booking. Group
 * timing, standard cost from management data, a placement that fits nowhere, and a bounds
 * violation raised by a later quantity change follow. Several cases share resources p39r1 and
 * p39r2, but they use different dates.
 */
package com.weltavex.core.planning;

import static com.weltavex.core.planning.PlanningSupport.*;
import static com.weltavex.test.ServiceClient.*;
import static org.junit.Assert.*;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.violations.AbstractViolation;
import com.weltavex.core.base.policy.CostCalculationPolicy;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.planning.handler.ViolationHandler;
import com.weltavex.core.planning.service.PlanWorkflowService;
import com.weltavex.core.planning.service.SetTaskQuantityService;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calendar, resource selection, time relation and cost policies decide on what the model
 * gives them; a task that fits nowhere fails; a bounds violation is reported.
 */
public class PolicyDecisionTest {

	private static final String	MON		= "2030-06-03T";
	private static final String	TZ		= ":00:00.000+01:00";

	/**
	 * Like PlanningSupport.machine but with Upper fixed at 1, and with any policies or parameters
	 * inserted before the Capacity state.
	 */
	private static String machineWith(String id, String content) {
		return "<Resource Id='" + id + "' Name='" + id + "' Type='Machine'>" + content
				+ "<StateVariable Id='Capacity' Name='Capacity' Variable='com.weltavex.core.base.model.stateVariable.FloatState'>"
				+ "<Bounds Lower='0' Upper='1'/><StateValue Time='0' Value='0'/></StateVariable></Resource>";
	}

	private static String policy(String type, String policy) {
		return "<Policy Type='" + type + "' Policy='" + policy + "'/>";
	}

	@BeforeClass
	public static void model() throws Exception {
		// Builds periods d0 to d4 for 2030-01-07 to 2030-01-11, 06:00 to 22:00. For example, day 0
		// gives 2030-01-07T06:00 to 2030-01-07T22:00.
		String periods = "";
		for (int day = 0; day < 5; day++)
			periods += String.format("<Period Id='d%d' Start='2030-01-%02dT06%s' End='2030-01-%02dT22%s'/>", day, 7 + day, TZ, 7 + day, TZ);
		// The calendar repeats every 7 days from its validity date. p39nw names the calendar but
		// has no CalendarPolicy.
		importModel("<WorkCalendar Id='p39cal' Name='cal' Type='WorkCalendar'><CycleLength Days='7'/>"
				+ "<StartValidityDate Date='2030-01-07T00" + TZ + "'/><RegularWorkPeriods>" + periods + "</RegularWorkPeriods></WorkCalendar>"
				+ machineWith("p39cw", policy("PlacementPolicy", "SimpleProductionPlacement") + policy("CalendarPolicy", "PeriodicCalendar")
						+ param("workCalendar", "String", "p39cal"))
				+ machineWith("p39nw", policy("PlacementPolicy", "SimpleProductionPlacement") + param("workCalendar", "String", "p39cal"))
				+ workflowXml("p39cal", "Series", "forward", MON + "21" + TZ, taskXml("a", "p39cw", 1, "PT2H"))
				+ workflowXml("p39nocal", "Series", "forward", MON + "21" + TZ, taskXml("a", "p39nw", 1, "PT2H"))
				// resource selection: p39r1 is busy on Tuesday 08:00 to 09:00, p39r2 is free
				+ machineWith("p39r1", param("location", "String", "north")) + machineWith("p39r2", param("location", "String", "south"))
				+ machineWith("p39hangar", param("location", "String", "south"))
				+ workflowXml("p39busy", "Series", "forward", "2030-06-04T08" + TZ, taskXml("a", "p39r1", 1, "PT1H"))
				+ workflowXml("p39first", "Start", "forward", "2030-06-04T08" + TZ, taskXml("a", "p39r1,p39r2", 1, "PT1H"))
				+ workflowXml("p39jit", "Start", "forward", "2030-06-04T08" + TZ, policy("ResourceSelectionPolicy", "JITResourceSelection"),
						taskXml("a", "p39r1,p39r2", 1, "PT1H"))
				+ workflowXml("p39loc", "Series", "forward", "2030-06-05T08" + TZ, policy("ResourceSelectionPolicy", "ResourceSelectionBasedOnLocation"),
						taskXml("hangar", "p39hangar", 1, "PT1H"), taskXml("a", "p39r1,p39r2", 1, "PT1H"))
				// time relation: Group lets the second task start with the first
				+ workflowXml("p39group", "Group", "forward", "2030-06-06T08" + TZ, taskXml("a", "p39r1", 1, "PT1H"), taskXml("b", "p39r2", 1, "PT2H"))
				// cost
				+ machineWith("p39cost", policy("CostCalculationPolicy", "StandardCostCalculation")
						+ "<ManagementData>" + param("fixedCost", "Float", "5") + param("variableCosts", "Float", "0.001") + "</ManagementData>")
				+ machineWith("p39nocost", policy("CostCalculationPolicy", "StandardCostCalculation"))
				+ workflowXml("p39cost", "Series", "forward", "2030-06-07T08" + TZ, taskXml("a", "p39cost", 1, "PT1H"))
				+ workflowXml("p39nocost", "Series", "forward", "2030-06-07T08" + TZ, taskXml("a", "p39nocost", 1, "PT1H"))
				// fits nowhere and bounds violation
				+ machineWith("p39none", policy("PlacementPolicy", "NoPlacement"))
				+ workflowXml("p39none", "Series", "forward", "2030-06-10T08" + TZ, taskXml("a", "p39none", 1, "PT1H"))
				+ workflowXml("p39over", "Series", "forward", "2030-06-10T08" + TZ, taskXml("a", "p39r2", 1, "PT1H")));
	}

	private static void plan(String workflowId) throws Exception {
		ok(new PlanWorkflowService(), (PlanWorkflowService.Argument a) -> a.workflowId = workflowId);
	}

	@Test
	public void calendarMovesTaskPastClosingTime() throws Exception {
		plan("p39cal");
		plan("p39nocal");
		// A 2h task at 21:00 would run to 23:00, past the 22:00 close, so the calendar moves it to
		// the next period at 06:00 the following day. Without the policy it stays at 21:00.
		assertEquals(time("2030-06-04T06" + TZ), task("p39cal", 0).getStart());
		assertEquals(time(MON + "21" + TZ), task("p39nocal", 0).getStart());
	}

	@Test
	public void resourceSelection() throws Exception {
		// p39busy must be planned first: it books p39r1 from 08:00 to 09:00, which the later
		// selections react to.
		plan("p39busy");
		plan("p39first");
		plan("p39jit");
		plan("p39loc");
		// Default selection keeps the first alternative, p39r1, and waits until 09:00. JIT picks
		// p39r2 so that the task can start at 08:00.
		assertSame(resource("p39r1"), task("p39first", 0).getResource());
		assertEquals(time("2030-06-04T09" + TZ), task("p39first", 0).getStart());
		assertSame(resource("p39r2"), task("p39jit", 0).getResource());
		assertEquals(time("2030-06-04T08" + TZ), task("p39jit", 0).getStart());
		// The hangar task's resource is in "south", and so is p39r2, which location-based
		// selection picks for task 1.
		assertSame(resource("p39r2"), task("p39loc", 1).getResource());
	}

	@Test
	public void groupStartsWithPredecessor() throws Exception {
		plan("p39group");
		assertEquals(task("p39group", 0).getStart(), task("p39group", 1).getStart());
	}

	@Test
	public void costCalculation() throws Exception {
		plan("p39cost");
		Task task = task("p39cost", 0);
		CostCalculationPolicy cost = (CostCalculationPolicy) resource("p39cost").getPolicyBy("CostCalculationPolicy");
		// 3600 matches 0.001 times the one-hour duration in milliseconds (3,600,000), with
		// quantity 1.
		assertEquals(5.0, cost.getTargetFixedCost(task), 0.0);
		assertEquals(3600.0, cost.getTargetVariableCosts(task), 1e-6);
		assertEquals(3600.0, cost.getActualVariableCosts(task), 1e-6);
		// p39r1 declares no cost policy, yet getPolicyBy returns one whose target fixed cost is 0.
		assertEquals(0.0, ((CostCalculationPolicy) resource("p39r1").getPolicyBy("CostCalculationPolicy")).getTargetFixedCost(task), 0.0);
		plan("p39nocost");
		// The same policy object, given a task on p39nocost, which has no fixedCost management
		// data, throws an exception naming the parameter.
		try {
			cost.getTargetFixedCost(task("p39nocost", 0));
			fail("a resource without fixedCost is refused");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("fixedCost"));
		}
	}

	@Test
	public void taskThatFitsNowhere() throws Exception {
		// NoPlacement accepts no slot, so the default run fails. With breakOnError off it returns
		// ok and leaves the task CREATED.
		ServiceResult result = run(new PlanWorkflowService(), (PlanWorkflowService.Argument a) -> a.workflowId = "p39none");
		assertEquals(ServiceResult.ERROR, result.getStatus());
		ok(new PlanWorkflowService(), (PlanWorkflowService.Argument a) -> {
			a.workflowId = "p39none";
			a.breakOnError = false;
		});
		assertEquals(PlanningState.CREATED, task("p39none", 0).getState());
	}

	@Test
	public void boundsViolationReported() throws Exception {
		// Quantity 1 fits Upper 1 when planned. Raising it to 3 pushes Capacity above its bound,
		// and the ViolationHandler observers then report this against p39r2.
		plan("p39over");
		ok(new SetTaskQuantityService(), (SetTaskQuantityService.Argument a) -> {
			a.taskLocator = task("p39over", 0).getLocator();
			a.newQuantity = 3;
		});
		List<AbstractViolation> violations = new ArrayList<AbstractViolation>();
		for (ViolationHandler handler : RSPContainerHelper.getObserverHandler(true).getObserversOfType(ViolationHandler.class))
			violations.addAll(handler.getViolationsCausedBy(resource("p39r2").getLocator()));
		assertFalse(violations.isEmpty());
		assertEquals(task("p39over", 0).getStart(), violations.get(0).getStart());
	}
}
