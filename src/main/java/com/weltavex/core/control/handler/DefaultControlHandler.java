/*
 * Keeps the controller registry of the base handler and drives its scheduler from a timer thread
 * rather than from events. Initialization builds the shared maps through the base class, then
 * schedules one DefaultScheduler to run one second later and again every schedulePeriod
 * milliseconds. Adding or removing controllers reports the workflow to the observer handler, when
 * one is available, under the Workflow class name.
 */
package com.weltavex.core.control.handler;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.handler.ObserverHandler;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.control.controller.Controller;
import com.weltavex.core.control.controller.WorkflowController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;

/**
 * <p>Default implementation of a Control Handler.</p><br>
 * The timer gets started with a delay of one second on initialization and
 * the scheduler gets called each schedulePeriod milliseconds.
 *
 */
public class DefaultControlHandler extends AbstractControlHandler {

	private static final long 	serialVersionUID 		= 1L;
	
	/** Timer responsible for schedule job execution */
	private transient Timer 					scheduleTimer;
	/** Period in which the schedule method is called in MILLISECONDS. */
	protected long schedulePeriod = 1000l;
	/** Scheduler containing the actual schedule job */
	private DefaultScheduler scheduler;

	/**
	 * Synchronized on the handler so the containsKey check and the put cannot interleave with
	 * another addEntry or removeEntryBy; a repeated id replaces the old controller and is reported
	 * as an update, not an add.
	 */
	public synchronized void addEntry(WorkflowController controller) {
		String id = controller.getId();
		boolean isOverride = false;
		if (controllerMap.containsKey(id)) {
			logger.warn(new StringBuilder("override key entry ").append(id).append(" with object ").append(controller).toString());
			isOverride = true;
		}
		controllerMap.put(controller.getId(), controller);
		ObserverHandler handler = RSPContainerHelper.getObserverHandler(false);
		if (handler != null) {
			if (isOverride) {
				handler.update(Workflow.class.getName(), controller.getWorkflow());
			}
			else {
				handler.add(Workflow.class.getName(), controller.getWorkflow());
			}
			
		}
	}
	
	@Override
	public void removeAllController() {
		// Works on a copy of the ids, then reports all removed workflows in one removeAll call,
		// made even when the list is empty.
		Set<String> keySet = this.keySet();
		List<Workflow> notifyList = new ArrayList<Workflow>();
		for (String id : keySet) {
			Controller controller = this.controllerMap.remove(id);
			if (controller instanceof WorkflowController) {
				notifyList.add(((WorkflowController)controller).getWorkflow());
			}
		}
		ObserverHandler handler = RSPContainerHelper.getObserverHandler(false);
		if (handler != null) {
			handler.removeAll (Workflow.class.getName(), notifyList);
		}
	}

	@Override
	public synchronized WorkflowController removeEntryBy(String id) {
		WorkflowController controller = controllerMap.remove(id);
		if (controller != null) {
			ObserverHandler handler = RSPContainerHelper.getObserverHandler(false);
			if (handler != null) {
				handler.remove(Workflow.class.getName(), controller.getWorkflow());
			}
		}
		return controller;
	}

	/**
	 * Nothing to do, since the timer already runs the scheduler every period.
	 */
	@Override
	public void bump() {}
	
	public boolean initializeRSP() {
		if (scheduleTimer != null) {
			throw new RSPException("Schedule Timer is running, not possible to start again!", 
									"rsp.scheduleTimerRunning");
		}
		// The base call comes first because it creates the maps and command list the scheduler
		// reads; it returns false when already initialized.
		if (!super.initializeRSP()) {
			return false;
		}
		logger.info("Starting Control Handler thread");
		scheduleTimer = new Timer("ScheduleTimer");
		scheduler = new DefaultScheduler(this);
		scheduleTimer.schedule(scheduler, 1000, schedulePeriod);
		return true;
	}

	public boolean shutdownRSP() {
		if (scheduleTimer == null) {
			logger.warn("Control Handler already shutdown");
		}
		else {
			logger.info("Shutting down the Control Handler");
			// Cancelling stops further runs but lets a run in progress finish, so the scheduler is
			// waited on before the base class clears the shared maps.
			scheduleTimer.cancel();
			super.waitForScheduler(scheduler);
			scheduleTimer.cancel();			
			scheduleTimer = null;
		}	
		return super.shutdownRSP();
	}

	public long getWorkflowDate(Workflow workflow) {
		return System.currentTimeMillis();
	}	
}
