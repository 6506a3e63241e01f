package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Activity;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.parameter.StringListParameter;
import com.weltavex.core.base.model.stateVariable.BooleanState;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.base.model.stateVariable.IntegerState;
import com.weltavex.core.base.model.stateVariable.LongState;
import com.weltavex.core.base.model.stateVariable.Operator;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.model.stateVariable.StringState;
import com.weltavex.core.base.persistence.InfrastructureException;
import com.weltavex.core.base.query.comparator.OperatorComparator;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.control.policy.ConfirmationPolicy;
import com.weltavex.core.integration.IntegrationConnectionPool;
import com.weltavex.core.planning.command.ClearWorkflowCommand;
import com.weltavex.core.planning.policy.PlanningPolicy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Base for commands that change a task's state. It keeps workflow and order states, state variable
 * bounds, activities and operator attachment in step with that change.
 */
public abstract class SetStateCommand extends AbstractCommand {

	/**
	 * getLockObjects, updateObserver and updateActivity read this field, so setTask must be called
	 * before them.
	 */
	protected Task task;
	/**
	 * updateActivity compares this against CREATED to decide between adding and other activity
	 * handling.
	 */
	protected PlanningState initialState;
	/** integration parameter that controls the locking behaviour of this command */
	private static final String INTEGRATION_CONFIG_MULTI_THREAD_ID = "isMultiThreaded";
	/**
	 * Any value other than MULTI_THREAD_FLAG_ON locks the same way as this one, so this constant
	 * has no effect of its own on the result.
	 */
	private static final String MULTI_THREAD_DEFAULT_FLAG = "off";
	/**
	 * The only value of isMultiThreaded that makes getLockObjects return no lock objects.
	 */
	private static final String MULTI_THREAD_FLAG_ON = "on";

	/**
	 * Sets the task that the field-based helpers operate on.
	 */
	public void setTask( Task task ) {
		this.task = task;
	}

	/**
	 * Update the state of the given entity, based on the states of the children
	 * (if any) of that entity.
	 *
	 * @param entity -
	 *            possibly an recursive hierarchy
	 * @param persist -
	 *            updates the persitence manager and (optionally) the persistence
	 *            layer
	 */
	public static void updateState( Workflow entity , boolean persist ) {
		// Recomputes the workflow state from its direct children. Only when the state actually
		// changes does it write the state and move on to the parent, so propagation stops at the
		// first ancestor whose state does not change.
		PlanningState oldState = entity.getState();
		Collection<WorkflowElement> childElements = entity.getElements();
		int numberOfElements = childElements.size();
		Collection<PlanningState> childStates = new ArrayList<PlanningState>();
		/* get all the states from the children of the entity */
		for ( WorkflowElement child : childElements ) {
			childStates.add( child.getState() );
		}
		PlanningState newState = analyseChildStates( numberOfElements, childStates, oldState, entity.getId() );

		// Enum identity comparison. No write, filter update or persistence happens when the
		// derived state equals the current one.
		if ( newState != oldState ) {
			entity.setState( newState );
			if ( entity.getParent() == null ) {
				// top level entity -> set state of order
				Order order = RSPContainerHelper.getOrderMap(true).getEntryBy( entity.getId() );
				// A top-level workflow shares its id with its order, so the order found under the
				// workflow's id receives the same state.
				order.setState( newState );
				// Both the workflow and its order are pushed to the transaction filter so
				// observers see the change.
				TransactionThreadLocal.getTransaction().getFilter().update( entity );
				TransactionThreadLocal.getTransaction().getFilter().update( order );

				/* set the state for Infinispan */
				if( RSPContainerHelper.hasIntrinsicInfinispanSupport() ) {
					// The changed order is written back into the order map so that the
					// Infinispan-backed cache holds the new state.
					RSPContainerHelper.getOrderMap(true).updateEntry(order);
				}

				if ( persist ){
					saveOrderState( order );
				}
			}
			if(logger.isDebugEnabled()) {
				logger.debug( "state of " + entity.getLocator() + " changed to " + entity.getState() );
			}
			// The parent is evaluated after this level has its new state, because
			// analyseChildStates on the parent reads this workflow's state.
			if ( entity.getParent() != null )
				updateState( entity.getParent(), persist );
		}
	}

    /**
     * Does nothing without intrinsic persistence support. Exceptions from the DAO are not caught
     * here.
     */
    private static void saveOrderState( Order order ) {
		/* save the state */
        if( RSPContainerHelper.hasIntrinsicPersistenceSupport() ) {
			RSPContainerHelper.getPersistenceHandler(true).getOrderDAO().updateState( order );
		}
	}

	/**
	 * Unregister start behavior for assigned task.
	 *
	 * @param task IN
	 */
	protected void unregisterTaskStartOnStateVariables( Task task, boolean persist ) {
		// Reverses registerTaskStartOnStateVariables. It applies the inverse of the same
		// maximum-increase and maximum-decrease operators, so running register and then unregister
		// leaves the actual min and max where they were. For each variable, changes go to the
		// variable the first operator points at, not to the map key.
		Map<StateVariable<?>, List<Operator<?>>> opPerSVMap = task.getOperatorMap();
		Set<StateVariable<?>> keySet = opPerSVMap.keySet();
		Iterator<StateVariable<?>> keySetIterator = keySet.iterator();

		// move iterator over all the state variables on which the task has an effect on start
		while ( keySetIterator.hasNext() ) {
			StateVariable<?> sv = keySetIterator.next();
			List<Operator<?>> operatorList = opPerSVMap.get( sv );

			if ( operatorList != null && operatorList.size() > 0 ) {
				StateVariable stateVariable = operatorList.get(0).getStateVariable();

				// treat only operator with a direct effect (aka "upward effect")
				Operator<?> maxIncOperator = stateVariable.getMaximumIncrease( operatorList );
				// Only the largest increase and the largest decrease in the list shift the bounds,
				// not each operator on its own.
				if ( maxIncOperator != null ) {
					// change actual maximum based on the maximum increase operator in the list
					stateVariable.changeActualMax( maxIncOperator.getInverse() );
				}

				// treat only operator with a direct effect (aka "downward effect")
				Operator<?> maxDecOperator = stateVariable.getMaximumDecrease( operatorList );
				if ( maxDecOperator != null ) {
					// change actual min based on the maximum decrease operator in the list
					stateVariable.changeActualMin( maxDecOperator.getInverse() );
				}
			}
		}

		// save the operator map
        if ( persist )
			saveStates( keySet );

        // Observers are notified even when persist is false, so the in-memory change is always
        // published.
        updateObserver( keySet );
	}

	/**
	 * Register start behavior for assigned task.
	 *
	 * @param task IN
	 */
	protected void registerTaskStartOnStateVariables( Task task, boolean persist ) {
		if ( logger.isDebugEnabled() ){
			logger.debug( "register task start of " + task.getLocator() );
		}
		// Applies the task's start effect. Only the single largest increase moves the actual
		// maximum, and only the single largest decrease moves the actual minimum, for each state
		// variable.
		Map<StateVariable<?>, List<Operator<?>>> opPerSVMap = task.getOperatorMap();
		Set<StateVariable<?>> keySet = opPerSVMap.keySet();
		Iterator<StateVariable<?>> keySetIterator = keySet.iterator();

		// move iterator over all the state variables on which the task has an effect on start
		while ( keySetIterator.hasNext() ) {
			StateVariable<?> sv = keySetIterator.next();
			List<Operator<?>> operatorList = opPerSVMap.get( sv );

			if ( operatorList != null && operatorList.size() > 0 ) {
				StateVariable stateVariable = operatorList.get(0).getStateVariable();

				// treat only operator with a direct effect (aka "upward effect")
				Operator<?> maxIncOperator = stateVariable.getMaximumIncrease( operatorList );
				if ( maxIncOperator != null ) {
					// change actual maximum based on the maximum increase operator in the list
					stateVariable.changeActualMax( maxIncOperator );
				}

				// treat only operator with a direct effect (aka "downward effect")
				Operator<?> maxDecOperator = stateVariable.getMaximumDecrease( operatorList );
				if ( maxDecOperator != null ) {
					// change actual min based on the maximum decrease operator in the list
					stateVariable.changeActualMin( maxDecOperator );
				}
			}
		}
		// save the operator map
        if ( persist )
			saveStates( keySet );

        updateObserver( keySet );
	}

