package com.weltavex.core.base.model.stateVariable;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FloatStateTest {

	@Test
	public void latestStartIsTheLatestTimeWithinTheBounds() {
		FloatState state = new FloatState("s", "state");
		state.setLowerBound(0.0);
		state.setUpperBound(10.0);
		state.add(new FloatValue(null, 0, 5.0));
		state.add(new FloatValue(null, 10, 2.0));
		state.add(new FloatValue(null, 20, 9.0));

		// later states exist: 20 gives 12 (outside), 10 gives 5 (within)
		assertEquals(10L, state.getLatestStart(5, 3.0));
		assertEquals(20L, state.getLatestStart(5, 1.0));
		assertEquals(Long.MAX_VALUE, state.getLatestStart(5, 9.0));
		// no later state: the value at the time itself decides
		assertEquals(25L, state.getLatestStart(25, 1.0));
		assertEquals(Long.MAX_VALUE, state.getLatestStart(25, 2.0));
	}
}
