package com.weltavex.core.planning.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.Command;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.stateVariable.Operator;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.persistence.dao.OperatorDAO;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.planning.helper.TaskScheduleUndoData;

import java.util.HashSet;
import java.util.Set;

/**
 * A command with internal functionality to shift a task to future or past date.
 * 
 *
 */
public class ShiftTaskCommand extends WorkflowPlanning implements Command {

	/* the number of milliseconds that the task is shifted to the future (if positive)
	 * or to the past (if negative) */
	protected long timeShift;
	
	/* the resource on which the task is scheduled */ 
	protected Resource resource;
	
	/**
	 * Captured at the start of doCommand; undo restores the operators and start from it.
	 */
	protected TaskScheduleUndoData undoData;
	
	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.command.Command#doCommand()
	 */
	@Override
	public void doCommand() {

		// The snapshot and the resource are taken before any change. getResource returns this
		// resource afterwards, and undo relies on it, so doCommand must have run first.
		undoData = new TaskScheduleUndoData(task);
		resource = task.getResource();
		
		checkOrderProcessingState();
		
		Workflow topLevelWorkflow = task.getTopLevelWorkflow();
		// The lock covers the whole top-level workflow, the same object returned by
		// getLockObjects.
		lockObject(topLevelWorkflow);
		
		Set<Operator> operators = (Set) task.getOperators();
		
		// Removals and additions are only collected in the loop and applied to the task's set
		// afterwards, since changing a set while iterating it would fail.
		Set<Operator> operatorsToBeRemoved = new HashSet<Operator>();
		Set<Operator> operatorsToBeAdded = new HashSet<Operator>();
		
		// each operator is replaced by a copy moved by timeShift
		for (Operator operator : operators) {
			long operatorTime = operator.getTime();
			StateVariable stateVariable = operator.getStateVariable();
			stateVariable.removeOperator(operator);
			operatorsToBeRemoved.add(operator);
			
			Operator newOperator = operator.getCopy();
			// Example: an operator at 1000 with timeShift -200 is replaced by a copy at 800.
			newOperator.setTime(operatorTime + timeShift);
			stateVariable.addOperator(newOperator);
			operatorsToBeAdded.add(newOperator);
			
			if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
				// The moved copy is saved before the original is removed.
				OperatorDAO operatorDAO = RSPContainerHelper.getPersistenceHandler(true).getOperatorDAO();
				operatorDAO.save(newOperator);
				operatorDAO.remove(operator);
			}
		}
		
		// A zero shift still replaces every operator with a copy at the same time.
		operators.removeAll(operatorsToBeRemoved);
		operators.addAll(operatorsToBeAdded);
		
		// Only the start moves; the duration stays the same, so the end moves by the same amount.
		long newStart = task.getStart() + timeShift;
		task.setStart(newStart);
		
		// The resource activity is updated only after the new start is set.
		resource.updateActivityFor(task);

		TransactionThreadLocal.getTransaction().getFilter().update(resource);
		
		// The parent refresh and the workflow persistence happen only when the task has a parent.
		if (task.getParent() != null) {
			Workflow parent = task.getParent();
			parent.refresh();
			
			TransactionThreadLocal.getTransaction().getFilter().update(topLevelWorkflow);
			
			if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
				RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().update(topLevelWorkflow);
			}
		}
		
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			RSPContainerHelper.getPersistenceHandler(true).getTaskDAO().save(task);
		}
	}

	/**
	 * Tells the command how much the selected pivot task will be
	 * shifted in future or past direction
	 * 
	 * @param timeShift the duration of the shift. if timeShift is
	 *        positive, the task is shifted to future; if timeShift
	 *        is negative, the task is shifted to past.
	 */
	public void setTimeShift(long timeShift) {
		this.timeShift = timeShift;
	}
	
	@Override
	protected Set<ICoreObject> getLockObjects() {
		
		Workflow topLevelWorkflow = task.getTopLevelWorkflow();
		
		Set<ICoreObject> lockObjects = new HashSet<ICoreObject>();
		lockObjects.add(topLevelWorkflow);
		
		return lockObjects;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.command.Command#undo()
	 */
	@Override
	public void undo() {
		
		// Every current operator is detached. Then the operator objects from the snapshot, not
		// copies, are attached again.
		Set<Operator> operators = (Set) task.getOperators();
		
		for (Operator operator : operators) {
			StateVariable stateVariable = operator.getStateVariable();
			stateVariable.removeOperator(operator);
			if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
				RSPContainerHelper.getPersistenceHandler(true).getOperatorDAO().remove(operator);
			}
		}
		
		operators.clear();
		
		for (Operator operator : undoData.operators) {
			StateVariable stateVariable = operator.getStateVariable();
			stateVariable.addOperator(operator);
			if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
				RSPContainerHelper.getPersistenceHandler(true).getOperatorDAO().save(operator);
			}
		}
		
		operators.addAll(undoData.operators);
		task.setStart(undoData.start);
		
		resource.updateActivityFor(task);
		
		if (task.getParent() != null) {
			Workflow topLevelWorkflow = task.getTopLevelWorkflow();
			topLevelWorkflow.refresh();
			if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
				RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().update(topLevelWorkflow);
			}
		}
		
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			RSPContainerHelper.getPersistenceHandler(true).getTaskDAO().save(task);
		}
	}

	/**
	 * In combination with doCommand, this method returns
	 * the resource whose set of operator is shifted
	 * @return resource
	 */
	public Resource getResource() {
		return resource;
	}
}