	/**
	 * Unregister end behavior for unassigned task or start an operation .
	 *
	 * @param task IN
	 */
	protected void unregisterTaskEndOnStateVariables( Task task , boolean persist ) {
		/* we do nothing but retur when the task-type is "Produce" and duration is 0 */
		if ( ( task.getType().equals( "Produce" ) ) && ( task.getDuration() == 0 ) ){
			// The same skip exists in registerTaskEndOnStateVariables. A Produce task with zero
			// duration therefore never registers end effects, and there is nothing to undo here.
			return;
		}
		if( logger.isDebugEnabled() ){
			logger.debug("unregister end of task "+task.getLocator());
		}
		// Undoes registerTaskEndOnStateVariables: the negated operator sum is removed first, then
		// the direct effects are put back un-inverted. Changing which operators are inverted here
		// without changing the register side leaves the bounds shifted.
		Map<StateVariable<?>, List<Operator<?>>> opPerSVMap = task.getOperatorMap();
		Set<StateVariable<?>> keySet = opPerSVMap.keySet();
		Iterator<StateVariable<?>> keySetIterator = keySet.iterator();

		// move iterator over all the state variables on which the task has an effect on end
		while ( keySetIterator.hasNext() ) {
			StateVariable<?> sv = keySetIterator.next();
			List<Operator<?>> operatorList = opPerSVMap.get( sv );

			if ( operatorList != null && operatorList.size() > 0 ) {
				StateVariable stateVariable = operatorList.get(0).getStateVariable();

				// treat operator with an "indirect" effect, i.e. unspecified duration(aka "access operator")
				Operator<?> sumOfOperator = stateVariable.getOperatorSum( operatorList );
				// The same negated sum is applied to both bounds, reversing the sum step in
				// registerTaskEndOnStateVariables.
				if ( sumOfOperator != null ) {
					// change actual maximum based on the negated operator sum
					Operator<?> negatedOfOperator = sumOfOperator.getInverse();
					stateVariable.changeActualMax( negatedOfOperator );

					// change actual minimum based on the negated operator sum
					stateVariable.changeActualMin( negatedOfOperator );
				}

				// treat only operator with a direct effect (aka "upward effect")
				Operator<?> maxIncOperator = stateVariable.getMaximumIncrease( operatorList );
				// These are applied without inversion because registerTaskEndOnStateVariables
				// applied their inverses.
				if ( maxIncOperator != null ) {
					// change actual maximum based on the maximum increase operator in the list
					stateVariable.changeActualMax( maxIncOperator );
				}

				// treat only operator with a direct effect (aka "downward effect")
				Operator<?> maxDecOperator = stateVariable.getMaximumDecrease( operatorList );
				if ( maxDecOperator != null ) {
					// change actual min based on the maximum decrease operator in the list
					stateVariable.changeActualMin( maxDecOperator );
				}

			}
		}
		// save the operator map
        if ( persist )
			saveStates( keySet );

        updateObserver( keySet );
	}

	/**
	 * Register end behavior for assigned task.
	 *
	 * @param task IN
	 */
	protected void registerTaskEndOnStateVariables( Task task, boolean persist ) {
		/* we do nothing but retur when the task-type is "Produce" and duration is 0 */
		if ( ( task.getType().equals( "Produce" ) ) && ( task.getDuration() == 0 ) ){
			// Matches the skip in unregisterTaskEndOnStateVariables, so register and unregister of
			// the end stay paired.
			return;
		}
		if ( logger.isDebugEnabled() ){
			logger.debug( "register start of task " + task.getLocator() );
		}
		// End registration first withdraws the direct start effects, by applying the inverses of
		// the operators registerTaskStartOnStateVariables applied. It then applies the summed
		// access operators to both bounds. unregisterTaskEndOnStateVariables performs the mirror
		// steps.
		Map<StateVariable<?>, List<Operator<?>>> opPerSVMap = task.getOperatorMap();
		Set<StateVariable<?>> keySet = opPerSVMap.keySet();
		Iterator<StateVariable<?>> keySetIterator = keySet.iterator();

		// move iterator over all the state variables on which the task has an effect on end
		while ( keySetIterator.hasNext() ) {
			StateVariable<?> sv = keySetIterator.next();
			List<Operator<?>> operatorList = opPerSVMap.get( sv );

			if ( operatorList != null && operatorList.size() > 0 ) {
				StateVariable stateVariable = operatorList.get(0).getStateVariable();

				// treat only operator with a direct effect (aka "upward effect")
				Operator<?> maxIncOperator = stateVariable.getMaximumIncrease( operatorList );
				if ( maxIncOperator != null ) {
					// change actual maximum based on the maximum increase operator in the list
					stateVariable.changeActualMax( maxIncOperator.getInverse() );
				}

				// treat only operator with a direct effect (aka "downward effect")
				Operator<?> maxDecOperator = stateVariable.getMaximumDecrease( operatorList );
				if ( maxDecOperator != null ) {
					// change actual min based on the maximum decrease operator in the list
					stateVariable.changeActualMin( maxDecOperator.getInverse() );
				}

				// treat operator with an "indirect" effect, i.e. unspecified duration(aka "access operator")
				Operator<?> sumOfOperator = stateVariable.getOperatorSum( operatorList );
				// The sum of the access operators moves both the actual maximum and the actual
				// minimum by the same amount.
				if ( sumOfOperator != null ) {
					// change actual maximum based on the operator sum
					stateVariable.changeActualMax( sumOfOperator );

					// change actual minimum based on the operator sum
					stateVariable.changeActualMin( sumOfOperator );
				}

			}
		}
		// save the operator map
        if ( persist )
			saveStates( keySet );

        updateObserver( keySet );
	}

	/**
	 * Update the observer on the state variables.
	 *
	 * @param stateVariables
	 */
	private void updateObserver( Set<StateVariable<?>> stateVariables ) {
		// update the observer
		for ( StateVariable<?> stateVariable : stateVariables ) {
			// The filter is updated with the variable's parent, not the variable itself.
			TransactionThreadLocal.getTransaction().getFilter().update( stateVariable.getParent() );
		}
	}

    /**
     * Persistence failures are only logged and never reach the caller. The in-memory bounds stay
     * changed even if saving fails.
     */
    protected void saveStates( Set<StateVariable<?>> stateVariables ) {
        if ( RSPContainerHelper.hasIntrinsicPersistenceSupport() ) {
			try {
                RSPContainerHelper.getPersistenceHandler(true).getStateVariableDAO().save( stateVariables );
			}
			catch ( InfrastructureException e ) {
				logger.error( e, e );
			}
			catch ( Exception e ) {
				logger.error( e, e );
			}
		}
	}

	/**
	 * Failures are logged and not thrown, so the in-memory order state stays set even when saving
	 * fails.
	 */
	protected void saveOrder( Order order ) {
        if ( RSPContainerHelper.hasIntrinsicPersistenceSupport() ) {
			try {
                if( logger.isDebugEnabled() ){
                    logger.debug( "update state of " + order.getLocator() );
                }
                RSPContainerHelper.getPersistenceHandler(true).getOrderDAO().updateState( order );
			}
			catch ( InfrastructureException e ) {
				logger.error( new StringBuilder( "could not update the state of " ).append( order.getLocator()).append("\n").toString(), e );
			}
			catch ( Exception e ) {
				logger.error( new StringBuilder( "could not update the state of " ).append( order.getLocator()).append("\n").toString(), e );
			}
		}
	}

