package com.weltavex.core.planning;

import static com.weltavex.core.planning.PlanningSupport.*;
import static org.junit.Assert.*;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.planning.service.PlanWorkflowService;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J39: each placement policy of the policy configuration places a task on a resource that carries
 * the state variables and bounds the policy reads.
 */
public class PlacementPolicyTest {

	private static final String		DATE	= "2030-06-03T08:00:00.000+01:00";
	private static final String		SV		= "com.weltavex.core.base.model.stateVariable.";

	/** policy, resource content, task type, task objectives */
	private static final String[][]	CASES	= {
			{ "CapacityPlacement", capacity(0), "Use", quantity(1) + duration("PT1H") },
			{ "SimplePlacement", capacity(0), "Use", quantity(1) + duration("PT1H") },
			{ "SimpleProductionPlacement", capacity(0), "Use", quantity(1) + duration("PT1H") },
			{ "ExtendedProductionPlacement", capacity(0), "Use", quantity(1) + duration("PT1H") },
			{ "DynamicBoundProductionPlacement", capacity(0) + sv("Capacity-Bound", "FloatState", "0", "1", "1"), "Use",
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
			{ "RotatorPlacement", capacity(0) + sv("Angle", "FloatState", "0", "360", "0") + sv("Velocity", "FloatState", "-1", "1", "0")
					+ sv("Mode", "IntegerState", "0", "3", "0")
					+ bounds(param("angular_velocity", "Float", "0.01") + param("angular_velocity_empty", "Float", "0.01")
							+ param("load_speed", "Float", "0.01")), "Setup", param("target_angle", "Float", "90") },
			{ "ConveyorPlacement", capacity(0) + sv("Mode", "BooleanState", null, null, "false") + sv("Velocity", "FloatState", "0", "1", "0")
					+ bounds(param("speed", "Float", "0.01") + param("length", "Float", "100")), "Use",
					quantity(1) + duration("PT1H") + param("loadLength", "Float", "1") },
			{ "RBGPlacement", rbg(), "Setup", param("x", "Float", "10") + param("y", "Float", "10") },
	};

	/** A storage and retrieval machine: positions, velocities, speeds, accelerations and fixed times. */
	private static String rbg() {
		String bounds = param("T_Prbg", "Time", "1000") + param("T_Srbg", "Time", "1000");
		for (String axis : new String[] { "x", "y" })
			for (String kind : new String[] { "", "_empty" })
				bounds += param("V" + axis + kind, "Float", "0.01") + param("A" + axis + kind, "Float", "0.001");
		return capacity(0) + sv("Mode", "BooleanState", null, null, "false") + sv("XPosition", "FloatState", "0", "100", "0")
				+ sv("YPosition", "FloatState", "0", "100", "0") + sv("XVelocity", "FloatState", "-1", "1", "0")
				+ sv("YVelocity", "FloatState", "-1", "1", "0") + bounds(bounds);
	}

	private static String capacity(double value) {
		return sv("Capacity", "FloatState", "0", "1", Double.toString(value));
	}

	private static String sv(String id, String type, String lower, String upper, String value) {
		return "<StateVariable Id='" + id + "' Name='" + id + "' Variable='" + SV + type + "'>"
				+ (lower == null ? "" : "<Bounds Lower='" + lower + "' Upper='" + upper + "'/>")
				+ "<StateValue Time='0' Value='" + value + "'/></StateVariable>";
	}

	private static String bounds(String parameters) {
		return "<Bounds>" + parameters + "</Bounds>";
	}

	private static String param(String id, String type, String value) {
		return "<Parameter Id='" + id + "' Name='" + id + "' Type='" + type + "' Value='" + value + "'/>";
	}

	private static String quantity(double value) {
		return param("quantity", "Float", Double.toString(value));
	}

	private static String duration(String value) {
		return param("duration", "Duration", value);
	}

	@BeforeClass
	public static void model() throws Exception {
		StringBuilder xml = new StringBuilder();
		for (String[] c : CASES) {
			String id = "p39" + c[0];
			xml.append("<Resource Id='" + id + "' Name='" + id + "' Type='Machine'><Policy Type='PlacementPolicy' Policy='" + c[0] + "'/>"
					+ c[1] + "</Resource>");
			xml.append(workflowXml(id, "Series", "forward", DATE, "<Task Id='t' Name='t' Type='" + c[2] + "' Resource='" + id
					+ "' Quantity='1' Start='" + DATE + "' Duration='PT1H'><Objectives Id='objectives' Name='O' Type='Objectives'>" + c[3]
					+ "</Objectives></Task>"));
		}
		importModel(xml.toString());
	}

	@Test
	public void everyPlacementPlaces() throws Exception {
		List<String> failures = new ArrayList<String>();
		for (String[] c : CASES) {
			String id = "p39" + c[0];
			ServiceResult result = run(new PlanWorkflowService(), (PlanWorkflowService.Argument a) -> a.workflowId = id);
			Task task = workflow(id) == null ? null : task(id, 0);
			if (result.getStatus() != ServiceResult.SUCCESS || task == null || task.getState() != PlanningState.PLANNED
					|| task.getResource() != resource(id) || task.getStart() < time(DATE) || task.getOperators().isEmpty())
				failures.add(c[0] + ": " + result.getText());
		}
		assertTrue(failures.toString(), failures.isEmpty());
	}
}
