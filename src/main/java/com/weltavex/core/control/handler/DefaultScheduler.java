package com.weltavex.core.control.handler;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.Command;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.control.command.ArchiveWorkflowCommand;
import com.weltavex.core.control.command.FinalizeWorkflowCommand;
import com.weltavex.core.control.controller.Controller;
import com.weltavex.core.control.controller.WorkflowController;

import java.util.List;

/**
 * Default implementation of the {@link TimerTask}, performs a run method
 * and calls internally the methods runCommands, schedule and execute.
 *
 */
public class DefaultScheduler extends AbstractScheduler {

	private ControlHandler controlHandler;
	
	/** Indicates if the scheduler is currently running. A scheduler
	 * may run for a long period so before initializing the scheduler
	 * this parameter must be checked!
	 */
	protected volatile boolean running;
	
	/**
	 * Default Constructor
	 * @param controlHandler Control Handler containing controllers to start and workflow 
	 * 						 commands
	 */
	public DefaultScheduler(final ControlHandler controlHandler) {
		super();
		this.controlHandler = controlHandler;
		this.running = false;
	}

	@Override
	public boolean isRunning() {
		return this.running;
	}
	
	@Override
	public void run() {
		// running is volatile so the shutdown thread sees the change. It is cleared in finally, so
		// an exception still resets it.
		running = true;
		// Commands and controllers lock their objects in the transaction bound to this thread; its
		// commit runs the commands the controllers queued and releases the locks.
		RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		try {
			// Commands run even while the handler is STOPPED, so queued commands such as warnings
			// are applied without scheduling.
			runCommands();
			
			// state transition only if control handler is active
			if (controlHandler.getState() == ControlHandlerState.STARTED) {
				schedule();
				execute();
				archiveAndFinalize();
			}
			transaction.commit();
		}
		catch (Exception e) {
			logger.error(e,e);
		}
		finally {
			running = false;
		}
	}
	
	/**
	 * Executes all registered commands by the latest call. The key solution within
	 * this method is that each run() call does not include the newly added commands
	 * as those are postponed to the next run call. This implementation ensures
	 * that all commands are executed in exactly one cycle time.
	 */
	private void runCommands() {
		// getCommands drains the list, so commands added during this loop, including by the
		// commands themselves, wait for the next run. A failing command is logged and the
		// remaining ones still run.
		List<Command> commands = controlHandler.getCommands();
		for(Command command : commands) {
			logger.info(new StringBuilder("start run command ")
			                     .append(command.getClass().getSimpleName()).toString());
			try {
				command.doCommand();				
			}
			catch (Exception e) {
				logger.error(new StringBuilder("Error while performing command ")
					.append(command.getClass().getSimpleName()).toString());
				logger.error(e,e);
			}
			logger.info(new StringBuilder("end run command ").append(command.getClass().getSimpleName()).toString());
		}
	}
	
	/**
	 * Perform scheduling
	 */
	private void schedule() {
		// use the current system time for the virtual time
		long now = System.currentTimeMillis();
		controlHandler.setClockTime(now);
		// Works on a snapshot, so controllers added or removed during scheduling are seen on the
		// next run. A failing controller does not stop the others.
		for (Controller controller : controlHandler.asCollection()) {
			PlanningState state = controller.getState();
			
			// do not schedule paused workflows 
			if(controller instanceof WorkflowController) {
				boolean isErrorState = state.equals(PlanningState.ERROR);
				if (((WorkflowController)controller).isPaused() || isErrorState) {
					logger.debug(new StringBuilder("workflow ").append(controller.getId()).append(" is paused.").toString());
					continue;
				}
			}
			if (state.equals(PlanningState.EXECUTED) || state.equals(PlanningState.STOPPED)) {
				continue;
			}
			try { 
				controller.schedule();
			}
			catch (Exception e) {
				logger.error(e,e);
			}
		}
	}

	/**
	 * perform execution
	 */
	private void execute() {
		for (WorkflowController controller : controlHandler.asCollection()) {
			PlanningState state = controller.getState();
			
			// do not execute paused or collide to something
			boolean isPaused = controller.isPaused();
			boolean isErrorState = state.equals(PlanningState.ERROR);
			boolean isWarningState = state.equals(PlanningState.WARNING);
			// Unlike schedule, WARNING also blocks here: a workflow in WARNING is still scheduled
			// but never executed.
			if (isPaused || isErrorState || isWarningState) {
				logger.debug(new StringBuilder("workflow ").append(controller.getId()).append(" is paused.").toString());
				continue;
			}			
			if (state.equals(PlanningState.EXECUTED) || state.equals(PlanningState.STOPPED)) {
				continue;
			}
			try {
				controller.execute();
			}
			catch (Exception e) {
				logger.error(e,e);
			}
		}
	}
	
	/**
	 * If workflow is executed, stopped or closed it is removed from the
	 * control handler, archived and finalized.
	 */
	private void archiveAndFinalize() {
		for (WorkflowController controller : controlHandler.asCollection()) {		
			PlanningState state = controller.getState();
			// CLOSED is accepted here although schedule and execute still process it. The
			// controller is removed before archiving, so a failing archive or finalize is not
			// retried. Finalize runs even if archiving failed.
			if (state == PlanningState.EXECUTED 
					|| state == PlanningState.STOPPED
					|| state == PlanningState.CLOSED) {
				controlHandler.removeEntry(controller);
				Workflow workflow = controller.getWorkflow();
				try {
					ArchiveWorkflowCommand command = new ArchiveWorkflowCommand();
					command.setWorkflow(workflow);
					command.doCommand();
				}
				catch (Exception e) {
					logger.error(new StringBuilder("Error during archiving workflow ").append(workflow.getId()).toString());
					logger.error(e,e);
				}
				try {
					FinalizeWorkflowCommand command = new FinalizeWorkflowCommand();
					command.setWorkflow(workflow);
					command.doCommand();
				}
				catch (Exception e) {
					logger.error(new StringBuilder("Error during archiving workflow ").append(workflow.getId()).toString());
					logger.error(e,e);
				}
			}
		}
		
	}
 }
