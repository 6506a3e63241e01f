/*
 * Keeps the controller registry of the base handler and runs its scheduler synchronously on the
 * calling thread whenever controllers or commands are added or bump is called, with no timer. The
 * triggering methods are synchronized on the handler, so runs from different threads never overlap
 * and each caller waits for the whole run. The scheduler exists from initializeRSP until
 * shutdownRSP; while it is null every trigger only updates the maps. Observer notifications use
 * the WorkflowController class name.
 */
package com.weltavex.core.control.handler;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.Command;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.handler.ObserverHandler;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.control.controller.Controller;
import com.weltavex.core.control.controller.WorkflowController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Event based control handler; the scheduler runs whenever controllers
 * or commands are added or the handler gets bumped.
 */
public class EventBasedControlHandler extends AbstractControlHandler {
	
	private static final long 			serialVersionUID 		= 1L;
	
	private EventBasedScheduler scheduler;

	/**
	 * Lets outside events force a run; does nothing before initialization or after shutdown.
	 */
	@Override
	public synchronized void bump() {
		if (this.scheduler != null) {
			this.scheduler.run();
		}
	}

	
	@Override
	synchronized public void addEntry(WorkflowController controller) {
		this.addController(controller);
		if (this.scheduler != null) {
			scheduler.run();
		}
	}

	
	private void addController(WorkflowController controller) {
		String id = controller.getId();
		boolean isOverride = false;
		// The map lock holds the containsKey check and the put together; an existing id is
		// replaced and reported as an update.
		synchronized (controllerMap) {
			if (controllerMap.containsKey(id)) {
				logger.warn(new StringBuilder("override key entry ").append(id).append(" with object ").append(controller).toString());
				isOverride = true;
			}
			controllerMap.put(controller.getId(), controller);
		}
		ObserverHandler handler = RSPContainerHelper.getObserverHandler(false);
		if (handler != null) {
			if (isOverride) {
				handler.update(WorkflowController.class.getName(), controller.getWorkflow());
			}
			else {
				handler.add(WorkflowController.class.getName(), controller.getWorkflow());
			}
		}
	}

	@Override
	synchronized public void removeAllController() {
		Set<String> keySet = this.keySet();
		List<Workflow> notifyList = new ArrayList<Workflow>();
		for (String id : keySet) {
			Controller controller = this.controllerMap.remove(id);
			if (controller instanceof WorkflowController) {
				notifyList.add(((WorkflowController)controller).getWorkflow());
			}
		}
		ObserverHandler handler = RSPContainerHelper.getObserverHandler(false);
		// Skips the notification when nothing was removed.
		if (handler != null && notifyList.size() > 0) {
			handler.removeAll (WorkflowController.class.getName(), notifyList);
		}
	}
	
	@Override
	synchronized public WorkflowController removeEntryBy(String id) {
		WorkflowController controller = controllerMap.remove(id);
		if (controller != null) {
			ObserverHandler handler = RSPContainerHelper.getObserverHandler(false);
			if (handler == null) {
				logger.warn("Component 'ObserverHandler' could not be loaded.");
			}
			else {
				handler.remove(WorkflowController.class.getName(), controller.getWorkflow());
			}
		}
		return controller;
	}

	synchronized public void addAll(Map<String, WorkflowController> map) {
		// The base method calls addEntry for each entry, which already runs the scheduler, so
		// adding three controllers triggers four runs: one per controller and a final one here.
		super.addAll(map);
		if (this.scheduler != null) {
			this.scheduler.run();
		}
	}
	
	synchronized public void addAll(List<? extends WorkflowController> list) {
		super.addAll(list);
		if (this.scheduler != null) {
			this.scheduler.run();
		}
	}
	
	synchronized public void addCommand(Command command) {
		super.addCommand(command);
		if (this.scheduler != null) {
			this.scheduler.run();
		}
	}
	
	public boolean initializeRSP() {
		if (scheduler != null) {
			throw new RSPException("Schedule Timer is running, not possible to start again!", 
									"rsp.scheduleTimerRunning");
		}
		if (!super.initializeRSP()) {
			return false;
		}
		logger.info("Starting Control Handler thread");
		// From here on every add, command or bump triggers a run, even before runRSP sets the
		// state to STARTED.
		scheduler = new EventBasedScheduler(this);
		return true;
	}

	public boolean runRSP() {
		if (!super.runRSP()) {
			return false;
		}
		// One immediate run picks up whatever was queued while stopped; a second runRSP while
		// started already returned false above.
		scheduler.run();
		return true;
	}
	
	public boolean shutdownRSP() {
		if (scheduler == null) {
			logger.warn("Control Handler already shutd down");
		}
		else {
			logger.info("Shutting down the default control handler");
			scheduler.cancel();
			super.waitForScheduler(scheduler);
			// Clearing the reference makes later triggers skip the run before the base class drops
			// the maps.
			scheduler = null;
		}
		return super.shutdownRSP();
	}

	public long getWorkflowDate(Workflow workflow) {
		return System.currentTimeMillis();
	}	
}
