/*
 * Keeps a piecewise-constant real-valued quantity as a time-sorted set of FloatValue states in
 * `values`, where each state's value is taken to hold from its time until the next state.
 * Operators are increments: addValue fixes or creates the state at the operator's time, then
 * updateValueTail shifts every later state by the same amount, while addOperatorSeries applies a
 * sorted batch in one pass through insertStateIfMissingAtTime and intervalValueChange. The search
 * methods walk these states to find times where value plus propCons lies within the bounds, and
 * the interval methods chain them into slots. Mutations lock `values`, save touched states when
 * persistence is enabled, and refresh the parent's Infinispan entry when that is supported.
 */
package com.weltavex.core.base.model.stateVariable;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.TimeInterval;
import com.weltavex.core.base.query.comparator.OperatorComparator;
import com.weltavex.core.base.query.comparator.StateChangeComparator;
import com.weltavex.core.helper.RSPMath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.dom4j.Element;

/**
 * Floatstate models properties that refer to continuous (non-discrete) real
 * values.
 */
public class FloatState extends AbstractStateVariable<Double> {
    /* constants */
    private static final long serialVersionUID = 1L;

    /* constructors */
    protected FloatState() {
    	super();
        lowerBound = (double) -Float.MAX_VALUE;
        upperBound = (double) Float.MAX_VALUE;
    }

    public FloatState(String id, String name) {
        // Chaining to this() makes every public constructor start from the default bounds before
        // id and name are set.
        this();
        setId(id);
        setName(name);
    }

    public FloatState(String id, String name, String uom, String interpretation) {
        this();
        setId(id);
        setName(name);
        setUom(uom);
        setInterpretation(interpretation);
    }

    @Override
    public FloatState getCopy() {
        // Each stored value is rebuilt as a new FloatValue owned by the copy, so later edits to
        // the copy's states leave this variable's states untouched; the cast relies on all stored
        // states being FloatValue.
        FloatState copy = new FloatState();
        deepCopy(copy);
        for (StateValue<?> oldStateValue : values) {
            FloatValue oldCVS = (FloatValue) oldStateValue;
            FloatValue newValue = new FloatValue(copy, oldCVS.getTime(), oldCVS.getValue());
            copy.add(newValue);
        }
        return copy;
    }

    @Override
    public void addOperator(Operator<Double> op) {
        // addValue updates the state at the operator time and all later states; the Infinispan
        // refresh then publishes the changed parent.
        addValue(op);
        if(RSPContainerHelper.hasIntrinsicInfinispanSupport())
            RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
    }
    
    @Override
    public void removeOperator(Operator<Double> op) {
        // Removal is done by applying the negated increment at the same time, e.g. a +5 change at
        // t=100 is undone by a -5 change at t=100; if the state at 100 then equals its
        // predecessor, addValue drops it.
        FloatChange reverse = new FloatChange(
				op.getStateVariableId(), op.getTime(),
				-op.getValue());
        addValue(reverse);
        if(RSPContainerHelper.hasIntrinsicInfinispanSupport())
        	RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
    }

    @Override
    public void addOperatorSeries(SortedSet<Operator<Double>> ops) throws RSPException {
        // An empty series is rejected with RSPException and a single operator takes the plain
        // addOperator path; only two or more operators use the cumulative interval algorithm
        // below.
        int elements = ops.size();

        if (elements == 0)
            throw new RSPException("Error in FloatState.AddOperatorSeries: $something contains no values!",
                    "rsp.null", "something", ops.toString());
        else if (elements == 1) {
            Operator<Double> op = ops.first();
            addOperator(op);
        } else if (elements > 1) {
            Iterator<Operator<Double>> itOps = ops.iterator();
            Operator<Double> curOp = itOps.next();
            // Only the value of this accumulator is used: it carries the running sum of all
            // operators applied so far, and its parent and timestamp play no part.
            FloatValue equivalentChange = new FloatValue(null, System.currentTimeMillis(), 0);

            synchronized (values) {
                // A state must exist at the first operator time so the first interval is not empty
                // and its value can be shifted; later interval starts get their states as end
                // states created by intervalValueChange.
                insertStateIfMissingAtTime(curOp.getTime());
                while (itOps.hasNext()) {
                    Operator<Double> nextOp = itOps.next();
                    
                    // Trace with states {0:10} and ops +2@10, +3@20: a state 10:10 is inserted,
                    // the running sum 2 turns it into 10:12, and an end state 20:10 is created
                    // that restores the old value; after the loop the sum 5 makes it 20:15, giving
                    // {0:10, 10:12, 20:15}.
                    equivalentChange.addToValue(curOp.getValue());
                    intervalValueChange(equivalentChange, curOp.getTime(), nextOp.getTime(), true);
                    curOp = nextOp;
                }
                equivalentChange.addToValue(curOp.getValue());

                // values is non-empty here because a state was inserted at the first operator
                // time; the last stored time bounds the final interval so every later state also
                // receives the full sum.
                long latestTime = Math.max(values.last().getTime(), curOp.getTime());

                if (latestTime < Long.MAX_VALUE) // in order to avoid overflows
                    latestTime += 1;
                
                // The upper bound of subSet is exclusive, hence the +1 above; no end state is
                // requested because the total change must persist to the end of the timeline.
                intervalValueChange(equivalentChange, curOp.getTime(), latestTime, false);

            }   
        }

    // update infinispan entry
        if(RSPContainerHelper.hasIntrinsicInfinispanSupport())
        	RSPContainerHelper.getResourceMap(true).updateEntry(getParent());

    }

