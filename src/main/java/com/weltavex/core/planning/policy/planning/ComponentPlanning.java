package com.weltavex.core.planning.policy.planning;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.constants.TimeDirection;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.policy.TimeRelation;
import com.weltavex.core.control.command.StopWorkflowCommand;
import com.weltavex.core.planning.command.CreateWorkflowFromTaskCommand;
import com.weltavex.core.planning.command.WorkflowPlanning;
import com.weltavex.core.planning.policy.PlacementResult;

import java.util.Iterator;
import java.util.ListIterator;

/**
 * Implementation of the ComponentPlanning policy. With this policy a sub
 * workflow is created for a consumption and planned. The sub workflow is
 * built from the script named by the resource's "script" parameter and is
 * created only once for every task.
 */
public class ComponentPlanning extends AbstractPlanningPolicy {
  
    private static final long serialVersionUID = 1;
    protected static final String IGNORE_RECURSION_VALUE = "-";
  
    /**
     * Creates a new ComponentPlanning object.
     */
    public ComponentPlanning() {
    }
  
    /**
     * Returns null without doing anything for non-Consume tasks, for a null iterator, when the
     * script parameter is "-", or when the task already has a sub workflow. Otherwise the sub
     * workflow is created, inserted next to the task, persisted if supported, and planned.
     */
    @Override public Workflow plan(Task task, ListIterator<WorkflowElement> iterator, String direction) {
        // Handle only consume resources
        if (!task.getType().equals("Consume")) return null;
        if (iterator == null)                  return null;
      
        Workflow subworkflow = null;
        
        // Is a script defined, script containing the id of prebuilt sub workflow to be added
        Script script = evaluateScript(task);
        if (script == null) {
            return null;
        }
      
        Order order = RSPContainerHelper.getOrderMap(true).getEntryBy(task.getOrderNetId()); 
        // The id marks the sub workflow as belonging to this task. For example, task "T1" gives
        // "T1_subWorkflow". The scan below looks for it among the task's siblings.
        String activityId = task.getId() + "_subWorkflow";
        boolean exists = false;
        Iterator it2 = task.getParent().getElements().iterator();
        while (it2.hasNext()) {
            WorkflowElement element = (WorkflowElement)it2.next();
            if (element.getId().equals(activityId)) {
                // Sub workflow has already been created for task
                // -> component planning is only performed once for every task
                exists = true;
                break;
            }
        }
      
        // A sibling with this id means planning already ran for this task. That keeps repeated
        // plan calls from adding a second sub workflow.
        if (exists) return null;      
      
        try {
            // Create sub workflow
            CreateWorkflowFromTaskCommand createSubWorkflow = new CreateWorkflowFromTaskCommand();
            createSubWorkflow.setInitialTask(task);
            createSubWorkflow.setScript(script);
            createSubWorkflow.setOrder(order);
            createSubWorkflow.setId(activityId);
            createSubWorkflow.doCommand();
          
            subworkflow = createSubWorkflow.getWorkflow();
            subworkflow.setParent(task.getParent());
            // Insert subworkflow next to the consume task
            if (TimeDirection.isBackward(direction)) {
                // ListIterator.add inserts at the cursor. The caller's next call to next() is
                // therefore unaffected, and the new element is not visited by this iteration.
                iterator.add(subworkflow);
            } else if (TimeDirection.isForward(direction)) {
                // Steps back over one element, inserts the sub workflow before it, and returns
                // that element again. The extra next() then moves past the following element when
                // there is one.
                iterator.previous();
                iterator.add(subworkflow);
                iterator.next();
                if (iterator.hasNext()) {
                    iterator.next();
                }
            } else {
                // An unrecognised direction is only logged. The sub workflow has already been
                // created and still goes on to persistence and planning, but it is not inserted
                // into the iterator's list.
                logger.error(direction + " cannot be interpreted in component planning");
            }
          
            // A persistence failure is rethrown as an RSPException. The catch below then stops the
            // sub workflow and wraps the exception again.
            if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
                try {
                    // Update existing top level workflow
                    Workflow existingWorkflow = task.getTopLevelWorkflow();
                    RSPContainerHelper.getPersistenceHandler(true).getWorkflowDAO().update(existingWorkflow);
                  
                } catch (Exception e) {
                    logger.error(e, e);
                    RSPException rspe = new RSPException("Persistence operation failed in command " +
                                                         getClass().getSimpleName(), "rsp.command.persistence.failed");
                    rspe.addProperty("command", getClass().getSimpleName());
                    throw rspe;
                }
            }
          
            // Plan the sub workflow within its planning horizon
            TimeRelation policy = (TimeRelation)subworkflow.getPolicyBy("TimeRelationPolicy");
            // The planning horizon comes from the sub workflow's TimeRelationPolicy, computed for
            // the same direction.
            PlacementResult result = WorkflowPlanning.planSubworkflow(subworkflow,
                policy.getPlanningHorizon(subworkflow, direction), false, true,
                direction, true);
            // Evaluate result status
            if (result != null && result.getStatus() == PlacementResult.FAILURE) {
                RSPException rspe = new RSPException("Planning failed for element $className with id $id .\nCaused by:\n $message", "rsp.planningFailureOnElement");
                rspe.addProperty("className", subworkflow.getClass().getSimpleName());
                rspe.addProperty("id", subworkflow.getLocator().toString());
                rspe.addProperty("message", result.getMessage());
                throw rspe;
            }
          
        } catch (RSPException e) {
            // Delete subworkflow in case of a failure
            if (subworkflow != null) {
                StopWorkflowCommand cmd = new StopWorkflowCommand();
                cmd.setWorkflow(subworkflow);
                cmd.doCommand();
            }
          
            logger.error(e, e);
            String id = subworkflow != null ? subworkflow.getId() :
                        "(Order)" + order.getId();
            StringBuilder sb = new StringBuilder();
            sb.append("Exception in "+getClass().getSimpleName()+".\n"); 
            sb.append("Workflow = "+id+" could not be planned.\n");
            throw new RSPException(sb.toString(),"rsp.workflow.notPlannable",
                    "className",getClass().getSimpleName(), "id",id, e);
        } catch (DataModelException e) {
            // Delete subworkflow in case of a failure
            if (subworkflow != null) {
                StopWorkflowCommand cmd = new StopWorkflowCommand();
                cmd.setWorkflow(subworkflow);
                cmd.doCommand();
            }
          
            logger.error(e.getMessage(), e);
            String id = subworkflow != null ? subworkflow.getId() :
                        "(Order)" + order.getId();
            StringBuilder sb = new StringBuilder();
            sb.append("Exception in "+getClass().getSimpleName()+".\n"); 
            sb.append("Workflow = "+id+" could not be planned.\n");
            throw new RSPException(sb.toString(),"rsp.workflow.notPlannable",
              "className",getClass().getSimpleName(), "id",id, e);
        }
      
