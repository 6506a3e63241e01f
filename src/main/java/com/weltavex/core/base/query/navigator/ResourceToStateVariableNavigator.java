package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.stateVariable.StateVariable;
import com.weltavex.core.base.query.RSPNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the state variables of a resource, in the iteration order of its state-variable map.
 */
public class ResourceToStateVariableNavigator implements RSPNavigator<StateVariable<?>> {

    private static final long serialVersionUID = 1L;
    private Resource resource = null;
    
    /**
     * Empty constructor
     */
    public ResourceToStateVariableNavigator() {}
    
    /**
     * Constructor to set the resource to search
     * @param resource the resource to get the status variables from
     */
    public ResourceToStateVariableNavigator(Resource resource) {
        this.resource = resource;
    }
    
    @Override
    public List<StateVariable<?>> perform() {
        Map<?, StateVariable<?>> svMap = resource.getStateVariableMap();
        // Copied so that changes to the returned list do not alter the resource's map.
        return new ArrayList<StateVariable<?>>(svMap.values());    
    }
    
    /**
     * @param resource the resource to set
     */
    public void setResource(Resource resource){
        this.resource = resource;
    }
}
