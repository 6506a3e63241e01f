/*
 * Creates a workflow for an order from a script and plans it, recording in commandState how far it
 * got so that undo reverses exactly the steps done. doCommand locks the order, reads its "script"
 * parameter (passing null when it is absent) and hands it to planOrder. planOrder does nothing but
 * warn when a workflow with the order's id already exists; otherwise it runs
 * CreateWorkflowCommand, then PlanWorkflowCommand on the locked new workflow. exceptionOnError
 * decides whether failures throw, or are undone and reported through the return code. undo reverts
 * the sub-commands, resets the order to CREATED and persists it when intrinsic persistence support
 * is present.
 */
package com.weltavex.core.planning.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.AbstractCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.parameter.DateParameter;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.planning.policy.PlacementResult;

import java.util.Map;

/**
 * <b>
 * create and plan a workflow!!! planning can only be undone with undo)
 * </b>
 * <p>
 * If exceptionOnError is set to false then a failed planning is undone and no
 * workflow will be left in the system.
 * </p>
 */

public class PlanOrderCommand extends AbstractCommand 
{
	/**
	 * Progress of planOrder; undo reads it to choose which sub-commands to revert, and it is never
	 * reset afterwards.
	 */
	public enum CommandState
	{
		initial,workflowCreated,workflowPlanned,planningFailed;
	}

	/**
	 * Return codes of planOrder; doCommand compares only against FAILURE, so WARNING from a failed
	 * creation never leads to the exception there.
	 */
	protected final static int WARNING = -1;
	protected final static int FAILURE = 0;
	protected final static int SUCCESS = 1;

    protected Order order;

    protected boolean isAnalyzeRequired = false;

    /**
     * True makes failures propagate as RSPException; false makes the command undo itself and
     * report FAILURE or WARNING instead.
     */
    protected boolean exceptionOnError = true;

    /**
     * Filled from planWorkflowCommand only when isAnalyzeRequired is true, also after a planning
     * exception; otherwise it stays null.
     */
    protected Map<String,Map<String, PlacementResult>> taskDetails;

    protected CommandState commandState = CommandState.initial;
    
    protected CreateWorkflowCommand createWorkflowCommand;

    protected PlanWorkflowCommand planWorkflowCommand;
    
    /**
     * name of the date parameter added to the order after a successful planning
     */
    public static final String LAST_SUCCESSFUL_RUN = "successPlanDate";
    
    /**
     * plan order with respect to the activity sequence
     * @return
     */
    protected int planOrder(String activitySequenceId)
    {
    	int retval = SUCCESS;
    	
        // the new workflow in the system         
        Workflow workflow;
        
        // step 1. check if a workflow already exis        
        ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(true);
        Workflow existingWorkflow = (Workflow) workflowMap.getEntryBy(order.getId());
        // An existing workflow leaves retval at SUCCESS, so the order is neither planned again nor
        // reported as failed.
        if (existingWorkflow!=null)
        {
            logger.warn("Cannot create a workflow with id "+order.getId()+". A workflow with same id already exist with state "+existingWorkflow.getState()+"!");
        }
        else
        {
            // step 2. check if script exist
            ElementMap scriptMap = RSPContainerHelper.getScriptMap(true);
            Script script = (Script) scriptMap.getEntryBy(activitySequenceId);
            // step 3. create workflow        
            createWorkflowCommand = new CreateWorkflowCommand();
            createWorkflowCommand.setOrder(order);
            createWorkflowCommand.setScript(script);
            try {	
                createWorkflowCommand.doCommand();
            } catch (RSPException e) {
                // commandState is still initial here, so undo returns at once and the order state
                // is left unchanged.
                if (exceptionOnError)
                    throw e;
                else
                {
                    undo();
                    logger.error(e,e);
                    return WARNING;
                }
            }
            // has to be updated because the create command has updated it!
            workflow = (Workflow) workflowMap.getEntryBy(order.getId());

            // Set only after creation succeeded, so an undo from here on reverts the created
            // workflow.
            commandState = CommandState.workflowCreated;

            // step4 lock the workflow
            lockObject(workflow);			

            // step5: do planning            
            planWorkflowCommand = new PlanWorkflowCommand();            
            planWorkflowCommand.setWorkflow(workflow);
            planWorkflowCommand.setAnalyzeRequired(isAnalyzeRequired);
            // With exceptionOnError false a planning failure may not throw. It is then detected
            // below through status FAILURE of the placement result.
            planWorkflowCommand.setExceptionOnPlanningFailure(exceptionOnError);

            try {
	    		
            	planWorkflowCommand.doCommand();	    		

                if (isAnalyzeRequired)
                {
                    setTaskDetails( planWorkflowCommand.getTaskDetails());
                }

                // update the order in the transaction filter
                TransactionThreadLocal.getTransaction().getFilter().update(order);
            	
            } catch (RSPException e) {
                // planningFailed makes undo revert both the planning and the creation; task
                // details are still copied so an analysis of the failure stays available.
                commandState = CommandState.planningFailed;
                if (isAnalyzeRequired)
                {
                    setTaskDetails( planWorkflowCommand.getTaskDetails());
                }                
                // With exceptionOnError the cause is wrapped in a new RSPException; otherwise the
                // command undoes itself and returns FAILURE. The generic catch below does the same
                // for any other exception.
                if (exceptionOnError)                    
                    throw new RSPException("$exception exception occurred in class $className", "rsp.message.exceptionOccurred", "exception", "RSPException", "className", this.getClass().getSimpleName(),e);
                else
                {
                	undo();
                    logger.warn(e,e);
                    retval = FAILURE;
                }
            } catch(Exception e){
                commandState = CommandState.planningFailed;
                if (isAnalyzeRequired)
                {
                    setTaskDetails( planWorkflowCommand.getTaskDetails());
                }                
                if (exceptionOnError)                    
                    throw new RSPException("$exception exception occurred in class $className", "rsp.message.exceptionOccurred", "exception", "RSPException", "className", this.getClass().getSimpleName(),e);
                else
                {
                	undo();
                    logger.warn(e,e);
                    retval = FAILURE;
                }                
            }

            if (retval == FAILURE)
            {
                return retval;
            }

            // Reached only when planning did not throw, so any later
            // undo also reverts the planning.
            commandState = CommandState.workflowPlanned;
            
            // Reached only when planning did not throw, so any undo from here on also reverts the
            // planning.
            if (!exceptionOnError)
            {
                PlacementResult placementResult = planWorkflowCommand.getPlacementResult();
                // A failure result without exception is undone while commandState is
                // workflowPlanned, reverting both sub-commands.
                if (placementResult != null && placementResult.getStatus() == PlacementResult.FAILURE)
                {
                    undo();            	
                    retval = FAILURE;
                }
            }
            if (retval == SUCCESS)
            {		            
                // set the there-was-a-genuine-successful-run-date
                DateParameter dp = new DateParameter(LAST_SUCCESSFUL_RUN, LAST_SUCCESSFUL_RUN, order.getDate());
                // The success marker carries the order's own date, not the time of this run.
                order.addParameter(dp);
            }
        }  
        return retval;
    }
    
