/*
 * Builds one model holding a work calendar, a resource and a one-task workflow for each entry of
 * CASES, plus extra rotator and storage and retrieval machine setups, and imports it once for all
 * tests. The string helpers build the resource XML: state variables with start values and optional
 * bounds, Bounds parameter groups, and tasks with objectives. The tests plan chosen workflows and
 * read state variables and task times back, and validate a rotator policy. They also compare the
 * policy classes found in the class directory with the configured policy handler, and check that
 * every case plans and serializes.
 */
package com.weltavex.core.planning;

import static com.weltavex.core.planning.PlanningSupport.*;
import static com.weltavex.test.ServiceClient.*;
import static org.junit.Assert.*;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.policy.CostCalculationPolicy;
import com.weltavex.core.base.policy.Policy;
import com.weltavex.core.base.policy.TimeRelation;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.ValidatePolicyService;
import com.weltavex.core.planning.policy.CalendarPolicy;
import com.weltavex.core.planning.policy.PlacementPolicy;
import com.weltavex.core.planning.policy.PriorityPolicy;
import com.weltavex.core.planning.policy.placement.CapacityPlacement;
import com.weltavex.core.planning.policy.resourceSelection.ResourceSelectionPolicy;
import com.weltavex.core.planning.service.PlanWorkflowService;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every placement, calendar, resource selection, time relation, cost and priority policy class
 * is named in the policy configuration; each placement policy places a task on a resource that
 * carries the state variables and bounds the policy reads.
 */
public class PlacementPolicyTest {

	/**
	 * Start of every workflow and the imported start of each task.
	 */
	private static final String		DATE	= "2030-06-03T08:00:00.000+01:00";
	/**
	 * Package prefix joined to a state type name to give the Variable class name.
	 */
	private static final String		SV		= "com.weltavex.core.base.model.stateVariable.";
	/**
	 * A calendar policy plus a parameter that points the resource at the p39day calendar; CASES
	 * adds it to the two production placements that carry it.
	 */
	private static final String		CALENDAR	= "<Policy Type='CalendarPolicy' Policy='PeriodicCalendar'/>"
			+ "<Parameter Id='workCalendar' Name='c' Type='String' Value='p39day'/>";

	/** policy, resource content, task type, task objectives */
	private static final String[][]	CASES	= {
			{ "CapacityPlacement", capacity(0), "Use", quantity(1) + duration("PT1H") },
			{ "SimplePlacement", capacity(0), "Use", quantity(1) + duration("PT1H") },
			{ "SimpleProductionPlacement", capacity(0), "Use", quantity(1) + duration("PT1H") },
			{ "ExtendedProductionPlacement", capacity(0) + CALENDAR, "Use", quantity(1) + duration("PT1H") },
			{ "DynamicBoundProductionPlacement", capacity(0) + CALENDAR + sv("Capacity-Bound", "FloatState", "0", "1", "1"), "Use",
					quantity(1) + duration("PT1H") },
			{ "SimpleCarrierPlacement", capacity(0) + sv("Mode", "BooleanState", null, null, "false"), "Setup", quantity(1) + duration("PT1H") },
			{ "SimpleSwitchPlacement", sv("Position", "StringState", null, null, "A") + bounds(param("timeout", "Duration", "PT1M"))
					+ param("mode", "String", "A") + param("values", "String", "A,B"), "Switch", param("targetMode", "String", "B") },
			{ "SimpleAktorPlacement", sv("Mode", "StringState", null, null, "A")
					+ bounds(param("timeout", "Duration", "PT1M") + param("preWait", "Duration", "PT1M") + param("postWait", "Duration", "PT1M"))
					+ param("mode", "String", "A") + param("values", "String", "A,B"), "Switch", param("targetMode", "String", "B") },
			{ "CarrierPlacement", capacity(0) + sv("Position", "FloatState", "0", "100", "0") + sv("Velocity", "FloatState", "-2", "2", "0")
					+ sv("Mode", "BooleanState", null, null, "false")
					+ bounds(param("speed", "Float", "2") + param("empty_speed", "Float", "2") + param("load_speed", "Float", "1")), "Setup",
					param("loadLength", "Float", "1") + param("destination", "Float", "10") },
			{ "RotatorPlacement", rotator(0), "Setup", param("target_angle", "Float", "90") },
			{ "ConveyorPlacement", capacity(0) + sv("Mode", "BooleanState", null, null, "false") + sv("Velocity", "FloatState", "0", "1", "0")
					+ bounds(param("speed", "Float", "0.01") + param("length", "Float", "100")), "Use",
					quantity(1) + duration("PT1H") + param("loadLength", "Float", "1") },
			{ "RBGPlacement", rbg(0), "Setup", param("x", "Float", "10") + param("y", "Float", "10") },
			{ "RBGPairPlacement", rbg(0) + param("interference", "String", "p39pairFar"), "Setup", param("x", "Float", "10") + param("y", "Float", "10") },
	};