    /**
     * Used only inside addOperatorSeries while `values` is locked; the inserted state copies its
     * predecessor's value, so the timeline's values are unchanged and only gain a split point.
     */
    private void insertStateIfMissingAtTime(long timeToInsert) {
        /* Try to get the state value if already created: */
        FloatValue testValue = new FloatValue(null, timeToInsert, 0);
        // The FloatValue built above acts purely as a search key by time; the first element of the
        // tail is the state at or after the requested time.
        SortedSet<StateValue<Double>> tail = values.tailSet(testValue);

        /* Check if it's really there and insert the state if not */
        if (tail.isEmpty() || tail.first().getTime() > timeToInsert) {
            /* the state variable has no state for the given time and should hence copy the previous value: */
            final FloatValue curStateValue = new FloatValue(this);
            curStateValue.setTime(timeToInsert);
            curStateValue.setValue(previousElement(curStateValue).getValue());
            add(curStateValue);
            if(RSPContainerHelper.hasIntrinsicPersistenceSupport())
            	RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().save(curStateValue);
        }
        
    // update infinispan entry, does nothing if there is no infinispan support.
        if(RSPContainerHelper.hasIntrinsicInfinispanSupport())
        	RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
    }

    /**
     * Adds the running sum to every state in [startTime, endTime) and can create a state at
     * endTime that brings the value back to what it was before this step, so the next step can add
     * its own sum.
     */
    private void intervalValueChange(final StateValue<Double> equivalentChange, final long startTime,
            final long endTime, final boolean createEndState) {
        
        final FloatValue tmpIntBegin = new FloatValue(null, startTime, 0);
        final FloatValue tmpIntEnd = new FloatValue(null, endTime, 0);
        // The subSet is a live view, so additions and removals on `values` below can change what
        // `interval` contains.
        SortedSet<StateValue<Double>> interval = values.subSet(tmpIntBegin, tmpIntEnd);
        
        /* apply the cumulated change to all states that are between the two operators: */
        FloatValue flEquivalentChange = (FloatValue) equivalentChange;
        // A sum that is zero within precision leaves all states unchanged, so no state is touched
        // or saved.
        if (!flEquivalentChange.isEqualPrecision(0))
            for (StateValue<Double> s : interval) {
                s.addValue(flEquivalentChange);
                /* persist */
                if(RSPContainerHelper.hasIntrinsicPersistenceSupport())
                	RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().save(s);
            }

        if (createEndState) {
            /* check if the the end of the interval holds already a state */
            SortedSet<StateValue<Double>> tail = values.tailSet(tmpIntEnd);

            /*
             * if not create one with the inverse value of the equivalent change
             * achieved to the upper bound of the interval
             */
            if (tail.isEmpty() || tail.first().getTime() > endTime) {
                // After the shift the last interval state equals its old value plus the sum, so
                // subtracting the sum yields the old value; interval.last() needs a non-empty
                // interval, which the state at startTime provides.
                double valueAfterInterval = interval.last().getValue()
                        - flEquivalentChange.getValue();
                final FloatValue newState = new FloatValue(this);
                newState.setTime(endTime);
                newState.setValue(valueAfterInterval);
                add(newState);
                /* persist */
                if(RSPContainerHelper.hasIntrinsicPersistenceSupport())
                	RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().save(newState);
            }
        }

        // The shift can make the first state of the interval equal its predecessor; dropping it
        // keeps consecutive states distinct, as addValue does.
        if (!interval.isEmpty()) {
            StateValue<Double> firstIntervalValue = interval.first();
            if (duplicateValue(firstIntervalValue)) {
                values.remove(firstIntervalValue);
                if(RSPContainerHelper.hasIntrinsicPersistenceSupport())
                	RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().remove(firstIntervalValue);
            }
        }
    
    // update infinispan entry, does nothing if there is no infinispan support.
        if(RSPContainerHelper.hasIntrinsicInfinispanSupport())
        	RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
    }

    @Override
    protected boolean duplicateValue(StateValue<Double> stateValueToTest) {
        // A state counts as a duplicate only if a predecessor exists and matches its value within
        // precision; the first state of the timeline never does.
        FloatValue previousStateValue = (FloatValue) previousElement(stateValueToTest);
        if (previousStateValue != null
                && previousStateValue.isEqualPrecision(stateValueToTest.getValue()))
            return true;
        else
            return false;
    }

    /**
     * Trace with states {0:10, 50:20} and +5@30: the state in effect at 30 is 0:10, times differ,
     * so 30:15 is added, then updateValueTail turns 50:20 into 50:25.
     */
    void addValue(Operator<Double> op) {
        long opTime = op.getTime();
        double increment = op.getValue();

        synchronized (values) {
            /* Try to get the state value if already created: */
            FloatValue stateValueAtTime = (FloatValue) getValueAt(opTime);

            // When a state already sits at the operator time it is changed in place; if that makes
            // it equal to its predecessor, as when an earlier change is cancelled, it is removed
            // and deleted from storage instead of saved.
            if (stateValueAtTime.getTime() == opTime) {
                stateValueAtTime.addToValue(increment);
                if (!duplicateValue(stateValueAtTime)) {
                	if(RSPContainerHelper.hasIntrinsicPersistenceSupport())
                    	RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().save(stateValueAtTime);
                }
                else {
                    values.remove(stateValueAtTime);
                    if(RSPContainerHelper.hasIntrinsicPersistenceSupport())
                    	RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().remove(stateValueAtTime);
                }
            } else {
                // Otherwise a new state starts at the operator time with the earlier value plus
                // the increment; it is not stored if it would repeat its predecessor, for example
                // with a zero increment.
                FloatValue newStateValue = new FloatValue(this);
                newStateValue.setTime(opTime);
                double stateValueAtTimeVal = stateValueAtTime.getValue();
                newStateValue.setValue(stateValueAtTimeVal + increment);
                if (!duplicateValue(newStateValue)) {
                    add(newStateValue);
                    if(RSPContainerHelper.hasIntrinsicPersistenceSupport())
                    	RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().save(newStateValue);
                }
            }

        }
        // The tail update runs after the lock is released and takes the lock again on its own.
        updateValueTail(op);
    }

