/*
 * Imports one model once and runs the planning services on it through the ServiceClient helpers.
 * The model has a machine whose Capacity is bounded at 2, a two-task Series script, two Production
 * orders and one Template order. The tests then check the planned tasks, the capacity they book
 * and the order's state. Each test plans its own order, so the tests touch separate parts of the
 * shared model.
 */
package com.weltavex.core.planning;

import static com.weltavex.core.planning.PlanningSupport.*;
import static com.weltavex.test.ServiceClient.*;
import static org.junit.Assert.*;

import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.stateVariable.Operator;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.planning.service.PlanOrderListService;
import com.weltavex.core.planning.service.PlanOrderStepService;

import org.junit.BeforeClass;
import org.junit.Test;

/** Orders are planned from their script; Template orders are refused. */
public class PlanOrderTest {

	private static final String	DATE	= "2030-01-07T08:00:00.000+01:00";

	@BeforeClass
	public static void model() throws Exception {
		// Each order asks for quantity 2, which fills the machine's upper bound of 2. Task a is
		// PT1H (3,600,000 ms) and task b is PT2H (7,200,000 ms).
		importModel(machine("p32m", 2, "CapacityPlacement") + scriptXml("p32s", "Series", "a:p32m:PT1H", "b:p32m:PT2H")
				+ orderXml("p32o1", "Production", "p32s", DATE, 2) + orderXml("p32o2", "Production", "p32s", "2030-01-08T08:00:00.000+01:00", 2)
				+ orderXml("p32t", "Template", "p32s", DATE, 2));
	}

	@Test
	public void planOrderList() throws Exception {
		planOrders("p32o1");
		long date = time(DATE);
		Resource machine = resource("p32m");
		Task a = task("p32o1", 0);
		Task b = task("p32o1", 1);
		assertEquals(PlanningState.PLANNED, a.getState());
		assertEquals(PlanningState.PLANNED, b.getState());
		assertSame(machine, a.getResource());
		assertEquals(date, a.getStart());
		assertEquals(3600000L, a.getDuration());
		assertEquals(2.0, a.getQuantity(), 0.0);
		// With Series ordering, b starts where a ends, at DATE plus one hour.
		assertEquals(a.getEnd(), b.getStart());
		assertEquals(7200000L, b.getDuration());
		assertFalse(a.getOperators().isEmpty());
		for (Operator<?> operator : a.getOperators())
			assertSame(machine.getStateVariableBy("Capacity"), operator.getStateVariable());
		// The Capacity state reads 2.0 at DATE because a books the order's quantity of 2.
		assertEquals(2.0, (Double) machine.getStateVariableBy("Capacity").getValueAt(date).getValue(), 0.0);
		assertNotNull(order("p32o1").getParameterBy("successPlanDate"));
	}

	@Test
	public void planOrderStep() throws Exception {
		ok(new PlanOrderStepService(), (PlanOrderStepService.Argument a) -> a.orderId = "p32o2");
		assertEquals(PlanningState.PLANNED, task("p32o2", 0).getState());
	}

	@Test
	public void templateRefused() throws Exception {
		// With the default breakOnError the Template order makes the whole run fail, and the error
		// text names the type.
		ServiceResult result = run(new PlanOrderListService(), (PlanOrderListService.Argument a) -> a.idList.add("p32t"));
		assertEquals(ServiceResult.ERROR, result.getStatus());
		assertTrue(result.getText(), result.getText().contains("Template"));
		// With breakOnError off the same request returns ok, yet the Template order still gets no
		// workflow.
		ok(new PlanOrderListService(), (PlanOrderListService.Argument a) -> {
			a.idList.add("p32t");
			a.breakOnError = false;
		});
		assertNull(workflow("p32t"));
	}
}