    /**
     * Only the state is written. Failures are logged and not thrown.
     */
    protected void saveWorkflow( Workflow workflow ) {
        if ( RSPContainerHelper.hasIntrinsicPersistenceSupport() ) {
			try {
				long t0 = System.currentTimeMillis();
				if( logger.isDebugEnabled() ){
					logger.debug( "update " + workflow.getLocator() );
				}
				RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().updateState( workflow );
				long t1 = System.currentTimeMillis();
				logger.debug( "time for saving the state on a Workflow is = " +   ( t1 - t0 ) + " ms" );
			}
			catch ( InfrastructureException e ) {
				logger.error( new StringBuilder( "could not update the state of " ).append( workflow.getLocator()).toString(), e );
			}
			catch ( Exception e ) {
				logger.error( new StringBuilder( "could not update the state of " ).append( workflow.getLocator()).toString(), e );
			}
		}
	}

	/**
	 * The task goes through save and its resource, if any, through update. Failures of either are
	 * logged and not thrown.
	 */
	protected void updateTaskAndResource( Task task ) {
        if ( RSPContainerHelper.hasIntrinsicPersistenceSupport() ) {
			try {
				if ( logger.isDebugEnabled() ) {
					logger.debug( "update task " + task.getLocator() );
				}
				RSPContainerHelper.getPersistenceHandler(true).getTaskDAO().save( task );
				Resource resource = task.getResource();
				if ( resource != null ) {
					RSPContainerHelper.getPersistenceHandler(true).getResourceDAO().update( resource );
				}
			}
			catch ( InfrastructureException e ) {
				logger.error( new StringBuilder( "could not update " ).append( task.getLocator()).append("\n").toString() );
				logger.error( e, e );
			}
			catch ( Exception e ) {
				logger.error( new StringBuilder( "could not update " ).append( task.getLocator()).append("\n").toString(), e );
			}
		}
	}

    /**
     * Same as updateTaskAndResource.
     */
    protected void saveTaskAndResource( Task task ) {
		updateTaskAndResource( task );
	}

    protected void updateTask( Task task ) {
        if ( RSPContainerHelper.hasIntrinsicPersistenceSupport() ) {
			try {
				if ( logger.isDebugEnabled() ) {
					logger.debug( "update task " + task.getLocator() );
				}
				RSPContainerHelper.getPersistenceHandler(true).getTaskDAO().update( task );
			}
			catch ( InfrastructureException e ) {
				logger.error( new StringBuilder( "could not update " ).append( task.getLocator()).append("\n").toString() );
				logger.error( e, e );
			}
			catch ( Exception e ) {
				logger.error( new StringBuilder( "could not update " ).append( task.getLocator()).append("\n").toString(), e );
			}
		}
	}

    /**
     * Same as updateTask.
     */
    protected void saveTask( Task task ) {
		updateTask( task );
	}

    /**
     * A null resource is ignored. Failures are logged, and the log message names the command's
     * task.
     */
    protected void updateResource( Resource resource ) {
        if ( RSPContainerHelper.hasIntrinsicPersistenceSupport() ) {
			if ( resource != null ) {
				try {
					RSPContainerHelper.getPersistenceHandler(true).getResourceDAO().update( resource );
				}
				catch ( InfrastructureException e ) {
					logger.error( new StringBuilder( "could not update " ).append( task.getLocator()).append("\n").toString() );
					logger.error( e, e );
				}
				catch ( Exception e ) {
					logger.error( new StringBuilder( "could not update " ).append( task.getLocator()).append("\n").toString(), e );
				}
			}
		}
	}

	protected void saveResource( Resource resource ) {
		updateResource( resource );
	}

	/**
	 * Returns null for a task without a resource. Otherwise returns whatever the resource holds
	 * under "ConfirmationPolicy", cast to ConfirmationPolicy.
	 */
	protected ConfirmationPolicy getConfirmationPolicy( Task task ) {
		Resource resource = task.getResource();
		if ( resource == null ){
			return null;
		}
		return (ConfirmationPolicy) resource.getPolicyBy( "ConfirmationPolicy" );
	}

	/**
	 * Returns null for a task without a resource, like getConfirmationPolicy.
	 */
	protected PlanningPolicy getPlanningPolicy( Task task ) {
		Resource resource = task.getResource();
		if ( resource == null ){
			return null;
		}
		return (PlanningPolicy) resource.getPolicyBy( "PlanningPolicy" );
	}

	/**
	 * Derives a workflow state from its children's states. The checks run in a fixed priority
	 * order and the first one that matches wins, so CLOSED, ERROR, STOPPED and WARNING on any
	 * single child outrank every other child state. elementCount is compared against the counts,
	 * so it must equal the number of entries in childStates; updateState passes the size of the
	 * same collection it reads the states from.
	 */
	protected static PlanningState analyseChildStates( int elementCount, Collection<PlanningState> childStates, PlanningState state, String entityID ) {
		int newCnt = 0;
		int planningCnt = 0;
		int plannedCnt = 0;
		int startedCnt = 0;
		int executionCnt = 0;
		int executedCnt = 0;
		int warningCnt = 0;
		int errorCnt = 0;
		int stoppedCnt = 0;
		int closedCnt = 0;

		/* according to the state of the child */
		Iterator<PlanningState> iter = childStates.iterator();
		while ( iter.hasNext() ) {
			PlanningState childState = iter.next();
			switch ( childState ) {
			case CREATED:
				newCnt++;
				break;
			case PLANNING:
				planningCnt++;
				break;
			case PLANNED:
				plannedCnt++;
				break;
			case STARTED:
				startedCnt++;
				break;
			case EXECUTION:
				executionCnt++;
				break;
			case WARNING:
				warningCnt++;
				break;
			case EXECUTED:
				executedCnt++;
				break;
			case ERROR:
				errorCnt++;
				break;
			case STOPPED:
				stoppedCnt++;
				break;
			case CLOSED:
				closedCnt++;
				break;
			default:
				// A state that matches no case is logged and counted nowhere. It still counts
				// toward elementCount, so it blocks the "all EXECUTED" and "all CREATED" results.
				logger.error( "undefined state detected" );
				break;
			}
		}

		// If no rule below applies, the caller's current state is returned unchanged, and
		// updateState then writes nothing.
		PlanningState newState = state; /* remain in the same state as default */
		if ( closedCnt > 0 ) {
			newState = PlanningState.CLOSED;
		}
		else if ( errorCnt > 0 ) {
			newState = PlanningState.ERROR;
		}
		else if ( stoppedCnt > 0 ) {
			newState = PlanningState.STOPPED;
		}
		else if ( warningCnt > 0 ) {
			newState = PlanningState.WARNING;
		}
		else if ( executedCnt == elementCount ) {
			newState = PlanningState.EXECUTED;
		}
		else if ( startedCnt > 0 ) {
			newState = PlanningState.STARTED;
		}
		else if ( executionCnt > 0 || executedCnt > 0 ) {
			newState = PlanningState.EXECUTION;
		}
		else if ( plannedCnt > 0 && plannedCnt < elementCount || planningCnt > 0 ) {
			newState = PlanningState.PLANNING;
		}
		else if ( plannedCnt > 0 ) {
			newState = PlanningState.PLANNED;
		}
		else if ( newCnt == elementCount ) {
			newState = PlanningState.CREATED;
		}
		else {
			// Reached when not all children are CREATED and none is in any other counted state.
			// For example, a child whose state fell to the default branch of the switch ends up
			// here. The workflow then keeps the state it was given.
			logger.warn( "no workflow state change is associated with the following child state combination: " );
			iter = childStates.iterator();
			while ( iter.hasNext() ) {
				PlanningState childState = iter.next();
				logger.warn( "child state " + childState );
			}
			logger.warn( "leave workflow " + entityID + " in state " + state );
		}
		return newState;
	}

