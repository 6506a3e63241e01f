/*
 * Checks the RSPMath comparisons within a tolerance of 1/FeatherliteAgent.PRECISION, and the
 * integral and inverse integral of a FloatState step function.
 */
package com.weltavex.core.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.base.model.stateVariable.FloatValue;

public class RSPMathTest {

	@Test
	public void comparesWithinPrecision() {
		double eps = 1d / FeatherliteAgent.PRECISION;
		// Half an eps apart counts as equal and two eps apart does not, for each of the three
		// comparisons.
		assertTrue(RSPMath.isEqualPrecision(1.0, 1.0 + eps / 2));
		assertFalse(RSPMath.isEqualPrecision(1.0, 1.0 + eps * 2));
		assertFalse(RSPMath.isGreaterPrecision(1.0 + eps / 2, 1.0));
		assertTrue(RSPMath.isGreaterPrecision(1.0 + eps * 2, 1.0));
		assertTrue(RSPMath.isSmallerEqualPrecision(1.0 + eps / 2, 1.0));
		assertFalse(RSPMath.isSmallerEqualPrecision(1.0 + eps * 2, 1.0));
		// Equal extremes count as smaller-or-equal but never as greater.
		assertTrue(RSPMath.isSmallerEqualPrecision(Float.MAX_VALUE, Float.MAX_VALUE));
		assertTrue(RSPMath.isSmallerEqualPrecision(-Float.MAX_VALUE, 0));
		assertFalse(RSPMath.isGreaterPrecision(Float.MAX_VALUE, Float.MAX_VALUE));
	}

	@Test
	public void integratesTheStepFunction() {
		// 2 per ms from 0, 0 from 10, 1 from 20 on
		FloatState velocity = new FloatState("v", "velocity");
		velocity.add(new FloatValue(null, 0, 2.0));
		velocity.add(new FloatValue(null, 10, 0.0));
		velocity.add(new FloatValue(null, 20, 1.0));

		// From 0 to 30 with start 0: 2 × 10 + 0 × 10 + 1 × 10 = 30.
		assertEquals(30.0, RSPMath.getFirstIntegral(velocity, 0, 30, 0.0), 0.0);
		assertEquals(35.0, RSPMath.getFirstIntegral(velocity, 5, 25, 1.0), 0.0);

		// 15 is reached at 7.5 ms on the slope of 2 and comes back as 8; 25 needs 20 by 10 ms,
		// nothing until 20 ms, then 5 more at 1 per ms, giving 25.
		assertEquals(8L, RSPMath.getInverseFirstIntegral(velocity, 0.0, 15.0, 0));
		assertEquals(25L, RSPMath.getInverseFirstIntegral(velocity, 0.0, 25.0, 0));
		// With -1.0 as second argument the result is Long.MAX_VALUE instead of a time.
		assertEquals(Long.MAX_VALUE, RSPMath.getInverseFirstIntegral(velocity, -1.0, 15.0, 0));
	}
}
