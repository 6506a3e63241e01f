package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lists the tasks of a workflow. There is no id constructor, so setWorkflowId must be called
 * before perform.
 */
public class WorkflowToTaskNavigator extends AbstractNavigator<Task> {

    private static final long serialVersionUID = 1L;
    private String workflowId;
    private Collection<Task> collection = new ArrayList<Task>();
    
    /**
     * Gets the tasks of the workflow and returns them as a list
     * @return list of tasks associated with the workflow
     */
    @Override
    public List<Task> perform() {
        logger.debug("perform navigation");
        try {
            Workflow workflow = RSPContainerHelper.getWorkflowMap(true).getEntryBy(workflowId);
            // An unknown id keeps the previous collection: empty on a first call.
            if (workflow != null) {
                collection = workflow.getElementsFlatList();
            }
            
        } catch (Exception e) {
            logger.error(e, e);
            throw new RSPException("Exception in workflow to task navigation. ", "rsp.workflow.toTaskNavigation", e);
        }

        // Copied so that callers cannot change the stored collection.
        return new ArrayList<Task>(collection);
    }
    
    /**
     * Sets the workflowId to search the elements for
     * @param workflowId workflow to search the elements for
     */
    public void setWorkflowId(String workflowId){
        this.workflowId = workflowId;
    }
}
