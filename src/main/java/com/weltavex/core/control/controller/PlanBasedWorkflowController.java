/*
 * Controls one Workflow by holding a controller for each direct child element, built recursively
 * by initialize, and driving those children in execute. execute(long) acts once the workflow is
 * due, planned and allowed by its parent's ordering; it calls execute on every child that is due
 * and moves the workflow's updated start time to the earliest child that is not due or could not
 * run. schedule prunes finished children. The child list is synchronized, and execute, schedule,
 * getChildController and initializeTime each copy it under its lock before walking it. Equality
 * and hashing use the workflow id alone.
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

public class PlanBasedWorkflowController extends AbstractPlanBasedController implements WorkflowController {
    private static final long serialVersionUID = 1L;

    /**
     * Being synchronized makes single adds and removes from other threads atomic; iteration still
     * needs the explicit lock, held while copying.
     */
    private Collection<AbstractPlanBasedController> childControllers = Collections
            .synchronizedList(new ArrayList<AbstractPlanBasedController>());

    private boolean paused = false;

    /**
     * Recomputed on each execute pass that gets past the preconditions; it ends true only when
     * every child was due and reported it could execute.
     */
    private boolean couldExecute = false;

    private Workflow workflow;

    public PlanBasedWorkflowController() {

    }

    /**
     * setWorkflow must be called first. Each task child gets a PlanBasedTaskController linked both
     * ways, through setParent and task.setController, with its start seeded from the task; each
     * nested workflow gets a controller that initializes its own subtree before it is added.
     */
    public void initialize() {
        Collection<WorkflowElement> elements = workflow.getElements();

        setUpdatedStartTime(workflow.getStart());
        updateStartTime();

        for (WorkflowElement element : elements) {
            if (element instanceof Task) {
                Task task = (Task) element;

                PlanBasedTaskController tController = new PlanBasedTaskController();
                tController.setTask(task);
                tController.setUpdatedStartTime(task.getStart());
                tController.updateStartTime();
                tController.setParent(this);
                tController.setId(task.getId());
                task.setController(tController);

                childControllers.add(tController);
            } else if (element instanceof Workflow) {
                // This local shadows the field, which is why the start seed below names
                // this.workflow.
                Workflow workflow = (Workflow) element;
                PlanBasedWorkflowController wController = new PlanBasedWorkflowController();
                wController.setWorkflow(workflow);
                wController.setId(workflow.getId());
                wController.setParent(this);
                wController.setUpdatedStartTime(this.workflow.getStart());
                wController.updateStartTime();
                wController.initialize();
                childControllers.add(wController);
            }
        }
    }

    /**
     * Removes child controllers that are executed, failed or stopped.
     * Stops at the first child that is still created or being planned.
     */
    @Override
    public void schedule() throws RSPException {
        lockObject(workflow.getTopLevelWorkflow());

        Collection<AbstractPlanBasedController> childController;
        synchronized (childControllers) {
            childController = new ArrayList<AbstractPlanBasedController>(childControllers);
        }
        // Removals go to the live list while the loop walks the copy, so no
        // ConcurrentModificationException arises; children in other states, such as PLANNED or
        // STARTED, are kept and the loop moves on.
        for (Controller controller : childController) {
            PlanningState childState = controller.getState();
            switch (childState) {
            case CREATED:
                return;
            case PLANNING:
                return;
            case EXECUTED:
                childControllers.remove(controller);
                break;
            case ERROR:
                childControllers.remove(controller);
                break;
            case STOPPED:
                childControllers.remove(controller);
                break;
            }
        }
    }

    @Override
    public void execute() {
        execute(System.currentTimeMillis());
    }

    @Override
    public void execute(long currentTime) {
        // When the workflow is not yet due, this returns before couldExecute is touched, so the
        // flag keeps its previous value.
        if (getExpectedStartTime()>currentTime) {
            return;
        }

        PlanningState state = workflow.getState();

        // Relies on enum declaration order: every state from PLANNED onward qualifies except
        // EXECUTED.
        if (state.compareTo(PlanningState.PLANNED)>=0 && !state.equals(PlanningState.EXECUTED)) {
            if (!arePreconditionsForExecutionFulfilled(workflow))
                return;

            // Starts as true and is cleared below by any child that is not due or could not
            // execute.
            couldExecute = true;

            long nextEST = Long.MAX_VALUE;
            // Iterates over a snapshot copied under the list's lock.
            Collection<AbstractPlanBasedController> children;
            synchronized (childControllers) {
                children = new ArrayList<AbstractPlanBasedController>(childControllers);
            }
            for (AbstractPlanBasedController c : children) {
                long cEST = c.getExpectedStartTime();
                // A due child runs now; if it could not execute, its start time is updated and
                // that new time competes for nextEST.
                if (cEST<=currentTime){
                    c.execute(currentTime);
                    if (!c.couldExecute()) {
                        couldExecute = false;
                        c.updateStartTime();
                        long cTime = c.getExpectedStartTime();
                        if (cTime<nextEST) {
                            nextEST = cTime;
                        }
                    }
                }
                else {
                    couldExecute = false;
                    if (cEST<nextEST) {
                        nextEST = cEST;
                    }
                }
            }

            // Example: at time 100 with children due at 50 (which runs), 120 and 150, couldExecute
            // ends false and the updated start becomes 120; if every child ran, nextEST stays
            // Long.MAX_VALUE and the start time is left unchanged.
            if (nextEST!=Long.MAX_VALUE) {
                setUpdatedStartTime(nextEST);
            }

        }
        else {
            return;
        }
    }

    /**
     * A workflow without a parent is top level and may always run. Under a parent, series, group
     * and collection orderings decide using the parent's "direction" objective, any ordering that
     * OrderingRestrictorFactory reports as parallel refuses, and an unknown ordering logs a
     * warning and refuses.
     */
    private boolean arePreconditionsForExecutionFulfilled(Workflow workflow) {
        Workflow parentWorkflow = workflow.getParent();

        String currentTimeOrdering;
        StringParameter direction;
        String directionValue;
        if (parentWorkflow == null) {
            return true;
        } else {
            currentTimeOrdering = parentWorkflow.getTimeOrdering();
            direction = (StringParameter) parentWorkflow
                    .getObjectiveBy("direction");
            directionValue = direction.getValue();

            if (currentTimeOrdering.equals("Series")) {
                return canPerformSeriesExecution(workflow, parentWorkflow, directionValue);

            } else if (currentTimeOrdering.equals("Group")) {
                return canPerformGroupExecution(workflow, parentWorkflow, directionValue);

            } else if (OrderingRestrictorFactory.isParallelPlanning(currentTimeOrdering)) {
                logger.error("Attempting to execute a workflow within a workflow in parallel planning. This should not even come as a result of planning. Gracefully returning that you cannot execute...");
                return false;

            } else if (currentTimeOrdering.equals("Collection")) {
                return canPerformCollectionExecution(workflow, parentWorkflow, directionValue);
            }
        }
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

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
        // Resuming stamps the workflow with the current clock time; pausing only sets the flag.
        if (!paused) {
            workflow.setDate(getClockTime());
        }
    }

    @Override
    public void addElement(Controller controller) {
        // Throws ClassCastException for a Controller that is not an AbstractPlanBasedController.
        AbstractPlanBasedController abController = (AbstractPlanBasedController) controller;
        childControllers.add(abController);
    }

    @Override
    public void removeElement(Controller controller) {
        childControllers.remove(controller);
    }

    @Override
    public Collection<Controller> getChildController() {
        Collection<Controller> tempChildControllers;
        synchronized (childControllers) {
            // Returns a copy, so callers can iterate or change it without affecting the live list
            // or holding its lock.
            tempChildControllers = new ArrayList<Controller>(childControllers);
        }
        return tempChildControllers;
    }

    @Override
    public PlanningState getState() {
        return workflow.getState();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlanBasedWorkflowController)) {
            return false;
        }
        final PlanBasedWorkflowController c = (PlanBasedWorkflowController) o;
        // Only the workflow id matters here, whereas task controllers also compare the resource
        // and top-level workflow ids.
        return getWorkflow().getId().equals(c.getWorkflow().getId());

    }

    @Override
    public int hashCode() {
        int result = 17;
        result = result * 37 + getWorkflow().getId().hashCode();
        return result;
    }

    public void setWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }

    /**
     * Resets this controller's start from the workflow, then recursively resets every current
     * child, with each task child using its own task's start.
     */
    public void initializeTime() {
        setUpdatedStartTime(workflow.getStart());
        updateStartTime();
        Collection<AbstractPlanBasedController> children;
        synchronized (childControllers) {
            children = new ArrayList<AbstractPlanBasedController>(childControllers);
        }
        for (AbstractPlanBasedController controller:children) {
            controller.initializeTime();
        }
    }

    @Override
    public int compareTo(AbstractPlanBasedController controller) {
        long EST = getExpectedStartTime();
        long cEST = controller.getExpectedStartTime();

        if (EST>cEST) {
            return 1;
        }
        else if (EST<cEST) {
            return -1;
        }
        else if (controller instanceof PlanBasedTaskController) {
            // Mirrors the task controller's rule, so at equal start times workflow controllers
            // come before task controllers whichever side makes the comparison.
            return -1;
        }
        return id.compareTo(controller.getId());
    }

    @Override
    public boolean couldExecute() {
        return couldExecute;
    }
}
