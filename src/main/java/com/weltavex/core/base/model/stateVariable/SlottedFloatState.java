/*
 * A float state variable whose operator times must fall on multiples of slotsize. Before adding or
 * removing operators it checks each time with isInTimeSlot. On a miss it builds an RSPException
 * naming the nearest slot times below and above, logs it and throws before delegating. Queries on
 * start and end times and intervals are first snapped to slot boundaries with roundUp and
 * roundDown and then handed to FloatState. XML output adds a Slot element, and the Element
 * constructor reads bounds, slot size and the required initial values.
 */
package com.weltavex.core.base.model.stateVariable;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.helper.RSPDateFormat;

import java.util.Collection;
import java.util.SortedSet;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class SlottedFloatState extends FloatState implements SlottedStateVariable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to 1, where every time is on a slot and rounding changes nothing; a value of 0
	 * makes the modulo in isInTimeSlot, roundUp and roundDown throw ArithmeticException.
	 */
	private long slotsize = 1;

	protected SlottedFloatState()
	{
		super();
	}
 
	/**
	 * Creates a new slotted float state variable.
	 * @param id The ID to uniquely identify this variable
	 * @param name The descriptive name of the state variable. 
	 */
	public SlottedFloatState(String id, String name)
	{
		super(id, name);
	}

	/**
	 * Creates a new SlottedFloatState with given id, name, lower and
	 * upper bounds and slotsize.
	 *
	 * @param id ID of the state
	 * @param name name of the state
	 * @param lower lower bound of this state
	 * @param upper upper bound of this state
	 * @param slotsize size of the slot
	 */
	public SlottedFloatState(String id, String name, String lower,
			String upper, long slotsize)
	{
		super(id, name, lower, upper);
		this.setSlotsize(slotsize);
	}

	@Override
	public SlottedFloatState getCopy()
	{
		SlottedFloatState copy = new SlottedFloatState();
		// deepCopy fills the inherited fields; the values are then rebuilt with the copy as their
		// parent instead of reusing this variable's value objects.
		super.deepCopy(copy);
		copy.slotsize = this.slotsize;
		for (Object element : values)
		{
			FloatValue value = (FloatValue) element;
			copy.add(new FloatValue(copy, value.getTime(), value.getValue()));
		}
		return copy;
	}

	/**
	 * Removes the operator from the state variable
	 * @param operator The operator to remove
	 */
	@Override
	public void removeOperator(Operator<Double> operator)
	{
		// Times in this message and its properties are raw numbers, while addValue formats them as
		// ISO 8601 dates; the property keys here are value and varID, while the other two checks
		// use operator and variable.
		if (!this.isInTimeSlot(operator.getTime()))
		{
			String value = operator.getValueAsString();
			String id = this.getLocator().toString();
			String given = Long.toString(operator.getTime());
			String expectedRoundDown = Long.toString(this
					.roundDown(operator.getTime()));
			String expectedRoundUp = Long.toString(this.roundUp(operator
					.getTime()));
			String s = "The given operator " + value
					+ " to be applied to the slotted state variable " + id
					+ " does not specify a slotted time: given " + given
					+ " but expecting, for this time, either "
					+ expectedRoundDown + " or " + expectedRoundUp + ".";

			RSPException error = new RSPException(
					s, "rsp.statevariable.slotted."
							+ "illigaloperationtime");
			error.addProperty("value", value);
			error.addProperty("varID", id);
			error.addProperty("time", given);
			error.addProperty("rounddown", expectedRoundDown);
			error.addProperty("roundup", expectedRoundUp);
			logger.error(error, error);
			throw error;
		}
		super.removeOperator(operator);
	}

	/**
	 * Adds a sorted collection of operators on this state variable. 
	 * @param collection
	 * @throws RSPException 
	 */
	@Override
	public void addOperatorSeries(SortedSet<Operator<Double>> collection) throws RSPException
	{
		// Every operator is checked before super.addOperatorSeries runs, so one off-slot time
		// rejects the whole series and none of it is applied by this call.
		for (Operator operator:collection)
		{
			if (!this.isInTimeSlot(operator.getTime()))
			{
				String value = operator.getValueAsString();
				String id = this.getLocator().toString();
				String given = Long.toString(operator.getTime());
				String expectedRoundDown = Long.toString(this
						.roundDown(operator.getTime()));
				String expectedRoundUp = Long.toString(this.roundUp(operator
						.getTime()));
				String s = "The given operator " + value
						+ " to be applied to the slotted state variable " + id
						+ " does not specify a slotted time: given " + given
						+ " but expecting, for this time, either "
						+ expectedRoundDown + " or " + expectedRoundUp + ".";

				RSPException error = new RSPException(
						s, "rsp.statevariable.slotted."
								+ "illigaloperationtime");
				error.addProperty("operator", value);
				error.addProperty("variable", id);
				error.addProperty("time", given);
				error.addProperty("rounddown",expectedRoundDown);
				error.addProperty("roundup", expectedRoundUp);
				logger.error(error, error);
				throw error;
			}
		}
		super.addOperatorSeries(collection);
	}
	
	 /**
     * Adds the given operator to the values.
     * @param operator
     */
    @Override
    void addValue(Operator<Double> operator)
    {
    	// Guards the single-operator path the same way; a failure throws before super.addValue, so
    	// the value is not added.
    	if (!this.isInTimeSlot(operator.getTime()))
		{
			String value = operator.getValueAsString();
			String id = this.getLocator().toString();
			RSPDateFormat dateFormat = ISO8601FormatFactory.getInstance().getDateFormat();
			String given = dateFormat.format(operator.getTime());
			String expectedRoundDown = dateFormat.format(this
					.roundDown(operator.getTime()));
			String expectedRoundUp = dateFormat.format(this.roundUp(operator
					.getTime()));
			String s = "The given operator " + value
					+ " to be applied to the slotted state variable " + id
					+ " does not specify a slotted time: given " + given
					+ " but expecting, for this time, either "
					+ expectedRoundDown + " or " + expectedRoundUp + ".";

			RSPException error = new RSPException(
					s, "rsp.statevariable.slotted."
							+ "illigaloperationtime");
			error.addProperty("operator", value);
			error.addProperty("variable", id);
			error.addProperty("time", given);
			error.addProperty("rounddown",expectedRoundDown);
			error.addProperty("roundup", expectedRoundUp);
			logger.error(error, error);
			throw error;
		}
        super.addValue(operator);
    }

	@Override
	public boolean isInTimeSlot(long time)
	{
		// E.g. with slotsize 60, time 120 passes and time 125 fails.
		if (time % slotsize == 0)
		{
			return true;
		}
		return false;
	}

	@Override
	public long roundUp(long value)
	{
		// E.g. slotsize 60 and value 125: temp 5, add 55, result 180; a value already on a slot
		// gets add 0 and comes back unchanged.
		long temp = value % slotsize;
		long add = (temp == 0) ? 0 : slotsize - temp;
		// check if then it would overflow
		if (Long.MAX_VALUE - add < value)
		{
			// Returned when adding would pass Long.MAX_VALUE, so rounding near the top clamps
			// instead of wrapping to a negative time.
			return Long.MAX_VALUE;
		}
		else
		{
			return add + value;
		}

	}

	@Override
	public long roundDown(long value)
	{
		long offset = value % slotsize;
		// E.g. slotsize 60 and value 125: offset 5, result 120.
		return value - offset;
	}

	@Override
	@Deprecated
	public long getNextStart(long time, Double value, Double lower, Double upper)
	{
		// Long.MAX_VALUE goes back unchanged without asking the superclass; any other time starts
		// the search at the next slot boundary.
		if (time == Long.MAX_VALUE)
		{
			return Long.MAX_VALUE;
		}
		return super
				.getNextStart(this.roundUp(time), value, lower, upper);
	}

	@Override
	public long getNextStart(long time, Double value)
	{
		if (time == Long.MAX_VALUE)
		{
			return Long.MAX_VALUE;
		}
		return super
				.getNextStart(this.roundUp(time), value);
	}

	@Override
	@Deprecated
	public long getPreviousStart(long time, Double value, Double lower,
			Double upper)
	{
		// A time of 0 returns 0 directly; the non-deprecated overload has no such guard and always
		// rounds down and delegates.
		if (time == 0)
		{
			return 0;
		}
		return super.getPreviousStart(this.roundDown(time), value, lower, upper);
	}
	
	@Override
	public long getPreviousStart(long time, Double value)
	{
		return super.getPreviousStart(this.roundDown(time), value);
	}

	@Override
	@Deprecated
	public long getPreviousEnd(long time, Double value, Double lower,
			Double upper)
	{
		// Any time at or below 0 returns 0 without a search.
		if (time <= 0)
		{
			return 0;
		}
		return super.getPreviousEnd(this.roundDown(time), value, lower, upper);
	}

	@Override
	public long getPreviousEnd(long time, Double value)
	{
		return super.getPreviousEnd(this.roundDown(time), value);
	}

	@Override
	@Deprecated
	public TimeInterval getForwardInterval(TimeInterval interval, long duration,
			Double value, Double lower, Double upper)
	{
		// The interval is shrunk to slot boundaries, lower rounded up and upper rounded down; e.g.
		// slotsize 60 turns [125, 350] into [180, 300]. If no boundary lies inside, such as [125,
		// 170], the bounds cross as [180, 120].
		long lowerBound = this.roundUp(interval.getLower());
		long upperBound = this.roundDown(interval.getUpper());
		return super.getForwardInterval(new TimeInterval(lowerBound,
				upperBound), duration, value, lower, upper);
	}
	
	@Override
	public TimeInterval getForwardInterval(TimeInterval interval, long duration,
			Double value)
	{
		// Same inward snapping as the deprecated overload before FloatState searches forward.
		long lowerBound = this.roundUp(interval.getLower());
		long upperBound = this.roundDown(interval.getUpper());
		return super.getForwardInterval(new TimeInterval(lowerBound,
				upperBound), duration, value);
	}

	@Override
	@Deprecated
	public TimeInterval getBackwardInterval(TimeInterval interval, long duration,
			Double value, Double lower, Double upper)
	{
		long lowerBound = this.roundUp(interval.getLower());
		long upperBound = this.roundDown(interval.getUpper());
		return super.getBackwardInterval(new TimeInterval(lowerBound,
				upperBound), duration, value, lower, upper);
	}
	
	@Override
	public TimeInterval getBackwardInterval(TimeInterval interval, long duration,
			Double value)
	{
		// Backward searches snap the interval the same way: lower bound up, upper bound down.
		long lowerBound = this.roundUp(interval.getLower());
		long upperBound = this.roundDown(interval.getUpper());
		return super.getBackwardInterval(new TimeInterval(lowerBound,
				upperBound), duration, value);
	}

	@Override
	public long getLatestStart(long bound, Double value)
	{
		// The bound is rounded up, not down, before the latest start is sought.
		return super.getLatestStart(this.roundUp(bound), value);
	}

	@Override
	public Element toDom()
	{
		Element e = super.toDom("StateVariable");
		// The slot size goes in a separate Slot child element, which the Element constructor reads
		// back.
		Element slot = DocumentFactory.getInstance().createElement("Slot");

		slot.addAttribute("Size", Long.toString(slotsize));
		e.add(slot);
		// Records the runtime class name, so a subclass instance writes its own name.
		e.addAttribute("Variable", this.getClass().getName());
		return e;
	}

	@SuppressWarnings("unchecked")
	public SlottedFloatState(Element e) 
	{
		// super.fromDom reads the inherited fields first; the bounds, slot and values below are
		// read here.
		super.fromDom(e);
		Element bounds = e.element("Bounds");
		if(bounds != null){
			String lower = bounds.attributeValue("Lower");
			// Bounds and their attributes are optional; Double.valueOf throws
			// NumberFormatException on a non-numeric string.
			if (lower != null)
			{
				lowerBound = Double.valueOf(lower);
			}
			String upper = bounds.attributeValue("Upper");
			if (upper != null)
			{
				upperBound = Double.valueOf(upper);
			}
		}
		Element slot = e.element("Slot");
		if (slot != null)
		{
			String size = slot.attributeValue("Size");
			// Without a Slot element or Size attribute, slotsize stays at its default of 1.
			if (size != null)
			{
				slotsize = Long.valueOf(size);
			}
		}

		// A bound still null here falls back to the float domain limit, the same numbers
		// FloatValue writes as MIN and MAX.
		if (lowerBound == null)
		{
			lowerBound = (double) -Float.MAX_VALUE;
		}
		if (upperBound == null)
		{
			upperBound = (double) Float.MAX_VALUE;
		}
		
		Collection<Element> values = e.elements("StateValue");
		// At least one StateValue element is required; with none, an RSPException with code
		// rsp.statevariable.missingInitialValue is thrown and nothing is added.
		if (values.isEmpty())
		{
			String reason = "The initial value for state variable "
					+ this.getId() + " is missing. Please "
					+ "add it to the XML definition";
			RSPException error = new RSPException(reason,
					"rsp.statevariable.missingInitialValue", "id", this.getId());
			throw error;
		}
		else
		{
			for (Element val : values)
			{
				// Each element is parsed by the FloatValue Element constructor and added in the
				// order dom4j returns them.
				this.add(new FloatValue(val));
			}
		}
	}

	@Override
	public void setSlotsize(long slotsize)
	{
		// No check is made; the value becomes the divisor in every slot computation.
		this.slotsize = slotsize;
	}

	@Override
	public long getSlotsize()
	{
		return slotsize;
	}
}
