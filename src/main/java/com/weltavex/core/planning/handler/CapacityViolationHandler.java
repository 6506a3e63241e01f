/*
 * Keeps a list of capacity violations for resources and recomputes it when the agent model reports
 * a resource being added, updated or removed. For each resource it reads the Capacity float state
 * and the capacity bound. Each value below zero or above the bound becomes a violation that lasts
 * until the state is back within range. Violations are stored in a shared synchronized list, and
 * additions and removals are forwarded to the client updater when one exists. Update calls first
 * clear a resource's old violations and then recompute them; notifications for other object types
 * are ignored.
 */
package com.weltavex.core.planning.handler;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.base.model.stateVariable.FloatValue;
import com.weltavex.core.base.model.stateVariable.StateValue;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.model.violations.AbstractViolation;
import com.weltavex.core.base.model.violations.SimpleViolation;
import com.weltavex.core.base.query.MultiSelectorQuery;
import com.weltavex.core.base.query.RSPQuery;
import com.weltavex.core.base.query.navigator.AgentToResourceNavigator;
import com.weltavex.core.base.updater.ClientUpdateHandler;
import com.weltavex.core.helper.Locator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class CapacityViolationHandler implements ViolationHandler {
	/**
	 * Type string given to every violation this handler creates.
	 */
	private static final String CAPACITY_VIOLATION = "CapacityViolation";
	protected static Logger logger = Logger.getLogger(CapacityViolationHandler.class);
	/**
	 * Name of the bounds parameter holding the upper limit; the lower limit is fixed at 0.
	 */
	private final String MAX_CAPACITY = "capacity";
	/**
	 * Name of the state variable whose values are checked.
	 */
	private static final String CAPACITY_KEY = "Capacity";
	
	/** This list is hold consistent with the observer notifiers by the agent model */
	private List<AbstractViolation> violationElements;
	
	public CapacityViolationHandler()
	{
		// The wrapper locks the list for single calls; loops over it lock it explicitly with
		// synchronized(violationElements), as the wrapper requires for iteration.
		violationElements = Collections.synchronizedList(new ArrayList<AbstractViolation>());
	}
	
	@Override
	public void initialize()
	{
		// Without intrinsic persistence support nothing is computed here, and violations only
		// appear through later add and update notifications.
		if(RSPContainerHelper.hasIntrinsicPersistenceSupport())
		{
			long now = System.currentTimeMillis();
			// Every resource returned by this query goes through updateAll, so each one's old
			// violations are cleared before new ones are computed; the elapsed time is logged.
			AgentToResourceNavigator navigator = new AgentToResourceNavigator();
			RSPQuery<Resource> query = new MultiSelectorQuery<Resource>(navigator);
			List<Resource> list = query.doQuery();
			updateAll(Resource.class.getName(), list);
			long later = System.currentTimeMillis();
			long duration = later - now;
			logger.info("updating all violations took " + duration + " millis");
		}
	}
	
	/**
	 * Returns null when the Capacity state is missing or not a FloatState (instanceof is false for
	 * null). Returns an empty list when the capacity bound parameter is missing. Otherwise it
	 * returns one violation per value outside 0 to the bound, with both ends counting as valid.
	 * With bound 10 and values 4, 10, 12 and -1, only 12 and -1 give violations.
	 */
	private List<AbstractViolation> updateViolations(Resource resource)
	{
		List<AbstractViolation> violations = new ArrayList<AbstractViolation>();
	
		StateVariable<?> stateVariable = resource.getStateVariableBy(CAPACITY_KEY);
		if(!(stateVariable  instanceof FloatState))
		{
			logger.warn("State variable " + CAPACITY_KEY + " on resource " + resource.getId() + " is not a float state: " + stateVariable);
			return null;
		}
		
		FloatState state = (FloatState) stateVariable;
		FloatParameter para = (FloatParameter)resource.getBounds().getParameterBy(MAX_CAPACITY);
		double minimum = 0.0d;
		if(state!=null && para!=null)
		{
			double maxCapacity = para.getValue();
			for(Iterator<StateValue<Double>> iter = state.getValues().iterator(); iter.hasNext();)
			{
				FloatValue stateValue = (FloatValue) iter.next();
				double value = stateValue.getValue();
				if(value<minimum || value>maxCapacity)
				{
					violations.add(getViolation(stateValue, resource, maxCapacity));
				}
			}
		}
		
		return violations;
	}

	/**
	 * The violation starts at the offending value's time and ends at the first tail value within
	 * 0 and the maximum.
	 */
	private AbstractViolation getViolation(FloatValue value, Resource resource, double maximum)
	{
		long start = value.getTime();

		// The state is looked up again rather than passed in; updateViolations has already checked
		// it is a FloatState, so the cast holds for calls from there.
		StateVariable<?> stateVariable = resource.getStateVariableBy(CAPACITY_KEY);
		List<StateValue<Double>> valueTail = ((FloatState)stateVariable).getValueTail(start);
		
		// Seeded above any maximum so the loop runs at least once on a non-empty tail. With
		// maximum 10, tail values 12 at t=5 and 9 at t=8 give end 8. If every tail value stays
		// outside 0 and the maximum, the end is the last tail value's time. An empty tail leaves
		// Long.MAX_VALUE.
		double nextValue = Double.MAX_VALUE;
		long nextStart = Long.MAX_VALUE;
		
		// the violation ends at the first following value that lies within 0 and the maximum again
		for(Iterator<StateValue<Double>> iter = valueTail.iterator(); iter.hasNext() && (nextValue>maximum || nextValue<0d); )
		{
			StateValue<Double> valueTailItem = iter.next();
			nextStart = valueTailItem.getTime();
			nextValue = valueTailItem.getValue();
		}
		
		// A fresh unique id per violation; the resource locator set as causedBy is what clear and
		// getViolationsCausedBy later match on.
		String violationId = RSPContainerHelper.getUniqueId();
		SimpleViolation violation = new SimpleViolation(violationId, "Violation", CAPACITY_VIOLATION);
		violation.setCausedBy(resource.getLocator());
		
		// Min is always 0, matching the fixed lower limit used in updateViolations.
		violation.addParameter(new FloatParameter("min", "Minimum", 0d));
		violation.addParameter(new FloatParameter("max", "Maximum", maximum));
		violation.addParameter(new FloatParameter("value", "Value", value.getValue()));

		violation.setStart(start);
		violation.setEnd(nextStart);

		return violation;
	}
	
	/**
	 * Removes every violation caused by this resource's locator and tells the client updater about
	 * exactly those, when there is an updater and anything was removed.
	 */
	public void clear(Resource resource)
	{
		Locator causedBy = resource.getLocator();
		List<AbstractViolation> list = new ArrayList<AbstractViolation>();
		
		// Removal goes through the iterator while holding the list's lock; the client call waits
		// until the lock is released.
		synchronized(violationElements)
		{
			for(Iterator<AbstractViolation> iter = this.violationElements.iterator(); iter.hasNext();)
			{
				AbstractViolation violation = iter.next();
				if(causedBy.equals(violation.getCausedBy()))
				{
					list.add(violation);
					iter.remove();
				}
			}
		}
		
		ClientUpdateHandler updater = RSPContainerHelper.getClientUpdateHandler(false);
        if(updater!=null && list.size()>0)
        {
            updater.getClientUpdater().removeAll(AbstractViolation.class.getName(), list);
        }
	}
	
	/**
	 * The list is copied and cleared under its lock, and the copy is handed to removeAll.
	 */
	public void clear()
	{
		List<AbstractViolation> list;
		synchronized(violationElements)
		{
			list = new ArrayList<AbstractViolation>(this.violationElements);
			this.violationElements.clear();
		}
		ClientUpdateHandler updater = RSPContainerHelper.getClientUpdateHandler(false);
        if(updater!=null && list.size()>0)
        {
            updater.getClientUpdater().removeAll(AbstractViolation.class.getName(), list);
        }
	}
	
	@Override
	public Collection<AbstractViolation> getElements() {
		// Returns the live synchronized list, not a copy, so callers iterating it must hold its
		// lock.
		return this.violationElements;
	}

	@Override
	public Collection<AbstractViolation> getViolationsCausedBy(Locator locator)
	{
		// A HashSet, so violations equal to each other appear once in the result.
		Collection<AbstractViolation> list = new HashSet<AbstractViolation>();
		synchronized(violationElements)
		{
			for(Iterator<AbstractViolation> iter = this.violationElements.iterator(); iter.hasNext();)
			{
				AbstractViolation violation = iter.next();
				if(violation.getCausedBy().equals(locator))
				{
					list.add(violation);
				}
			}
		}
		
		return list;
	}

	@Override
	public void add(String objectType, IObservable element) {
		// Only resource notifications matter; any other object type returns at once.
		if(!objectType.equals(Resource.class.getName()))
			return;

		Resource resource = (Resource)element;
		// Unlike update, nothing is cleared first, so violations already held for this resource
		// stay alongside the new ones.
		List<AbstractViolation> violations = updateViolations(resource);
		if(violations!=null && violations.size()>0)
		{
			violationElements.addAll(violations);
			ClientUpdateHandler updater = RSPContainerHelper.getClientUpdateHandler(false);
			if(updater!=null)			
				updater.getClientUpdater().addAll(AbstractViolation.class.getName(), violations);
		}
	}

	@Override
	public void addAll(String objectType, List<? extends IObservable> elements)
	{
		// Violations of all resources are gathered so clients get one addAll call instead of one
		// per resource.
		List<AbstractViolation> allViolations = new ArrayList<AbstractViolation>();
		if(!objectType.equals(Resource.class.getName()))
			return;
		
		for(Iterator<? extends IObservable> iter = elements.iterator(); iter.hasNext();)
		{
			Resource resource = (Resource)iter.next();
			List<AbstractViolation> violations = updateViolations(resource);
			if(violations!=null && violations.size()>0)
			{
				violationElements.addAll(violations);
				allViolations.addAll(violations);
			}
		}
		
		ClientUpdateHandler updater = RSPContainerHelper.getClientUpdateHandler(false);
        if(updater!=null && allViolations.size()>0)			
		{
			updater.getClientUpdater().addAll(AbstractViolation.class.getName(), allViolations);
		}
	}

	@Override
	public void inputChanged(String objectType, Collection<? extends IObservable> elements) {
		// Input changes are only logged; violations are not recomputed.
		logger.debug("called");
	}

	@Override
	public void remove(String objectType, IObservable element) {
		if(!objectType.equals(Resource.class.getName()))
			return;

		// Removing a resource drops every violation it caused.
		clear((Resource)element);
	}

	@Override
	public void removeAll(String objectType, List<? extends IObservable> elements) 
	{
		if(!objectType.equals(Resource.class.getName()))
			return;

		for(Iterator<? extends IObservable> iter = elements.iterator(); iter.hasNext();)
		{
			IObservable element = iter.next();
			clear((Resource)element);
		}
	}

	@Override
	public void update(String objectType, IObservable element) {
		if(!objectType.equals(Resource.class.getName()))
			return;
		
		Resource resource = (Resource)element;
		// Clearing before recomputing leaves only the current violations for the resource, and
		// clients receive the removals before the additions.
		clear(resource);
		List<AbstractViolation> violations = updateViolations(resource);
		if(violations!=null && violations.size()>0)
		{
			violationElements.addAll(violations);
			ClientUpdateHandler updater = RSPContainerHelper.getClientUpdateHandler(false);
			if(updater!=null)			
				updater.getClientUpdater().addAll(AbstractViolation.class.getName(), violations);
		}
	}

	@Override
	public void updateAll(String objectType, List<? extends IObservable> elements) {
		List<AbstractViolation> allViolations = new ArrayList<AbstractViolation>();
		if(!objectType.equals(Resource.class.getName()))
			return;
		
		for(Iterator<? extends IObservable> iter = elements.iterator(); iter.hasNext();)
		{
			Resource resource = (Resource)iter.next();
			// Each resource is cleared and recomputed in turn: removals reach clients per resource
			// inside clear, while additions go out together after the loop.
			clear(resource);
			List<AbstractViolation> violations = updateViolations(resource);
			if(violations!=null && violations.size()>0)
			{
				violationElements.addAll(violations);
				allViolations.addAll(violations);
			}
		}
		
		ClientUpdateHandler updater = RSPContainerHelper.getClientUpdateHandler(false);
        if(updater!=null && allViolations.size()>0)
		{
			updater.getClientUpdater().addAll(AbstractViolation.class.getName(), allViolations);
		}
	}
	
	/**
	 * Exceptions passed to this observer are dropped without logging.
	 */
	@Override
	public void handleException(Exception e)
	{
	}
	
}
