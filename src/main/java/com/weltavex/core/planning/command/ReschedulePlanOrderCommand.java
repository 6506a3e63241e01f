package com.weltavex.core.planning.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.parameter.DateParameter;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.planning.policy.PlacementResult;

/**
 * This subclass derives its behavior from the {@link PlanOrderCommand}. If
 * the planning of the order fails and the order has a parameter
 * <code>successPlanDate</code>, the order date is reset to that date and the
 * order is planned again.<br>
 * After planning, the order date is saved in the parameter
 * <code>successPlanDate</code> of the order.
 */
public class ReschedulePlanOrderCommand extends PlanOrderCommand {

    /**
     * Recursively method that reschedule the order till planning is successful.<br>
     * The order date should be set before method is called!
     *
     * @param scriptId for PlanOrderCommandGeneric if different script than predecessor 
     *                 is used.
     * @return int in which state the command is finished the value is described
     *             in the ancestor.
     */
    @Override
    protected int planOrder(final String scriptId) {
        // Return values: 1 means planned or skipped, 0 means planning failed, -1 means workflow
        // creation failed.
        int returnValue = 1;

        final ElementMap wFMap = RSPContainerHelper.getWorkflowMap(true);
        final Workflow workflow = (Workflow) wFMap.getEntryBy(order.getId());
        // If a workflow with this order id already exists, nothing is created and 1 is returned.
        if (workflow != null) {
            logger.warn ("Cannot create a workflow with id " +
                    order.getId() + ". A workflow with same id already " +
                    "exist with state " + workflow.getState() + "!");
            return 1;
        }

        final ElementMap scriptMap =
            RSPContainerHelper.getScriptMap(true);
        final Script script = (Script)scriptMap.getEntryBy(scriptId);

        createWorkflowCommand = new CreateWorkflowCommand();
        createWorkflowCommand.setOrder(order);
        createWorkflowCommand.setScript(script);

        try {
            createWorkflowCommand.doCommand();
        } catch (final RSPException exception) {
            // With exceptionOnError the creation error propagates. Otherwise the command is undone
            // and -1 is returned.
            if (exceptionOnError) {
                throw exception;
            }
            undo();
            logger.error(exception,exception);
            return -1;
        }

        final Workflow workflowCreated =
            (Workflow)wFMap.getEntryBy(order.getId());
        commandState = PlanOrderCommand.CommandState.workflowCreated;

        // Lock the created workflow
        lockObject(workflowCreated);

        planWorkflowCommand = new PlanWorkflowCommand();
        planWorkflowCommand.setWorkflow(workflowCreated);
        // When exceptionOnError is false, a failed placement does not throw. It shows up as status
        // 2 in the placement result, which is checked below.
        planWorkflowCommand.setExceptionOnPlanningFailure(exceptionOnError);
        try {//try to plan the workflowCreated;
            planWorkflowCommand.doCommand();
            TransactionThreadLocal.getTransaction().
            getFilter().update(order);
        } catch (final RSPException e) {
            // Retry: undo, move the order date back to the last successful plan date, and plan
            // again. The recursive call's result is returned. No retry is made when the order
            // date already is that date.
            try {
                if (order.hasParameter("successPlanDate") && !order.getParameterBy(
                        "successPlanDate").getValue().equals(order.getDate())) {
                    undo();
                    order.setDate((Long) order.getParameterBy(
                            "successPlanDate").getValue());
                    return planOrder(scriptId);
                } else {
                    commandState = PlanOrderCommand.CommandState.planningFailed;
                    if (exceptionOnError) {
                        throw new RSPException("$exception exception occurred" +
                        " in class $className",
                        "rsp.message.exceptionOccurred" ,
                        "exception","RSPException",
                        "className",this.getClass().getSimpleName() , e);
                    }
                    undo();
                    logger.warn(e,e);
                    returnValue = 0;
                }
            } catch (final Exception exception) {
                commandState = PlanOrderCommand.CommandState.planningFailed;
                if (exceptionOnError) {
                    throw new RSPException("$exception exception occurred" +
                   " in class $className",
                   "rsp.message.exceptionOccurred" ,
                   "exception","RSPException",
                   "className",this.getClass().getSimpleName() , exception);
               }
               undo();
               logger.warn(exception,exception);
               returnValue = 0;
            }
        } catch (final Exception e) {
            try {
                if (order.hasParameter("successPlanDate") && !order.getParameterBy(
                        "successPlanDate").getValue().equals(order.getDate())) {
                    undo();
                    order.setDate((Long) order.getParameterBy(
                        "successPlanDate").getValue());
                    return planOrder(scriptId);
                } else {
                    commandState = PlanOrderCommand.CommandState.planningFailed;
                    if (exceptionOnError) {
                        throw new RSPException("$exception exception occurred" +
                        " in class $className",
                        "rsp.message.exceptionOccurred" ,
                        "exception","RSPException",
                        "className",this.getClass().getSimpleName() , e);
                    }
                    undo();
                    logger.warn(e,e);
                    returnValue = 0;
                }
            } catch (final Exception exception) {
                commandState = PlanOrderCommand.CommandState.planningFailed;
                if (exceptionOnError) {
                    throw new RSPException("$exception exception occurred" +
                   " in class $className",
                   "rsp.message.exceptionOccurred" ,
                   "exception","RSPException",
                   "className",this.getClass().getSimpleName() , exception);
               }
               undo();
               logger.warn(exception,exception);
               returnValue = 0;
            }
        }
        // Reached by every path that does not throw or retry, including the failure branches above.
        if (returnValue == 1) {
            commandState = PlanOrderCommand.CommandState.workflowPlanned;
        }
        // Only checked when exceptions are off, because only then can a status FAILURE result reach this
        // point; a failure above is already undone.
        if (!exceptionOnError && returnValue == 1) {
            final PlacementResult placementResult =
                planWorkflowCommand.getPlacementResult();
            if (placementResult != null && placementResult.getStatus()
                    == PlacementResult.FAILURE) {
                undo();
                returnValue = 0;
            }
        }
        // Save the date of this planning in the order.
        final DateParameter dateParameter =
            new DateParameter("successPlanDate","successPlanDate",
            order.getDate());
        if (returnValue == 1) {
            order.addParameter(dateParameter);
        }
        return returnValue;
    }
}
