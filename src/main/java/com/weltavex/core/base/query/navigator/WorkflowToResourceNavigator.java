package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Gives the distinct resources assigned to the tasks of one workflow.
 */
public class WorkflowToResourceNavigator extends AbstractNavigator<Resource> {

    private static final long serialVersionUID = 1L;
    private String workflowId;
    
    /**
     * Empty constructor
     */
    public WorkflowToResourceNavigator() {
        
    }
    
    /**
     * Constructor with argument
     * @param workflowId workflow to search the resources for
     */
    public WorkflowToResourceNavigator(String workflowId) {
        this.workflowId = workflowId;
    }
    
    /**
     * Gets the resources of the workflow and returns them as a list
     * @return list of resources associated with the workflow
     */
    @Override
    public List<Resource> perform() {
        logger.debug("perform navigation");
        // The set removes resources shared by several tasks. The result follows hash order, not
        // task order.
        Set<Resource> set = new HashSet<Resource>();
        try {
            Workflow workflow = RSPContainerHelper.getWorkflowMap(true).getEntryBy(workflowId);
            // An unknown workflow id gives an empty list.
            if (workflow != null) {
            	List<Task> taskList = workflow.getElementsFlatList();
            	for (Task task : taskList) {
            		String resourceId = task.getResourceId();
            		Resource resource = RSPContainerHelper.getResourceMap(true).getEntryBy(resourceId);
					// Tasks whose resource id is not in the resource map are skipped.
					if (resource != null) {
						set.add(resource);
					}
				}
            }
            
        } catch (Exception e) {
            logger.error(e, e);
            throw new RSPException("Exception in workflow to resource navigation. ", "rsp.workflow.toResourceNavigation", e);
        }

        return new LinkedList<Resource>(set);
    }
    
    /**
     * Sets the workflowId to search the elements for
     * @param workflowId workflow to search the elements for
     */
    public void setWorkflowId(String workflowId){
        this.workflowId = workflowId;
    }
}
