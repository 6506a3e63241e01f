package com.weltavex.core.planning.policy.costCalculation;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.parameter.DurationParameter;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.planning.policy.CalendarPolicy;

/**
 * Provides a standard cost calculation.
 * <p>
 * The following parameters are required on the management data of the
 * resource:<br>
 * <ul>
 * <li>{@code variableCosts}:
 * Used to identify the parameter that contains the unit cost per quantity in
 * case of
 * {@code Produce} and {@code Consume} tasks respectively the costs per time
 * unit for other task types.</li>
 * <li>{@code fixedCost}: Used to identify the parameter which contains the
 * fixed costs, independent from quantity, duration or time. Its unit of
 * measure is returned by {@link #getUom(Task)}.</li>
 * </ul>
 */
@Deprecated
public class StandardCostCalculation extends AbstractCostCalculation {
	/**
	 * generated serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The language independent identifier for fixed cost types.
	 */
	public static final String FIXED_COST_TYPE = "FixedCost";
	/**
	 * The language independent identifier for variable cost types.
	 */
	public static final String VARIABLE_COST_TYPE = "VariableCost";

	/** The suffix for a fixed cost category */
	public static final String FIXED_COST_SUFFIX = "-" + FIXED_COST_TYPE;
	/** The suffix for a variable cost category */
	public static final String VARIABLE_COST_SUFFIX = "-" + VARIABLE_COST_TYPE;

	/**
	 * {@inheritDoc}
	 */
	public double getActualFixedCost(Task task) {
		final ElementMap resources = RSPContainerHelper.getResourceMap(true);
		double cost = 0;
		final Resource resource = (Resource) resources.getEntryBy(task.getResourceId());
		// A missing parameter leads to validate, which throws because fixedCost is absent, so this
		// method either returns the value or fails.
		final Parameter param = resource.getManagementData().getParameterBy(FIXED_COST_PARAMETER_KEY);
		if (param != null) {
			// The parameter must be a FloatParameter; any other parameter type fails with a
			// ClassCastException.
			cost = ((FloatParameter) param).getValue();
		} else {
			validate(resource);
		}
		return cost;
	}

	/**
	 * {@inheritDoc}
	 */
	public double getActualVariableCosts(Task task) {
		double cost = 0;
		double duration = 0;
		final Resource resource = task.getResource();
		final CalendarPolicy calendarPolicy = (CalendarPolicy) resource
				.getPolicyBy("CalendarPolicy");
		final FloatParameter costParm = (FloatParameter) resource.getManagementData()
				.getParameterBy(VARIABLE_COSTS_PARAMETER_KEY);
		if (costParm == null) {
			// validate checks fixedCost before variableCosts, so the exception names whichever of
			// the two is missing first.
			validate(resource);
			return 0;
		}
		final double cpu = costParm.getValue();
		// Consume and Produce are charged per unit, e.g. 2.5 per unit × 40 units = 100. All other
		// types are charged per time unit of duration.
		if (task.getType().equals("Consume") || task.getType().equals("Produce")) {
			cost = cpu * task.getQuantity();
		} else {
			// The calendar kind is recognised only by the simple class name "NoCalendar", so
			// renaming that class changes which branch is taken.
			if (calendarPolicy != null && !calendarPolicy.getClass().getSimpleName().equals("NoCalendar")) {
				// Regard calendar
				final StringParameter wcp = (StringParameter) resource
						.getParameterBy("workCalendar");
				// The resource's "workCalendar" parameter holds the id used to look up the
				// calendar in the work calendar map.
				final WorkCalendar wc = RSPContainerHelper.getWorkCalendarMap(true)
						.getEntryBy(wcp.getValue());
				final long gapLength = getCumulativeGapLength(calendarPolicy, wc,
						task.getStart(), task.getEnd());
				// Only working time is charged, e.g. a task of duration 10 that has 3 time units
				// inside calendar gaps is charged for 7.
				duration = task.getDuration() - gapLength;
			} else if (calendarPolicy != null && calendarPolicy.getClass().getSimpleName().equals("NoCalendar")) {
				// Ignore calendar
				duration = task.getDuration();
			}
			cost = cpu * duration;
		}
		return cost;
	}

