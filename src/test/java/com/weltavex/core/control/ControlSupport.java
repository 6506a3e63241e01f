package com.weltavex.core.control;

import com.weltavex.core.helper.ISO8601FormatFactory;

/**
 * The small models the control tests write (run, imported and planned through ServiceClient).
 */
public class ControlSupport {

	/** Resource with room for many tasks at once. */
	public static final String	MACHINE	= "<Resource Id='%s' Name='M' Type='Machine'>%s"
												+ "<Policy Type='PlacementPolicy' Policy='CapacityPlacement'/>"
												+ "<StateVariable Id='Capacity' Name='Capacity' Variable='com.weltavex.core.base.model.stateVariable.FloatState'>"
												+ "<Bounds Lower='0' Upper='100'/><StateValue Time='0' Value='0'/></StateVariable></Resource>";

	/**
	 * A script in series: one task per resource id, each with the order's quantity and duration, and
	 * the given extra policies of the workflow.
	 */
	public static String script(String id, String policies, String... resources) {
		StringBuilder sb = new StringBuilder("<Script Id='" + id + "' Name='S' Type='Production' TimeOrdering='Series'>" + policies
				+ "<Objectives Id='objectives' Name='O' Type='Objectives'><Parameter Id='direction' Name='D' Formula='SetStringParameter' Argument='forward'/></Objectives>");
		for (int i = 0; i < resources.length; i++)
			sb.append("<Task Id='t" + (i + 1) + "' Name='T' Type='Use'>"
					+ "<Parameter Id='resourceId' Name='R' Formula='SetStringParameter' Argument='" + resources[i] + "'/>"
					+ "<Objectives Id='objectives' Name='O' Type='Objectives'>"
					+ "<Parameter Id='quantity' Name='Q' Formula='GetParameterFromOrder' Argument='quantity'/>"
					+ "<Parameter Id='duration' Name='D' Formula='GetParameterFromOrder' Argument='duration'/></Objectives></Task>");
		return sb.append("</Script>").toString();
	}

	/** An order of the script dated now, with quantity 1 and the given duration (e.g. PT1S). */
	public static String order(String id, String type, String script, String duration) {
		return "<Order Id='" + id + "' Name='O' Type='" + type + "' Date='"
				+ ISO8601FormatFactory.getInstance().formatDate(System.currentTimeMillis()) + "'>"
				+ "<Parameter Id='script' Name='S' Type='String' Value='" + script + "'/>"
				+ "<Parameter Id='quantity' Name='Q' Type='Float' Value='1'/>"
				+ "<Parameter Id='duration' Name='D' Type='Duration' Value='" + duration + "'/></Order>";
	}
}