    /* get methods */
    @Override
    public List<StateValue<Double>> getValueHead(long t) {
        // Using t+1 as the exclusive bound makes the head contain every state with time <= t; the
        // result is a new list, so callers can reverse or index it without touching `values`.
        synchronized (values) {
            StateValue<Double> tStateValue = new FloatValue(this);
            tStateValue.setTime(t + 1);
            SortedSet<StateValue<Double>> headSet = values.headSet(tStateValue);
            return new ArrayList<StateValue<Double>>(headSet);
        }
    }

    @Override
    public List<StateValue<Double>> getValueTail(long t) {
        synchronized (values) {
            // Starting at t+1 makes the tail hold only states strictly after t, so a state at t
            // itself is left out.
            StateValue<Double> tStateValue = new FloatValue(this);
            tStateValue.setTime(t + 1);
            SortedSet<StateValue<Double>> tailSet = values.tailSet(tStateValue);
            return new ArrayList<StateValue<Double>>(tailSet);
        }
    }

    /**
     * updates the value tail from the time of an operator to the end of the
     * state variable.
     */
    private void updateValueTail(Operator<Double> op) {
        
        // The operator is cast to FloatChange, so only that operator type is accepted here; a zero
        // change within precision needs no tail update.
        if (((FloatChange) op).isEqualPrecision(0))
            return;
        
    	long opTime = op.getTime();
        double opValue = op.getValue();

        FloatValue entryFloatState = new FloatValue(this);
        // The state at opTime was already adjusted by addValue, so the walk begins one tick later
        // to avoid adding the increment twice.
        entryFloatState.setTime(opTime + 1);

        /* first read the state where to start from, then iterate */
        synchronized (values) {
            SortedSet<StateValue<Double>> tailSet = values.tailSet(entryFloatState);
            for (StateValue<Double> stateValue : tailSet) {
                FloatValue updatedStateValue = (FloatValue) stateValue;
                updatedStateValue.setValue(updatedStateValue.getValue() + opValue);
                if(RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
                    try {
				    	/* persist */
    					RSPContainerHelper.getPersistenceHandler(true).getStateValueDAO().save(updatedStateValue);
                    } catch (Exception ex) {
                    	// States earlier in the loop have already been changed in memory when a
                    	// save fails; the error is logged and rethrown as RSPException.
                    	logger.error(ex,ex);
                    	throw new RSPException(
                            "Could not update the persistent value $value on state value $stateValue ! " +
                            "\nerror cause: " + ex.getCause() + " \nerror message: " + ex.getMessage(),
                            "rsp.persistent.valueNotUpdate", 
                            "value", updatedStateValue.toString(),
                            "stateValue", name);
        			}
                }
            }
        }
    
    	// update infinispan entry, does nothing if there is no infinispan support.
        if(RSPContainerHelper.hasIntrinsicInfinispanSupport())
        	RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
        
    }

    public double getFirstIntegral(long t1, long t2, double rate) {
        // Both integral helpers pass this variable to RSPMath, which does the computation over its
        // states.
        return RSPMath.getFirstIntegral(this, t1, t2, rate);
    }

    public long getInverseFirstIntegral(double value, double rate, long timeStart) {
        return RSPMath.getInverseFirstIntegral(this, value, rate, timeStart);
    }

    @Override
    @Deprecated
    public long getNextStart(long t, Double propCons, Double min, Double max) {
        // Long.MAX_VALUE is the result meaning no start, so it is passed back unchanged and also
        // avoids the t+1 in getValueTail.
        if (t == Long.MAX_VALUE) {
            return Long.MAX_VALUE;
        }

        long nextStart = Long.MAX_VALUE;

        FloatValue curStateVal = (FloatValue) getValueAt(t);
        // A start is a time where the variable's value plus propCons lies within [min, max], both
        // ends inclusive within precision.
        double curVal = curStateVal.getValue() + propCons;

        if (RSPMath.isSmallerEqualPrecision(min, curVal) && RSPMath.isSmallerEqualPrecision(curVal, max)) {

            nextStart = t;
        }

        else {
            // Example with propCons -5, min 0 and states {0:2, 10:7}: at 0 the value -3 fails, the
            // tail yields 10 with 2, so 10 is returned; with no match the result stays
            // Long.MAX_VALUE.
            List<StateValue<Double>> tail = getValueTail(t);

            for (StateValue<Double> stateValue : tail) {
                /* the end is already in the influence interval */
                double value = stateValue.getValue() + propCons;
                if (RSPMath.isSmallerEqualPrecision(min, value) && RSPMath.isSmallerEqualPrecision(value, max)) {
                    return stateValue.getTime();
                }
            }
        }
        // update infinispan entry, does nothing if there is no infinispan support.
        if(RSPContainerHelper.hasIntrinsicInfinispanSupport())
        	RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
        
        if(logger.isDebugEnabled())
            logger.debug("return " + nextStart);
        return nextStart;
    }
    
