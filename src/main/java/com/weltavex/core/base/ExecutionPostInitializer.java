/*
 * Rebuilds workflow controllers when the post-initializer runs. runRSP opens a transaction and
 * creates one controller per stored workflow in start order. It refreshes each workflow and its
 * state, resumes the executors of active tasks, hands the controllers to the control handler and
 * commits. Last it calls an empty hook that subclasses can fill. Its other three lifecycle steps
 * do nothing and return true.
 */
package com.weltavex.core.base;

import com.weltavex.core.base.command.SetStateCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.query.comparator.WorkflowByStartComparator;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.control.controller.Controller;
import com.weltavex.core.control.controller.TaskController;
import com.weltavex.core.control.controller.WorkflowController;
import com.weltavex.core.control.handler.ControlHandler;
import com.weltavex.core.control.handler.RSPControllerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class ExecutionPostInitializer implements RSPPostInitializer {

  private static final long serialVersionUID = 1L;

  protected static Logger   logger           = Logger.getLogger(ExecutionPostInitializer.class);

  /**
   * @see com.weltavex.core.base.RSPComponentLifecycle#runRSP()
   */
  @Override
  public boolean runRSP() {
    // The commit follows all refreshes and state updates made during recovery. If recovery throws,
    // the commit and the hook are skipped and the exception leaves runRSP.
    RSPTransaction tx = FeatherliteAgent.getTransaction(this);
    recoverControllers();
    tx.commit();
    // The hook runs after the commit.
    registerViolationHandlers();
    logger.info("Finished starting PostInitializer");
    return true;
  };

  /**
   * @see com.weltavex.core.base.RSPComponentLifecycle#shutdownRSP()
   */
  @Override
  public boolean shutdownRSP() {
    return true;
  }

  /**
   * @see com.weltavex.core.base.RSPComponentLifecycle#stopRSP()
   */
  @Override
  public boolean stopRSP() {
    return true;
  }

  /**
   * @see com.weltavex.core.base.RSPComponentLifecycle#initializeRSP()
   */
  @Override
  public boolean initializeRSP() {
    return true;
  }

  /**
   * Recovers the controllers of all existing workflows.
   *
   * Method will perform following steps: <br>
   * 1. Creates a controller for each workflow, sorted by start <br>
   * 2. Refreshes the workflows and their states <br>
   * 3. Restarts or reactivates the executors of task controllers <br>
   * 4. Adds the controllers to the control handler
   *
   */
  protected void recoverControllers() {
    ControlHandler controlHandler = RSPContainerHelper.getControlHandler(false);
    // A null handler skips recovery with only a warning, and no controllers are created.
    if (controlHandler == null) {
      logger.warn("No Control Handler found, NOT recovering Controllers!");
      return;
    } else {
      logger.info("Recovering Workflow Controllers...");
    }

    List<Workflow> allWorkflows = getAllWorkflowsSortedByDate();
    // An empty list, which includes the case where no workflow map exists, ends recovery before
    // any controller is made.
    if (allWorkflows.isEmpty()) {
      logger.info("Finished recovering Controllers as no Workflows exist.");
      return;
    } else {
      logger.info("Creating " + allWorkflows.size() + " Workflow Controllers...");
    }

    List<WorkflowController> allControllers = getControllersForWorkflows(allWorkflows);

    logger.info("Refreshing start and end time of all Workflows...");
    // Every workflow is refreshed before the first state update runs.
    for (WorkflowController workflowController : allControllers) {
      workflowController.getWorkflow().refresh();
    }

    logger.info("Refreshing Controller state of Workflows including its children...");
    for (WorkflowController workflowController : allControllers) {
      SetStateCommand.updateState(workflowController.getWorkflow(), true);
    }

    logger.info("Reactivating Controllers...");
    // Executors are resumed only after states are updated, because the choice between restart and
    // reactivate reads each task controller's state.
    reactivateExecutors(allControllers);

    // Controllers reach the handler only once their states are updated and their executors
    // resumed.
    controlHandler.addAll(allControllers);
    logger.info("Added " + allControllers.size() + " Workflow Controllers to scheduler");

    logger.info("Finished recovering Controllers.");
  }

  /**
   * Restarts executors of task controllers in state STARTED and reactivates those in state EXECUTION or WARNING
   *
   * @param allControllers
   */
  private void reactivateExecutors(List<WorkflowController> allControllers) {
    // Only direct child controllers that are task controllers are checked. STARTED leads to a
    // restart, EXECUTION or WARNING leads to a reactivation, and any other state is left alone.
    for (WorkflowController workflowController : allControllers) {
      for (Controller controller : workflowController.getChildController()) {
        if (controller instanceof TaskController) {
          TaskController taskController = (TaskController) controller;
          PlanningState state = taskController.getState();
          if (state == PlanningState.STARTED) {
            taskController.restartExecutor();
          } else if (state == PlanningState.EXECUTION || state == PlanningState.WARNING) {
            taskController.reactivateExecutor();
          }
        }
      }
    }
  }

  /**
   * Creates and initializes a workflow controller for each given workflow
   *
   * @param allWorkflows
   *
   * @return the created controllers
   */
  private List<WorkflowController> getControllersForWorkflows(List<Workflow> allWorkflows) {
    List<WorkflowController> allControllers = new ArrayList<WorkflowController>();
    for (Workflow workflow : allWorkflows) {

      // A new controller is taken from the factory by name for each workflow. The cast throws
      // ClassCastException if the factory returns a different type.
      WorkflowController workflowController =
          (WorkflowController) RSPControllerFactory.getInstance().getController("WorkflowController");
      workflowController.setWorkflow(workflow);
      // The controller takes the workflow's id, so each controller carries the same id as its
      // workflow.
      workflowController.setId(workflow.getId());
      // initialize runs only after the workflow and the id are set.
      workflowController.initialize();
      allControllers.add(workflowController);
    }
    return allControllers;
  }

  /**
   * Returns all workflows sorted by start, or an empty list if no workflow map exists
   *
   * @return the sorted workflows
   */
  private List<Workflow> getAllWorkflowsSortedByDate() {
    // A null map yields an empty list instead of an error.
    ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(false);

    List<Workflow> allWorkflows = new ArrayList<Workflow>();
    if (workflowMap != null) {
      Collection<Workflow> workflows = workflowMap.asList();
      allWorkflows.addAll(workflows);
      // The copy is sorted, so the map's own collection keeps its order.
      Collections.sort(allWorkflows, new WorkflowByStartComparator());

      // The sorted copy must be as large as the source collection. Any difference, such as 3
      // against 4, throws an RSPException that carries both sizes under the key
      // rsp.workflow.inconsistencyByLoadSort.
      if (allWorkflows.size() != workflows.size())
        throw new RSPException("inconsistency by loading and sorting all workflows " + allWorkflows.size() + " "
            + workflows.size(),
            "rsp.workflow.inconsistencyByLoadSort", "resultSize", Integer.toString(allWorkflows.size()),
            "workflowSize", Integer.toString(workflows.size()));

    }
    return allWorkflows;
  }

  /**
   * Empty hook that runRSP calls last, after the commit; subclasses can override it to register
   * their handlers.
   */
  protected void registerViolationHandlers() {}
}
