/*
 * Keeps a list of bound violations for resources and recomputes it from agent model notifications
 * about added, updated and removed resources. Every state variable of a resource is checked
 * through its own violatesBound. Each offending value becomes a violation that runs from that
 * value's time to the time of the first value in its tail. The violation carries the lower bound,
 * upper bound, value and state variable id and name. Violations sit in a shared synchronized list,
 * and changes go to the client updater when one exists; update calls clear a resource's violations
 * before recomputing them.
 */
package com.weltavex.core.planning.handler;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.model.stateVariable.StateValue;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.model.violations.AbstractViolation;
import com.weltavex.core.base.model.violations.SimpleViolation;
import com.weltavex.core.base.query.MultiSelectorQuery;
import com.weltavex.core.base.query.RSPQuery;
import com.weltavex.core.base.query.navigator.AgentToResourceNavigator;
import com.weltavex.core.base.updater.ClientUpdateHandler;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.helper.ParameterHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class StateBoundsViolationHandler implements ViolationHandler {
    /**
     * Type string of every violation created here; it is the same text the capacity handler uses,
     * so the two kinds share one type.
     */
    protected static final String STATE_BOUND_VIOLATION = "CapacityViolation";
    protected static Logger logger = Logger.getLogger(StateBoundsViolationHandler.class);
	/** This list is hold consistent with the observer notifiers by the agent model */
    protected List<AbstractViolation> violationElements;
	
	public StateBoundsViolationHandler()
	{
		// The wrapper locks the list for single calls; iterations below lock it explicitly, as the
		// wrapper requires.
		this.violationElements = Collections.synchronizedList(new ArrayList<AbstractViolation>());
	}
	
	@Override 
	public void initialize()
	{
		// Without intrinsic persistence support no violations exist until add or update
		// notifications arrive.
		if(RSPContainerHelper.hasIntrinsicPersistenceSupport())
		{
			long now = System.currentTimeMillis();
			// All resources returned by this query go through updateAll, which clears and
			// recomputes each one; the elapsed time is logged.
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
	 * Hook for subclasses to skip resources; here every resource is checked.
	 */
	protected boolean isValid(Resource resource){
		return true;
	}
	
	/**
	 * Never returns null: a skipped resource or one without state variables gives an empty list.
	 */
	protected List<AbstractViolation> updateViolations(Resource resource) 
	{
		ArrayList<AbstractViolation> violations = new ArrayList<AbstractViolation>();
		
		if(isValid(resource)){
			Collection<StateVariable<?>> stateVariableMap = resource.getStateVariableMap().values();
			// The raw StateVariable type lets each variable reach the generic helper with its own
			// value type.
			for (StateVariable stateVariable : stateVariableMap) {
				addViolationsForStateVariable(resource, stateVariable, violations);
			}
		}
		
		return violations;
	}

	/**
	 * Each value the state variable reports as violating its bound yields one violation; what
	 * counts as a violation is decided entirely by violatesBound.
	 */
	private <T> void addViolationsForStateVariable(Resource resource,
			StateVariable<T> stateVariable, List<AbstractViolation> violations) {
		Collection<? extends StateValue<T>> values = stateVariable.getValues();
        for (StateValue<T> value : values) {
            if (stateVariable.violatesBound(value)) {
        		List<? extends StateValue<T>> valueTail = stateVariable.getValueTail(value.getTime());
        		long start = value.getTime();
        		
        		// The end is the time of the tail's first entry, whatever its value is: a
        		// violating value at t=5 whose tail starts at t=8 ends at 8, and an empty tail
        		// gives Long.MAX_VALUE, an open end.
        		long end;
        		if(valueTail.isEmpty())
        		{
        			end = Long.MAX_VALUE;
        		}
        		else 
        		{
        		//FIXME: Think about comparing of value of state value with value of valueTail 
        			end = valueTail.get(0).getTime();
        		}
                
                violations.add(getViolation(resource, stateVariable, value, end));
            }
        }
	}
	
	/**
	 * Min, max and value are built through ParameterHelper so each parameter's type follows the
	 * state's value type T; sort indexes 0 to 2 and 11 to 12 fix the order of the parameters.
	 */
	private <T> SimpleViolation getViolation(Resource resource, StateVariable<T> stateVariable, StateValue<T> value, long end){
		String violationId = RSPContainerHelper.getUniqueId();
        final SimpleViolation violation = new SimpleViolation(violationId, "Violation", STATE_BOUND_VIOLATION);
        violation.setCausedBy(resource.getLocator());
        violation.setStart(value.getTime());
        violation.setEnd(end);
        
        T lowerBound = stateVariable.getLowerBound();
        Parameter min = ParameterHelper.getInstanceOf("min", "Minimum", lowerBound);
        min.setSortIndex(0);
        violation.addParameter(min);
        
        T upperBound = stateVariable.getUpperBound();
        Parameter max = ParameterHelper.getInstanceOf("max", "Maximum", upperBound);
        max.setSortIndex(1);
        violation.addParameter(max);
        
        T stateValue = value.getValue();
        Parameter parameter = ParameterHelper.getInstanceOf("value","Value",stateValue);
        parameter.setSortIndex(2);
        violation.addParameter(parameter);
        
        // Id and name tell which state variable was violated, since one resource can have several.
        Parameter id = new StringParameter("stateId", "State Variable ID", stateVariable.getId());
        id.setSortIndex(11);
        violation.addParameter(id);
        Parameter name = new StringParameter("stateName", "State Variable Name", stateVariable.getName());
        name.setSortIndex(12);
        violation.addParameter(name);
        
        return violation;
	}
	
	/**
	 * Removes every violation caused by this resource's locator and sends exactly those to the
	 * client updater, when there is one and anything was removed.
	 */
	public void clear(Resource resource)
	{
		Locator causedBy = resource.getLocator();
		List<AbstractViolation> list = new ArrayList<AbstractViolation>();
		
		// Matching and removal happen while holding the list's lock; the client call comes after
		// the lock is released.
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
		
		//TODO: queue client updates
		ClientUpdateHandler updater = RSPContainerHelper.getClientUpdateHandler(false);
        if(updater!=null && list.size()>0)
        {
            updater.getClientUpdater().removeAll(AbstractViolation.class.getName(), list);
        }
	}
	
	/**
	 * A copy of the list is taken and the list cleared under its lock; the copy is then handed to
	 * removeAll.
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
		// Nothing is cleared first, so violations already held for this resource stay alongside
		// the new ones.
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
		// Violations of all resources are gathered so clients get a single addAll call.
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
		
		//TODO: queue client updates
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
		// Clearing first leaves only the current violations for the resource, and clients see the
		// removals before the additions.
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
			// Removals reach clients per resource inside clear, while additions go out together
			// after the loop.
			clear(resource);
			List<AbstractViolation> violations = updateViolations(resource);
			if(violations!=null && violations.size()>0)
			{
				violationElements.addAll(violations);
				allViolations.addAll(violations);
			}
		}
		
		//TODO: queue client updates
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