	/**
	 * Method to add an activity for the actual task. Checks if the Resource
	 * exists and handles the whole activity feature.
	 * @param taskIn task for which the activity should be added
	 * @param persist
	 */
	protected void addActivity( Task taskIn, boolean persist ) {
		// A task without a resource is logged and ignored. An activity of null from addActivityFor
		// is not saved.
		Resource resource = taskIn.getResource();
		/* we should never get without a resource for the task, but to be save */
		if ( resource == null ) {
			logger.warn( "called for task " + task.getLocator().toString() + " but the assigned resource is null!" );
			return;
		}

		Activity activity = resource.addActivityFor( taskIn );
		/* then save the activity */
		if ( persist && RSPContainerHelper.hasIntrinsicPersistenceSupport() ) {
			try {
				if ( activity != null ) {
					RSPContainerHelper.getPersistenceHandler(true).getActivityDAO().save( activity );
				}
			}
			catch ( Exception t ) {
				// Unlike the save* and update* helpers, activity persistence failures are rethrown
				// as RSPException carrying the command's simple class name.
				logger.error( t, t );
				RSPException e = new RSPException( "Persistence operation failed in command " + this.getClass().getSimpleName(),
						"rsp.command.persistence.failed" );
				e.addProperty( "command", this.getClass().getSimpleName() );
				throw e;
			}
		}
	}

	/**
	 * Method to update an activity for taskIn. Checks if the resource exists
	 * and handles the activity update.
	 * @param taskIn task for which the activity should be updated
	 * @param persist
	 */
	protected void updateActivity( Task taskIn, boolean persist ) {
		// Chooses add, remove or update from the command's initial and current state. Leaving
		// CREATED adds an activity, returning to CREATED removes it, and anything else updates it.
		// The resource is pushed to the filter in all three cases.
		Resource resource = taskIn.getResource();
		if ( resource == null ) {
			logger.warn( "called for task " + task.getLocator().toString() + " but the assigned resource is null!" );
			return;
		}
		Activity activity = null;
		if ( initialState == PlanningState.CREATED ) {
			activity = resource.addActivityFor( taskIn );
		}
		else if ( task.getState() == PlanningState.CREATED ) {
			// Removal is not persisted here. The activity stays null, so the save below is
			// skipped.
			resource.removeActivityFor( task );
		}
		else {
			activity = resource.updateActivityFor( taskIn );
		}
		// Observers are notified before persistence and regardless of persist.
		TransactionThreadLocal.getTransaction().getFilter().update( resource );
		if ( persist && RSPContainerHelper.hasIntrinsicPersistenceSupport() ) {
			try {
				if ( activity != null ) {
					RSPContainerHelper.getPersistenceHandler(true).getActivityDAO().save( activity );
				}
			}
			catch ( Exception t ) {
				logger.error( t, t );
				RSPException e = new RSPException( "Persistence operation failed in command " + this.getClass().getSimpleName(),
						"rsp.command.persistence.failed" );
				e.addProperty( "command", this.getClass().getSimpleName() );
				throw e;
			}
		}
	}

	/**
	 * Method to remove the activity of the actual task from its resource and
	 * optionally from the persistence layer.
	 * @param taskIn task for which the activity should be removed
	 * @param persist
	 */
	protected void removeActivity( Task taskIn, boolean persist ) {
		// Requires a task with a resource, since there is no null check here. The removed activity
		// is deleted from persistence only when persist is true and the resource returned an
		// activity.
		Resource resource = taskIn.getResource();
		/* remove the activity from the resource and then save */
		Activity activity = resource.removeActivityFor( taskIn );
		TransactionThreadLocal.getTransaction().getFilter().update( resource );
		if ( persist && RSPContainerHelper.hasIntrinsicPersistenceSupport() ) {
			try {
				if ( activity != null ) {
					RSPContainerHelper.getPersistenceHandler(true).getActivityDAO().remove( activity );
				}
			}
			catch ( Exception t ) {
				logger.error( t, t );
				RSPException e = new RSPException( "Persistence operation failed in command " + this.getClass().getSimpleName(),
						"rsp.command.persistence.failed" );
				e.addProperty( "command", this.getClass().getSimpleName() );
				throw e;
			}
		}
	}

    /**
     * Detach a task from a resource.
     * @param _task The task to be detached
     * @return the owner of the task
     */
    public Resource detach(Task _task) {
        //
        // just to be sure, also detach all depending orders
        //
        clearDependentOrders(_task);

        //
        // get reference to resource the task is currently assigned to
        //
        Resource resource = _task.getResource();

        // Dependent orders and their workflows have already been cleared above, before any
        // operator is removed. The resource may be null here. The single-operator branch below,
        // however, needs a non-null resource.
        if (resource != null) {
			/* update the parent on the given unassignedResourceTask */
			TransactionThreadLocal.getTransaction().getFilter().update( resource );
		}

		//
		// alle operators auf mengen trennen
		//
        Set<Operator<?>> operators = _task.getOperators();

		// With more than one operator, they are removed grouped by state variable, which allows
		// operators on different variables or of different value types.
		if (operators.size() > 1) {

			detachByOperatorType(_task, operators, resource);

		}
		else if (operators.isEmpty() == false) {

			/* the task does something with the resource :
			 * do the necessary changes here */

			/* get the operator from the unassigned resource task */
			Operator<?> operator = operators.iterator().next();

			/* this must be removed from the corresponding state variable of the resource */
			String stateVariableId = operator.getStateVariableId();
			// Requires the task to have a resource, and that resource to hold a state variable
			// with the operator's id.
			StateVariable serviceStateVariable = resource.getStateVariableBy(stateVariableId);

			try {
				serviceStateVariable.removeOperator( operator );
			}
			catch ( Exception e ) {
				String errorMessage = "Exception while detaching task " + _task.getLocator() + " from " + _task.getLocator();
				throw new RSPException( errorMessage, "rsp.task.detachFromResource",	"taskId", _task.getLocator().toString(),
						"resourceId", _task.getResourceId(), e );
			}

			/*----------------------------------------------*/
		}

        // With no operators nothing is removed. The resource, possibly null, is still returned.
        return resource;
    }

    /**
     * Deletes the dependent orders of the given task.
     * @param aTask The given task.
     */
    private void clearDependentOrders(Task aTask) {

        // Runs on every detach. The "dependentOrderIds" parameter is removed at the end even when
        // it is missing or empty, so a second call finds nothing to clear.
        StringListParameter dependentOrderIds;
        //
        // get task parameter list and see if there are related orders
        // with active workflows to terminate now
        //
        dependentOrderIds =
            (StringListParameter) aTask.getParameterBy("dependentOrderIds");
        if (dependentOrderIds != null) {
            List<String> ids = dependentOrderIds.getValue();
            if (ids != null && ids.isEmpty() == false) {
				ElementMap<Workflow> workflowMap = RSPContainerHelper.getWorkflowMap(true);
				ElementMap<Order> orderMap = RSPContainerHelper.getOrderMap(true);

				for (String id : ids) {
					// delete the workflow
					Workflow workflow = workflowMap.getEntryBy(id);
					// For each id, the workflow is cleared before the order with the same id is
					// removed. A missing workflow or order is skipped, not treated as an error.
					if (workflow != null) {
						ClearWorkflowCommand clearCMD = new ClearWorkflowCommand();
						clearCMD.setWorkflow(workflow);
						clearCMD.doCommand();
					}
					// delete the order
					Order order = orderMap.getEntryBy(id);
					if (order != null) {
						RemoveOrderCommand removeOrderCMD = new RemoveOrderCommand();
						removeOrderCMD.setOrder(order);
						removeOrderCMD.doCommand();
					}
				}
			}
        }
        //
        // finally remove list from task's param list
        //
        aTask.removeParameterBy("dependentOrderIds");
    }

