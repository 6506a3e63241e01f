package com.weltavex.core.control.handler;

import com.weltavex.core.base.RSPComponentLifecycle;
import com.weltavex.core.base.command.Command;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.control.controller.WorkflowController;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p><h3>Pessimistic Handling</h3>
 * Both controller and task need to be locked to handle it.<br>
 * Locks on controller comprise:
 * <ul>
 * 	<li>internal lock before commands are getting removed from the handler and executed</li>
 * 	<li>internal lock while controller is schedule/locked</li>
 * 	<li>internal lock to each access to tasks object,</li> 
 * </ul>
 * and may happen uninterrupted by other code. Tasks itself have a second lock which gets
 * thrown when the scheduler or if the GUI will change anything on the given object. This may
 * be interruptable. Furthermore it is important that only one thread at any time 
 * has a hold on the controller. The other Threads waits and/or manipulate if e.g. a task gets 
 * modified.</p>
 * 
 * <p><h3>Optimistic Handling</h3>
 * This avoids pessimistic locks but may result in inconsistent state.
 * Inconsistent state is always observed on tasks so in all method based on tasks a 
 * pessimistic lock (on tasks object) needs to be performed.<br>
 * Locks on controller comprise:
 * <ul>
 * 	<li>internal lock before commands are getting removed from the handler and executed</li>
 * 	<li>internal lock while controller's state is changing. Internal lock is performed after a change
 * 	of the controllers state (e.g. workflow is switched from ACTIVE to EXECUTED). That is necessary
 * 	for executing the scheduler etc.</li>
 * 	<li>internal lock during {@link SchedulerJob#collectAnswer(DomainId)}</li>
 * 	<li>internal lock each access to tasks object</li> 
 * </ul>
 * Interruption of other controller's or scheduler is only relevant if we perform changes on task or
 * on workflow's state (e.g. ACTIVE or EXECUTED). If a task is being modified (e.g. Domain list is
 * changed) then the scheduling may happen regardless of the modification.
 * The task itself must be locked with an pessimistic lock each
 * time we perform anything on the task (e.g. change of domain).</p>
 * <p><b>Observing Task</b><br>
 * An observing task can modify tasks content but is not allowed to reschedule a task.
 * For these tasks, scheduling is omitted.
 * </p>
 */
public interface ControlHandler extends RSPComponentLifecycle, Serializable {

	/**
	 * Adds a controller to the map of controllers. Implementations of this method needs
	 * to be thread save as there might be different threads asking for this method.
	 * 
	 * @param controller Controller to be added to the handler
	 */
	public abstract void addEntry(WorkflowController controller);

	/**
	 * <b>Thread save unless compute task is especially treated.</b><br>
	 * Returns the controller identified by the given controller id.
	 * @param id Unique Controller id
	 * @return Controller identified by id or null if not found
	 */
	public abstract WorkflowController getEntryBy(String id);

	/**
	 * <b>Thread save unless compute task is especially treated.</b><br>
	 * Removes the given controller from this map
	 * @param controller Controller to be removed
	 */
	public abstract void removeEntry(WorkflowController controller);
	
	/**
	 * Removes every controller and notifies the observer handler once with the list of their
	 * workflows, rather than once per controller. Both implementations take a snapshot of the ids
	 * first. In DefaultControlHandler, which is not synchronized here, a controller added after
	 * that snapshot stays in the map.
	 */
	public abstract void removeAllController();

	/**
	 * <b>Thread save unless compute task is especially treated.</b><br>
	 * Remove a controller from this map identified by its unique controller identifier
	 * @param id Unique controller id
	 * @return Removed controller or null if this control handler does not contain this
	 * 		   controller id
	 */
	public abstract WorkflowController removeEntryBy(String id);

	/**
	 * <b>Thread save unless compute task is especially treated.</b><br>
	 * Returns a new set of this control handler containing the 
	 * keys of this map
	 * @return Copy of the controller ids
	 */
	public abstract Set<String> keySet();

