package com.weltavex.core.base.model.stateVariable;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.helper.RSPDateFormat;

import java.util.Collection;
import java.util.SortedSet;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * A LongState that only takes operators at multiples of slotsize. The search methods round their
 * time arguments to slot boundaries before the LongState logic runs. With slotsize 60, time 125 is
 * rejected and 120 accepted.
 */
public class SlottedLongState extends LongState implements SlottedStateVariable {

	@SuppressWarnings("unused")
	private final static long serialVersionUID = 1L;
	
	/**
	 * Defaults to 1, so every time is a slot boundary. Every check and rounding divides by it, so
	 * it must not be 0: a zero slotsize throws ArithmeticException.
	 */
	private long slotsize=1L;


	/**
	 * Leaves slotsize at 1 until a caller overwrites it, as getCopy does.
	 */
	protected SlottedLongState() {}
	
	public SlottedLongState(String id, String name) {
		super(id, name);
	}

	public SlottedLongState(String id, String name,
			String interpretation, String uom, long slotsize) {
		super(id, name, interpretation, uom);
		setSlotsize(slotsize);
	}

	@Override
	public SlottedLongState getCopy() {
		SlottedLongState newState= new SlottedLongState();
		super.deepCopy(newState);
		newState.slotsize= this.slotsize;
		// Each value is rebuilt with newState as its parent, so the copy holds its own LongValue
		// objects.
		for(Object element: this.values) {
			LongValue value=(LongValue) element;
			LongValue newValue= new LongValue(newState,value.getTime(),value.getValue());
			newState.add(newValue);
		}
		return newState;
	}
	
	/**
	 *@throws RSPException is thrown if the operation if put in a time that is not a slot
			start/end time
	 */
	@Override
	public void removeOperator(Operator<Long> incomingOperator) {
		// An operator off a slot boundary is rejected before anything is removed. Time 125 with
		// slotsize 60 reports the boundaries 120 and 180.
		if(!isInTimeSlot(incomingOperator.getTime())) {
			String val=incomingOperator.getValueAsString();
			String varID=this.getLocator().toString();
			String time=Long.toString(incomingOperator.getTime());
			String rounddown=Long.toString(roundDown(incomingOperator.getTime()));
			String roundup=Long.toString(roundUp(incomingOperator.getTime()));
			String errorMessage="The given operator "+val+" "+
						"to be applied to the slotted state variable "+ varID +" "+
						"does not specify a slotted time: " +
						"given "+ time +" " +
						"but expecting, for this time, either "+ rounddown +" or "+ roundup+".";
			RSPException rspe=new RSPException(errorMessage,"rsp.statevariable.slotted.illigaloperationtime");
			rspe.addProperty("value", val);
			rspe.addProperty("varID", varID);
			rspe.addProperty("time", time);
			rspe.addProperty("rounddown", rounddown);
			rspe.addProperty("roundup", roundup);
			// Logged here and then still thrown to the caller.
			logger.error(rspe,rspe);
			throw rspe;
		}
		super.removeOperator(incomingOperator);
	}
	
	
	
	/**
	 *@throws RSPException is thrown if one of the operation is put in a time that is not a slot
			start/end time
	 */
	@Override
	public void addOperatorSeries(SortedSet<Operator<Long>> seriesOfOperators) throws RSPException {
		
		// All operators are checked before super is called, so one misaligned time rejects the
		// whole series.
		for(Operator<Long> incomingOperator:seriesOfOperators) {
			if(!isInTimeSlot(incomingOperator.getTime())) {
				String val=incomingOperator.getValueAsString();
				String varID=this.getLocator().toString();
				String time=Long.toString(incomingOperator.getTime());
				String rounddown=Long.toString(roundDown(incomingOperator.getTime()));
				String roundup=Long.toString(roundUp(incomingOperator.getTime()));
				String errorMessage="The given operator "+val+" "+
							"to be applied to the slotted state variable "+ varID +" "+
							"does not specify a slotted time: " +
							"given "+ time +" " +
							"but expecting, for this time, either "+ rounddown +" or "+ roundup+".";
				RSPException rspe=new RSPException(errorMessage,"rsp.statevariable.slotted.illigaloperationtime");
				rspe.addProperty("value", val);
				rspe.addProperty("varID", varID);
				rspe.addProperty("time", time);
				rspe.addProperty("rounddown", rounddown);
				rspe.addProperty("roundup", roundup);
				logger.error(rspe,rspe);
				throw rspe;
			}
			
		}
		
		super.addOperatorSeries(seriesOfOperators);
	}