    @Override
	public long getNextStart(long t, Double propCons) {
        if (t == Long.MAX_VALUE) {
            return Long.MAX_VALUE;
        }

        long nextStart = Long.MAX_VALUE;
        FloatValue curStateVal = (FloatValue) getValueAt(t);
        double curVal = curStateVal.getValue() + propCons;

        // Same search as the deprecated overload, but checked against this variable's own
        // lowerBound and upperBound instead of caller-given limits.
        if (satisfiesBounds(curVal))
        {
            nextStart = t;
        }
        else {
            List<StateValue<Double>> tail = getValueTail(t);

            for (StateValue<Double> stateValue : tail) {
                /* the end is already in the influence interval */
                double value = stateValue.getValue() + propCons;
                if (satisfiesBounds(value))
                {
                    return stateValue.getTime();
                }
            }
        }
        if(logger.isDebugEnabled())
            logger.debug("return " + nextStart);
        return nextStart;
	}
    
    /**
     * Both ends are inclusive within RSPMath precision; each call also refreshes the parent's
     * Infinispan entry when that is supported, so the search loops do this once per state they
     * check.
     */
    protected boolean satisfiesBounds(double value) {
        // update infinispan entry, does nothing if there is no infinispan support.
        if(RSPContainerHelper.hasIntrinsicInfinispanSupport())
        	RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
        
        return (RSPMath.isSmallerEqualPrecision(lowerBound, value) &&
    			RSPMath.isSmallerEqualPrecision(value, upperBound));
    }

    @Override
    @Deprecated
    public long getNextEnd(long t, Double propCons, Double min, Double max) {
        // The end is the time of the first state after t whose value plus propCons leaves [min,
        // max], so the valid stretch is [start, end); Long.MAX_VALUE means it never ends.
        long nextEnd = Long.MAX_VALUE;
        if (t == Long.MAX_VALUE) {
            return t;
        }

        double curValue = ((FloatValue) getValueAt(t)).getValue();
        List<StateValue<Double>> headElements = getValueTail(t);

        for (StateValue<Double> stateValue : headElements) {
            /* iterate until the border of the influence interval is found */
            double value = stateValue.getValue() + propCons;
            if (RSPMath.isGreaterPrecision(min, value) || RSPMath.isGreaterPrecision(value, max)) {
                nextEnd = stateValue.getTime();
                break;
            }
        }

        return nextEnd;
    }

    @Override
    @Deprecated
    public long getPreviousStart(long t, Double propCons, Double min, Double max) {
        // Returns the earliest time of the valid stretch that reaches up to t, t itself if the
        // value just before t already violates, or 0 if no violating state precedes it.
        long previousStart = 0;

        if (t == 0) {
            return 0;
        }
        // The state in effect at t-1 decides whether the stretch ending at t is valid at all; t
        // equal to 0 returned early above, so t-1 does not underflow.
        double curValue = ((FloatValue) getValueAt(t - 1)).getValue();
        if(logger.isDebugEnabled())
            logger.debug("value is " + curValue);
        curValue += propCons;
        if (RSPMath.isGreaterPrecision(min, curValue) || RSPMath.isGreaterPrecision(curValue, max)) {
            previousStart = t;
        }

        else {
            /* look in the interval if there is a breakdown, look in reverse order */
            List<StateValue<Double>> headOfInterval = getValueHead(t - 1);
            int maxIndex = headOfInterval.size();
            if(logger.isDebugEnabled())
            	logger.debug("size of head " + maxIndex);
            if (maxIndex > 0)
            {
                if(logger.isDebugEnabled())
                    logger.debug("entering search ");
                // Example with propCons -3, min 0 and head [0:2, 10:6, 20:8]: 5 and 3 pass, -1 at
                // index 0 fails, so the start is the next state's time, 10.
                for (int index = maxIndex - 1; index >= 0; index--) {
                    double value = headOfInterval.get(index).getValue();
                    value += propCons;
                    if (RSPMath.isGreaterPrecision(min, value) || RSPMath.isGreaterPrecision(value, max)) {
                        // index+1 stays in range because the last head element is the state just
                        // checked above and known to pass, so the loop cannot break on it.
                        previousStart = headOfInterval.get(index + 1).getTime();

                        break;
                    }
                }
            }

        }
        if(logger.isDebugEnabled())
        	logger.debug("previous start " + previousStart);
        return previousStart;
    }

