/*
 * Changes the quantity of a task by rewriting each of its Capacity operators with the new amount
 * while keeping each operator's sign. Every such operator must be a FloatChange; its copy replaces
 * it on the state variable of the same id on the task's resource, and the filter and persistence
 * layer are told of each change. The task's operator set and quantity are updated after the loop.
 * setTask and setQuantity must be called before doCommand.
 */
package com.weltavex.core.planning.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.AbstractCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.stateVariable.FloatChange;
import com.weltavex.core.base.model.stateVariable.Operator;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.persistence.dao.OperatorDAO;
import com.weltavex.core.base.transaction.TransactionThreadLocal;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CorrectTaskQuantityCommand extends AbstractCommand
{

    protected Task task;
    protected double newQuantity;
    /**
     * Task quantity read before any operator is rewritten.
     */
    protected double oldQuantity;
    protected Set<Resource> involvedResource = new HashSet<>();

    public CorrectTaskQuantityCommand()
    {
    }

    public void setQuantity(double quantity)
    {
        this.newQuantity = quantity;
    }

    @Override
    public void doCommand()
    {
        // update operators
        Set operators = task.getOperators();
        Set removeOperators = new HashSet();
        Set addOperators = new HashSet();

        Workflow top = task.getTopLevelWorkflow();
        lockObject(top);
        oldQuantity = task.getQuantity();
        for (Iterator it = operators.iterator(); it.hasNext();)
        {

            Operator op = (Operator) it.next();
            // Operators on any other state variable keep their values.
            if (!op.getStateVariableId().equals("Capacity"))
            {
                continue; // not our concern here!
            }

            // validate the parameter
            if (!(op instanceof FloatChange))
            {
                // A Capacity operator of any other type aborts the command with an RSPException
                // whose properties name the element, its id and both types.
                RSPException exception = new RSPException(
                    "Element " + Task.class.getSimpleName() + " with id: " + task
                        .getId() + " expect a state variable from type: " + FloatChange.class
                        .getSimpleName() + " not from type " + op.getClass().getSimpleName(),
                    "datamodel.stateVariableCasting");
                exception.addProperty("element", Task.class.getSimpleName());
                exception.addProperty("id", task.getId());
                exception.addProperty("targetType", FloatChange.class.getSimpleName());
                exception.addProperty("currentType", op.getClass().getSimpleName());
                throw exception;
            }
            logger.info("Change Quantity on Task: " + task.getId());

            FloatChange fc = (FloatChange) op;

            double quantity = fc.getValue().doubleValue();
            String stateVariableId = fc.getStateVariableId();
            // The state variable is looked up on the task's resource by the operator's id rather
            // than taken from the operator itself.
            StateVariable stateVariable = task.getResource().getStateVariableBy(stateVariableId);
            stateVariable.removeOperator(fc);
            removeOperators.add(op);

            FloatChange newOp = (FloatChange) op.getCopy();
            // The sign of the old value decides the sign of the new one: with newQuantity 8, an
            // old value of 5 becomes 8, while -5 or 0 becomes -8.
            if (quantity > 0)
            {
                newOp.setValue(Double.valueOf(newQuantity));
            }
            else
            {
                newOp.setValue(Double.valueOf(-newQuantity));
            }

            stateVariable.addOperator(newOp);
            addOperators.add(newOp);

            // inform the filter
            TransactionThreadLocal.getTransaction().getFilter().update(stateVariable.getParent());

            if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
            {
                // DAO failures here propagate to the caller as thrown, without being wrapped.
                OperatorDAO dao = RSPContainerHelper.getPersistenceHandler(true).getOperatorDAO();
                dao.save(newOp);
                dao.remove(op);
            }

        }
        // The set is changed after the loop, never while its iterator is open.
        operators.removeAll(removeOperators);
        operators.addAll(addOperators);

        // The quantity is set whether or not any Capacity operator was found.
        task.setQuantity(newQuantity);
        // inform the filter
        TransactionThreadLocal.getTransaction().getFilter().update(top);

        if (RSPContainerHelper.hasIntrinsicPersistenceSupport())
        {
            RSPContainerHelper.getPersistenceHandler(true).getTaskDAO().save(task);
        }
    }

    public void setTask(Task task)
    {
        this.task = task;
    }

    @Override
    public void undo()
    {
        logger.warn("this command cannot be undone without breaking the data consistency!");
    }

}
