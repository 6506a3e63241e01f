/*
 * Sets and resets the actual minimum and maximum of the Capacity state variable of an imported
 * machine, x43m, through the control services. It also checks the refusals for a missing state
 * variable and a missing target value, and that undo on an unused command changes nothing. Each
 * test leaves both actuals at 0.0, so the tests hold in any run order.
 */
package com.weltavex.core.control;

import static com.weltavex.core.control.ControlSupport.*;
import static com.weltavex.test.ServiceClient.*;
import static org.junit.Assert.*;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.stateVariable.FloatValue;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.control.command.SetActualMinCommand;
import com.weltavex.core.control.service.ResetActualsCollectionService;
import com.weltavex.core.control.service.SetActualMaxStateService;
import com.weltavex.core.control.service.SetActualMinStateService;
import com.weltavex.core.helper.Locator;

import org.junit.BeforeClass;
import org.junit.Test;

/** Actual min and max of a state variable set and reset. */
public class ActualStateTest {

	/**
	 * Shared by all tests; loaded once in model().
	 */
	private static StateVariable<Double>	capacity;

	@SuppressWarnings("unchecked")
	@BeforeClass
	public static void model() throws Exception {
		// The machine is imported through the shared support code, and its Capacity variable is
		// kept for every test.
		importModel(String.format(MACHINE, "x43m", ""));
		capacity = (StateVariable<Double>) RSPContainerHelper.getResourceMap(true).getEntryBy("x43m")
				.getStateVariableBy("Capacity");
	}

	private static FloatValue value(double value) {
		// Stamped with the current time.
		return new FloatValue(capacity, System.currentTimeMillis(), value);
	}

	@Test
	public void setAndResetActuals() throws Exception {
		Locator locator = capacity.getLocator();
		ok(new SetActualMinStateService(), (SetActualMinStateService.Argument a) -> {
			a.locator = locator;
			a.targetValue = value(3);
		});
		ok(new SetActualMaxStateService(), (SetActualMaxStateService.Argument a) -> {
			a.locator = locator;
			a.targetValue = value(7.5);
		});
		assertEquals(3.0, capacity.getActualMin().getValue(), 0.0);
		assertEquals(7.5, capacity.getActualMax().getValue(), 0.0);

		Locator resource = capacity.getParent().getLocator();
		// The resource locator is not a state variable, so the whole call fails and the reset of
		// the first locator is not kept either.
		assertTrue(error(new ResetActualsCollectionService(), (ResetActualsCollectionService.Argument a) -> {
			a.stateVariableLocators.add(locator);
			a.stateVariableLocators.add(resource);
		}).contains("is not of a state variable"));
		// The maximum set above is still 7.5.
		assertEquals(7.5, capacity.getActualMax().getValue(), 0.0);
		// Resetting the state variable alone puts both actuals back to 0.0.
		ok(new ResetActualsCollectionService(), (ResetActualsCollectionService.Argument a) -> a.stateVariableLocators.add(locator));
		assertEquals(0.0, capacity.getActualMin().getValue(), 0.0);
		assertEquals(0.0, capacity.getActualMax().getValue(), 0.0);
	}

	@Test
	public void refusals() throws Exception {
		// Same path with the variable's name replaced, so no such state variable exists.
		Locator missing = new Locator(capacity.getLocator().toString().replace("Capacity", "Missing"));
		assertTrue(error(new SetActualMinStateService(), (SetActualMinStateService.Argument a) -> {
			a.locator = missing;
			a.targetValue = value(1);
		}).contains("does not exist"));
		assertTrue(error(new SetActualMaxStateService(), (SetActualMaxStateService.Argument a) -> {
			// No targetValue is set, and the error names that field.
			a.locator = capacity.getLocator();
		}).contains("targetValue"));
		assertEquals(0.0, capacity.getActualMax().getValue(), 0.0);
	}

	/** A command that changed nothing has nothing to undo. */
	@Test
	public void undoWithoutChange() {
		SetActualMinCommand command = new SetActualMinCommand();
		command.setStateVariable(capacity);
		command.undo();
		// Undo on a command that was never executed leaves the minimum at 0.0.
		assertEquals(0.0, capacity.getActualMin().getValue(), 0.0);
	}
}
