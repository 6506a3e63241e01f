/*
 * Runs one planning and execution pass for each call to run(), on a background timer thread. run()
 * queues a ScheduleTask on a Timer, created when needed, to start ten milliseconds later. The task
 * first drains the handler's pending commands. Then, only while the handler is STARTED, it plans
 * and executes the workflow controllers, drains the commands again, and archives and finalizes
 * finished workflows. Each phase gets a transaction from FeatherliteAgent and commits it at the
 * end of that phase. The running flag is set only while a task body runs, and cancel() stops the
 * timer so that the next run() builds a new one.
 */
package com.weltavex.core.control.handler;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.Command;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.control.command.ArchiveWorkflowCommand;
import com.weltavex.core.control.command.FinalizeWorkflowCommand;
import com.weltavex.core.control.controller.WorkflowController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EventBasedScheduler extends AbstractScheduler
{
    /**
     * The timer thread is named after this class's simple name.
     */
    private static final String TIMER_NAME = EventBasedScheduler.class.getSimpleName();

    /**
     * Volatile so that isRunning(), called from other threads, sees the writes the timer thread
     * makes without taking a lock.
     */
    protected volatile boolean running;

    private Timer timer;

    private ControlHandler controlHandler;

    public EventBasedScheduler(ControlHandler controlHandler)
    {
        this.controlHandler = controlHandler;
    }

    @Override
    public boolean isRunning()
    {
        return running;
    }

    @Override
    public boolean cancel()
    {
        // Locks the same monitor as the synchronized run(), so cancelling cannot interleave with
        // run() creating or using the timer. Clearing the field matters because a cancelled
        // java.util.Timer throws IllegalStateException on schedule, and the next run() must build
        // a fresh one.
        synchronized (this)
        {
            if (timer != null)
                timer.cancel();
            timer = null;
        }
        return super.cancel();
    }

    @Override
    public synchronized void run()
    {
        if (timer == null)
            timer = new Timer(TIMER_NAME);
        // Each call queues one single-shot task. Tasks on one Timer run one after another on its
        // single thread, so three quick calls give three passes in sequence, never overlapping.
        timer.schedule(new ScheduleTask(), 10);
    }

    private class ScheduleTask extends TimerTask
    {
        /*
         *  (non-Javadoc)
         * @see java.util.TimerTask#run()
         */
        @Override
        public void run()
        {
            // Set before the try block; the finally block resets it even when a phase throws.
            running = true;
            try
            {
                // RSP COMMANDO
                List<Command> commands = controlHandler.getCommands();
                // This first drain runs whatever the handler state is, so queued commands are
                // committed even when the handler is not STARTED.
                if (!commands.isEmpty())
                    runCommands(commands);

                // Only run other scheduling tasks while handler is running
                if (controlHandler.getState() == ControlHandlerState.STARTED)
                {
                    // The same collection is passed to planning, execution and finalizing, so all
                    // three phases see the same controllers.
                    Collection<WorkflowController> controllers = controlHandler.asCollection();

                    // PLANNING
                    if (!controllers.isEmpty())
                    {
                        schedule((List<WorkflowController>) controllers);

                        // EXECUTION
                        execute((List<WorkflowController>) controllers);
                    }

                    // RSP COMMANDS
                    commands = controlHandler.getCommands();
                    // Commands queued while planning and executing are committed here, before
                    // finished workflows are archived.
                    if (!commands.isEmpty())
                        runCommands(commands);

                    // ARCHIVE AND FINALIZE
                    if (!controllers.isEmpty())
                        archiveAndFinalize((List<WorkflowController>) controllers);
                }
            }
            catch (Exception e)
            {
                // Catching every Exception keeps the Timer thread alive, because an exception
                // escaping a TimerTask would end that thread and its later tasks.
                logger.error(e, e);
            }
            finally
            {
                running = false;
            }
        }
    }

    /**
     * Moves each command into the transaction and removes it from the given list through the
     * iterator, then commits once. The list ends up empty, so a second drain of the same list
     * hands over only commands added since.
     */
    private void runCommands(List<Command> commands)
    {
        if (commands.isEmpty())
            return;

        RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
        if (logger.isDebugEnabled())
            logger.info("run " + transaction);

        for (Iterator<Command> iterator = commands.iterator(); iterator.hasNext();)
        {
            Command command = iterator.next();
            transaction.addCommand(command);
            iterator.remove();
        }
        transaction.commit();
    }

    /**
     * Records the current wall-clock time on the handler before the empty check, so the handler's
     * clock is updated on every planning call.
     */
    private void schedule(List<WorkflowController> controllers)
    {
        long clockTime = System.currentTimeMillis();
        controlHandler.setClockTime(clockTime);

        if (controllers.isEmpty())
            return;

        RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
        if (logger.isDebugEnabled())
            logger.info("run " + transaction);
        for (WorkflowController workflowController : controllers)
        {
            // Paused controllers are skipped and logged at info level on every pass, in both
            // planning and execution.
            if (workflowController.isPaused())
            {
                logger.info("workflow " + workflowController.getId() + " is paused.");
                continue;
            }

            // based on the state apply different operations
            PlanningState state = workflowController.getState();
            // EXECUTED, ERROR, STOPPED and CLOSED are skipped, and every other state is planned.
            // WARNING therefore falls to the default branch and is planned here, although
            // execute() skips it.
            switch (state)
            {
            case EXECUTED:
                if (logger.isDebugEnabled())
                    logger.info("workflow " + workflowController.getId() + " is skipped, since is in state EXECUTED.");
                break;

            case ERROR:
                if (logger.isDebugEnabled())
                    logger.info("workflow " + workflowController.getId() + " is skipped, since is in state ERROR.");
                break;

            case STOPPED:
                if (logger.isDebugEnabled())
                    logger.info("workflow " + workflowController.getId() + " is skipped, since is in state STOPPED.");
                break;

            case CLOSED:
                if (logger.isDebugEnabled())
                    logger.info("workflow " + workflowController.getId() + " is skipped, since is in state CLOSED.");
                break;

            default:
                // Each controller's failure is logged on its own, so one failing workflow does not
                // stop planning of the rest or the commit.
                try
                {
                    workflowController.schedule();
                }
                catch (Exception e)
                {
                    logger.error(e, e);
                }
            }
        }
        transaction.commit();
    }

    private void execute(List<WorkflowController> controllers)
    {
        if (controllers.isEmpty())
            return;

        RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
        if (logger.isDebugEnabled())
            logger.info("run " + transaction);
        for (WorkflowController workflowController : controllers)
        {
            if (workflowController.isPaused())
            {
                logger.info("workflow " + workflowController.getId() + " is paused.");
                continue;
            }

            // based on the state apply different operations
            PlanningState state = workflowController.getState();
            // Same filter as planning, plus WARNING, so a workflow in WARNING is planned but not
            // executed.
            switch (state)
            {
            case WARNING:
                if (logger.isDebugEnabled())
                    logger.info("workflow " + workflowController.getId() + " is skipped, since it is state WARNING.");
                break;

            case EXECUTED:
                if (logger.isDebugEnabled())
                    logger.info("workflow " + workflowController.getId() + " is skipped, since it is state EXECUTED.");
                break;

            case ERROR:
                if (logger.isDebugEnabled())
                    logger.info("workflow " + workflowController.getId() + " is skipped, since it is state ERROR.");
                break;

            case STOPPED:
                if (logger.isDebugEnabled())
                    logger.info("workflow " + workflowController.getId() + " is skipped, since it is state STOPPED.");
                break;

            case CLOSED:
                if (logger.isDebugEnabled())
                    logger.info("workflow " + workflowController.getId() + " is skipped, since it is state CLOSED.");
                break;

            default:
                try
                {
                    workflowController.execute();
                }
                catch (Exception e)
                {
                    logger.error(e, e);
                }
            }
        }
        transaction.commit();
    }

    /**
     * Only EXECUTED, STOPPED and CLOSED count as finished. Workflows in ERROR or WARNING stay
     * registered with the handler.
     */
    private void archiveAndFinalize(List<WorkflowController> controllers)
    {
        List<WorkflowController> toFinalizeControllers = new ArrayList<WorkflowController>();
        for (WorkflowController workflowController : controllers)
        {
            // only finished workflows are archived and finalized
            PlanningState state = workflowController.getState();
            if (state != PlanningState.EXECUTED && state != PlanningState.STOPPED && state != PlanningState.CLOSED)
                continue;

            toFinalizeControllers.add(workflowController);
        }

        if (toFinalizeControllers.isEmpty())
            return;

        RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
        for (WorkflowController workflowController : toFinalizeControllers)
        {
            // Each finished controller is removed from the handler first. Its workflow then gets
            // an archive command, followed by a finalize command, in the same transaction.
            controlHandler.removeEntry(workflowController);

            Workflow workflow = workflowController.getWorkflow();
            ArchiveWorkflowCommand archiveCommand = new ArchiveWorkflowCommand();
            archiveCommand.setWorkflow(workflow);
            transaction.addCommand(archiveCommand);

            FinalizeWorkflowCommand finalizeCommand = new FinalizeWorkflowCommand();
            finalizeCommand.setWorkflow(workflow);
            transaction.addCommand(finalizeCommand);
        }
        transaction.commit();
    }
}