    /**
     * Attach a task to a resource.
     * @param _task The task be attached to its resource.
     * @return the owner of the task
     */
    public Resource attach(Task _task) {

		// Requires the task to have a resource, since the resource is used without a null check.
		// No operators means nothing is attached.
		Set<Operator<?>> operators = _task.getOperators();
		Resource resource = _task.getResource();

		/* set the parent of the given unassignedResourceTask */
		TransactionThreadLocal.getTransaction().getFilter().update( resource );

		// With more than one operator, they go through sorted sets, so each state variable
		// receives them in comparator order as a series.
		if (operators.size() > 1) {

			attachByOperatorType(_task, operators, resource);

		}
		else if (operators.isEmpty() == false){

			/* the task does something with the resource :
			 * do the necessary changes here */

			/* get the operator from the unassigned resource task */
			Operator<?> operator = operators.iterator().next();

			/* this must be added to the corresponding state variable of the resource */
			String stateVariableId = operator.getStateVariableId();
			// The resource must hold a state variable with the operator's id.
			StateVariable serviceStateVariable = resource.getStateVariableBy(stateVariableId);

			/* addOperator is a method in the parent class StateVariable<?> */
			try {
				serviceStateVariable.addOperator( operator );
			}
			catch ( Exception e ) {
				String errorMessage = "Exception while attaching task " + _task.getLocator() + " on resource " + _task.getResourceId();
				throw new RSPException( errorMessage, "rsp.task.detachFromResource",	"taskId", _task.getLocator().toString(),
						"resourceId", _task.getResourceId(), e );
			}

			/*----------------------------------------------*/
		}

        // Returns the same resource the task reported.
        return resource;
    }

    /**
     * Handling the Operators of the task separated in sets and lists.
     * The operators of a task are typed converting to different List containers.
     * The operator handling dependent on the type is defined in the
     * container class 'OperatorListContainer'.
     * This solution is choosen, because accessing the types of the operators
     * define the used list and loops can be used to operate on the internal lists
     * for the set/remove operator processes.
     * Accessing the types for each operator one by one, splitting is essential.
     * @param _task the task to handle
     * @param _operators the set of operators of _task
     * @param _resource the resource associated with _task
     */
    private void detachByOperatorType(Task _task, Set<Operator<?>> _operators, Resource _resource) {

		/* set the parent of the given unassignedResourceTask */
		TransactionThreadLocal.getTransaction().getFilter().update( _resource );

		// The container is filled before any removal, so an unsupported state variable type throws
		// before anything changes. The loops then run in the order Double, Integer, String,
		// Boolean, Long. A throw in a later loop does not undo removals already made in earlier
		// loops.
		OperatorListContainer serviceOperatorContainer = fillListContainer(_operators, _resource);

		/*
		 *Zuerst geht die Detach für meine DoubleListe
		 */
		for (Iterator<LinkedList<Operator<Double>>> it =
			 serviceOperatorContainer.stateVariableMapDouble.values().iterator();
			 it.hasNext(); ) {

			/* get the operator list from the unassigned resource task */
			LinkedList<Operator<Double>> operatorList = it.next();
			// Every list holds at least one operator, because fillListContainer creates a list
			// only when it adds to it. All operators in the list share one state variable id.
			Operator<Double> operator = operatorList.iterator().next();

			/* this must be removed from the corresponding state variable of the resource */
			String stateVariableId = operator.getStateVariableId();
			StateVariable<?> serviceStateVariable = _resource.getStateVariableBy(stateVariableId);

			// The same instanceof test used in fillListContainer decides the branch. The else
			// branch throws rather than skipping the group.
			if (serviceStateVariable instanceof FloatState) {
				try {
					((FloatState) serviceStateVariable).removeOperatorList(operatorList);
				}
				catch (Exception e) {
					String errorMessage =
						"Exception while detaching task " + _task.getLocator() +
						" from resource " + _task.getResourceId();
					throw new RSPException(errorMessage, "rsp.task.detachFromResource", "taskId",
										   _task.getLocator().toString(), "resourceId",
										   _task.getResourceId(), e);
				}
			}
			else {
				String errorMessage = "Exception while detaching task " + _task.getLocator() + " from resource " +
					_task.getResourceId() + ": inconsistent types between state variables and operators.";
				throw new RSPException(errorMessage, "rsp.task.detachFromResource", "taskId",
									   _task.getLocator().toString(), "resourceId", _task.getResourceId());

			}
		}

		// Integer operators go to IntegerState variables. The same pattern as the Double loop
		// applies.
		for (Iterator<LinkedList<Operator<Integer>>> it =
			 serviceOperatorContainer.stateVariableMapInteger.values().iterator();
			 it.hasNext(); ) {

			/* get the operator list from the unassigned resource task */
			LinkedList<Operator<Integer>> operatorList = it.next();
			Operator<Integer> operator = operatorList.iterator().next();

			/* this must be removed from the corresponding state variable of the resource */
			String stateVariableId = operator.getStateVariableId();
			StateVariable<?> serviceStateVariable = _resource.getStateVariableBy(stateVariableId);

			if (serviceStateVariable instanceof IntegerState) {
				try {
					((IntegerState) serviceStateVariable).removeOperatorList(operatorList);
				}
				catch (Exception e) {
					String errorMessage =
						"Exception while detaching task " + _task.getLocator() +
						" from resource " + _task.getResourceId();
					throw new RSPException(errorMessage, "rsp.task.detachFromResource", "taskId",
										   _task.getLocator().toString(), "resourceId",
										   _task.getResourceId(), e);
				}
			}
			else {
				String errorMessage = "Exception while detaching task " + _task.getId() + " from resource " +
					_task.getResourceId() + ": inconsistent types between state variables and operators.";
				throw new RSPException(errorMessage, "rsp.task.detachFromResource", "taskId",
									   _task.getId(), "resourceId", _task.getResourceId());

			}
		}

		// String operators go to StringState variables.
		for (Iterator<LinkedList<Operator<String>>> it =
			 serviceOperatorContainer.stateVariableMapString.values().iterator();
			 it.hasNext(); ) {

			/* get the operator list from the unassigned resource task */
			LinkedList<Operator<String>> operatorList = it.next();
			Operator<String> operator = operatorList.iterator().next();

			/* this must be removed from the corresponding state variable of the resource */
			String stateVariableId = operator.getStateVariableId();
			StateVariable<?> serviceStateVariable = _resource.getStateVariableBy(stateVariableId);

			if (serviceStateVariable instanceof StringState) {
				try {
					((StringState) serviceStateVariable).removeOperatorList(operatorList);
				}
				catch (Exception e) {
					String errorMessage =
						"Exception while detaching task " + _task.getLocator() +
						" from resource " + _task.getResourceId();
					throw new RSPException(errorMessage, "rsp.task.detachFromResource", "taskId",
										   _task.getLocator().toString(), "resourceId",
										   _task.getResourceId(), e);
				}
			}
			else {
				String errorMessage = "Exception while detaching task " + _task.getLocator() + " from resource " +
					_task.getResourceId() + ": inconsistent types between state variables and operators.";
				throw new RSPException(errorMessage, "rsp.task.detachFromResource", "taskId",
									   _task.getLocator().toString(), "resourceId", _task.getResourceId());

			}
		}

		// Boolean operators go to BooleanState variables.
		for (Iterator<LinkedList<Operator<Boolean>>> it =
			 serviceOperatorContainer.stateVariableMapBoolean.values().iterator();
			 it.hasNext(); ) {

			/* get the operator list from the unassigned resource task */
			LinkedList<Operator<Boolean>> operatorList = it.next();
			Operator<Boolean> operator = operatorList.iterator().next();

			/* this must be removed from the corresponding state variable of the resource */
			String stateVariableId = operator.getStateVariableId();
			StateVariable<?> serviceStateVariable = _resource.getStateVariableBy(stateVariableId);

			if (serviceStateVariable instanceof BooleanState) {
				try {
					((BooleanState) serviceStateVariable).removeOperatorList(operatorList);
				}
				catch (Exception e) {
					String errorMessage =
						"Exception while detaching task " + _task.getLocator() +
						" from resource " + _task.getResourceId();
					throw new RSPException(errorMessage, "rsp.task.detachFromResource", "taskId",
										   _task.getLocator().toString(), "resourceId",
										   _task.getResourceId(), e);
				}
			}
			else {
				String errorMessage = "Exception while detaching task " + _task.getId() + " from resource " +
					_task.getResourceId() + ": inconsistent types between state variables and operators.";
				throw new RSPException(errorMessage, "rsp.task.detachFromResource", "taskId",
									   _task.getId(), "resourceId", _task.getResourceId());

			}
		}

		// Long operators go to LongState variables.
		for (Iterator<LinkedList<Operator<Long>>> it =
			 serviceOperatorContainer.stateVariableMapLong.values().iterator();
			 it.hasNext(); ) {

			/* get the operator list from the unassigned resource task */
			LinkedList<Operator<Long>> operatorList = it.next();
			Operator<Long> operator = operatorList.iterator().next();

			/* this must be removed from the corresponding state variable of the resource */
			String stateVariableId = operator.getStateVariableId();
			StateVariable<?> serviceStateVariable = _resource.getStateVariableBy(stateVariableId);

			if (serviceStateVariable instanceof LongState) {
				try {
					((LongState) serviceStateVariable).removeOperatorList(operatorList);
				}
				catch (Exception e) {
					String errorMessage =
						"Exception while detaching task " + _task.getLocator() +
						" from resource " + _task.getResourceId();
					throw new RSPException(errorMessage, "rsp.task.detachFromResource", "taskId",
										   _task.getLocator().toString(), "resourceId",
										   _task.getResourceId(), e);
				}
			}
			else {
				String errorMessage = "Exception while detaching task " + _task.getId() + " from resource " +
					_task.getResourceId() + ": inconsistent types between state variables and operators.";
				throw new RSPException(errorMessage, "rsp.task.detachFromResource", "taskId",
									   _task.getId(), "resourceId", _task.getResourceId());

			}
		}


	}