    @Override
    @Deprecated
    public long getPreviousEnd(long t, Double propCons, Double min, Double max) {
        // Mirrors getPreviousStart: t if the value just before t is valid, else the time at which
        // the latest valid stretch before t ended, or 0 if none exists.
        long previousEnd = 0;

        if (t <= 0)
            return 0;
        else {
            double curValue = ((FloatValue) getValueAt(t - 1)).getValue();
            if(logger.isDebugEnabled())
                logger.debug("value is " + curValue);
            curValue += propCons;

            if (RSPMath.isSmallerEqualPrecision(min, curValue) && RSPMath.isSmallerEqualPrecision(curValue, max)) {
                previousEnd = t;
            }

            else {
            	if(logger.isDebugEnabled())
            		logger.debug("entering search");
                List<StateValue<Double>> headOfInterval = getValueHead(t - 1);
                int maxIndex = headOfInterval.size();
                if(logger.isDebugEnabled())
                	logger.debug("size of tail is " + maxIndex);
                if (maxIndex > 0)
                {
                    for (int index = maxIndex - 1; index >= 0; index--) {
                        double value = headOfInterval.get(index).getValue();
                        value += propCons;
                        if (RSPMath.isSmallerEqualPrecision(min, value) && RSPMath.isSmallerEqualPrecision(value, max)) {
                            // Here the last head element is known to violate, so a passing element
                            // is never the last one and index+1 stays in range; the next state's
                            // time is where validity ended.
                            previousEnd = headOfInterval.get(index + 1).getTime();

                            break;
                        }
                    }
                }
            }
        }
        if(logger.isDebugEnabled())
        	logger.debug("previous end " + previousEnd);
        return previousEnd;
    }

    @Override
    @Deprecated
    public TimeInterval getForwardInterval(TimeInterval interval, long duration, Double propCons,
            Double min, Double max) {
        long curStart = interval.getLower();
        long intervalEnd = interval.getUpper();

        if (curStart > intervalEnd)
            return null;

        // A zero contribution cannot change the value, so the whole interval is returned without
        // searching.
        if (propCons.doubleValue() == 0) {
            return new TimeInterval(curStart, intervalEnd);
        }
        if(logger.isDebugEnabled()) {
	        logger.debug("entering with start " + curStart);
	        logger.debug("entering with duration " + duration);
        }
        long nextStart = curStart;
        long nextEnd = curStart;
        long curTiDuration = 0;
        // Alternates start and end searches until a valid stretch of at least duration is found or
        // the search passes intervalEnd; e.g. stretches [0,10) then [30, Long.MAX_VALUE) with
        // duration 20 yield [30, Long.MAX_VALUE].
        while (nextStart < intervalEnd && nextEnd < intervalEnd && curTiDuration < duration) {
            nextStart = getNextStart(nextEnd, propCons, min, max);
            nextEnd = getNextEnd(nextStart, propCons, min, max);
            curTiDuration = nextEnd - nextStart;
        }
        // The slot must fit before intervalEnd, so its start may be at most intervalEnd -
        // duration; the returned end is the stretch end and can lie past intervalEnd.
        if (nextStart > intervalEnd - duration)
            return null;

        return new TimeInterval(nextStart, nextEnd);
    }

    @Override
    @Deprecated
    public TimeInterval getBackwardInterval(TimeInterval interval, long duration, Double propCons,
            Double min, Double max) {
        long operatorTime = interval.getLower();
        long intervalEnd = interval.getUpper();

        // The lower bound here is the operator time, and the search runs backward from the upper
        // bound.
        if (intervalEnd < operatorTime)
            return null;

        if (propCons.doubleValue() == 0) {
            return new TimeInterval(operatorTime, intervalEnd);
        }
        else {
        	if(logger.isDebugEnabled()) {
	            logger.debug("entering with start " + intervalEnd);
	            logger.debug("entering with duration " + duration);
        	}        	
            long nextStart = intervalEnd;
            long nextEnd = intervalEnd;
            long curTiDuration = 0;

            // Each round finds the latest end at or before the current start and then the start of
            // that valid stretch, moving toward operatorTime.
            while (nextEnd > operatorTime && nextStart > operatorTime && curTiDuration < duration) {
                nextEnd = getPreviousEnd(nextStart, propCons, min, max);
                nextStart = getPreviousStart(nextEnd, propCons, min, max);
                curTiDuration = nextEnd - nextStart;
            }
            // A slot of the requested length must end at least duration after operatorTime.
            if (nextEnd - duration < operatorTime)
                return null;

            // we are looking backward, the next start the previous end
            return new TimeInterval(nextStart, nextEnd);
        }
    }

	@Override
	public Element toDom() {
		Element tmpRet = super.toDom("StateVariable");
		// Only the default bounds are replaced by the MIN and MAX markers, which the Element
		// constructor turns back into the float extremes.
		if (lowerBound == -Float.MAX_VALUE)
			tmpRet.element("Bounds").addAttribute("Lower", "MIN");
		if(upperBound == Float.MAX_VALUE)
			tmpRet.element("Bounds").addAttribute("Upper", "MAX");

		// The class name is recorded in the Variable attribute next to the base serialization.
		tmpRet.addAttribute("Variable", this.getClass().getName());
		return tmpRet;
	}