	/**
	 * <b>Thread save unless compute task is especially treated.</b><br>
	 * Returns a new list of this map's values, you may perform changes on those values.
	 * @return List of WorkflowController objects or if this is empty an empty list
	 */
	public abstract List<WorkflowController> asCollection();

	/**
	 * <b>Thread save unless compute task is especially treated.</b><br>
	 * Returns true if this map contains a mapping for the specified key
	 * @param id Key used as identifier for this map
	 * @return TRUE if this controllerId is contained in the map, FALSE otherwise
	 */
	public abstract boolean containsKey(String id);

	/**
	 * <b>Thread save unless compute task is especially treated.</b><br>
	 * Adds all items contained in the map into this control handler. 
	 * If existing keys are added, exsiting entries are overriden.
	 * @param map Map containing entries which are added to this control handler
	 */
	public abstract void addAll(Map<String, WorkflowController> map);

	/**
	 * <b>Thread save unless compute task is especially treated.</b><br>
	 * Adds all items contained in the collection into this control handler. 
	 * If existing keys are added, exsiting entries are overriden.
	 * @param list Controllers to be added
	 */
	public abstract void addAll(List<? extends WorkflowController> list);

	/**
	 * Return the current state of this control handler
	 * @return ControlHandlerState
	 */
	public abstract ControlHandlerState getState();

	/**
	 * <b>Thread save</b><br>
	 * Add a command to the control handler who will be processed before
	 * the next schedule call
	 * @param command Command to be processed
	 */
	public abstract void addCommand(Command command);

	/**
	 * <b>Thread save</b><br>
	 * Removes the given command from the command list 
	 * @param command Command to be removed from the list
	 */
	public abstract void removeCommand(Command command);

	/**
	 * <b>Thread save</b><br>
	 * Removes all commands from the command list
	 */
	public abstract void removeAllCommands();

	/**
	 * <b>Thread save</b><br>
	 * Returns a list containing the commands held by this control handler and clears its
	 * own command list.
	 * @return List of commands added previously to the control handler
	 */
	public abstract List<Command> getCommands();
	
	/**
	 * Returns the virtual system time which may be different to the hardware time.
	 * This is used in simulation to realize spontaneous scheduling. 
	 * @param workflow Workflow the time is requested for
	 * @return Time in milliseconds
	 */
	public abstract long getWorkflowDate(Workflow workflow);
	
	/**
	 * Registers a new task that must be completed before the
	 * time + end-time. If the task does not get completed in this time, the task
	 * is marked as warning.
	 * Implementations needs to make sure that the method is
	 * thread save.<br>
	 * For all concerns, the end-time must lie in the future, therefore
	 * this must be validated before
	 * @param task Task to be watched
	 * @return TRUE if the task could be registered, FALSE otherwise
	 */
	public abstract boolean monitor(Task task);
	
	/**
	 * Marks the given task as no longer to be observed if not already
	 * been done.
	 * @param task Task to no longer be watched
	 * @return TRUE if the monitor was cancelled, FALSE otherwise
	 */
	public abstract boolean stopMonitoring(Task task);
	
	/**
	 * Virtual time in milliseconds. AbstractControlHandler sets it to the wall clock in
	 * initializeRSP and runRSP and to 0 in shutdownRSP. DefaultScheduler overwrites it with
	 * System.currentTimeMillis at the start of each scheduling pass, so between passes it lags
	 * real time by up to one run.
	 */
	public abstract long getClockTime();
	
	/**
	 * Any long is stored as given, without a range check. DefaultScheduler overwrites the value on
	 * its next scheduling pass, so a fixed virtual time lasts only until then. monitor and its
	 * observers use the wall clock, not this value.
	 */
	public abstract void setClockTime(long clockTime);
	
	
	/**
	 * Bumps the scheduler telling him that something has happened.
	 * Allows events to re-schedule.
	 */
	public abstract void bump();
}
