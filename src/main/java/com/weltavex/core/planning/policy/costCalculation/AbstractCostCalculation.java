package com.weltavex.core.planning.policy.costCalculation;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.policy.AbstractPolicy;
import com.weltavex.core.base.policy.CostCalculationPolicy;

import org.apache.log4j.Logger;

/**
 * This is the abstract Base implementation of the CostCalculationPolicy
 * interface.<br>
 * It provides the parameter keys and checks that the policy is configured on
 * a resource.
 */
@Deprecated
public abstract class AbstractCostCalculation extends AbstractPolicy implements CostCalculationPolicy {
	/**
	 * generated serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The name of the variable costs parameter.
	 */
	public static final String VARIABLE_COSTS_PARAMETER_KEY = "variableCosts";

	/**
	 * The name of the fixed costs parameter.
	 */
	public static final String FIXED_COST_PARAMETER_KEY = "fixedCost";

	/**
	 * The name of the duration objective
	 */
	public static final String DURATION_KEY = "duration";

	/**
	 * The name of the quantity objective
	 */
	public static final String QUANTITY_KEY = "quantity";

	/** The log4j logger */
	protected static Logger logger = Logger.getLogger(AbstractCostCalculation.class);

	/**
	 * {@inheritDoc}
	 */
	public abstract double getActualFixedCost(Task task);

	/**
	 * {@inheritDoc}
	 */
	public abstract double getActualVariableCosts(Task task);

	/**
	 * {@inheritDoc}
	 */
	public abstract double getTargetFixedCost(Task task);

	/**
	 * {@inheritDoc}
	 */
	public abstract double getTargetVariableCosts(Task task);

	/**
	 * {@inheritDoc}
	 */
	public abstract String getUom(Task task);

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		// The fully qualified class name is the policy name, so each subclass reports its own name
		// without overriding this.
		return getClass().getName();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getType() {
		return "CostCalculationPolicy";
	}

	/**
	 * {@inheritDoc}
	 */
	public void validate(IPolicyContainer container) {
		// Cost parameters are read from a resource's management data, so any other kind of
		// container is rejected with an RSPException.
		if (!(container instanceof Resource)) {
			final String message = new StringBuilder(String.valueOf(getClass().getSimpleName()))
					.append(" con be configured on Resource objects only.").toString();
			// The text is also stored as the "message" property, which is what the "rsp.message"
			// key is rendered with.
			final RSPException e = new RSPException(message, "rsp.message");
			e.addProperty("message", message);
			throw e;

		}
	}
}
