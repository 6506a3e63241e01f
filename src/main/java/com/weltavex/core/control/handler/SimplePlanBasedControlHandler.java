/*
 * ControlHandler that hands planning and execution to a SimplePlanBasedScheduler started on its
 * own Timer. Workflow controllers are kept both in controllerMap and in a TreeSet ordered by their
 * own comparison. A controller with a new id waits in addedControllers until the scheduler takes
 * it with getAddedControllers and registers it through addScheduledController. A controller whose
 * id already exists replaces the old one at once. bump, addEntry, both remove methods, runRSP,
 * stopRSP and addCommand (the last only while the scheduler is idle) wake the scheduler through
 * its monitor. initializeRSP must run before the other methods, because it creates the set, the
 * list, the scheduler and the timer.
 */
package com.weltavex.core.control.handler;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.Command;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.handler.ObserverHandler;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.control.controller.AbstractPlanBasedController;
import com.weltavex.core.control.controller.Controller;
import com.weltavex.core.control.controller.PlanBasedWorkflowController;
import com.weltavex.core.control.controller.WorkflowController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TreeSet;

/**
 * ControlHandler - has a scheduler timer executing the controllers.
 * 
 * Keeps the controllers sorted for planning and execution.
 */
public class SimplePlanBasedControlHandler extends AbstractControlHandler
{
    private static final long serialVersionUID = 1L;

    /** Hold the controllers sorted on plan and priority date */
    private Set<AbstractPlanBasedController> sortedControllers;

    /** Hold the newly added controllers until the scheduler picks them up */
    private List<PlanBasedWorkflowController> addedControllers;

    /** Use to schedule the planning and execution */
    private SimplePlanBasedScheduler scheduler;
    /**
     * A non-null timer means the handler is initialized, and initializeRSP refuses to start again
     * while it is set.
     */
    private Timer timer;

    /**
     * @see com.weltavex.core.control.handler.ControlHandler#bump()
     */
    @Override
    public void bump()
    {
        // notify must be called while holding the scheduler's monitor, or it throws
        // IllegalMonitorStateException. It wakes at most one thread waiting on that monitor.
        if (scheduler != null)
            synchronized (scheduler)
            {
                scheduler.notify();
            }
    }

    /**
     * @see com.weltavex.core.control.handler.ControlHandler#addEntry(com.weltavex.core.control.controller.WorkflowController)
     */
    @Override
    public void addEntry(WorkflowController newController)
    {
        String key = newController.getId();
        boolean isOverride = false;
        // The controllerMap lock guards changes to both controllerMap and sortedControllers, so
        // the two stay in step.
        synchronized (controllerMap)
        {
            // For an id already present, the new controller takes the map slot and the sorted set
            // at once. A new id goes only to addedControllers, so it is not in controllerMap until
            // the scheduler registers it. For example, adding id A twice before a pass puts A into
            // the list twice, and the second registration becomes an override.
            if (controllerMap.containsKey(key))
            {
                logger.warn("override key entry " + key);
                isOverride = true;
                sortedControllers.remove(newController);
                controllerMap.put(newController.getId(), newController);
                sortedControllers.add((AbstractPlanBasedController) newController);
            }
            else
                addedControllers.add((PlanBasedWorkflowController) newController);
        }

        // Observers are told outside the lock: with update for an override, with add for a new id
        // even though that controller is still pending.
        ObserverHandler observerHandler = RSPContainerHelper.getObserverHandler(false);
        if (observerHandler != null)
        {
            if (isOverride)
                observerHandler.update(WorkflowController.class.getName(), newController.getWorkflow());
            else
                observerHandler.add(WorkflowController.class.getName(), newController.getWorkflow());
        }

        if (scheduler != null)
            synchronized (scheduler)
            {
                scheduler.notify();
            }
    }

