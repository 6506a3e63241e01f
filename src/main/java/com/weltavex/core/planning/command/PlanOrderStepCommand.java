/*
 * Plans the next step of an order that names exactly one script. doCommand locks the order, splits
 * its "script" parameter on commas and rejects more than one entry; planOrderStep then reuses the
 * workflow stored under the order's id or creates it from the script, locks it and runs
 * PlanWorkflowStepCommand on it. Exceptions from the sub-commands propagate unchanged, and undo
 * only logs a warning, so nothing done here is ever reverted.
 */
package com.weltavex.core.planning.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.AbstractCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.Workflow;

/**
 * plan next step in order
 */
public class PlanOrderStepCommand extends AbstractCommand 
{
    static transient String WORKFLOW_KEY = "script";

    private static transient final int FAILURE = 0;
    private static transient final int SUCCESS = 1;
    private Order order;
    
    @Override
    public void doCommand() 
    {
        lockObject(order);
        
        String[] activitySequenceIds = null;
        
        try
        {            	            	
            // A missing parameter or a null order shows up as a NullPointerException, which is
            // turned into an RSPException naming the looked-up key.
            activitySequenceIds = order.getParameterBy(WORKFLOW_KEY).getValueAsString().split(",");           
        }
        catch (NullPointerException npe)
        {
        	logger.error(npe.getMessage(), npe);

        	RSPException ex = new RSPException(
                "Exception in $className . Planning of $orderName failed. Workflow lookup to parameter $workflowKey returned no result.", 
                "rsp.order.planningFailed");
        	
        	ex.addProperty("className", this.getClass().getSimpleName());
        	ex.addProperty("orderName", order!=null?order.getName():"null");
        	ex.addProperty("workflowKey",WORKFLOW_KEY);
        	
        	throw ex;
        }
        
        // For example "s1,s2" yields two ids and is rejected, since a step cannot choose between
        // script alternatives.
        if (activitySequenceIds.length>1)
        	throw new RSPException(this.getClass().getSimpleName() + " cannot be performed for orders with script alternatives.", "rsp.order.scriptAlternativesDefined","commandName",this.getClass().getSimpleName());
        
        // Spaces around the single id are trimmed before lookup, so " s1" finds script s1.
        if (planOrderStep(activitySequenceIds[0].trim())==FAILURE)
        	throw new RSPException("Planning next step in order failed","rsp.order.planningNextStepFailed");
    }    
    
    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) 
    {
        this.order = order;
    }    
    
    private int planOrderStep(String activitySequenceId)
    {
        // the new workflow in the system         
        Workflow workflow;
        
        // step 1. check if a workflow already exist        
        ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(true);
        workflow = (Workflow) workflowMap.getEntryBy(order.getId());

        // The workflow is created only on the first call; later calls reuse it, so each call plans
        // one further step of the same workflow.
        if (workflow==null)
        {
            // step 2. check if script exist
            ElementMap scriptMap = RSPContainerHelper.getScriptMap(true);
    		logger.info("create workflow for order "+order.getId());
            logger.info("try script "+activitySequenceId);            
            Script script = (Script) scriptMap.getEntryBy(activitySequenceId);
	        
            // step 3. create workflow        
            CreateWorkflowCommand createWorkflowCommand = new CreateWorkflowCommand();
            createWorkflowCommand.setOrder(order);
            createWorkflowCommand.setScript(script);            
            
            createWorkflowCommand.doCommand();
            
            // has to be updated because the create command has updated it!        
            workflow = (Workflow) workflowMap.getEntryBy(order.getId());
        }

        // step4 lock the workflow        
        lockObject(workflow);			


        // step5: do planning        
        PlanWorkflowStepCommand planWorkflowCommand = new PlanWorkflowStepCommand();       
        planWorkflowCommand.setWorkflow(workflow);                    
        planWorkflowCommand.doCommand();
        
        return SUCCESS;
    }
    
    @Override
    public void undo() {                     
        // Neither the created workflow nor the planned step is reverted.
        logger.warn("this command cannot be undone without breaking the data consistency!");
    }
}