	/** A rotator: its Mode runs 0 (empty) to 3 (loaded and turned) through Setup, Produce, Use and Consume. */
	private static String rotator(double angle) {
		// Angle runs 0 to 360 from the given start, velocity runs between -1 and 1, and all three
		// speed bounds are 0.01.
		return capacity(0) + sv("Angle", "FloatState", "0", "360", Double.toString(angle)) + sv("Velocity", "FloatState", "-1", "1", "0")
				+ sv("Mode", "IntegerState", "0", "3", "0") + bounds(param("angular_velocity", "Float", "0.01")
						+ param("angular_velocity_empty", "Float", "0.01") + param("load_speed", "Float", "0.01"));
	}

	/** A storage and retrieval machine: positions, velocities, speeds, accelerations and fixed times. */
	private static String rbg(double x) {
		// Two fixed times of 1000 each, then a speed V and an acceleration A for each axis, loaded
		// and _empty: Vx, Ax, Vx_empty, Ax_empty and the same for y, ten bounds in all.
		String bounds = param("T_Prbg", "Time", "1000") + param("T_Srbg", "Time", "1000");
		for (String axis : new String[] { "x", "y" })
			for (String kind : new String[] { "", "_empty" })
				bounds += param("V" + axis + kind, "Float", "0.01") + param("A" + axis + kind, "Float", "0.001");
		// The machine starts at (x, 0) at rest, with Mode false.
		return capacity(0) + sv("Mode", "BooleanState", null, null, "false") + sv("XPosition", "FloatState", "0", "100", Double.toString(x))
				+ sv("YPosition", "FloatState", "0", "100", "0") + sv("XVelocity", "FloatState", "-1", "1", "0")
				+ sv("YVelocity", "FloatState", "-1", "1", "0") + bounds(bounds);
	}

	/** One of two storage and retrieval machines on one x axis: it stands at x, names its partner and returns to x_null = 30. */
	private static String pair(String id, double x, String partner) {
		// x_null, y_null and z_null give its zero position, and interference names the partner
		// resource by id.
		return "<Resource Id='" + id + "' Name='" + id + "' Type='Machine'><Policy Type='PlacementPolicy' Policy='RBGPairPlacement'/>" + rbg(x)
				+ param("interference", "String", partner) + param("x_null", "Float", "30") + param("y_null", "Float", "0")
				+ param("z_null", "Float", "0") + "</Resource>";
	}

	/** A Setup to (x, 0) on the machine, with the flag the pair placement sets when the task interferes with the partner. */
	private static String pairWorkflow(String id, double x) {
		// The replace puts interfers, set to false, in front of the Objectives element, so it is a
		// task parameter and not an objective.
		return workflowXml(id, "Series", "forward", DATE, taskOf("t", "Setup", id, param("x", "Float", Double.toString(x)) + param("y", "Float", "0"))
				.replace("<Objectives", param("interfers", "String", "false") + "<Objectives"));
	}

	private static String capacity(double value) {
		// Capacity is bounded 0 to 1 and starts at value.
		return sv("Capacity", "FloatState", "0", "1", Double.toString(value));
	}