	@Override
	void addValue(Operator<Long> operator) {
		// Same check as removeOperator, but times are formatted as ISO 8601 dates and the property
		// keys are "operator" and "variable" instead of "value" and "varID".
		if(!isInTimeSlot(operator.getTime())) {
			String val=operator.getValueAsString();
			String varID=this.getLocator().toString();
			long timeAt=operator.getTime();
			long rounddown=roundDown(operator.getTime());
			long roundup=roundUp(operator.getTime());
			RSPDateFormat dateformat=ISO8601FormatFactory.getInstance().getDateFormat();
			String errorMessage="The given operator "+val+" "+
						"to be applied to the slotted state variable "+ varID +" "+
						"does not specify a slotted time: " +
						"given "+ dateformat.format(timeAt) +" " +
						"but expecting, for this time, either "+ dateformat.format(rounddown) +" or "+ dateformat.format(roundup)+".";
			RSPException rspe=new RSPException(errorMessage,"rsp.statevariable.slotted.illigaloperationtime");
			rspe.addProperty("operator", val);
			rspe.addProperty("variable", varID);
			rspe.addProperty("time", dateformat.format(timeAt));
			rspe.addProperty("rounddown", dateformat.format(rounddown));
			rspe.addProperty("roundup", dateformat.format(roundup));
			logger.error(rspe,rspe);
			throw rspe;
		}
		super.addValue(operator);
	}	
	
	
	/**
	 * @see SlottedStateVariable#isInTimeSlot(long)
	 */
	public boolean isInTimeSlot(long time) {
		// Time 0 is always a slot boundary, and with slotsize 1 every time is.
		if(time%slotsize==0) return true;
		return false;
	}
	
	/**
	 * @see SlottedStateVariable#roundUp(long)
	 */
	public long roundUp(long time) {
		// Example with slotsize 60: time 125 gives mod 5 and difference 55, so the result is 180.
		// An aligned time stays as it is.
		long mod=time%slotsize;
		long difference=(mod==0) ? 0 : (slotsize-mod);
		// Written so the comparison cannot overflow. Near Long.MAX_VALUE the result is capped at
		// Long.MAX_VALUE instead of wrapping negative.
		if(Long.MAX_VALUE-difference < time) return Long.MAX_VALUE;
		return time+difference;
	}
	
	
	/**
	 * @see SlottedStateVariable#roundDown(long)
	 */
	public long roundDown(long time) {
		// Example with slotsize 60: 125 - 5 = 120.
		long mod=time%slotsize;
		return time-mod;
	}

	/**
	 * Same as <code>getNextStart(long time, T value, T minValue, T maxValue)</code>
	 * but with the difference that this first rounds param time up to the next time
	 *	that specifies a slot-boundary (using roundUp(...))
	 * @see StateVariable#getNextStart(long, Object, Object, Object)
	 */
	@Deprecated
	@Override
	public long getNextStart(long time, Long value, Long furtherdecrease, Long furtherincrease) {
		// Long.MAX_VALUE is returned without a search, matching what roundUp yields on overflow.
		if(time==Long.MAX_VALUE) return Long.MAX_VALUE;
		return super.getNextStart(roundUp(time),value,furtherdecrease,furtherincrease);
	}
	
	/**
	 * Same as <code>getNextStart(long time, T value)</code> but with the
	 *  difference that this first rounds param <code>time</code> up to the
	 *   next time that specifies a slot-boundary (using roundUp(...))  
	 * @see StateVariable#getNextStart(long, Object)
	 * 
	 */
	@Override
	public long getNextStart(long time, Long value) {
		// Same early return for Long.MAX_VALUE as the four-argument overload.
		if(time==Long.MAX_VALUE) return Long.MAX_VALUE;
		return super.getNextStart(roundUp(time),value);
	}
	