	/**
	 * Creates a {@code FloatState} from its DOM serialization.
	 * 
	 * @param aStringRspState
	 *            The Dom serialization representing the FloatState to be returned.
	 */
	@SuppressWarnings("unchecked")
	public FloatState(Element aStringRspState) {
		// The base fields are read first; the bounds come next, and then the states, which must
		// include at least one.
		super.fromDom(aStringRspState);

		Element bounds = aStringRspState.element("Bounds");
		if(bounds != null) {
			String lowerBoundTmp = bounds.attributeValue("Lower");
			if(lowerBoundTmp != null) {
				// The marker restores the default bound; any other text is parsed as a double, and
				// Double.valueOf throws NumberFormatException on text that is not a number.
				if(lowerBoundTmp.equals("MIN"))
					lowerBound = (double) -Float.MAX_VALUE;
				else
					lowerBound = Double.valueOf(lowerBoundTmp);
			}
			String upperBoundTmp = bounds.attributeValue("Upper");
			if(upperBoundTmp != null) {
				if(upperBoundTmp.equals("MAX"))
					upperBound = (double) Float.MAX_VALUE;
				else
					upperBound = Double.valueOf(upperBoundTmp);
			}				
		}
		
		// A missing Bounds element or missing attribute leaves the bound unset, so the defaults
		// are applied here.
		if(lowerBound == null)
			lowerBound = (double) -Float.MAX_VALUE;
		if(upperBound == null)
			upperBound = (double) Float.MAX_VALUE;

		Collection<Element> dVsList = (Collection<Element>)aStringRspState.elements("StateValue");

		// Without any StateValue element there would be no initial value to query, so construction
		// fails with RSPException.
		if(dVsList.isEmpty()) {
			throw new RSPException("The initial value for state variable " + getId()
					+ " is missing. Please add it to the XML definition", "rsp.statevariable.missingInitialValue",
					"id", getId());
		}

		for(Element e:dVsList)
			add(new FloatValue(e));
	}
	
	@Override
	public StateValue<Double> getActualState()
	{
		// A set actual state is returned as a new FloatValue stamped with the current time;
		// otherwise a copy of the state in effect at time 0 is used, and the cache is not filled.
		if(actualState != null) return new FloatValue(this, System.currentTimeMillis(), actualState);
		return this.getValueAt(0l).getCopy();
	}
	
	@Deprecated
	public void setActualState(Double anActualState)
	{
		actualState = anActualState;
	}
	
	@Override
	public void setActualState(StateValue<Double> anActualState)
	{
		// Only the numeric value is cached; the state's time and owner are not kept.
		actualState = anActualState.getValue();
	}

	@Override
	public void changeActualState(Operator<Double> aChange) {
		FloatChange theFloatChange = (FloatChange)aChange;
		// Starts from the current actual state, seeded from the value at time 0 when none was set,
		// and adds the change; e.g. 10 plus a -3 change gives 7.
		actualState = getActualState().getValue() + theFloatChange.getValue();
		
    	// update infinispan entry, does nothing if there is no infinispan support.
        if(RSPContainerHelper.hasIntrinsicInfinispanSupport())
        	RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
	}
	
	@Override
	public boolean allowedFromActualState(Operator<Double> anOperator)
	{
		// Checks whether applying the operator to the current actual state keeps the result within
		// the bounds; nothing is changed.
		boolean retval = satisfiesBounds(this.getActualState().getValue() + anOperator.getValue());
    	// update infinispan entry, does nothing if there is no infinispan support.
        if(RSPContainerHelper.hasIntrinsicInfinispanSupport())
        	RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
        return retval;
	}

	@Override
	public String getType() {
		return "Float";
	}

	@Override
	public void removeOperatorList(List<Operator<Double>> someChanges) {
    	// Each change is negated before the batch is applied, so removing a +4@10 change applies
    	// -4@10; an empty list reaches addOperatorSeries and throws RSPException there.
    	SortedSet<Operator<Double>> aSortedSet = new TreeSet<Operator<Double>>(new StateChangeComparator());
		
		for(Operator<Double> anOp : someChanges){
			aSortedSet.add(new FloatChange(anOp.getStateVariableId(), anOp.getTime(), -anOp.getValue()));
		}

		addOperatorSeries(aSortedSet);
		
    	// update infinispan entry, does nothing if there is no infinispan support.
        if(RSPContainerHelper.hasIntrinsicInfinispanSupport())
        	RSPContainerHelper.getResourceMap(true).updateEntry(getParent());
	}

	@Override
	public StateValue<Double> getValueAt(long l) {
        // Shifts Long.MIN_VALUE up by one before the lookup; the lookup key has no parent and
        // value 0, so only its time matters.
        if (l == Long.MIN_VALUE)
            l = l + 1;
        StateValue<Double> searchValue = new FloatValue(null, l, 0.0);
        return getValueAt(searchValue);
	}

	@Override
	public Operator<Double> getMaximumIncrease(List<Operator<Double>> someChanges) {
		// Works on a sorted copy, so the caller's list order is not changed.
		List<Operator<Double>> sortedChanges = new ArrayList<Operator<Double>>(someChanges);
		Collections.sort(sortedChanges,new OperatorComparator());
		double theValue = 0;
		double tmpValue = 0;
		long theTime = 0;
		
		// Tracks the peak of the running sum; e.g. +3@10, +4@20, -5@30 give 3, 7, 2, so the result
		// is +7 at time 20.
		for(Operator<Double> anOp : sortedChanges) {
			tmpValue += anOp.getValue();
			if(tmpValue > theValue) {
				theValue = tmpValue;
				theTime = anOp.getTime();
			}
		}
		
		// A running sum that never rises above zero gives null rather than a zero change.
		if(theValue == 0) return null;
		else return new FloatChange(id, theTime, theValue);
	}

	@Override
	public Operator<Double> getOperatorSum(List<Operator<Double>> someChanges) {
		double theValue = 0;
		long theTime = 0;
		
		// Sums all values and keeps the latest time, starting from 0; a total of exactly zero
		// gives null, e.g. +2@5 and -2@9.
		for(Operator<Double> anOp : someChanges) {
			theValue += anOp.getValue();
			long tmpTime = anOp.getTime();
			if(tmpTime > theTime)
				theTime = tmpTime;
		}
		if(theValue==0) return null;
		else return new FloatChange(id, theTime, theValue);
	}
	