	private static String sv(String id, String type, String lower, String upper, String value) {
		// A null lower leaves out the Bounds element, and upper is then ignored; the single
		// StateValue sets value from time 0.
		return "<StateVariable Id='" + id + "' Name='" + id + "' Variable='" + SV + type + "'>"
				+ (lower == null ? "" : "<Bounds Lower='" + lower + "' Upper='" + upper + "'/>")
				+ "<StateValue Time='0' Value='" + value + "'/></StateVariable>";
	}

	private static String bounds(String parameters) {
		return "<Bounds>" + parameters + "</Bounds>";
	}

	private static String quantity(double value) {
		return param("quantity", "Float", Double.toString(value));
	}

	private static String duration(String value) {
		return param("duration", "Duration", value);
	}

	@BeforeClass
	public static void model() throws Exception {
		// The calendar repeats every day, with one working period from 06:00 to 22:00; the 08:00
		// of DATE lies inside it.
		StringBuilder xml = new StringBuilder("<WorkCalendar Id='p39day' Name='day' Type='WorkCalendar'><CycleLength Days='1'/>"
				+ "<StartValidityDate Date='2030-01-07T00:00:00.000+01:00'/><RegularWorkPeriods>"
				+ "<Period Id='day' Start='2030-01-07T06:00:00.000+01:00' End='2030-01-07T22:00:00.000+01:00'/></RegularWorkPeriods></WorkCalendar>");
		for (String[] c : CASES) {
			// Resource and workflow share the id p39 plus the policy name, and
			// everyPlacementPlaces finds both by that id.
			String id = "p39" + c[0];
			xml.append("<Resource Id='" + id + "' Name='" + id + "' Type='Machine'><Policy Type='PlacementPolicy' Policy='" + c[0] + "'/>"
					+ c[1] + "</Resource>");
			xml.append(workflowXml(id, "Series", "forward", DATE, taskOf("t", c[2], id, c[3])));
		}
		// A second rotator with a script parameter, planned only by the mode cycle test.
		xml.append("<Resource Id='p39cycle' Name='cycle' Type='Machine'><Policy Type='PlacementPolicy' Policy='RotatorPlacement'/>"
				+ rotator(0) + param("script", "String", "-") + "</Resource>");
		// Setup, Produce, Use and Consume run in series on one machine: turn to 90, load, turn to
		// 180, unload.
		xml.append(workflowXml("p39cycle", "Series", "forward", DATE, taskOf("setup", "Setup", "p39cycle", param("target_angle", "Float", "90")),
				taskOf("load", "Produce", "p39cycle", param("loadLength", "Float", "1")),
				taskOf("turn", "Use", "p39cycle", param("target_angle", "Float", "180")),
				taskOf("unload", "Consume", "p39cycle", param("loadLength", "Float", "1"))));
		// p39pairFar at 50 and the RBGPairPlacement case machine name each other; A at 0 and B at
		// 12 are partners, and C at 0 names B. Only A and C get workflows, with targets 10 and 14.
		xml.append(pair("p39pairFar", 50, "p39RBGPairPlacement") + pair("p39pairA", 0, "p39pairB") + pair("p39pairB", 12, "p39pairA")
				+ pair("p39pairC", 0, "p39pairB") + pairWorkflow("p39pairA", 10) + pairWorkflow("p39pairC", 14));
		// p39turn starts at 350 degrees and is asked for 10; p39hop starts at x 0 and is asked for
		// 0.04, and both are short moves.
		xml.append("<Resource Id='p39turn' Name='turn' Type='Machine'><Policy Type='PlacementPolicy' Policy='RotatorPlacement'/>" + rotator(350)
				+ "</Resource><Resource Id='p39hop' Name='hop' Type='Machine'><Policy Type='PlacementPolicy' Policy='RBGPlacement'/>" + rbg(0)
				+ "</Resource>" + workflowXml("p39turn", "Series", "forward", DATE, taskOf("t", "Setup", "p39turn", param("target_angle", "Float", "10")))
				+ workflowXml("p39hop", "Series", "forward", DATE, taskOf("t", "Setup", "p39hop", param("x", "Float", "0.04") + param("y", "Float", "0"))));
		importModel(xml.toString());
	}

