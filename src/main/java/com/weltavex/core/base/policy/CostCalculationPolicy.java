/*
 * Deprecated policy, with the key constant CostCalculationPolicy, that gives a task's target and
 * actual fixed and variable costs as doubles, plus its unit of measure.
 */
package com.weltavex.core.base.policy;

import com.weltavex.core.base.model.Task;

@Deprecated
public interface CostCalculationPolicy extends Policy {

	String POLICY_KEY = "CostCalculationPolicy";

	double getTargetFixedCost(final Task resourceTask);

	double getTargetVariableCosts(final Task resourceTask);

	double getActualFixedCost(final Task resourceTask);

	double getActualVariableCosts(final Task resourceTask);

	String getUom(final Task resourceTask);
}
