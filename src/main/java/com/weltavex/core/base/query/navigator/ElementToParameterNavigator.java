package com.weltavex.core.base.query.navigator;

import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.query.RSPNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the parameters of one element. No constructor takes the element, so setElement must be
 * called before perform.
 */
public class ElementToParameterNavigator implements RSPNavigator<Parameter<?>> {
    
    private static final long serialVersionUID = 1L;
    private ParameterizedElement element = null;
    
    /**
     * Searches the parameter of the element and returns them as a list
     * @return list of the parameter of the element
     */
    @Override
    public List<Parameter<?>> perform() {
        // Copied so that changes to the returned list do not reach the element's own list.
        return new ArrayList<Parameter<?>>(element.getParameterAsList());
    }
    
    /**
     * Sets the element for which the parameters are searched
     * @param element element to search the parameters for
     */
    public void setElement(ParameterizedElement element){
        this.element = element;
    }
}
