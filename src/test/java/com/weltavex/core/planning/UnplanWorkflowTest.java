/*
 * Imports one machine, a single-step script on it and two orders starting at DATE, plans both,
 * then checks what unplanning one order and clearing the other give back. The booked capacity read
 * at DATE drops by one per order taken off the machine: 2 with both planned, 1 after unplanning, 0
 * after clearing. The model is imported once for the class, so both tests see the same orders.
 */
package com.weltavex.core.planning;

import static com.weltavex.core.planning.PlanningSupport.*;
import static com.weltavex.test.ServiceClient.*;
import static org.junit.Assert.*;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.planning.service.ClearWorkflowCollectionService;
import com.weltavex.core.planning.service.UnplanWorkflowCollectionService;

import org.junit.BeforeClass;
import org.junit.Test;

/** Planned workflows are unplanned (kept, tasks back to CREATED) or cleared (removed, order CREATED). */
public class UnplanWorkflowTest {

	/**
	 * Start of both orders and the instant at which the machine's capacity is read.
	 */
	private static final String	DATE	= "2030-05-06T08:00:00.000+01:00";

	@BeforeClass
	public static void model() throws Exception {
		// Both orders share the script and the start, so after planning each holds p37m at the
		// same time.
		importModel(machine("p37m", 2, "CapacityPlacement") + scriptXml("p37s", "Series", "a:p37m:PT1H")
				+ orderXml("p37u", "Production", "p37s", DATE, 1) + orderXml("p37c", "Production", "p37s", DATE, 1));
		planOrders("p37u", "p37c");
	}

	@Test
	public void unplanAndClear() throws Exception {
		// Both planned orders sit on p37m at DATE, so the read gives 2.
		assertEquals(2.0, capacity("p37m", time(DATE)), 0.0);
		// Unplanning keeps the workflow but resets its first task to CREATED with no resource and
		// no operators, which frees one unit at DATE.
		ok(new UnplanWorkflowCollectionService(), (UnplanWorkflowCollectionService.Argument a) -> a.ids.add("p37u"));
		Task task = task("p37u", 0);
		assertEquals(PlanningState.CREATED, task.getState());
		assertNull(task.getResource());
		assertTrue(task.getOperators().isEmpty());
		assertEquals(1.0, capacity("p37m", time(DATE)), 0.0);

		// Clearing removes the workflow itself and returns the order to CREATED; planning it again
		// builds a new PLANNED workflow, so a cleared order stays plannable.
		ok(new ClearWorkflowCollectionService(), (ClearWorkflowCollectionService.Argument a) -> a.ids.add("p37c"));
		assertNull(workflow("p37c"));
		assertEquals(PlanningState.CREATED, order("p37c").getState());
		assertEquals(0.0, capacity("p37m", time(DATE)), 0.0);
		planOrders("p37c");
		assertEquals(PlanningState.PLANNED, workflow("p37c").getState());
	}

	/** An id without an order is refused by name. */
	@Test
	public void unplanningAnUnknownOrderNamesIt() throws Exception {
		// The error text must name the unknown id, so a caller passing several ids can tell which
		// one failed.
		String text = error(new UnplanWorkflowCollectionService(), (UnplanWorkflowCollectionService.Argument a) -> a.ids.add("p37none"));
		assertTrue(text, text.contains("p37none"));
	}
}