	/**
	 * Computes the sum of all gaps of the given work calendar in the
	 * closed-open interval [start , end[
	 * 
	 * @param policy
	 *            the policy to calculate the gaps
	 * @param wc
	 *            the work calendar
	 * @param start
	 *            the start of the time interval
	 * @param end
	 *            the end of the time interval
	 * @return the sum of length of the work gaps
	 */
	private long getCumulativeGapLength(final CalendarPolicy policy, final WorkCalendar wc,
			final long start, final long end) {
		long result = 0;
		// If start lies inside a gap, the part of that gap from start up to min(end, gap upper) is
		// counted first.
		if (!policy.inInterval(wc, start)) {
			result += Math.min(end, policy.getGap(wc, start).getUpper()) - start;
		}
		// Later gaps are summed while they begin before end, each clipped at end. With gaps [2,4[
		// and [6,9[ and the interval [0,8[, the result is 2 + 2 = 4.
		TimeInterval next = policy.getNextGap(wc, start);
		while (next.getLower() < end) {
			result += Math.min(next.getUpper(), end) - next.getLower();
			next = policy.getNextGap(wc, next.getUpper());
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public double getTargetFixedCost(Task task) {
		double cost = 0;
		final Resource resource = task.getResource();

		// A task without a resource gets a target fixed cost of 0 instead of an exception.
		if (resource != null) {
			final Parameter param = resource.getManagementData().getParameterBy(FIXED_COST_PARAMETER_KEY);
			if (param != null) {
				cost = ((FloatParameter) param).getValue();
			} else {
				validate(resource);
			}
		}
		return cost;
	}

	/**
	 * {@inheritDoc}
	 */
	public double getTargetVariableCosts(Task task) {
		double cpu = 0;
		double duration = 0;
		final Resource resource = task.getResource();

		if (resource != null) {
			final Parameter costParm = resource.getManagementData().getParameterBy(VARIABLE_COSTS_PARAMETER_KEY);
			if (costParm != null) {
				final FloatParameter param = (FloatParameter) costParm;
				// Target costs come from the task objectives. The quantity objective must be a
				// FloatParameter and the duration objective must be a DurationParameter.
				if (task.getType().equals("Consume") || task.getType().equals("Produce")) {
					return param.getValue() * getFloatObjective(task, QUANTITY_KEY);
				} else {
					cpu = param.getValue();
					duration = getDurationObjective(task, DURATION_KEY);
				}
			} else {
				validate(resource);
			}
		}
		// cpu and duration stay 0 when the task has no resource, so the result is 0.
		return cpu * duration;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getUom(Task task) {
		final ElementMap resources = RSPContainerHelper.getResourceMap(true);
		String result = "";
		final Resource resource = (Resource) resources.getEntryBy(task.getResourceId());
		// The unit of measure is taken from the fixedCost parameter and not from variableCosts.
		final Parameter param = resource.getManagementData().getParameterBy(FIXED_COST_PARAMETER_KEY);
		if (param != null) {
			result = param.getUom();
		} else {
			validate(resource);
		}
		return result;
	}

	/**
	 * Returns the double objective for the given key.
	 * 
	 * @param key
	 *            the key for the objective
	 * @return the float objective
	 */
	private double getFloatObjective(Task task, String key) {
		FloatParameter param = (FloatParameter) task.getObjectiveBy(key);
		return param.getValue();
	}

	/**
	 * Returns the duration objective for the given key.
	 * 
	 * @param key
	 *            the key for the objective
	 * @return the duration objective
	 */
	private long getDurationObjective(Task task, String key) {
		DurationParameter param = (DurationParameter) task.getObjectiveBy(key);
		return param.getValue();
	}

	/**
	 * {@inheritDoc}
	 */
	public void validate(IPolicyContainer container) {
		// The type check in super runs first, so the Resource cast below is only reached for
		// Resource containers.
		super.validate(container);
		final Resource myResource = (Resource) container;
		if ((FloatParameter) myResource.getManagementData().getParameterBy(FIXED_COST_PARAMETER_KEY) == null) {
			final String message = new StringBuilder(
					"Parameter with id fixedCost not found on management data of Resource ")
					.append(myResource.getLocator()).toString();
			final RSPException e = new RSPException(message,
					"datamodel.secondaryElementNotFound");
			// These properties fill the placeholders of the datamodel.secondaryElementNotFound
			// message.
			e.addProperty("element", Parameter.class.getSimpleName());
			e.addProperty("id", FIXED_COST_PARAMETER_KEY);
			e.addProperty("parent", Resource.class.getSimpleName());
			e.addProperty("parentId", myResource.getManagementData().getLocator().toString());
			logger.error(e, e);
			throw e;
		}
		if ((FloatParameter) myResource.getManagementData().getParameterBy(VARIABLE_COSTS_PARAMETER_KEY) == null) {
			final String message = new StringBuilder(
					"Parameter with id variableCosts not found on management data of Resource ")
					.append(myResource.getLocator()).toString();
			final RSPException e = new RSPException(message,
					"datamodel.secondaryElementNotFound");
			e.addProperty("element", Parameter.class.getSimpleName());
			e.addProperty("id", VARIABLE_COSTS_PARAMETER_KEY);
			e.addProperty("parent", Resource.class.getSimpleName());
			e.addProperty("parentId", myResource.getManagementData().getLocator().toString());
			logger.error(e, e);
			throw e;
		}
	}

}