	/**
	 * Same as <code>getPreviousStart(...)</code> but with the
	 * difference that this first rounds param time down to the,
	 * time that specifies a slot-boundary(using roundDown(...))
	 * @see StateVariable#getPreviousStart(long, Object, Object, Object)
	 */
	@Deprecated
	@Override
	public long getPreviousStart(long time, Long value, Long furtherdecrease, Long furtherincrease) {
		// Time 0 returns 0 without a search. The two-argument overload passes 0 on.
		if(time==0) return 0;
		return super.getPreviousStart(roundDown(time),value,furtherdecrease,furtherincrease);
	}

	

	
	/**
	 * Same as <code>getPreviousEnd(...)</code> but with the
	 * difference that this first rounds param time down to the,
	 * time that specifies a slot-boundary(using roundDown(...))
	 * @see StateVariable#getPreviousEnd(long, Object, Object, Object)
	 */
	@Deprecated
	@Override
	public long getPreviousEnd(long time, Long value, Long decrease, Long increase) {
		// Any time at or below 0 returns 0 without a search.
		if(time<=0) return 0;
		return super.getPreviousEnd(roundDown(time),value,decrease,increase);
	}
	
	
	/**
	 * Same as getForwardInterval but with the difference that
	 * this first rounds param interval (using roundUp(...) on lower
	 * roundDown(...) on upper) to slot points
	 */
	@Deprecated
	@Override
	public TimeInterval getForwardInterval(TimeInterval interval, long time, Long value, Long furtherdecrease, Long furtherincrease) {
		// The interval shrinks to the boundaries inside it: [125, 250] with slotsize 60 becomes
		// [180, 240]. [125, 170] becomes [180, 120] and is passed on as is.
		long roundedUp=roundUp(interval.getLower());
		long roundedDown=roundDown(interval.getUpper());
		return super.getForwardInterval(new TimeInterval(roundedUp,roundedDown),time,value,furtherdecrease,furtherincrease);
	}
	
	/**
	 * Same as getBackwardInterval but with the difference that
	 * this first rounds param interval (using roundUp(...) on lower
	 * roundDown(...) on upper) to slot points
	 */
	@Deprecated
	@Override
	public TimeInterval getBackwardInterval(TimeInterval interval, long time, Long value, Long furtherdecrease, Long furtherincrease) {
		// Rounded the same way as getForwardInterval.
		long roundedUp=roundUp(interval.getLower());
		long roundedDown=roundDown(interval.getUpper());
		return super.getBackwardInterval(new TimeInterval(roundedUp,roundedDown),time,value,furtherdecrease,furtherincrease);
	}

	/**
	 * Same as <code>getLatestStart(long time, T value)</code>
	 * but the difference that param time is rounded up to the
	 * next possible slotsize boundary.
	 */
	@Override
	public long getLatestStart(long time, Long value) {
		// Rounds up, so for a positive slotsize the time handed on is never earlier than the given
		// time.
		return super.getLatestStart(roundUp(time),value);
	}
	
	


	/**
	 * @see StateVariable#toDom()
	 */
	@Override
	public Element toDom() {
		Element variable=super.toDom("StateVariable");
		// Add: <Slot Size="..."/> within the Variable element.
		Element slotelement=DocumentFactory.getInstance().createElement("Slot");
		// Size is the attribute the Element constructor reads back into slotsize.
		slotelement.addAttribute("Size", Long.toString(this.slotsize));
		variable.add(slotelement);
		variable.addAttribute("Variable", getClass().getName());
		return variable;
	}
	