    /**
     * @see com.weltavex.core.control.handler.ControlHandler#removeAllController()
     */
    @Override
    public void removeAllController()
    {
        synchronized (controllerMap)
        {
            // Workflows of every removed WorkflowController are collected and reported to
            // observers in a single removeAll call. addedControllers is left untouched, so
            // controllers still pending are registered on a later pass.
            Set<String> keyList = keySet();
            List<Workflow> workflows = new ArrayList<Workflow>();
            for (String key : keyList)
            {
                Controller controller = controllerMap.remove(key);
                if (controller instanceof WorkflowController)
                    workflows.add(((WorkflowController) controller).getWorkflow());
            }
            sortedControllers.clear();

            ObserverHandler observerHandler = RSPContainerHelper.getObserverHandler(false);
            if (observerHandler != null)
                observerHandler.removeAll(WorkflowController.class.getName(), workflows);
        }

        if (scheduler != null)
            synchronized (scheduler)
            {
                scheduler.notify();
            }
    }

    /**
     * @see com.weltavex.core.control.handler.ControlHandler#removeEntryBy(java.lang.String)
     */
    @Override
    public WorkflowController removeEntryBy(String id)
    {
        // Returns null for an unknown id, which includes an id still waiting in addedControllers.
        // The scheduler is notified even when nothing was removed.
        WorkflowController removed = null;
        synchronized (controllerMap)
        {
            if (controllerMap.containsKey(id))
            {
                removed = controllerMap.remove(id);
                sortedControllers.remove(removed);
                if (removed != null)
                {
                    ObserverHandler observerHandler = RSPContainerHelper.getObserverHandler(false);
                    if (observerHandler != null)
                        observerHandler.remove(WorkflowController.class.getName(), removed.getWorkflow());
                }
            }
        }

        if (scheduler != null)
            synchronized (scheduler)
            {
                scheduler.notify();
            }

        // Return removed controller
        return removed;
    }

    /**
     * @see com.weltavex.core.control.handler.ControlHandler#addCommand(com.weltavex.core.base.command.Command)
     */
    @Override
    public void addCommand(Command command)
    {
        // The command is queued under the commands lock. The scheduler is woken only when it is
        // not running; otherwise the command stays in the queue.
        synchronized (commands)
        {
            commands.add(command);
        }

        if (scheduler != null)
        {
            if (!scheduler.isRunning())
                synchronized (scheduler)
                {
                    scheduler.notifyAll();
                }
        }
    }

    @Override
    public boolean initializeRSP()
    {
        // A second initialization without shutdownRSP in between throws here, before the
        // superclass is touched.
        if (timer != null)
            throw new RSPException("Schedule Timer is running, not possible to start again!", "rsp.scheduleTimerRunning");

        // If the superclass initialization fails, nothing below is created and the fields keep
        // their old values.
        if (!super.initializeRSP())
            return false;

        // The TreeSet orders controllers by their natural ordering, so AbstractPlanBasedController
        // elements must be mutually comparable. Iterating over the synchronized wrappers needs
        // their own lock, as getSortedControllers and getAddedControllers take.
        sortedControllers = Collections.synchronizedSet(new TreeSet<AbstractPlanBasedController>());
        addedControllers = Collections.synchronizedList(new ArrayList<PlanBasedWorkflowController>());

        logger.info("Starting Control Handler thread");
        scheduler = new SimplePlanBasedScheduler(this);
        timer = new Timer("SimplePlanBasedScheduler");
        // The scheduler task is scheduled once, to run ten milliseconds later on the timer thread.
        timer.schedule(scheduler, 10);

        return true;
    }

    @Override
    public boolean runRSP()
    {
        if (!super.runRSP())
            return false;

        // Wakes the scheduler after the superclass has accepted the state change, so its next pass
        // sees the new state.
        synchronized (scheduler)
        {
            scheduler.notify();
        }
        return true;
    }

    @Override
    public boolean stopRSP()
    {
        if (!super.stopRSP())
            return false;

        // A missing scheduler is tolerated: the stop still succeeds and only a warning is logged.
        if (scheduler == null)
        {
            logger.warn("Control Scheduler not running");
            return true;
        }

        synchronized (scheduler)
        {
            scheduler.notify();
        }
        return true;
    }