	@Override
	public Operator<Double> getMaximumDecrease(List<Operator<Double>> someChanges) {
		List<Operator<Double>> sortedChanges = new ArrayList<Operator<Double>>(someChanges);
		Collections.sort(sortedChanges,new OperatorComparator());
		double theValue = 0;
		double tmpValue = 0;
		long theTime = 0;
		
		// Tracks the lowest running sum; e.g. -2@10, +1@20, -4@30 give -2, -1, -5, so the result
		// is -5 at time 30.
		for(Operator<Double> anOp : sortedChanges) {
			tmpValue += anOp.getValue();
			if(tmpValue < theValue) {
				theValue = tmpValue;
				theTime = anOp.getTime();
			}
		}
		if(theValue == 0) return null;
		else return new FloatChange(id, theTime, theValue);
	}
	
    @Override
    public StateValue<Double> getActualMax(){
    	// The cache is seeded with the value at time 0 on the first call, so later changeActualMax
    	// calls accumulate from that value.
    	if(actualMax != null) return new FloatValue(this, System.currentTimeMillis(), actualMax);
    	else {
    		StateValue<Double> theStartingValue = getValueAt(0);
    		actualMax = theStartingValue.getValue(); // save the starting value
    		return theStartingValue.getCopy();
    	}
    }
    
    @Override
    public StateValue<Double> getActualMin() {
    	// Same lazy seeding as getActualMax, kept in a separate cache so the two extremes move
    	// apart.
    	if(actualMin != null) return new FloatValue(this, System.currentTimeMillis(), actualMin);
    	else {
    		StateValue<Double> theStartingValue = getValueAt(0);
    		actualMin = theStartingValue.getValue(); // save the starting value
    		return theStartingValue.getCopy();
    	}
    }
    
	@Override
	public boolean allowedFromMaxBound(Operator<Double> anOp) {
		// Only increases are accepted, as decreases cannot raise the maximum; the check uses plain
		// comparison, not the precision helpers.
		if(anOp.getValue()< 0)
			throw new RSPException("allowed from max should not be called with a decrease", "rsp.statevariable.allowedFromMax");
		return (anOp.getValue() + getActualMax().getValue()) <= upperBound;
	}

	@Override
	public boolean allowedFromMinBound(Operator<Double> anOp) {
		// Only decreases are accepted; the tentative minimum must stay at or above lowerBound.
		if(anOp.getValue()> 0)
			throw new RSPException("allowed from min should not be called with an increase", "rsp.statevariable.allowedFromMin");
		return (anOp.getValue() + getActualMin().getValue()) >= lowerBound;		
	}

	@Override
	public void changeActualMax(Operator<Double> anOp) {
		// Adds the operator to the cached maximum, seeding it from the value at time 0 first if
		// needed.
		actualMax = getActualMax().getValue() + anOp.getValue();
	}

	@Override
	public void changeActualMin(Operator<Double> anOp) {
		actualMin = getActualMin().getValue() + anOp.getValue();
	}

    @Override
    public TimeInterval getForwardInterval(TimeInterval interval, long duration, Double propCons) {
        long curStart = interval.getLower();
        long intervalEnd = interval.getUpper();
        
        if (curStart > intervalEnd)
        	return null;
        
        if (propCons.doubleValue() == 0) {
            return new TimeInterval(curStart, intervalEnd);
        }
        
        if (logger.isDebugEnabled()) {
        	logger.debug("entering with start " + intervalEnd);
        	logger.debug("entering with duration " + duration);
        }
        
        // With zero duration a single instant is enough: the first valid time at or after curStart
        // is returned as [t, t] if it lies within the interval.
        if(duration == 0) {
        	// duration 0 means that instants in free periods (i.e. where propCons > 0 are allowed
    		long nextStart = getNextStart(curStart, propCons);
    		// if it's in the middle of the interval it is ok
    		if(nextStart >= curStart && nextStart <= intervalEnd && nextStart != Long.MAX_VALUE) {
    			nextStart = Math.max(nextStart, curStart);
    			return new TimeInterval(nextStart, nextStart); // no duration
    		}
    		else return null; // no solution found
        }
        
        long nextStart = curStart;
        long nextEnd = curStart;
        // Starting at -1 makes the loop body run at least once when the other two conditions hold.
        long curTiDuration = -1;
        while (nextStart < intervalEnd && nextEnd < intervalEnd && curTiDuration < duration) {
            nextStart = getNextStart(nextEnd, propCons);
            nextEnd = getNextEnd(nextStart, propCons);  // is the interval long enough to hold the slot?
            curTiDuration = nextEnd - nextStart;
        }
        // Long.MAX_VALUE from getNextStart means no valid start exists, so no slot can be built.
        if (nextStart == Long.MAX_VALUE)
        	return null;
        if (nextStart > intervalEnd - duration)
            return null; // interval not valid
        
        return new TimeInterval(nextStart, nextEnd);
    }
    
