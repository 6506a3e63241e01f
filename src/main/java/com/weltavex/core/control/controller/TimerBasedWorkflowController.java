/*
 * Controls a workflow as a tree of controllers. initialize creates a child controller for each
 * element, recursing into sub-workflows, and stores them in a synchronized list. execute(long)
 * checks the workflow's own state, start time and parent ordering, then passes the same time to
 * each child. schedule prunes children that have finished. Each loop works on a snapshot copied
 * under the list's lock, so children can be added or removed while it runs. setWorkflow must be
 * called before any other method.
 */
package com.weltavex.core.control.controller;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.planning.policy.OrderingRestrictorFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class TimerBasedWorkflowController extends AbstractPlanBasedController
        implements WorkflowController {

    private static final long serialVersionUID = 1L;

    /**
     * The synchronized wrapper makes single add and remove calls atomic; copying the list for
     * iteration still needs the explicit synchronized blocks used below.
     */
    private Collection<AbstractPlanBasedController> childControllers = Collections
            .synchronizedList(new ArrayList<AbstractPlanBasedController>());

    private boolean paused = false;

    /**
     * Becomes true once execute passes its gates and is not reset in this class.
     */
    private boolean couldExecute = false;

    private Workflow workflow;

    /**
     * Each call appends new controllers for every element, so it is meant to run once per
     * workflow.
     */
    public void initialize() {

        Collection<WorkflowElement> elements = workflow.getElements();
        setUpdatedStartTime(workflow.getStart());
        updateStartTime();

        for (WorkflowElement element : elements) {
            if (element instanceof Task) {
                Task task = (Task) element;
                logger.debug("create task controller for " + task.getId() + " "
                        + task.getName());

                // Tasks get a PlanBasedTaskController whose start comes from the task itself; the
                // task is linked back to its controller.
                PlanBasedTaskController controller = new PlanBasedTaskController();
                controller.setTask(task);
                controller.setUpdatedStartTime(task.getStart());
                controller.updateStartTime();
                controller.setParent(this);
                controller.setId(task.getId());
                task.setController(controller);
                childControllers.add(controller);
            } else if (element instanceof Workflow) {
                Workflow workflow = (Workflow) element;
                logger.debug("create childworkflow controller for "
                        + workflow.getId() + " " + workflow.getName());

                TimerBasedWorkflowController controller = new TimerBasedWorkflowController();
                controller.setWorkflow(workflow);
                controller.setId(workflow.getId());
                controller.setParent(this);
                // The nested initialize call below resets the updated start to the sub-workflow's
                // own start, replacing this seed.
                controller.setUpdatedStartTime(this.workflow.getStart());
                controller.updateStartTime();
                // Recursion builds the whole subtree depth-first before the child is added.
                controller.initialize();
                childControllers.add(controller);
            }
        }
    }

    @Override
    public void schedule() throws RSPException {

        // Takes the inherited lock on the top-level workflow before reading child states.
        lockObject(workflow.getTopLevelWorkflow());

        Collection<Controller> copy;
        // Iterating over a snapshot keeps the removals below from disturbing the loop.
        synchronized (childControllers) {
            copy = new ArrayList<Controller>(childControllers);
        }

        for (Iterator i = copy.iterator(); i.hasNext();) {
            Controller controller = (Controller) i.next();
            PlanningState state = controller.getState();

            // A CREATED or PLANNING child ends the whole scan at once. Example: for [EXECUTED,
            // PLANNING, STOPPED], only the first child is removed and STOPPED stays until a later
            // pass. CLOSED falls to default and is kept.
            switch (state) {
            case CREATED:
                return;
            case PLANNING:
                return;
            case PLANNED:
                break;
            case STARTED:
                break;
            case EXECUTION:
                break;
            case WARNING:
                break;
            case EXECUTED:
                childControllers.remove(controller);
                break;
            case ERROR:
                childControllers.remove(controller);
                break;
            case STOPPED:
                childControllers.remove(controller);
                break;
            default:
                break;
            }
        }

    }

    @Override
    public void execute() {
        execute(System.currentTimeMillis());
    }

    @Override
    public void execute(long time) {
        if (workflow.getState().compareTo(PlanningState.PLANNED) < 0)
            return;

        if (getExpectedStartTime() > time)
            return;

        if (!arePreconditionsForExecutionFulfilled(workflow))
            return;

        // Set before children run, even if none of them starts.
        couldExecute = true;

        Collection<AbstractPlanBasedController> children;
        synchronized (childControllers) {
            children = new ArrayList<AbstractPlanBasedController>(childControllers);
        }
        for (AbstractPlanBasedController controller : children) {
            // Each child applies its own gates with the same time, so one timestamp is used across
            // the whole tree.
            controller.execute(time);
        }
    }

    /**
     * A root workflow with no parent always passes. Under Series or Group it defers to the
     * inherited checks, parallel and Collection parents refuse, and unknown orderings are logged
     * as a warning and refused.
     */
    private boolean arePreconditionsForExecutionFulfilled(Workflow workflow) {
        Workflow parent = workflow.getParent();

        if (parent == null)
            return true;

        String orderName = parent.getTimeOrdering();
        String direction = ((StringParameter) parent
                .getObjectiveBy("direction")).getValue();

        if (orderName.equals("Series"))
            return canPerformSeriesExecution(workflow, parent, direction);

        if (orderName.equals("Group"))
            return canPerformGroupExecution(workflow, parent, direction);

        if (OrderingRestrictorFactory.isParallelPlanning(orderName))
            return false;

        if (orderName.equals("Collection"))
            return false;

        logger.warn("Iteration did not finish as expected from workflow structure!");
        return false;
    }

    @Override
    public Workflow getWorkflow() {
        return workflow;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    /**
     * Resuming stamps the workflow with the inherited clock time; pausing only sets the flag.
     */
    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused)
            workflow.setDate(getClockTime());
    }

    @Override
    public void addElement(Controller controller) {
        // The argument must be an AbstractPlanBasedController, or the cast throws
        // ClassCastException.
        childControllers.add((AbstractPlanBasedController) controller);
    }

    @Override
    public void removeElement(Controller controller) {
        childControllers.remove(controller);
    }

    @Override
    public Collection<Controller> getChildController() {
        // Returns a copy, so callers can change it without touching the child list.
        synchronized (childControllers) {
            return new ArrayList<Controller>(childControllers);
        }
    }

    @Override
    public PlanningState getState() {
        return workflow.getState();
    }

    /**
     * Equality and hashCode depend only on the workflow id.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof TimerBasedWorkflowController))
            return false;
        TimerBasedWorkflowController workflowController = (TimerBasedWorkflowController) obj;

        return this.getWorkflow().getId()
                .equals(workflowController.getWorkflow().getId());
    }

    public int hashCode() {
        int result = 17;
        result = 37 * result + getWorkflow().getId().hashCode();
        return result;
    }

    @Override
    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }

    @Override
    public void initializeTime() {
        // Resets this controller's start first, then each child on a snapshot, recursing through
        // sub-workflows.
        setUpdatedStartTime(workflow.getStart());
        updateStartTime();
        Collection<AbstractPlanBasedController> children;
        synchronized (childControllers) {
            children = new ArrayList<AbstractPlanBasedController>(childControllers);
        }
        for (AbstractPlanBasedController controller : children) {
            controller.initializeTime();
        }
    }

    @Override
    public int compareTo(AbstractPlanBasedController other) {
        long diff = getExpectedStartTime() - other.getExpectedStartTime();
        if (diff > 0)
            return 1;
        else if (diff < 0)
            return -1;
        else {

            // The mirror of the task rule: on equal expected start, a workflow sorts before a
            // task.
            if (other instanceof TimerBasedTaskController)
                return -1;
            else
                return id.compareTo(other.getId());
        }
    }

    @Override
    public boolean couldExecute() {
        return couldExecute;
    }
}
