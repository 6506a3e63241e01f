/*
 * Lists the tasks a resource is assigned to. It reads the activities of that resource's entry in
 * the resource map and resolves each activity's locator to a Task through FeatherliteAgent.
 */
package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.Activity;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.query.RSPNavigator;
import com.weltavex.core.helper.Locator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ResourceToTaskNavigator implements RSPNavigator<Task> {

    private static final long serialVersionUID = 1L;
    private Resource resource;
    
    /**
     * Empty constructor
     */
    public ResourceToTaskNavigator() {}
    
    /**
     * Constructor to set the resource
     * @param resource the resource to get the tasks for
     */
    public ResourceToTaskNavigator(Resource resource) {
        this.resource = resource;
    }
    
    @Override
    public List<Task> perform() {
        // There is no try/catch here, so errors reach the caller unwrapped.
        return getTasksTransient();
    }
    
    private List<Task> getTasksTransient() {
        ElementMap<Resource> resourceMap = RSPContainerHelper.getResourceMap(true);
        List<Task> tasks = new ArrayList<Task>();

        // get the tasks from the resources activities
        Resource currResource = resourceMap.getEntryBy(resource.getId());
        Collection<Activity> activities = currResource.getActivityMap().values();
        for (Activity activity : activities) {
            // The activity locator serves as a task locator: its root object is cast to the
            // top-level workflow and the task is resolved below it. This gives one task per
            // activity, in the map's iteration order.
            Locator taskLocator = activity.getLocator();
            Workflow topLevelWf = (Workflow) FeatherliteAgent.getRootObject(taskLocator);
            Task task = (Task) FeatherliteAgent.getChildElement(topLevelWf, taskLocator);
            tasks.add(task);
        }
        return tasks;
    }

    /**
     * @param resource the resource to set
     */
    public void setResource(Resource resource){
        this.resource = resource;
    }
}
