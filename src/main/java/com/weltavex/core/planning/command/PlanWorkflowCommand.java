package com.weltavex.core.planning.command;

import com.weltavex.core.base.command.AbstractCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.exception.runtime.PlacementException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.planning.policy.PlacementResult;
import com.weltavex.core.planning.policy.placement.DefaultPlacementResult;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Try to plan the complete content of a workflow, i.e. the tasks and the
 * nested workflows. If the workflow has already a state of <code>PLANNED</code>
 * #doCommand() will do nothing.
 * You can switch off the rollback (undo) of the full workflow planning if you
 * have planning failure with {@link #setExceptionOnPlanningFailure(boolean)}.
 */
public class PlanWorkflowCommand extends AbstractCommand {

	protected Workflow workflow;
	protected boolean isAnalyzeRequired = false;
	/**
	 * Keyed by task locator string; a later entry for the same locator replaces the earlier one,
	 * and insertion order follows the flat task list. Filled only when isAnalyzeRequired is set.
	 */
	protected Map<String,Map<String,PlacementResult>> taskDetails = new LinkedHashMap<>();
	protected String direction;
	/**
	 * Defaults to true, so a failed placement raises a PlacementException unless the caller
	 * switches it off.
	 */
	private boolean exceptionOnFail = true;
	private PlacementResult placementResult;
	private boolean planned;
	private boolean isPlanWithSameResource = true;

	/**
	 * @return the {@link #workflow}
	 */
	public Workflow getWorkflow() {
		return workflow;
	}

	/**
	 * Sets the {@link #workflow} to be planned.
	 * @param workflow
	 */
	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	/**
	 * Plan all tasks and nested workflows of the {@link #workflow}, if the
	 * workflow has not yet a <code>PLANNED</code> state. If the planning
	 * fails and {@link #exceptionOnFail} is set to <code>true</code> (by
	 * default it is <code>true</code>), a <code>PlacementException</code> is
	 * thrown; otherwise {@link #undo()} is called.
	 *
	 * @throws PlacementException if {@link #placementResult} has status
	 * 					<code>FAILED</code> and {@link #exceptionOnFail} is
	 * 					<code>true</code>.
	 * @throws RSPException if an exception was thrown during planning.
	 */
	@Override
	public void doCommand() {
		// An already planned workflow is left alone. A status SUCCESS result is still stored, so
		// getPlacementResult is not null after this call. planned stays false, so undo() will not
		// unplan it.
		if (workflow.getState().equals(PlanningState.PLANNED)) {
			placementResult = new DefaultPlacementResult(PlacementResult.SUCCESS);
			return;
		}

		lockObject(workflow);
		// Set before planning starts, so undo() also unplans a workflow whose planning threw
		// partway through.
		planned = true;
		try {
			// A null direction selects the overload without a direction argument.
			if (direction == null) {
				placementResult = WorkflowPlanning.planWorkflow(workflow,isPlanWithSameResource);
			} else {
				placementResult = WorkflowPlanning.planWorkflow(workflow, direction,isPlanWithSameResource);
			}
		}catch (final Exception e) {
			// Task details are captured before rethrowing, so an analysis caller still sees the
			// state the failed planning left behind.
			if (isAnalyzeRequired) {
				final List<Task> tasks =
					workflow.getElementsFlatList();
				for (final Task task : tasks) {
					taskDetails.put(task.getLocator().toString(),
								task.getResourceInfo());
				}
			}
			throw new RSPException(
					"$exception exception occurred in class $className",
					"rsp.message.exceptionOccurred" ,
					"exception","RSPException",
					"className",this.getClass().getSimpleName() , e);
		}

		if (isAnalyzeRequired) {
			final List<Task> tasks =
					workflow.getElementsFlatList();
			for (final Task task : tasks) {
				taskDetails.put(task.getLocator().toString(),
							task.getResourceInfo());
			}
		}

		// On FAILURE with exceptionOnFail the exception leaves here and no undo() is called.
		if (exceptionOnFail
				&& placementResult.getStatus() == PlacementResult.FAILURE) {
			throw new PlacementException(workflow,
									placementResult.getMessage(), null);
		}
		
		if (exceptionOnFail && placementResult.getStatus() == PlacementResult.FAILURE) {
			undo();
			throw new PlacementException(workflow,
									placementResult.getMessage(), null);
		}
		// Without exceptions, a failed placement is unplanned. The filter updates below then see
		// the unplanned state.
		if (placementResult.getStatus() == PlacementResult.FAILURE) {
			undo();
		}
		// Updates the transaction filter for the workflow and for every resource its tasks now sit
		// on. Tasks without a resource are skipped.
		TransactionThreadLocal.getTransaction().getFilter().update(workflow);
		
		final List<Task> tasks =
		workflow.getElementsFlatList();
		for (final Task task : tasks) {
			final Resource resource = task.getResource();
			if (resource == null) {
				continue;
			}

			TransactionThreadLocal.getTransaction().getFilter().update(resource);
			
		}

	}

	/**
	 * Remove all plan information of the {@link #workflow}, if it was
	 * re-planned during {@link #doCommand()}. This method delegates the
	 * removal action to {@link UnplanWorkflowCommand}.
	 *
	 * @see com.weltavex.core.base.command.Command#undo()
	 */
	@Override
	public void undo() {
		// Unplans only what this command planned. A workflow skipped as already PLANNED is never
		// cleared.
		if (workflow != null && planned) {
			final UnplanWorkflowCommand unplanWorkflowCommand =
			new UnplanWorkflowCommand();
			unplanWorkflowCommand.setWorkflow(workflow);
			unplanWorkflowCommand.doCommand();
		}
	}

	/**
	 * Switch OFF/ON the call of {@link #undo()} of the workflow, when
	 * planning of workflow elements during {@link #doCommand} fails.
	 * If exceptions should be thrown the {@link #undo()} is not called, but
	 * a <code>PlacementException</code> is thrown to the caller of
	 * <code>doCommand</code>.
	 * If exceptions are disabled (parameter value is false) no exception
	 * is thrown and the method {@link #undo()} is called.
	 * Post condition: the attribute {@link #exceptionOnFail} is updated
	 * by the given parameter value.
	 *
	 * @param exceptionOnFail switch to switch ON/OFF exception handling
	 * 					as described above.
	 */
	public void setExceptionOnPlanningFailure(final boolean exceptionOnFail) {
		this.exceptionOnFail = exceptionOnFail;
	}

	/**
	 * Returns the internal {@link #placementResult}.
	 */
	public PlacementResult getPlacementResult() {
		return placementResult;
	}

	/**
	 * Set planning direction for workflow planning.
	 * Post condition: {@link #direction} set.
	 * @param direction String with planning direction
	 */
	public void setDirection(final String direction) {
		this.direction = direction;
	}

	/**
	 * Command is executed for analyze. So save all required variables
	 * @param isAnalyze boolean for analyze state
	 */
	public void setAnalyzeRequired(final boolean isAnalyze) {
		this.isAnalyzeRequired = isAnalyze;
	}

	/**
	 * Returns all task details required for analysis.
	 * @return Variables as key->value pairs for analyze
	 */
	public Map<String,Map<String,PlacementResult>> getTaskDetails() {
		return taskDetails;
	}

	/**
	 * Set if workflow is planned with same resource
	 * @param isPlanWithSameResource boolean
	 */
	public void setPlanWithSameResource(final boolean isPlanWithSameResource) {
		this.isPlanWithSameResource = isPlanWithSameResource;
	}
	
	/**
	 * @return <code>true</code> if all tasks of the workflow are planned with
	 * same resource else <code>false</code>
	 */
	public boolean isPlanWithSameResource() {
		return isPlanWithSameResource;
	}
	
}
