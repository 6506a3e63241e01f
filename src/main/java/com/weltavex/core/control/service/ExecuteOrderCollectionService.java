/*
 * Works in two passes over the same id list, and each pass has its own transaction. The first pass
 * checks each order: it must be present, not a Template, without an existing workflow, and have a
 * script parameter naming a known script whose direction is not backward. Each valid order gets a
 * CreateWorkflowCommand, and committing them fills the workflow map. The second pass reads each
 * workflow back from that map by order id and adds an ExecuteWorkflowCommand. With breakOnError
 * set, the first failure throws; otherwise the failure is logged and that order is skipped.
 */
package com.weltavex.core.control.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.control.command.ExecuteWorkflowCommand;
import com.weltavex.core.planning.command.CreateWorkflowCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Generates workflows for a collection of orders and executes them immediately.
 */
public class ExecuteOrderCollectionService extends AbstractService
{
    private static final long serialVersionUID = 1L;
    /**
     * Id of the order parameter whose value names the script; only the part of that value before
     * the first comma is used.
     */
    private static final String KEY_SCRIPT = "script";

    public Argument getArgumentInstance()
    {
        return new Argument();
    }

    public ServiceResult doService(ServiceArgument argument)
    {
        Argument arg = (Argument) argument;
        ElementMap orderMap = RSPContainerHelper.getOrderMap(true);
        ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(true);
        ElementMap scriptMap = RSPContainerHelper.getScriptMap(true);
        // 1. Create Workflow
        RSPTransaction mainTransaction = FeatherliteAgent.getTransaction(this);
        for (String orderId : arg.idList)
        {
            // get order from order map
            Order order = (Order) orderMap.getEntryBy(orderId);
            // abort if order is not present
            if (order == null)
            {
                String msg = new StringBuilder("No order for id ").append(orderId).toString();
                if (arg.breakOnError)
                {
                    throw new RSPException(msg, "rsp.message", "message", msg);
                }
                logger.warn(msg);
                continue;
            }
            // abort if order is a template
            if (order.getType().equals("Template"))
            {
                String msg = "The order ".concat(orderId).concat(" is a Template and may not be executed!");
                if (arg.breakOnError)
                {
                    throw new RSPException(msg, "rsp.message", "message", msg);
                }
                else
                {
                    logger.warn(msg);
                    continue;
                }
            }
            // abort if order has already an associated workflow
            if (workflowMap.containsKey(orderId))
            {
                String msg = new StringBuilder("Workflow already exists for order ").append(orderId).toString();
                if (arg.breakOnError)
                {
                    throw new RSPException(msg, "rsp.message", "message", msg);
                }
                else
                {
                    logger.warn(msg);
                    continue;
                }
            }
            // get script parameter
            Parameter scriptParameter = order.getParameterBy(KEY_SCRIPT);
            // If script is not defined => ERROR
            if (scriptParameter == null)
            {
                // Unlike the warn-level cases above, missing script data builds a structured
                // RSPException with element and parent properties and, when not breaking, logs it
                // at error level.
                RSPException ex =
                        new RSPException(new StringBuilder("Element ").append(Parameter.class.getSimpleName())
                                .append(" with id ").append(KEY_SCRIPT).append(" not found on ")
                                .append(Order.class.getSimpleName()).append(" with id ").append(order.getId())
                                .toString(),
                                "datamodel.secondaryElementNotFound");
                ex.addProperty("element", Parameter.class.getSimpleName());
                ex.addProperty("id", KEY_SCRIPT);
                ex.addProperty("parent", Order.class.getSimpleName());
                ex.addProperty("parentId", order.getId());
                if (arg.breakOnError)
                {
                    throw ex;
                }
                logger.error(ex, ex);
                continue;
            }
            // Example: a parameter value "S1, S2" splits into "S1" and " S2", and trim leaves "S1"
            // as the script id to look up.
            String scriptid = scriptParameter.getValueAsString().split(",")[0].trim();
            // get script from script map
            Script script = (Script) scriptMap.getEntryBy(scriptid);
            // if no script => ERROR
            if (script == null)
            {
                RSPException ex =
                        new RSPException("Lookup failed for ".concat(Script.class.getSimpleName())
                                .concat(" with key ").concat(scriptid), "datamodel.agentObjectNotFound");
                ex.addProperty("className", Script.class.getSimpleName());
                ex.addProperty("key", scriptid);
                if (arg.breakOnError)
                {
                    throw ex;
                }
                logger.error(ex, ex);
                continue;
            }
            // Only the exact value backward is refused; any other direction value lets the order
            // through to workflow creation.
            String direction =
                    script.getDescriptiveObjectives().getParameterBy("direction").getArgument();
            // If script direction is backward => ERROR
            if (direction.equals("backward"))
            {
                UnsupportedOperationException ex =
                        new UnsupportedOperationException("Executing a ".concat(direction)
                                .concat(" workflow is not supported!"));
                if (arg.breakOnError)
                {
                    throw ex;
                }
                logger.error(ex, ex);
                continue;
            }
            // create workflow command
            CreateWorkflowCommand createWorkflowCommand = new CreateWorkflowCommand();
            createWorkflowCommand.setOrder(order);
            createWorkflowCommand.setScript(script);
            mainTransaction.addCommand(createWorkflowCommand);
        }
        // commit the transaction
        mainTransaction.commit();

        // 2. Execute workflow
        RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
        for (String orderId : arg.idList)
        {
            // An id skipped in the first pass because its workflow already existed still finds
            // that workflow here and is executed; ids skipped for any other reason have none and
            // reach the check below.
            Workflow workflow = (Workflow) workflowMap.getEntryBy(orderId);
            // abort if no workflow present
            if (workflow == null)
            {
                String msg = new StringBuilder("No workflow for order id ").append(orderId).toString();
                if (arg.breakOnError)
                {
                    throw new RSPException(msg, "rsp.message", "message", msg);
                }
                else
                {
                    logger.warn(msg);
                    continue;
                }
            }
            ExecuteWorkflowCommand executionCommand = new ExecuteWorkflowCommand();
            executionCommand.setWorkflow(workflow);
            transaction.addCommand(executionCommand);
        }
        // commit the transaction
        transaction.commit();

        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

    /**
     * idList is processed in list order in both passes, and breakOnError chooses between throwing
     * on the first invalid order and skipping it.
     */
    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;
        public List<String> idList = new ArrayList<String>();
        public boolean breakOnError = false;
    }
}