	/**
	 * Reads the shared fields through fromDom, then Bounds, Slot and at least one StateValue
	 * child. Bounds are parsed with Long.valueOf, so non-numeric text throws
	 * NumberFormatException.
	 */
	public SlottedLongState(Element stateVariableElement) {
		super.fromDom(stateVariableElement);
		/*
		 *	<StateValue ID="9" LocatorType="5" Time="0" Type="1" Value="0"/>
		 */
		Element bounds=stateVariableElement.element("Bounds");
		if(bounds!=null) {
			/*
			 *                 <Bounds Lower="0" Upper="80" />
			 */
			String lowerBoundStr=bounds.attributeValue("Lower");
			if(lowerBoundStr!=null) {
				this.lowerBound = Long.valueOf(lowerBoundStr);
			}
			String upperBoundStr=bounds.attributeValue("Upper");
			if(upperBoundStr!=null) {
				this.upperBound = Long.valueOf(upperBoundStr);
			}
		}
		// Without a Slot element or Size attribute, slotsize keeps its default of 1. A Size of 0
		// would make later checks divide by zero.
		Element slotelement=stateVariableElement.element("Slot");
		if(slotelement!=null) {
			String slotsizeAsString=slotelement.attributeValue("Size");
			if(slotsizeAsString!=null) {
				slotsize=Long.valueOf(slotsizeAsString);
			}
		}
		// Runs after Bounds is read, so it only fills in a bound still null with the full long
		// range.
		if(lowerBound==null) {
			lowerBound=Long.MIN_VALUE;
		}
		if(upperBound==null) {
			upperBound=Long.MAX_VALUE;
		} 
		Collection<Element> stateValueElements=stateVariableElement.elements("StateValue");
		// At least one StateValue is required as the initial value. If there is none, an
		// RSPException is thrown with key rsp.statevariable.missingInitialValue.
		if(stateValueElements.isEmpty())
			throw new RSPException("The initial value for state variable "+
					this.getId()+" is missing." +
					" Please add it to the XML definition", "rsp.statevariable.missingInitialValue","id", this.getId());
		
		for(Element stateValueElem:stateValueElements) {
			this.add(new LongValue(stateValueElem));
		}
	}
	
	/**
	 * @see #getBackwardInterval(TimeInterval, long, Object, Object, Object)
	 */
	@Override
	public TimeInterval getBackwardInterval(TimeInterval interval, long time,
			Long value) {
		// Rounded like the five-argument form: lower up, upper down.
		long roundedUp=roundUp(interval.getLower());
		long roundedDown=roundDown(interval.getUpper());
		return super.getBackwardInterval(new TimeInterval(roundedUp,roundedDown),time,value);
	}
	
	/**
	 * @see #getForwardInterval(TimeInterval, long, Object, Object, Object)
	 */
	@Override
	public TimeInterval getForwardInterval(TimeInterval interval, long time,
			Long value) {
		// Rounded like the five-argument form: lower up, upper down.
		long roundedUp=roundUp(interval.getLower());
		long roundedDown=roundDown(interval.getUpper());
		return super.getForwardInterval(new TimeInterval(roundedUp,roundedDown),time,value);
	}
	
	/**
	 * @see #getPreviousEnd(long, Object, Object, Object)
	 */
	@Override
	public long getPreviousEnd(long time, Long y) {
		// Rounds down with no early return for times at or below 0, unlike the deprecated
		// overload.
		return super.getPreviousEnd(roundDown(time), y);
	}

	/**
	 * @see #getPreviousStart(long, Object, Object, Object)
	 */
	@Override
	public long getPreviousStart(long time, Long y) {
		// Rounds down. Time 0 is passed on, unlike the deprecated overload.
		return super.getPreviousStart(roundDown(time), y);
	}
	
	/* (non-Javadoc)
	 * @see com.weltavex.core.base.model.stateVariable.SlottedStateVariable#setSlotsize(long)
	 */
	@Override
	public void setSlotsize(long slotsize) {
		// Only later checks and rounding use the new size. Values already held are not re-aligned.
		this.slotsize = slotsize;
	}

	/* (non-Javadoc)
	 * @see com.weltavex.core.base.model.stateVariable.SlottedStateVariable#getSlotsize()
	 */
	@Override
	public long getSlotsize() {
		return slotsize;
	}
}