    /**
     * Handling the Operators of the task separated in sets and lists.
     * The operators of a task are typed converting to different SortedSet containers.
     * The operator sorting is defined in the OperatorComparator class,
     * The operator handling dependent on the type is defined in the
     * container class 'OperatorSetContainer'.
     * For each operator set depending on its id the operator is handled and
     * the corresponding statevariable is updated.
     * @param _task the task to handle
     * @param _operators the operators of _task
     * @param _resource the resource associated with _task
     */
    private void attachByOperatorType(Task _task, Set<Operator<?>> _operators, Resource _resource) {

		/* set the parent of the given unassignedResourceTask */
		OperatorSetContainer serviceOperatorContainer = fillSetContainer(_operators, _resource);

		// Grouping runs before the observer update, so an unsupported type throws before the
		// resource is pushed to the filter. After that, each group is attached as one series, in
		// comparator order.
		TransactionThreadLocal.getTransaction().getFilter().update( _resource );

		/*
		 *Zuerst geht die Attach für meine DoubleListe
		 */
		for (Iterator<SortedSet<Operator<Double>>> it =
			 serviceOperatorContainer.stateVariableSetDouble.values().iterator();
			 it.hasNext(); ) {

			/* get the operator list from the unassigned resource task */
			SortedSet<Operator<Double>> operatorSet = it.next();
			// The first element in comparator order is used only to find the state variable id
			// shared by the whole set.
			Operator<Double> operator = operatorSet.iterator().next();

			/* this must be added to the corresponding state variable of the resource */
			String stateVariableId = operator.getStateVariableId();
			StateVariable<?> serviceStateVariable = _resource.getStateVariableBy(stateVariableId);

			if (serviceStateVariable instanceof FloatState) {
				try {
					((FloatState) serviceStateVariable).addOperatorSeries(operatorSet);
				}
				catch (Exception e) {
					String errorMessage =
						"Exception while attaching task " + _task.getLocator() +
						" on resource " + _task.getResourceId();
					throw new RSPException(errorMessage, "rsp.task.attachToResource", "taskId",
										   _task.getLocator().toString(), "resourceId",
										   _task.getResourceId(), e);
				}
			}
			else {
				String errorMessage = "Exception while attaching task " + _task.getId() + " from resource " +
					_task.getResourceId() + ": inconsistent types between state variables and operators.";
				throw new RSPException(errorMessage, "rsp.task.attachToResource", "taskId",
									   _task.getId(), "resourceId", _task.getResourceId());

			}
		}

		for (Iterator<SortedSet<Operator<Integer>>> it =
			 serviceOperatorContainer.stateVariableSetInteger.values().iterator();
			 it.hasNext(); ) {

			/* get the operator list from the unassigned resource task */
			SortedSet<Operator<Integer>> operatorSet = it.next();
			Operator<Integer> operator = operatorSet.iterator().next();

			/* this must be added to the corresponding state variable of the resource */
			String stateVariableId = operator.getStateVariableId();
			StateVariable<?> serviceStateVariable = _resource.getStateVariableBy(stateVariableId);

			if (serviceStateVariable instanceof IntegerState) {
				try {
					((IntegerState) serviceStateVariable).addOperatorSeries(operatorSet);
				}
				catch (Exception e) {
					String errorMessage =
						"Exception while attaching task " + _task.getId() +
						" on resource " + _task.getResourceId();
					throw new RSPException(errorMessage, "rsp.task.attachToResource", "taskId",
										   _task.getId(), "resourceId",
										   _task.getResourceId(), e);
				}
			}
			else {
				String errorMessage = "Exception while attaching task " + _task.getLocator() + " on resource " +
					_task.getResourceId() + ": inconsistent types between state variables and operators.";
				throw new RSPException(errorMessage, "rsp.task.attachToResource", "taskId",
									   _task.getLocator().toString(), "resourceId", _task.getResourceId());

			}
		}

		for (Iterator<SortedSet<Operator<String>>> it =
			 serviceOperatorContainer.stateVariableSetString.values().iterator();
			 it.hasNext(); ) {

			/* get the operator list from the unassigned resource task */
			SortedSet<Operator<String>> operatorSet = it.next();
			Operator<String> operator = operatorSet.iterator().next();

			/* this must be added to the corresponding state variable of the resource */
			String stateVariableId = operator.getStateVariableId();
			StateVariable<?> serviceStateVariable = _resource.getStateVariableBy(stateVariableId);

			if (serviceStateVariable instanceof StringState) {
				try {
					((StringState) serviceStateVariable).addOperatorSeries(operatorSet);
				}
				catch (Exception e) {
					String errorMessage =
						"Exception while attaching task " + _task.getLocator() +
						" on resource " + _task.getResourceId();
					throw new RSPException(errorMessage, "rsp.task.attachToResource", "taskId",
										   _task.getLocator().toString(), "resourceId",
										   _task.getResourceId(), e);
				}
			}
			else {
				String errorMessage = "Exception while attaching task " + _task.getLocator() + " on resource " +
					_task.getResourceId() + ": inconsistent types between state variables and operators.";
				throw new RSPException(errorMessage, "rsp.task.attachToResource", "taskId",
									   _task.getLocator().toString(), "resourceId", _task.getResourceId());

			}
		}

		for (Iterator<SortedSet<Operator<Boolean>>> it =
			 serviceOperatorContainer.stateVariableSetBoolean.values().iterator();
			 it.hasNext(); ) {

			/* get the operator list from the unassigned resource task */
			SortedSet<Operator<Boolean>> operatorSet = it.next();
			Operator<Boolean> operator = operatorSet.iterator().next();

			/* this must be added to the corresponding state variable of the resource */
			String stateVariableId = operator.getStateVariableId();
			StateVariable<?> serviceStateVariable = _resource.getStateVariableBy(stateVariableId);

			if (serviceStateVariable instanceof BooleanState) {
				try {
					((BooleanState) serviceStateVariable).addOperatorSeries(operatorSet);
				}
				catch (Exception e) {
					String errorMessage =
						"Exception while attaching task " + _task.getLocator() +
						" on resource " + _task.getResourceId();
					throw new RSPException(errorMessage, "rsp.task.attachToResource", "taskId",
										   _task.getLocator().toString(), "resourceId",
										   _task.getResourceId(), e);
				}
			}
			else {
				String errorMessage = "Exception while attaching task " + _task.getLocator() + " on resource " +
					_task.getResourceId() + ": inconsistent types between state variables and operators.";
				throw new RSPException(errorMessage, "rsp.task.attachToResource", "taskId",
									   _task.getLocator().toString(), "resourceId", _task.getResourceId());

			}
		}

		for (Iterator<SortedSet<Operator<Long>>> it =
			 serviceOperatorContainer.stateVariableSetLong.values().iterator();
			 it.hasNext(); ) {

			/* get the operator list from the unassigned resource task */
			SortedSet<Operator<Long>> operatorSet = it.next();
			Operator<Long> operator = operatorSet.iterator().next();

			/* this must be added to the corresponding state variable of the resource */
			String stateVariableId = operator.getStateVariableId();
			StateVariable<?> serviceStateVariable = _resource.getStateVariableBy(stateVariableId);

			if (serviceStateVariable instanceof LongState) {
				try {
					((LongState) serviceStateVariable).addOperatorSeries(operatorSet);
				}
				catch (Exception e) {
					String errorMessage =
						"Exception while attaching task " + _task.getLocator() +
						" on resource " + _task.getResourceId();
					throw new RSPException(errorMessage, "rsp.task.attachToResource", "taskId",
										   _task.getLocator().toString(), "resourceId",
										   _task.getResourceId(), e);
				}
			}
			else {
				String errorMessage = "Exception while attaching task " + _task.getLocator() + " on resource " +
					_task.getResourceId() + ": inconsistent types between state variables and operators.";
				throw new RSPException(errorMessage, "rsp.task.attachToResource", "taskId",
									   _task.getLocator().toString(), "resourceId", _task.getResourceId());

			}
		}
	}

