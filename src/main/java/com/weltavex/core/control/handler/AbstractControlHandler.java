package com.weltavex.core.control.handler;

import com.weltavex.core.base.command.Command;
import com.weltavex.core.base.command.SetToWarningCommand;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.control.controller.WorkflowController;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.helper.RSPDateFormat;
import com.weltavex.core.i18n.RSPMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Abstraction of a Control Handler. This object stores all running
 * workflow controllers and refresh their states.
 */
public abstract class AbstractControlHandler implements
		ControlHandler {
	
	/**
	 * Minimum duration from the end time in which the task can be scheduled.
	 */
	public static final int MINIMAL_DURATION = 50;
	/**
	 * Maximum time tolerance. The system may delay a task up to the duration
	 * specified here before throwing a warning.
	 */
	public static final int MAX_TOLERANCE = 2000;
	
	protected static Logger logger = Logger.getLogger(AbstractControlHandler.class);

	private static final long 			serialVersionUID 		= 1L;

	/** Map of controllers, index is the uuid of the controller */
	protected Map<String, WorkflowController> 	controllerMap;	
	protected List<Command> 		commands;
	protected ControlHandlerState 	state;
	/** Clock time - this time contains the virtual time as defined by the hardware. */
	protected long 					clockTime = 0;
	/** TaskMonitorTimer is used for watching the executing tasks */
	private Timer taskMonitorTimer;
	/** Map which keeps the currently monitoring task and the corresponding observer task */
	private Map<Locator, TimerTask> taskMonitorMap;
	/** Synchronized date format used in different threads */
	private RSPDateFormat df;

	/**
	 * Returns 0 after shutdownRSP. It is set to the wall clock by initializeRSP and runRSP, and by
	 * DefaultScheduler at every scheduling pass.
	 */
	public long getClockTime() {
		return clockTime;
	}
	
	public void setClockTime(long clockTime) {
		this.clockTime = clockTime;
	}
	
	/**
	 * {@inheritDoc}<br>
	 * This implementation accesses all underlying map restricted by synchronized.
	 * 
	 * @see com.weltavex.core.control.handler.ControlHandler#addAll(java.util.Map)
	 */
	@Override
	public void addAll(Map<String, WorkflowController> map) {
		// The map keys are ignored. Each controller is stored under its own getId(), so a key that
		// differs from the id has no effect.
		for (Map.Entry<String, WorkflowController> entry : map.entrySet()) {
			addEntry(entry.getValue());
		}
	}

	/**
	 * {@inheritDoc}<br>
	 * This implementation accesses all underlying map restricted by synchronized.
	 * 
	 * @see com.weltavex.core.control.handler.ControlHandler#getEntryBy(java.lang.String)
	 */
	@Override
	public WorkflowController getEntryBy(String id) {
		// controllerMap is null before initializeRSP and after shutdownRSP, so synchronizing on it
		// throws NullPointerException at those times.
		synchronized (controllerMap) {
			return controllerMap.get(id);
		}
	}
	
	@Override
	public void removeEntry(WorkflowController controller) {
		// Removes whatever is stored under this id, even if it is a different instance from the
		// one passed in.
		removeEntryBy(controller.getId());
	}	

	/**
	 * {@inheritDoc}<br>
	 * 
	 * @see com.weltavex.core.control.handler.ControlHandler#addAll(java.util.List)
	 */
	@Override
	public void addAll(List<? extends WorkflowController> list) {
		// Each element goes through addEntry. A later element with the same id replaces an earlier
		// one, and observers receive an update for it.
		for (WorkflowController controller : list) {
			addEntry(controller);
		}
	}

	/**
	 * {@inheritDoc}<br>
	 * This implementation accesses all underlying map restricted by synchronized.
	 * 
	 * @see com.weltavex.core.control.handler.ControlHandler#asCollection()
	 */
	@Override
	public List<WorkflowController> asCollection() {
		// Locking the synchronizedMap wrapper makes the copy atomic with respect to other map
		// calls. The list is a snapshot in insertion order, and changing it does not touch the
		// map.
		synchronized (controllerMap) {
			return new ArrayList<WorkflowController>(controllerMap.values());
		}
	}

	/**
	 * {@inheritDoc}<br>
	 * This implementation accesses all underlying map restricted by synchronized.
	 * 
	 * @see com.weltavex.core.control.handler.ControlHandler#containsKey(java.lang.String)
	 */
	@Override
	public boolean containsKey(String id) {
		synchronized (controllerMap) {
			return controllerMap.containsKey(id);
		}
	}

	/**
	 * {@inheritDoc}<br>
	 * This implementation accesses all underlying list restricted by synchronized.
	 * 
	 * @see com.weltavex.core.control.handler.ControlHandler#getCommands()
	 */
	@Override
	public List<Command> getCommands() {
		// The copy and the clear share one lock. A command added concurrently is therefore either
		// in the returned list or kept for the next call, never dropped.
		synchronized (commands) {
			List<Command> copy = new ArrayList<Command>(this.commands);
			commands.clear();
			return copy;
		}
	}

	@Override
	public ControlHandlerState getState() {
		return this.state;
	}

	/**
	 * {@inheritDoc}<br>
	 * This implementation accesses all underlying map restricted by synchronized.
	 * 
	 * @see com.weltavex.core.control.handler.ControlHandler#keySet()
	 */
	@Override
	public Set<String> keySet() {
		synchronized (controllerMap) {
			// The returned set is a copy, so callers can iterate it while controllers are being
			// removed.
			return new HashSet<String>(controllerMap.keySet());
		}
	}	
	
	/**
	 * {@inheritDoc}<br>
	 * This implementation accesses all underlying list restricted by synchronized.
	 * 
	 * @see com.weltavex.core.control.handler.ControlHandler#removeAllCommands()
	 */
	@Override
	public void removeAllCommands() {
		synchronized (commands) {
			this.commands.clear();
		}
	}

	/**
	 * {@inheritDoc}<br>
	 * This implementation accesses all underlying list restricted by synchronized.
	 * 
	 * @see com.weltavex.core.control.handler.ControlHandler#removeCommand(com.weltavex.core.base.command.Command)
	 */
	@Override
	public void removeCommand(Command command) {
		synchronized (commands) {
			commands.remove(command);
		}
	}

	/**
	 * {@inheritDoc}<br>
	 * This implementation accesses all underlying list restricted by synchronized.
	 * 
	 * @see com.weltavex.core.control.handler.ControlHandler#addCommand(com.weltavex.core.base.command.Command)
	 */
	@Override
	public void addCommand(Command command) {
		synchronized (commands) {
			commands.add(command);
		}
	}
	
	/**
	 * A non-null controllerMap marks the handler as initialized. Because shutdownRSP nulls it
	 * again, the handler can be initialized a second time after shutdown.
	 */
	public boolean initializeRSP() {
		if (controllerMap != null) {
			logger.error("Already initialized!");
			return false;
		}
		df = ISO8601FormatFactory.getInstance().getDateFormat();
		clockTime = System.currentTimeMillis();
		state = ControlHandlerState.STOPPED;
		// LinkedHashMap keeps insertion order. Putting an existing id again keeps that
		// controller's original position.
		controllerMap = Collections.synchronizedMap(new LinkedHashMap<String, WorkflowController>());
		commands = Collections.synchronizedList(new ArrayList<Command>());
		// This plain HashMap is guarded only by monitor and stopMonitoring being synchronized on
		// this handler.
		taskMonitorMap = new HashMap<Locator, TimerTask>();
		// new Timer(String) starts a non-daemon thread, which keeps the JVM alive until
		// shutdownRSP cancels it.
		taskMonitorTimer = new Timer("TaskMonitor");
		return true;
	}

	/**
	 * Returns false if already STARTED. Otherwise the clock is reset to the wall clock on every
	 * start.
	 */
	public boolean runRSP() {
		if (state == ControlHandlerState.STARTED) {
			return false;
		}
		this.clockTime = System.currentTimeMillis();
		state = ControlHandlerState.STARTED;
		return true;
	}

	/**
	 * Controllers, queued commands and monitors are kept. Only the state changes, so queued
	 * commands are still run but nothing is scheduled or executed.
	 */
	public boolean stopRSP() {
		state = ControlHandlerState.STOPPED;
		return true;
	}

	/**
	 * Cancelling the timer discards every pending observer. After this, map-based calls throw
	 * NullPointerException until initializeRSP is called again, while stopMonitoring returns
	 * false.
	 */
	public boolean shutdownRSP() {
		clockTime = 0;
		state = ControlHandlerState.STOPPED;
		if (taskMonitorTimer != null) {
			taskMonitorTimer.cancel();
			taskMonitorTimer = null;
		}
		taskMonitorMap		= null;
		controllerMap 		= null;
		commands 			= null;
		return true;
	}
	
	/**
	 * Waits for the given scheduler to finish running. Therefore this will
	 * call {@link AbstractScheduler#isRunning()} up to 4 times every second. If still running
	 * after 4 seconds, an error gets logged.
	 * @param scheduler Scheduler to wait for
	 */
	protected void waitForScheduler(AbstractScheduler scheduler) {
		// Sleeps one second up to four times, so the wait is at most about 4 s. An interrupt is
		// only logged and the wait continues. The method returns whether or not the scheduler has
		// stopped.
		if (scheduler.isRunning()) {
			logger.warn("Control Handler is still running, waiting maximum 4 seconds!");
			for (int i = 0; i < 4; i++) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					logger.error(e, e);
				}
				if (!scheduler.isRunning()) {
					break;
				}
			}
			if (scheduler.isRunning()) {
				logger.error("After waiting 4 seconds, the Control Handler " +
						"is still running! Ignoring!");
			}
		}
	}

	/**
	 * Synchronized on this handler together with stopMonitoring. Returns false for finished,
	 * zero-duration or nearly due tasks, and throws if the locator is already monitored. Otherwise
	 * the observer fires MAX_TOLERANCE after the planned end. Example: an end 10000 ms from now
	 * fires after 12000 ms.
	 */
	@Override
	synchronized public boolean monitor(final Task task) {
		Locator locator = task.getLocator();
		PlanningState state = task.getState();
		// Depends on PlanningState declaration order: every constant declared at or after EXECUTED
		// counts as finished.
		if (state.compareTo(PlanningState.EXECUTED) >= 0) {
			logger.error("Task "+locator.toString() + " is already in state " + state);
			return false;
		}
		if (taskMonitorMap.containsKey(locator)) {
			throw RSPMessages.newRspMsgEx("Task " + locator.toString() + " is already being monitored!");
		}
		long duration = task.getDuration();
		if (duration == 0) {
			logger.warn("Task "+locator.toString()+" has duration 0. Not monitoring!");
			return false;
		}
		long end = task.getEnd();
		
		long now = System.currentTimeMillis();
		long timeSpan = end - now;
		// Example: an end 30 ms away queues a warning and returns false, while an end 50 ms away
		// is monitored.
		if (timeSpan < MINIMAL_DURATION) {
			if (timeSpan < 0) {
				logger.warn("The planned end time " + df.format(end) + " for task " + locator.toString() + 
						" lies in the past, setting to WARNING");
			}
			else {
				logger.warn("The planned end time " + df.format(end) + " for task " + 
						locator.toString() + " is in less than "+MINIMAL_DURATION+"ms, setting to WARNING");				
			}
			// The warning is queued as a command rather than applied here, so it takes effect on
			// the scheduler's next command pass.
			SetToWarningCommand setToSchedule = new SetToWarningCommand();
			setToSchedule.setTask(task);
			addCommand(setToSchedule);
			return false;
		}
		long observerTime = end + MAX_TOLERANCE;
		TimerTask observer = getObserverFor(task);
		// The entry is removed only by stopMonitoring or shutdown, not when the observer fires. A
		// later monitor call for the same locator keeps throwing until stopMonitoring runs.
		taskMonitorMap.put(locator, observer);
		long time = observerTime - now;
		// The delay is at least MINIMAL_DURATION + MAX_TOLERANCE, that is 2050 ms, so it is never
		// negative.
		taskMonitorTimer.schedule(observer, time);
		logger.info("Registered monitor for Task " + locator.toString() + " for " + 
					df.format(observerTime));
		return true;
	}

	@Override
	synchronized public boolean stopMonitoring(Task task) {
		// The map is null after shutdownRSP.
		if (taskMonitorMap == null) {
			return false;
		}
		Locator locator = task.getLocator();
		TimerTask observer = taskMonitorMap.remove(locator);
		if (observer == null) {
			logger.warn("Task " + locator.toString() + " is currently not being observed!");
			return false;
		}
		// If the observer has already fired, cancel has no effect, but the entry is still removed
		// and true is returned.
		observer.cancel();
		return true;
	}
	
	private TimerTask getObserverFor(final Task task) {
		// Runs on the TaskMonitor thread. addCommand is dispatched to the subclass, so in
		// EventBasedControlHandler it also runs the scheduler on this thread.
		return new TimerTask() {
			@Override
			public void run() {
				// The state is checked again at firing time, because the task may have finished
				// without stopMonitoring having been called.
				PlanningState state = task.getState();
				if (state.compareTo(PlanningState.EXECUTED) >= 0) {
					logger.warn("Task " + task.getLocator().toString() + " already terminated with state " + state.name());
					return;
				}
				SetToWarningCommand setToSchedule = new SetToWarningCommand();
				setToSchedule.setTask(task);
				addCommand(setToSchedule);
				long now = System.currentTimeMillis();
				// This is how far past the planned end the task is, about MAX_TOLERANCE or more;
				// for example, 2000 ms gives a duration of 2 s.
				long duration = now - task.getEnd();
				String durationS = ISO8601FormatFactory.getInstance().formatDuration(duration);
				logger.warn("Time exceeded for Task " + task.getLocator().toString() + " by " + 
							durationS + ". Task was supposed to be completed by " +
							ISO8601FormatFactory.getInstance().formatDate(task.getEnd()));
			}
		};
	}
}
