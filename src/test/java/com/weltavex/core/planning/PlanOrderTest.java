package com.weltavex.core.planning;

import static com.weltavex.core.planning.PlanningSupport.*;
import static org.junit.Assert.*;

import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.stateVariable.Operator;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.helper.ISO8601;
import com.weltavex.core.planning.service.PlanOrderListService;
import com.weltavex.core.planning.service.PlanOrderStepService;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** J32: orders are planned from their script; Template orders are refused. */
public class PlanOrderTest {

	@BeforeClass
	public static void model() throws Exception {
		importModel(""
				+ "<Resource Id='p32m' Name='M' Type='Machine'>"
				+ " <Policy Type='PlacementPolicy' Policy='CapacityPlacement'/>"
				+ " <StateVariable Id='Capacity' Name='Capacity' Variable='com.weltavex.core.base.model.stateVariable.FloatState'>"
				+ "  <Bounds Lower='0' Upper='2'/><StateValue Time='0' Value='0'/></StateVariable></Resource>"
				+ "<Script Id='p32s' Name='S' Type='Production' TimeOrdering='Series'>"
				+ " <Objectives Id='objectives' Name='O' Type='Objectives'><Parameter Id='direction' Name='D' Formula='SetStringParameter' Argument='forward'/></Objectives>"
				+ " <Task Id='a' Name='A' Type='Use'><Parameter Id='resourceId' Name='R' Formula='SetStringParameter' Argument='p32m'/>"
				+ "  <Objectives Id='objectives' Name='O' Type='Objectives'>"
				+ "   <Parameter Id='quantity' Name='Q' Formula='GetParameterFromOrder' Argument='quantity'/>"
				+ "   <Parameter Id='duration' Name='D' Formula='SetDurationParameter' Argument='PT1H'/></Objectives></Task>"
				+ " <Task Id='b' Name='B' Type='Use'><Parameter Id='resourceId' Name='R' Formula='SetStringParameter' Argument='p32m'/>"
				+ "  <Objectives Id='objectives' Name='O' Type='Objectives'>"
				+ "   <Parameter Id='quantity' Name='Q' Formula='SetFloatParameter' Argument='1'/>"
				+ "   <Parameter Id='duration' Name='D' Formula='SetDurationParameter' Argument='PT2H'/></Objectives></Task>"
				+ "</Script>"
				+ orderXml("p32o1", "Production") + orderXml("p32o2", "Production") + orderXml("p32t", "Template"));
	}

	private static String orderXml(String id, String type) {
		return "<Order Id='" + id + "' Name='O' Type='" + type + "' Date='2030-01-07T08:00:00.000+01:00'>"
				+ "<Parameter Id='script' Name='S' Type='String' Value='p32s'/>"
				+ "<Parameter Id='quantity' Name='Q' Type='Float' Value='2'/></Order>";
	}

	@Test
	public void planOrderList() throws Exception {
		ok(new PlanOrderListService(), (PlanOrderListService.Argument a) -> a.idList.add("p32o1"));
		Workflow workflow = workflow("p32o1");
		long date = new ISO8601().parse("2030-01-07T08:00:00.000+01:00");
		Resource machine = resource("p32m");
		Task a = (Task) workflow.getElementsFlatList().get(0);
		Task b = (Task) workflow.getElementsFlatList().get(1);
		assertEquals(PlanningState.PLANNED, a.getState());
		assertEquals(PlanningState.PLANNED, b.getState());
		assertSame(machine, a.getResource());
		assertEquals(date, a.getStart());
		assertEquals(3600000L, a.getDuration());
		assertEquals(2.0, a.getQuantity(), 0.0);
		assertEquals(a.getEnd(), b.getStart());
		assertEquals(7200000L, b.getDuration());
		for (Operator<?> operator : a.getOperators())
			assertSame(machine.getStateVariableBy("Capacity"), operator.getStateVariable());
		assertEquals(2.0, (Double) machine.getStateVariableBy("Capacity").getValueAt(date).getValue(), 0.0);
		assertNotNull(order("p32o1").getParameterBy("successPlanDate"));
	}

	@Test
	public void planOrderStep() throws Exception {
		ok(new PlanOrderStepService(), (PlanOrderStepService.Argument a) -> a.orderId = "p32o2");
		assertNotNull(workflow("p32o2"));
	}

	@Test
	public void templateRefused() throws Exception {
		ServiceResult result = run(new PlanOrderListService(), (PlanOrderListService.Argument a) -> a.idList.add("p32t"));
		assertEquals(ServiceResult.ERROR, result.getStatus());
		assertTrue(result.getText(), result.getText().contains("Template"));
		ok(new PlanOrderListService(), (PlanOrderListService.Argument a) -> {
			a.idList.addAll(Arrays.asList("p32t"));
			a.breakOnError = false;
		});
		assertNull(workflow("p32t"));
	}
}
