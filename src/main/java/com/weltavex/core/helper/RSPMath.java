package com.weltavex.core.helper;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.base.model.stateVariable.StateValue;

/**
 * Static helpers for comparing doubles within the configured precision and for integrating the
 * step function of a {@link FloatState} over time.
 */
public class RSPMath {

	/** Two values closer than this are equal; taken from FeatherliteAgent.PRECISION. */
	private static final double EPSILON = 1d / FeatherliteAgent.PRECISION;

	private RSPMath() {
	}

	/**
	 * @return true if a and b differ by less than 1 / FeatherliteAgent.PRECISION
	 */
	public static boolean isEqualPrecision(double a, double b) {
		return a == b || Math.abs(a - b) < EPSILON;
	}

	/**
	 * @return true if a is greater than b and not equal to it within the precision
	 */
	public static boolean isGreaterPrecision(double a, double b) {
		return a > b && !isEqualPrecision(a, b);
	}

	/**
	 * @return true if a is smaller than b or equal to it within the precision
	 */
	public static boolean isSmallerEqualPrecision(double a, double b) {
		return a < b || isEqualPrecision(a, b);
	}

	/**
	 * Integrates the state's value plus rate from t1 to t2. The state is a step function: each
	 * state value holds from its time until the next one; before the first one the value is 0.
	 * 
	 * @param state
	 *            the state to integrate
	 * @param t1
	 *            start time in ms
	 * @param t2
	 *            end time in ms
	 * @param rate
	 *            constant added to the state's value
	 * @return the integral, in value times ms
	 */
	public static double getFirstIntegral(FloatState state, long t1, long t2, double rate) {
		double sum = 0;
		long time = t1;
		double value = valueAt(state, t1) + rate;
		for (StateValue<Double> next : state.getValueTail(t1)) {
			if (next.getTime() >= t2) {
				break;
			}
			sum += value * (next.getTime() - time);
			time = next.getTime();
			value = next.getValue() + rate;
		}
		return sum + value * (t2 - time);
	}

	/**
	 * Finds the first time at which the integral of the state's value plus rate, taken from start,
	 * reaches the given value.
	 * 
	 * @param state
	 *            the state to integrate
	 * @param rate
	 *            constant added to the state's value
	 * @param value
	 *            the integral to reach, in value times ms
	 * @param start
	 *            start time in ms
	 * @return the first time in ms at which the integral reaches value, or Long.MAX_VALUE if it
	 *         never does
	 */
	public static long getInverseFirstIntegral(FloatState state, double rate, double value, long start) {
		if (value <= 0) {
			return start;
		}
		double sum = 0;
		long time = start;
		double current = valueAt(state, start) + rate;
		for (StateValue<Double> next : state.getValueTail(start)) {
			double step = current * (next.getTime() - time);
			if (sum + step >= value) {
				return time + (long) Math.ceil((value - sum) / current);
			}
			sum += step;
			time = next.getTime();
			current = next.getValue() + rate;
		}
		// after the last state value the integrand stays constant
		return current > 0 ? time + (long) Math.ceil((value - sum) / current) : Long.MAX_VALUE;
	}

	private static double valueAt(FloatState state, long t) {
		StateValue<Double> stateValue = state.getValueAt(t);
		return stateValue == null ? 0 : stateValue.getValue();
	}
}