	private static String taskOf(String id, String type, String resource, String objectives) {
		// Every task gets Quantity 1, Start DATE and a one-hour Duration as imported values, and
		// the objectives element carries what the placement reads.
		return "<Task Id='" + id + "' Name='" + id + "' Type='" + type + "' Resource='" + resource + "' Quantity='1' Start='" + DATE
				+ "' Duration='PT1H'><Objectives Id='objectives' Name='O' Type='Objectives'>" + objectives + "</Objectives></Task>";
	}

	@Test
	public void rotatorRunsItsModeCycle() throws Exception {
		// Each later task starts where the one before it ends, so the four tasks form an unbroken
		// chain on the machine.
		ok(new PlanWorkflowService(), (PlanWorkflowService.Argument a) -> a.workflowId = "p39cycle");
		for (int i = 1; i < 4; i++)
			assertEquals(task("p39cycle", i - 1).getEnd(), task("p39cycle", i).getStart());
		StateVariable<?> mode = resource("p39cycle").getStateVariableBy("Mode");
		// Mode has reached 3 when unloading starts and is back to 0 when it ends; the angle is
		// then the 180 of the turn task.
		assertEquals(3, mode.getValueAt(task("p39cycle", 3).getStart()).getValue());
		assertEquals(0, mode.getValueAt(task("p39cycle", 3).getEnd()).getValue());
		assertEquals(180.0, resource("p39cycle").getStateVariableBy("Angle").getValueAt(task("p39cycle", 3).getEnd()).getValue());
	}

	/** A fresh rotator placement checks a rotator's bounds before it has placed anything. */
	@Test
	public void rotatorValidatesBeforeItPlaces() throws Exception {
		// Validates the RotatorPlacement of p39turn, chosen by locator, policy type and key; ok
		// requires success.
		ok(new ValidatePolicyService(), (ValidatePolicyService.Argument a) -> {
			a.locator = resource("p39turn").getLocator();
			a.policyType = "PlacementPolicy";
			a.policyKey = "RotatorPlacement";
		});
	}

	/** 350 to 10 degrees is a turn of 20; a move too short to reach full speed ramps up and down, 2 * sqrt(0.04 / 0.001) = 12 ms. */
	@Test
	public void shortMovesTakeTheirPhysicalTime() throws Exception {
		ok(new PlanWorkflowService(), (PlanWorkflowService.Argument a) -> a.workflowId = "p39turn");
		// A turn of 20 degrees at an angular_velocity of 0.01 gives 20 / 0.01 = 2000.
		assertEquals(20 / 0.01, task("p39turn", 0).getDuration(), 0.0);
		ok(new PlanWorkflowService(), (PlanWorkflowService.Argument a) -> a.workflowId = "p39hop");
		// The 2000 equals the two fixed times of 1000 each that rbg sets, added to the 12 of the
		// move itself.
		assertEquals(2000 + 12, task("p39hop", 0).getDuration());
	}

	@Test
	public void rbgPairMovesAFinishedPartnerAwayButWaitsForABusyOne() throws Exception {
		ok(new PlanWorkflowService(), (PlanWorkflowService.Argument a) -> a.workflowId = "p39pairA");
		Task task = task("p39pairA", 0);
		assertEquals(PlanningState.PLANNED, task.getState());
		// Placing A turns the interfers flag, imported as false, to true.
		assertEquals("true", task.getParameterBy("interfers").getValue());
		// the partner at 12, 2 from the target 10, moves to its zero position 30 while the machine waits
		StateVariable<?> mode = resource("p39pairB").getStateVariableBy("Mode");
		assertEquals(true, mode.getValueAt(task.getStart()).getValue());
		assertEquals(false, mode.getValueAt(task.getEnd()).getValue());
		assertEquals(30.0, resource("p39pairB").getStateVariableBy("XPosition").getValueAt(task.getEnd()).getValue());
		// A is at rest at its start and stands at 10 at its end.
		assertEquals(0.0, resource("p39pairA").getStateVariableBy("XVelocity").getValueAt(task.getStart()).getValue());
		assertEquals(10.0, resource("p39pairA").getStateVariableBy("XPosition").getValueAt(task.getEnd()).getValue());
		// a target 2 from the partner while the partner is busy moving: no placement
		ServiceResult result = run(new PlanWorkflowService(), (PlanWorkflowService.Argument a) -> a.workflowId = "p39pairC");
		assertNotEquals(PlanningState.PLANNED, task("p39pairC", 0).getState());
		// Only a status other than success is required, not any particular one.
		assertNotEquals(ServiceResult.SUCCESS, result.getStatus());
	}

