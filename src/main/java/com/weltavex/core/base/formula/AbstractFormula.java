package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Bounds;
import com.weltavex.core.base.model.DescriptiveParameter;
import com.weltavex.core.base.model.Objectives;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.Parameter;

import org.apache.log4j.Logger;

/**
 * A formula <code>AbstractFormula</code> is a parent class to perform internal data model function
 * call. The result is always another data model element.
 *
 *
 */
public abstract class AbstractFormula implements Formula {

    // Version for serialization
    private static final long serialVersionUID  = 1L;

    /** The argument string that provided for the formula. */
    protected transient String              argument;

    /** The descriptive information of the result of the formula. */
    protected transient DescriptiveParameter descriptiveParameter;

    /** Logger for this class */
    protected static Logger                 logger  = Logger.getLogger(AbstractFormula.class);

    /** Element which contains this formula. */
    protected transient ParameterizedElement element;

    // ---------------------------------------------------------------- //
    // Method(s) ------------------------------------------------------ //
    // ---------------------------------------------------------------- //
    /**
     * Obtain the parameter value from the object this formula is defined on. If $id is
     * not found on the list it will throw exception.
     *
     * @param key   The parameter key which should start with $.
     * @return      If parameter value is found it will return the parameter value.
     *              Otherwise an exception will be thrown.
     */
    protected String getKeyFromParameter(String key){
        String value = null;
        // Drops the first character, which is expected to be "$": "$qty" looks up "qty". An empty
        // key throws StringIndexOutOfBoundsException.
        String id = key.substring(1,key.length());
        // Objectives and Bounds hold no parameters of their own for this lookup, so their parent
        // is searched instead.
        if(this.element instanceof Objectives || this.element instanceof Bounds) { //if Objectives or Bounds obtain the value from the parent
            if(this.element.getParent().getParameterBy(id) != null) {
                value = this.element.getParent().getParameterBy(id).getValueAsString();
            }
        } else {
            if(this.element.getParameterBy(id) != null) {
                value = this.element.getParameterBy(id).getValueAsString();
            }
        }
        // Reached when the parameter is missing or its value string is null.
        if(value == null){
            DataModelException ex = new DataModelException("Parameter with id $id not found on the parameter list.",
                "datamodel.parameterNotFound");

            // The reported id keeps the leading "$", as the caller wrote it.
            ex.addProperty("id", key);

            throw ex;
        }
        return value;
    }

    // ---------------------------------------------------------------- //
    // Evaluate Method ------------------------------------------------ //
    // ---------------------------------------------------------------- //
    /**
     * API to evaluate the formula. It will return the data model element result from
     * the formula execution.
     */
    @Override
    abstract public Parameter<?> evaluate() throws RSPException;

    // ---------------------------------------------------------------- //
    // Getter & Setter Method(s) -------------------------------------- //
    // ---------------------------------------------------------------- //
    /**
     * Api to set the element that will be use as the base to find the element
     * by ID. In most of the case it is the element that contains the formula.
     *
     * @param element   Element that will be use to lookup additional element.
     */
    @Override
    public void setElement(ParameterizedElement element) {
        // The element, argument and descriptive parameter are all transient. After deserialization
        // they are null until set again, so evaluate() needs these setters called first.
        this.element = element;
    }

    /**
     * @param arg
     *            The argument to set.
     */
    @Override
    public void setArgument(String arg) {
        this.argument = arg;
    }

    /**
     * @param descriptiveParameter
     *            The descriptiveParameter to set.
     */
    @Override
    public void setDescriptiveParameter(DescriptiveParameter descriptiveParameter) {
        this.descriptiveParameter = descriptiveParameter;
    }

    /**
     * Obtain element this formula has been defined on. The element could be
     * <code>null</code> if the formula does not have to be defined on
     * a particular element.
     *
     * @return  The element this formula is applied.
     */
    public ParameterizedElement getElement() {
        // May be null when the formula is not bound to an element.
        return this.element;
    }

}