        return subworkflow;
    }
  
    /**
     * Evaluates a script on a given task.
     *
     * @param task the given task
     *
     * @return the script representing the task's resource
     */
    protected Script evaluateScript(Task task) {
        Script script = null;
      
        // get the parameter script
        Resource resource = task.getResource();
        Parameter p = resource.getParameterBy("script");
        if (p != null) {
            if (p instanceof StringParameter) {
                // check the value for its string id with the Script directory
                String subWorkflowId = ((StringParameter)p).getValue();
                // no sub workflow support
                if (subWorkflowId.equals(IGNORE_RECURSION_VALUE)) {
                    return script;
                }
              
                script = RSPContainerHelper.getScriptMap(true).getEntryBy(subWorkflowId);
              
                if (script == null) {
                  // check if subworkflow id can be found
                  DataModelException dme =
                      new DataModelException("Lookup failed for $className with key $keyName",
                                             "datamodel.agentObjectNotFound");
                  dme.addProperty("className", Script.class.getSimpleName());
                  dme.addProperty("key", subWorkflowId);
                  dme.addProperty("keyName", subWorkflowId);
                  throw dme;
                }
            } else {
                DataModelException rspe =
                    new DataModelException("Parameter $locator is not of expected type $expectedClassName",
                                           "datamodel.parameterType");
                rspe.addProperty("locator", p.getLocator().toString());
                rspe.addProperty("expectedClassName", StringParameter.class.getSimpleName());
                throw rspe;
            }
          
        } else {
            DataModelException rspe =
                new DataModelException("Element $element with id $id not found on $parent with id $parentId .",
                                       "datamodel.secondaryElementNotFound");
            rspe.addProperty("element", "Parameter");
            rspe.addProperty("id", "script");
            rspe.addProperty("parent", resource.getClass().getSimpleName());
            rspe.addProperty("parentId", resource.getId());
            throw rspe;
        }
      
        return script;
    }
  
    /**
     * Empty implementation of unplanning.
     *
     * @param task the task to be unplanned
     *
     * @return <code>null</code>
     */
    public Workflow unplan(Task task) {
        // Sub workflows created by plan are not removed here.
        return null;
    }
  
    /**
     * The policy checks if enough information is present to successfully
     * invoke the policy for the given resource.
     *
     * @param container the value of the field container
     */
    public void validate(IPolicyContainer container) {
      
        // check container type
        if (!(container instanceof Resource)) {
            String message =
                getClass().getSimpleName() + " can be configured on Resource objects only.";
            RSPException rspe =
                new RSPException(message, "rsp.message");
            rspe.addProperty("message", message);
            throw rspe;
        }
      
        // get the parameter script
        Resource resource = (Resource)container;
        // Only the presence of the parameter is checked. Its type and whether the script exists
        // are checked only when planning.
        Parameter p = resource.getParameterBy("script");
      
        // RSPException if parameter missing
        if (null == p) {
            RSPException rspe =
              new RSPException("Parameter with id script has to be defined on the resource.",
                               "datamodel.secondaryElementNotFound");
            rspe.addProperty("element", "Parameter");
            rspe.addProperty("id", "script");
            rspe.addProperty("parent", "Resource");
            rspe.addProperty("parentId", resource.getLocator().toString());
            throw rspe;
        }
    }
}
