/*
 * Imports a model of deliberately failing cases next to one good order, and checks how the
 * planning services report them. p40big asks for 5 on a machine bounded at 1. p40nodir is an order
 * and workflow with no direction objective. p40back is planned backward on a machine with
 * ConveyorPlacement. The tests check the ERROR status and its text, and that failed items stay
 * CREATED.
 */
package com.weltavex.core.planning;

import static com.weltavex.core.planning.PlanningSupport.*;
import static com.weltavex.test.ServiceClient.*;
import static org.junit.Assert.*;

import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.planning.service.PlanOrderListService;
import com.weltavex.core.planning.service.PlanWorkflowService;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Planning rules: breakOnError, a task too big for its resource, the direction objective, a policy
 * that plans forward only.
 */
public class PlanningRulesTest {

	private static final String	DATE	= "2030-08-05T08:00:00.000+01:00";

	@BeforeClass
	public static void model() throws Exception {
		// p40nodir is written by hand instead of with workflowXml so that its workflow has no
		// Objectives element, and so no direction parameter.
		importModel(machine("p40m", 1, "CapacityPlacement") + machine("p40conv", 1, "ConveyorPlacement")
				+ scriptXml("p40s", "Series", "a:p40m:PT1H") + orderXml("p40good", "Production", "p40s", DATE, 1)
				+ orderXml("p40big", "Production", "p40s", DATE, 5)
				+ "<Order Id='p40nodir' Name='n' Type='Production' Date='" + DATE + "'/>"
				+ "<Workflow Id='p40nodir' Name='n' Type='Production' TimeOrdering='Series' Date='" + DATE + "'>"
				+ taskXml("a", "p40m", 1, "PT1H") + "</Workflow>"
				+ workflowXml("p40back", "Series", "backward", DATE, taskXml("a", "p40conv", 1, "PT1H")));
	}

	@Test
	public void breakOnError() throws Exception {
		// By default one failing order aborts the run with ERROR, and it leaves no workflow
		// behind.
		ServiceResult result = run(new PlanOrderListService(), (PlanOrderListService.Argument a) -> a.idList.add("p40big"));
		assertEquals(ServiceResult.ERROR, result.getStatus());
		assertNull(workflow("p40big"));
		// With breakOnError off the run returns ok. p40good is planned while p40big keeps CREATED
		// and gets no workflow.
		ok(new PlanOrderListService(), (PlanOrderListService.Argument a) -> {
			a.idList.addAll(Arrays.asList("p40big", "p40good"));
			a.breakOnError = false;
		});
		assertNull(workflow("p40big"));
		assertEquals(PlanningState.CREATED, order("p40big").getState());
		assertEquals(PlanningState.PLANNED, workflow("p40good").getState());
	}

	@Test
	public void direction() throws Exception {
		ServiceResult none = run(new PlanWorkflowService(), (PlanWorkflowService.Argument a) -> a.workflowId = "p40nodir");
		assertEquals(ServiceResult.ERROR, none.getStatus());
		assertTrue(none.getText(), none.getText().contains("direction"));
		// ConveyorPlacement refuses a backward placement. The failure reason is stored in the
		// task's resource info under p40conv, and the task stays CREATED.
		ServiceResult back = run(new PlanWorkflowService(), (PlanWorkflowService.Argument a) -> a.workflowId = "p40back");
		assertEquals(ServiceResult.ERROR, back.getStatus());
		assertTrue(back.getText(), back.getText().contains("could not be placed to resource p40conv"));
		assertEquals(PlanningState.CREATED, task("p40back", 0).getState());
		assertTrue(task("p40back", 0).getResourceInfo().get("p40conv").getMessage().contains("backward"));
	}
}