    @Override
    public TimeInterval getBackwardInterval(TimeInterval interval, long duration, Double propCons) {
        long operatorTime = interval.getLower();
        long intervalEnd = interval.getUpper();
        
        if (intervalEnd < operatorTime)
        	return null;
        
        if (propCons.doubleValue() == 0) {
            return new TimeInterval(operatorTime, intervalEnd);
        }
        
        if (logger.isDebugEnabled()) {
        	logger.debug("entering with start " + intervalEnd);
            logger.debug("entering with duration " + duration);
        }
            
        if(duration == 0) { 
        	// in this case we are looking for slots of length 0, i.e., for propagation values 
        	// that are either negative (free periods) or positive (slots of length 0)
			long nextEnd = getPreviousEnd(intervalEnd + 1, propCons);
			if(nextEnd >= operatorTime) {
				// getPreviousEnd can return intervalEnd + 1 when the value at intervalEnd is
				// valid; clamping keeps the instant inside the interval.
				nextEnd = Math.min(nextEnd, intervalEnd);
				// in the case that nextEnd = intervalEnd + 1 
				return new TimeInterval(nextEnd, nextEnd);
			} else
				return null;
        }
        
        long nextStart = intervalEnd;
        long nextEnd = intervalEnd;
        long curTiDuration = -1;

        // Steps back one valid stretch per round until one of at least duration is found or
        // operatorTime is passed.
        while (nextEnd > operatorTime && nextStart > operatorTime && curTiDuration < duration) {
            nextEnd = getPreviousEnd(nextStart, propCons);
            nextStart = getPreviousStart(nextEnd, propCons);
            curTiDuration = nextEnd - nextStart;
        }
        if (nextEnd - duration < operatorTime)
            return null;

        // we are looking backward, the next start the previous end
        return new TimeInterval(nextStart, nextEnd);
    }
    
    @Override
    public long getNextEnd(long t, Double propCons) {
        long nextEnd = Long.MAX_VALUE;
        if (t == Long.MAX_VALUE) {
            return t;
        }
        // The value at t is read but not used; the result depends only on states strictly after t.
        double curValue = ((FloatValue) getValueAt(t)).getValue();

        List<StateValue<Double>> headElements = getValueTail(t);

        for (StateValue<Double> stateValue : headElements) {
            /* iterate until the border of the influence interval is found */
            double value = stateValue.getValue() + propCons;
            // The first state whose value plus propCons falls outside the bounds marks the end;
            // without one the result stays Long.MAX_VALUE.
            if (!satisfiesBounds(value)) {
            	nextEnd = stateValue.getTime();
                break;
            }
        }

        return nextEnd;
    }
    
    @Override
    public long getPreviousEnd(long t, Double propCons) {
        long previousEnd = 0;

        if (t <= 0)
            return 0;
        else {
            // t at or below 0 returned early above, so t-1 is valid here; a valid value at t-1
            // means the stretch reaches t.
            double curValue = ((FloatValue) getValueAt(t - 1)).getValue();
            // the function has ended yet at t-1
            if (satisfiesBounds(curValue + propCons) ) {
                previousEnd = t;
            } else { 
                List<StateValue<Double>> headOfInterval = getValueHead(t - 1);
                int maxIndex = headOfInterval.size();
                if (maxIndex > 0) {
                    for (int index = maxIndex - 1; index >= 0; index--) {
                        double value = headOfInterval.get(index).getValue() + propCons;
                        if (satisfiesBounds(value)) {
                            // The last head element is the state already found invalid, so a valid
                            // one is never last and index+1 stays in range.
                            previousEnd = headOfInterval.get(index + 1).getTime();
                            break;
                        }
                    }
                }
            }
        }
        return previousEnd;
    }

	@Override
	public long getPreviousStart(long t, Double propCons) {
        long previousStart = 0;
        if (t == 0) {
            return 0;
        }
        // An invalid value at t-1 means a new stretch starts at t; otherwise the scan finds where
        // the current valid stretch began.
        double curValue = ((FloatValue) getValueAt(t - 1)).getValue();
        // the bounds are violated at t-1
        if (!satisfiesBounds(curValue + propCons)) {
            previousStart = t;
        } else {
            List<StateValue<Double>> headOfInterval = getValueHead(t - 1);
            int maxIndex = headOfInterval.size();
            if (maxIndex > 0) {
                for (int index = maxIndex - 1; index >= 0; index--) {
                    double value = headOfInterval.get(index).getValue();
                    if (!satisfiesBounds(value + propCons) ) {
                        // The time of the state after the latest invalid one is where validity
                        // resumes; if none is invalid the start stays 0.
                        previousStart = headOfInterval.get(index + 1).getTime();
                        break;
                    }
                }
            }
        }
        return previousStart;
	}

	/**
	 * If states follow t, returns the time of the latest of them whose value plus propCons
	 * satisfies the bounds; otherwise checks the value at t and returns t. Long.MAX_VALUE means
	 * nothing fits.
	 */
	@Override
	public long getLatestStart(long t, Double propCons) {
        List<StateValue<Double>> tail = getValueTail(t);
        if (tail.size() == 0) {
            return satisfiesBounds(getValueAt(t).getValue() + propCons) ? t : Long.MAX_VALUE;
        }
        // Reversing the snapshot makes the scan meet the latest state first, so the first match is
        // the latest valid start.
        Collections.reverse(tail);
        for (StateValue<Double> stateValue : tail) {
            if (satisfiesBounds(stateValue.getValue() + propCons)) {
                return stateValue.getTime();
            }
        }
        return Long.MAX_VALUE;
	}

	@Override
	public boolean violatesBound(StateValue<Double> stateValue) {
		// Checks the stored value alone against the bounds, with no propagated contribution added.
		return !satisfiesBounds(stateValue.getValue());
	}

}
