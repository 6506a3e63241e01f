package com.weltavex.core.planning.policy.costCalculation;

import com.weltavex.core.base.model.Task;

/**
 * This is placeholder implementation to choose, when no costs should be
 * evaluated.
 * <p>
 * No parameters needs to be configured. The evaluated cost is in all cases 0.
 */
@Deprecated
public class NoCostCalculation extends AbstractCostCalculation {

	/**
	 * generated serial version uid
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * {@inheritDoc}
	 */
	public double getActualFixedCost(Task task) {
		// Every cost getter returns 0 and reads no parameters, so this policy adds nothing to any
		// cost total.
		return 0.0d;
	}

	/**
	 * {@inheritDoc}
	 */
	public double getActualVariableCosts(Task task) {
		return 0.0d;
	}

	/**
	 * {@inheritDoc}
	 */
	public double getTargetFixedCost(Task task) {
		return 0.0d;
	}

	/**
	 * {@inheritDoc}
	 */
	public double getTargetVariableCosts(Task task) {
		return 0.0d;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getUom(Task task) {

		// No fixed cost parameter exists here, so the unit of measure is empty.
		return "";
	}

}
