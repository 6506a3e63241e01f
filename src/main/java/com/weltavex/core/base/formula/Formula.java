package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.DescriptiveParameter;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.Parameter;

import java.io.Serializable;

/**
 * This interface represents the formula.
 */
public interface Formula extends Serializable {

    /**
     * Api to set the element that will be use as the base to find the element
     * by ID. In most of the case it is the element that contains the formula.
     *
     * @param element   Element that will be use to lookup additional element.
     */
    public void setElement(ParameterizedElement element);

    /**
     * @param arg The argument to set.
     */
    public void setArgument(String arg);

    /**
     * This method evaluates the formula and generates a data model element result.
     *
     * @return  The data model element as a result of the formula execution.
     */
    public Parameter<?> evaluate() throws RSPException;


    /**
     * @param descriptiveParameter  The descriptive information of the result of the formula.
     */
    public void setDescriptiveParameter(DescriptiveParameter descriptiveParameter);
}
