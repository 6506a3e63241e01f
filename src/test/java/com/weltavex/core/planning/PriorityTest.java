/*
 * Reads each order's priority through RetrievePriorityService and checks the value that each
 * PriorityPolicy yields. The orders carry no script and are never planned, only imported. value
 * unwraps a successful result, while priority returns the raw result so that the failure case can
 * be inspected.
 */
package com.weltavex.core.planning;

import static com.weltavex.core.planning.PlanningSupport.*;
import static com.weltavex.test.ServiceClient.*;
import static org.junit.Assert.*;

import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.planning.service.RetrievePriorityService;

import org.junit.BeforeClass;
import org.junit.Test;

/** An order's priority comes from its PriorityPolicy. */
public class PriorityTest {

	private static final String	DATE	= "2030-07-01T08:00:00.000+01:00";

	/**
	 * Orders only differ in the parameters and policy they get. A null policy leaves out the
	 * PriorityPolicy element.
	 */
	private static String orderXml(String id, String policy, String parameters) {
		return "<Order Id='" + id + "' Name='" + id + "' Type='Production' Date='" + DATE + "'>" + parameters
				+ (policy == null ? "" : "<Policy Type='PriorityPolicy' Policy='" + policy + "'/>") + "</Order>";
	}

	@BeforeClass
	public static void model() throws Exception {
		importModel(orderXml("p38none", null, "") + orderXml("p38param", "ByParameterPriority", "<Parameter Id='priority' Name='P' Type='Float' Value='7'/>")
				+ orderXml("p38early", "OrderByEarlierDatePriority", "") + orderXml("p38late", "OrderByLaterDatePriority", "")
				+ orderXml("p38missing", "ByParameterPriority", ""));
	}

	private static ServiceResult priority(String orderId) throws Exception {
		return run(new RetrievePriorityService(), (RetrievePriorityService.Argument a) -> a.locator = order(orderId).getLocator());
	}

	private static double value(String orderId) throws Exception {
		ServiceResult result = priority(orderId);
		assertEquals(result.getText(), ServiceResult.SUCCESS, result.getStatus());
		// The priority number is only on the service's own ServiceResult subclass, so the general
		// result is cast to it.
		return ((RetrievePriorityService.ServiceResult) result).priority;
	}

	@Test
	public void retrievePriority() throws Exception {
		// No policy gives 0, and the parameter policy returns the priority parameter, 7.
		assertEquals(0.0, value("p38none"), 0.0);
		assertEquals(7.0, value("p38param"), 0.0);
		// The earlier-date policy returns minus the date in ms, so an earlier date gives a larger
		// value. The later-date policy returns the date itself.
		assertEquals(-time(DATE), value("p38early"), 0.0);
		assertEquals(time(DATE), value("p38late"), 0.0);
		// ByParameterPriority without a priority parameter gives ERROR, and the text names the
		// missing parameter.
		ServiceResult missing = priority("p38missing");
		assertEquals(ServiceResult.ERROR, missing.getStatus());
		assertTrue(missing.getText(), missing.getText().contains("priority"));
	}
}