    @Override
    public void doCommand() {
        lockObject(order);
        
        StringParameter sp = (StringParameter)order.getParameterBy("script");
        if (sp == null) {
            // With exceptionOnError false, planOrder has already undone itself, so a FAILURE
            // return needs no further handling here.
            if (planOrder(null) == FAILURE && exceptionOnError) {
                RSPException rspe = new RSPException(
                    "Could not plan order $orderId referencing the script $scriptId .","rsp.script.notPlannable");
                rspe.addProperty("orderId", order.getId());
                rspe.addProperty("scriptId", "-");
                throw rspe;
            }
        } else {
            if (planOrder(sp.getValue()) == FAILURE  && exceptionOnError) {
                RSPException rspe = new RSPException(
                    "Could not plan order $orderId referencing the script $scriptId .","rsp.script.notPlannable");
                rspe.addProperty("orderId", order.getId());
                rspe.addProperty("scriptId", sp.getValue());
                throw rspe;
            }
        }
    }      
           
    public void setOrder(Order order) {
        this.order = order;
    }    
    
    public void setExceptionOnError(boolean exceptionOnError) {
        this.exceptionOnError = exceptionOnError;
    }    

    @Override
    public void undo() {
        if(commandState == CommandState.initial) {
            return;
        }

        // Planning is undone before creation, the reverse of the order in which they were done.
        if (commandState == CommandState.workflowCreated) {
            createWorkflowCommand.undo();
        } else if(commandState == CommandState.planningFailed ||
                commandState == CommandState.workflowPlanned) {
            planWorkflowCommand.undo();
            createWorkflowCommand.undo();
        }
        
        // The order goes back to CREATED whatever state it was in before the command ran.
        order.setState(PlanningState.CREATED);

        // A failed persistence update is logged and rethrown as an RSPException naming this
        // command, after the in-memory order has already been reset.
        if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
                try {
                    RSPContainerHelper.getPersistenceHandler(true).getOrderDAO().update(order);
                }
                catch (Exception e)
                {
                    logger.error(e, e);
                    RSPException ex = new RSPException("Persistence operation failed in command " + this.getClass().getSimpleName(), "rsp.command.persistence.failed");
                    ex.addProperty("command", this.getClass().getSimpleName());
                    throw ex;
                }
        }
    }

    public void setAnalyzeRequired(boolean isAnalyzeRequired)
    {
        this.isAnalyzeRequired = isAnalyzeRequired;
    }

    public Map<String,Map<String, PlacementResult>> getTaskDetails()
    {
        return taskDetails;
    }

    public void setTaskDetails(Map<String,Map<String, PlacementResult>> taskDetails)
    {
        this.taskDetails = taskDetails;
    }


}
