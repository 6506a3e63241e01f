package com.weltavex.core.planning;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.helper.ISO8601;

/**
 * The small models that the planning tests write (run and imported through ServiceClient).
 */
public class PlanningSupport {

	/** A resource whose Capacity float state (0 to upper) is booked by the given placement policy. */
	public static String machine(String id, double upper, String placement) {
		return "<Resource Id='" + id + "' Name='" + id + "' Type='Machine'><Policy Type='PlacementPolicy' Policy='" + placement + "'/>"
				+ "<StateVariable Id='Capacity' Name='Capacity' Variable='com.weltavex.core.base.model.stateVariable.FloatState'>"
				+ "<Bounds Lower='0' Upper='" + upper + "'/><StateValue Time='0' Value='0'/></StateVariable></Resource>";
	}

	/**
	 * A script with the given ordering, planned forward; each task is "id:resources:duration" and
	 * takes its quantity from the order.
	 */
	public static String scriptXml(String id, String ordering, String... tasks) {
		String xml = "<Script Id='" + id + "' Name='" + id + "' Type='Production' TimeOrdering='" + ordering + "'>"
				+ "<Objectives Id='objectives' Name='O' Type='Objectives'>"
				+ "<Parameter Id='direction' Name='D' Formula='SetStringParameter' Argument='forward'/></Objectives>";
		for (String task : tasks) {
			String[] spec = task.split(":");
			xml += "<Task Id='" + spec[0] + "' Name='" + spec[0] + "' Type='Use'>"
					+ "<Parameter Id='resourceId' Name='R' Formula='SetStringParameter' Argument='" + spec[1] + "'/>"
					+ "<Objectives Id='objectives' Name='O' Type='Objectives'>"
					+ "<Parameter Id='quantity' Name='Q' Formula='GetParameterFromOrder' Argument='quantity'/>"
					+ "<Parameter Id='duration' Name='D' Formula='SetDurationParameter' Argument='" + spec[2] + "'/></Objectives></Task>";
		}
		return xml + "</Script>";
	}

	/** An order of the given type planned from the given script. */
	public static String orderXml(String id, String type, String script, String date, double quantity) {
		return "<Order Id='" + id + "' Name='" + id + "' Type='" + type + "' Date='" + date + "'>"
				+ "<Parameter Id='script' Name='S' Type='String' Value='" + script + "'/>"
				+ "<Parameter Id='quantity' Name='Q' Type='Float' Value='" + quantity + "'/></Order>";
	}

	/** An order with its workflow (same id) holding the given tasks. */
	public static String workflowXml(String id, String ordering, String direction, String date, String... tasks) {
		String xml = "<Order Id='" + id + "' Name='" + id + "' Type='Production' Date='" + date + "'/>"
				+ "<Workflow Id='" + id + "' Name='" + id + "' Type='Production' TimeOrdering='" + ordering + "' Date='" + date + "'>"
				+ "<Objectives Id='objectives' Name='O' Type='Objectives'>"
				+ "<Parameter Id='direction' Name='D' Type='String' Value='" + direction + "'/></Objectives>";
		for (String task : tasks)
			xml += task;
		return xml + "</Workflow>";
	}

	/** An unplanned task of a workflow on a resource or, given a list, on one of the alternatives. */
	public static String taskXml(String id, String resources, double quantity, String duration) {
		return "<Task Id='" + id + "' Name='" + id + "' Type='Use' Resource='" + (resources.contains(",") ? "" : resources) + "' Quantity='" + quantity
				+ "' Start='2030-01-01T00:00:00.000+01:00' Duration='" + duration + "' altResources='" + resources + "'>"
				+ "<Objectives Id='objectives' Name='O' Type='Objectives'>"
				+ "<Parameter Id='quantity' Name='Q' Type='Float' Value='" + quantity + "'/>"
				+ "<Parameter Id='duration' Name='D' Type='Duration' Value='" + duration + "'/></Objectives></Task>";
	}

	public static String param(String id, String type, String value) {
		return "<Parameter Id='" + id + "' Name='" + id + "' Type='" + type + "' Value='" + value + "'/>";
	}

	public static long time(String date) {
		return new ISO8601().parse(date);
	}

	public static Resource resource(String id) {
		return RSPContainerHelper.getResourceMap(true).getEntryBy(id);
	}

	/** The value of the resource's Capacity at the time. */
	public static double capacity(String resourceId, long time) {
		return (Double) resource(resourceId).getStateVariableBy("Capacity").getValueAt(time).getValue();
	}
}