    /**
     * Typen behandlungen müssen hier behandelt werden.
     *
     * @param _operators Set<Operator<?>>
     * @param _resource Resource
     *
     * @return OperatorListContainer
     */
    private OperatorListContainer fillListContainer(Set<Operator<?>> _operators, Resource _resource) {

        // Groups the task's operators by state variable id into lists, one map per value type.
        // Each list keeps the iteration order of the task's operator set. An unsupported type
        // throws before anything is removed.
        OperatorListContainer serviceOperatorContainer = new OperatorListContainer();

		for (Iterator<Operator<?>> it = _operators.iterator(); it.hasNext(); ) {
			Operator<?> operator = it.next();
			String stateVariableId = operator.getStateVariableId();
			StateVariable<?> actualStatevariable = _resource.getStateVariableBy(stateVariableId);

			// FloatState variables hold Operator<Double>, so they go into the Double map.
			if (actualStatevariable instanceof FloatState) {

				LinkedList<Operator<Double>> operatorList = serviceOperatorContainer.
					stateVariableMapDouble.get(stateVariableId);
				if (operatorList == null) {
					operatorList = new LinkedList<Operator<Double>>();
					serviceOperatorContainer.stateVariableMapDouble.put(stateVariableId,
							operatorList);
				}
				// This cast is unchecked; it relies on the operator's value type matching its
				// state variable's type. Because of erasure, a mismatch only surfaces later, where
				// a value is used.
				operatorList.add( (Operator<Double>) operator);
			}
			else if (actualStatevariable instanceof IntegerState) {

				LinkedList<Operator<Integer>> operatorList = serviceOperatorContainer.
					stateVariableMapInteger.get(stateVariableId);
				if (operatorList == null) {
					operatorList = new LinkedList<Operator<Integer>>();
					serviceOperatorContainer.stateVariableMapInteger.put(stateVariableId,
							operatorList);
				}
				operatorList.add( (Operator<Integer>) operator);
			}
			else if (actualStatevariable instanceof StringState) {

				LinkedList<Operator<String>> operatorList = serviceOperatorContainer.
					stateVariableMapString.get(stateVariableId);
				if (operatorList == null) {
					operatorList = new LinkedList<Operator<String>>();
					serviceOperatorContainer.stateVariableMapString.put(stateVariableId,
							operatorList);
				}
				operatorList.add( (Operator<String>) operator);
			}
			else if (actualStatevariable instanceof BooleanState) {

				LinkedList<Operator<Boolean>> operatorList = serviceOperatorContainer.
					stateVariableMapBoolean.get(stateVariableId);
				if (operatorList == null) {
					operatorList = new LinkedList<Operator<Boolean>>();
					serviceOperatorContainer.stateVariableMapBoolean.put(stateVariableId,
							operatorList);
				}
				operatorList.add( (Operator<Boolean>) operator);
			}
			else if (actualStatevariable instanceof LongState) {

				LinkedList<Operator<Long>> operatorList = serviceOperatorContainer.
					stateVariableMapLong.get(stateVariableId);
				if (operatorList == null) {
					operatorList = new LinkedList<Operator<Long>>();
					serviceOperatorContainer.stateVariableMapLong.put(stateVariableId,
							operatorList);
				}
				operatorList.add( (Operator<Long>) operator);
			}
			else {
				/* we cannot process this state variable */
				String msg = "New State variable of type " + actualStatevariable.getType() +
					" is not handled in this command! ";
				logger.error(msg);
				String message = "State Variable of type " + actualStatevariable.getType() +
					" of resource " + _resource.getLocator().toString() + " cannot be handled: method not implemented!";
				// The exception carries the message as its "message" property in addition to the
				// text.
				throw new RSPException(message, "rsp.message").addProperty( "message", message );
			}
		}
		return serviceOperatorContainer;
	}

    /**
     * Typen behandlungen müssen hier behandelt werden.
     *
     * @param _operators Set<Operator<?>>
     * @param _resource Resource
     *
     * @return OperatorSetContainer
     */
    private OperatorSetContainer fillSetContainer(Set<Operator<?>> _operators, Resource _resource) {

        // Groups the task's operators by state variable id into sorted sets, one map per value
        // type. An unsupported state variable type throws before any operator is attached.
        OperatorSetContainer serviceOperatorContainer = new OperatorSetContainer();

		for (Iterator<Operator<?>> it = _operators.iterator(); it.hasNext(); ) {
			Operator<?> operator = it.next();
			String stateVariableId = operator.getStateVariableId();
			StateVariable<?> actualStatevariable = _resource.getStateVariableBy(stateVariableId);

			if (actualStatevariable instanceof FloatState) {

				SortedSet<Operator<Double>> operatorSet = serviceOperatorContainer.
					stateVariableSetDouble.get(stateVariableId);
				if (operatorSet == null) {
					// The TreeSet orders operators with OperatorComparator. Two operators that
					// compare as equal keep only the first one added, so such duplicates reach
					// addOperatorSeries once.
					operatorSet = new TreeSet<Operator<Double>>(new OperatorComparator() );
					serviceOperatorContainer.stateVariableSetDouble.put(stateVariableId, operatorSet);
				}
				operatorSet.add( (Operator<Double>) operator);
			}
			else if (actualStatevariable instanceof IntegerState) {

				SortedSet<Operator<Integer>> operatorSet = serviceOperatorContainer.
					stateVariableSetInteger.get(stateVariableId);
				if (operatorSet == null) {
					operatorSet = new TreeSet<Operator<Integer>>(new OperatorComparator() );
					serviceOperatorContainer.stateVariableSetInteger.put(stateVariableId, operatorSet);
				}
				operatorSet.add( (Operator<Integer>) operator);
			}
			else if (actualStatevariable instanceof StringState) {

				SortedSet<Operator<String>> operatorSet = serviceOperatorContainer.
					stateVariableSetString.get(stateVariableId);
				if (operatorSet == null) {
					operatorSet = new TreeSet<Operator<String>>(new OperatorComparator() );
					serviceOperatorContainer.stateVariableSetString.put(stateVariableId, operatorSet);
				}
				operatorSet.add( (Operator<String>) operator);
			}
			else if (actualStatevariable instanceof BooleanState) {

				SortedSet<Operator<Boolean>> operatorSet = serviceOperatorContainer.
					stateVariableSetBoolean.get(stateVariableId);
				if (operatorSet == null) {
					operatorSet = new TreeSet<Operator<Boolean>>(new OperatorComparator() );
					serviceOperatorContainer.stateVariableSetBoolean.put(stateVariableId, operatorSet);
				}
				operatorSet.add( (Operator<Boolean>) operator);
			}
			else if (actualStatevariable instanceof LongState) {

				SortedSet<Operator<Long>> operatorSet = serviceOperatorContainer.
					stateVariableSetLong.get(stateVariableId);
				if (operatorSet == null) {
					operatorSet = new TreeSet<Operator<Long>>(new OperatorComparator() );
					serviceOperatorContainer.stateVariableSetLong.put(stateVariableId, operatorSet);
				}
				operatorSet.add( (Operator<Long>) operator);
			}
			else {
				String msg = "New State variable of type " + actualStatevariable.getType() +
					" is not handled in this command! ";
				logger.error(msg);
				String message = "State Variable of type " + actualStatevariable.getType() +
					" of resource " + _resource.getLocator().toString() + " cannot be handled: method not implemented!";
				throw new RSPException(message, "rsp.message").addProperty( "message", message );
			}
		}
		return serviceOperatorContainer;
	}