    @Override
    public boolean shutdownRSP()
    {
        if (timer != null)
        {
            logger.info("Shutting down the Control Handler");
            // Timer.cancel does not interrupt a task that is already running, so the scheduler is
            // also cancelled and then awaited. Clearing timer lets initializeRSP run again.
            timer.cancel();
            timer = null;
        }
        else
            logger.warn("Control Handler already shutdown");

        if (scheduler != null)
        {
            logger.info("Shutting down the Control Scheduler");
            scheduler.cancel();

            // Wait for scheduler to stop
            waitForScheduler(scheduler);
            // Cleared only after waiting, so later notify calls see null and skip the wake-up.
            scheduler = null;
        }
        else
            logger.warn("Control Scheduler already shut down");

        return super.shutdownRSP();
    }

    // ----------------------------------------------------------------------------
    // SimplePlanBasedScheduler interface
    // ----------------------------------------------------------------------------

    /**
     * Get all controllers sorted in the correct order for scheduling and execution.
     */
    public TreeSet<AbstractPlanBasedController> getSortedControllers()
    {
        // Copied while holding the wrapper's own lock, so concurrent changes cannot disturb the
        // iteration. The caller gets an independent set, and changing it does not affect the
        // handler.
        synchronized (sortedControllers)
        {
            return new TreeSet<AbstractPlanBasedController>(sortedControllers);
        }
    }

    /**
     * Get the workflow date (priority date) for scheduling and execution..
     */
    @Override
    public long getWorkflowDate(Workflow workflow)
    {
        // Uses the order-map date of the top-level workflow, raised to the current time if it is
        // earlier. For example, with an order date of 1000 and a current time of 5000 the result
        // is 5000; with an order date of 9000 it is 9000.
        Workflow topWf = workflow.getTopLevelWorkflow();
        long date = RSPContainerHelper.getOrderMap(true).getEntryBy(topWf.getId()).getDate();
        return Math.max(date, System.currentTimeMillis());
    }

    /**
     * Make sure the updated controller gets sorted correctly again.
     * <p>
     * Normally a controller is not supposed to change place in the sorted list.
     */
    public void updateController(AbstractPlanBasedController controller)
    {
        synchronized (controllerMap)
        {
            // Remove controller at old position, update controller's date and insert it at new position
            if (controllerMap.containsKey(controller.getId()))
            {
                // Removal comes before updateStartTime because a TreeSet finds elements by
                // comparison. Changing the sort key while the controller is inside would leave it
                // misplaced and impossible to remove. Controllers whose id is not in controllerMap
                // are left unchanged.
                if (!sortedControllers.remove(controller))
                    logger.error("SEVERE: Failed to find " + controller.toString() + " among controllers " + controllerMap.toString());
                controller.updateStartTime();
                sortedControllers.add(controller);
            }
        }
    }

    List<PlanBasedWorkflowController> getAddedControllers()
    {
        List<PlanBasedWorkflowController> plannedWfContr;
        synchronized (addedControllers)
        {
            // The copy and the clear happen under one lock, so each pending controller is handed
            // out exactly once. Additions made afterwards go to the next call.
            plannedWfContr = new ArrayList<PlanBasedWorkflowController>(addedControllers);
            addedControllers.clear();
        }
        return plannedWfContr;
    }

    void addScheduledController(PlanBasedWorkflowController controller)
    {
        String key = controller.getId();
        boolean isOverride = false;
        synchronized (controllerMap)
        {
            // An existing id has its entry taken out of the sorted set before the put, and
            // observers then get update instead of add.
            if (controllerMap.containsKey(key))
            {
                logger.warn("override key entry " + key);
                isOverride = true;
                sortedControllers.remove(controller);
            }
            controllerMap.put(controller.getId(), controller);
            sortedControllers.add(controller);
        }

        ObserverHandler observerHandler = RSPContainerHelper.getObserverHandler(false);
        if (observerHandler != null)
        {
            if (isOverride)
                observerHandler.update(WorkflowController.class.getName(), controller.getWorkflow());
            else
                observerHandler.add(WorkflowController.class.getName(), controller.getWorkflow());
        }
    }

    public boolean hasCommands()
    {
        boolean hasCommands;
        synchronized (commands)
        {
            // True when at least one command is queued.
            hasCommands = commands.size() == 0 ? false : true;
        }
        return hasCommands;
    }
}