	@Test
	public void everyPolicyClassIsConfigured() throws Exception {
		// Keys are the policy type names used by the handler's map, and values are the base types
		// a class must be assignable to; insertion order fixes the order of the checks.
		Map<String, Class<?>> types = new LinkedHashMap<String, Class<?>>();
		types.put("PlacementPolicy", PlacementPolicy.class);
		types.put("CalendarPolicy", CalendarPolicy.class);
		types.put("ResourceSelectionPolicy", ResourceSelectionPolicy.class);
		types.put("TimeRelationPolicy", TimeRelation.class);
		types.put("CostCalculationPolicy", CostCalculationPolicy.class);
		types.put("PriorityPolicy", PriorityPolicy.class);
		// Maps each policy type to its configured classes by key.
		Map<String, Map<String, Class<Policy>>> configured = RSPContainerHelper.getPolicyHandler(true).getPolicies();
		// The class root that holds CapacityPlacement, found through its code source, is walked
		// file by file.
		Path classes = Paths.get(CapacityPlacement.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		List<String> missing = new ArrayList<String>();
		int found = 0;
		try (Stream<Path> files = Files.walk(classes)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				String name = classes.relativize(file).toString();
				// Skips everything but top-level classes, since nested and anonymous classes carry
				// a $ in their names.
				if (!name.endsWith(".class") || name.contains("$"))
					continue;
				// Loads each class without initializing it, so no static code of the scanned
				// classes runs.
				Class<?> type = Class.forName(name.replace(".class", "").replace('/', '.'), false, getClass().getClassLoader());
				// Only concrete classes have to be configured.
				if (type.isInterface() || Modifier.isAbstract(type.getModifiers()))
					continue;
				// A class that matches several base types counts once for each and must be
				// configured under each.
				for (Map.Entry<String, Class<?>> entry : types.entrySet())
					if (entry.getValue().isAssignableFrom(type)) {
						found++;
						if (!configured.get(entry.getKey()).containsValue(type))
							missing.add(entry.getKey() + " " + type.getName());
					}
			}
		}
		assertTrue(missing.toString(), missing.isEmpty());
		// The floor of 26 keeps the test from passing when the walk finds few or no policy
		// classes.
		assertTrue("policy classes found: " + found, found >= 26);
	}

	@Test
	public void everyPlacementPlaces() throws Exception {
		List<String> failures = new ArrayList<String>();
		// run does not stop at a failure, so every case is tried and all failures are reported
		// together.
		for (String[] c : CASES) {
			String id = "p39" + c[0];
			ServiceResult result = run(new PlanWorkflowService(), (PlanWorkflowService.Argument a) -> a.workflowId = id);
			// A missing workflow leaves task null instead of throwing.
			Task task = workflow(id) == null ? null : task(id, 0);
			// A case passes only if it planned successfully and its task sits on its own machine,
			// no earlier than DATE, with operators recorded by the placement.
			if (result.getStatus() != ServiceResult.SUCCESS || task == null || task.getState() != PlanningState.PLANNED
					|| task.getResource() != resource(id) || task.getStart() < time(DATE) || task.getOperators().isEmpty())
				failures.add(c[0] + ": " + result.getText());
			else
				// a planned workflow keeps its placement results and goes over RMI with them
				new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(workflow(id));
		}
		assertTrue(failures.toString(), failures.isEmpty());
	}
}