    /**
     * Returns early without touching anything when the task has no resource. Otherwise the
     * top-level workflow is pushed to the filter before the task's operator set is cleared.
     */
    public void removeOperators(Task task, boolean persist) {
        Set<Operator<?>> operators = task.getOperators();
        Resource resource = task.getResource();
        if (resource == null){
			return;
		}
        Workflow workflow = task.getTopLevelWorkflow();
        TransactionThreadLocal.getTransaction().getFilter().update( workflow );
        Set<Operator<?>> removedOperators = new HashSet<Operator<?>>( operators );
        operators.clear();
        if ( removedOperators.size() > 0 ) {
			if ( persist ) {
				if ( RSPContainerHelper.hasIntrinsicPersistenceSupport() ) {
					try {
                        RSPContainerHelper.getPersistenceHandler(true).getOperatorDAO().remove( removedOperators );
					}
					catch ( Exception t ) {
						logger.error( t, t );
						RSPException e = new RSPException( "Persistence operation failed in command SetStateCommand",
								"rsp.command.persistence.failed" );
						e.addProperty( "command", "SetStateCommand" );
						throw e;
					}
				}
			}
		}
	}

    /**
     * Get the objects locked by this command. The top level workflow and the
     * resource of the task are locked unless the parameter isMultiThreaded of
     * the integration connection FileOutboundTransfer is set to 'on'.
     * @return the set of locked objects
     */
    protected Set<ICoreObject> getLockObjects() {
        // Locks the top-level workflow and the task's resource unless the FileOutboundTransfer
        // connection has isMultiThreaded set to "on". Requires the task field to be set, and
        // requires that connection to exist in the pool.
        Set<ICoreObject> lockObjects = new HashSet<ICoreObject>(2);

        Workflow workflow = task.getTopLevelWorkflow();
        Resource resource = task.getResource();
        Map<String, String> connectionParameters = IntegrationConnectionPool.getInstance()
                .getIntegrationConnectionBy("FileOutboundTransfer")
                .getParameters();
        /* Decide the transaction the basis of integration-configuration */
        if ( !connectionParameters
                .containsKey( SetStateCommand.INTEGRATION_CONFIG_MULTI_THREAD_ID ) ) {
            // The parameter is absent, so the default is to lock both objects.
            lockObjects.add( workflow );
            lockObjects.add( resource );
        }
        else if ( connectionParameters.get(
                SetStateCommand.INTEGRATION_CONFIG_MULTI_THREAD_ID ).
                toLowerCase().trim().
                equals( SetStateCommand.MULTI_THREAD_DEFAULT_FLAG )
                ||
                !connectionParameters.get(
                SetStateCommand.INTEGRATION_CONFIG_MULTI_THREAD_ID ).
                toLowerCase().trim().equals( SetStateCommand.MULTI_THREAD_FLAG_ON ) ) {
            // The value is lower-cased and trimmed before the comparison, so " ON " counts as
            // "on". Any other value, including "off" or "yes", leads to locking.
            lockObjects.add( workflow );
            lockObjects.add( resource );

        }
        // This set is empty only when the parameter equals "on" after normalisation.
        return lockObjects;
    }

    /**
     * Requires the task field to be set. The resource is optional, but the top-level workflow is
     * always pushed.
     */
    protected void updateObserver() {
        //update the observer with changes caused by _task
        Resource resource = task.getResource();
        if (resource != null) {
			TransactionThreadLocal.getTransaction().getFilter().update(resource);
		}

		Workflow workflow = task.getTopLevelWorkflow();
		TransactionThreadLocal.getTransaction().getFilter().update( workflow );
	}

    /**
     * Removes the workflow from the cache first. A persistence failure is rethrown, but the
     * workflow is already gone from the cache by then.
     */
    protected void removeWorkflow(Workflow workflow) {
        // remove the workflow from the cache container
        RSPContainerHelper.getWorkflowMap(true).removeEntry( workflow );
		// now remove the workflow from the persistent layer
		if ( RSPContainerHelper.hasIntrinsicPersistenceSupport() ) {
			try {
                RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().remove( workflow );
			}
			catch ( Exception t ) {
				logger.error( t, t );
				RSPException e = new RSPException( "Persistence operation failed in command " + this.getClass().getSimpleName(),
						"rsp.command.persistence.failed" );
				e.addProperty( "command", this.getClass().getSimpleName() );
				throw e;
			}
		}
	}

    /**
     * Internal class to handle Operators of different types of state variables
     * separated in lists per class type.
     */
    public class OperatorListContainer {
        /* Maps are used for fast access to the internal double List with the StateVariableId as the key. */
        public HashMap<String,LinkedList<Operator<Double>>> stateVariableMapDouble =
                new HashMap<String,LinkedList<Operator<Double>>>();
        /**
         * Each map is keyed by state variable id, and only fillListContainer fills them.
         */
        public HashMap<String,LinkedList<Operator<Integer>>> stateVariableMapInteger =
                new HashMap<String,LinkedList<Operator<Integer>>>();
        public HashMap<String,LinkedList<Operator<Long>>> stateVariableMapLong =
				new HashMap<String,LinkedList<Operator<Long>>>();
		public HashMap<String,LinkedList<Operator<String>>> stateVariableMapString =
				new HashMap<String,LinkedList<Operator<String>>>();
        public HashMap<String,LinkedList<Operator<Boolean>>> stateVariableMapBoolean =
                new HashMap<String,LinkedList<Operator<Boolean>>>();
    }

    /**
     * Internal class to handle Operators of different types of state variables
     * separated in sets per class type.
     * In this case a sorting of the set is used by an operator comparator (aka
     * effect time).
     */
    public class OperatorSetContainer {
        /* Maps are used for fast access to the internal double List with the StateVariableId as the key. */
        public HashMap<String,SortedSet<Operator<Double>>> stateVariableSetDouble =
                new HashMap<String,SortedSet<Operator<Double>>>();
        /**
         * The sets here are TreeSets ordered by OperatorComparator, created in fillSetContainer.
         */
        public HashMap<String,SortedSet<Operator<Integer>>> stateVariableSetInteger =
                new HashMap<String,SortedSet<Operator<Integer>>>();
        public HashMap<String,SortedSet<Operator<Long>>> stateVariableSetLong =
				new HashMap<String,SortedSet<Operator<Long>>>();
		public HashMap<String,SortedSet<Operator<String>>> stateVariableSetString =
				new HashMap<String,SortedSet<Operator<String>>>();
        public HashMap<String,SortedSet<Operator<Boolean>>> stateVariableSetBoolean =
                new HashMap<String,SortedSet<Operator<Boolean>>>();
    }

}
