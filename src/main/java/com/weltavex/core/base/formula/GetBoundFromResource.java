/*
 * Fetches one parameter from a resource's bounds and returns a copy of it, renamed and styled
 * after the descriptive parameter. The argument is "resourceId,boundId". Either part may be a
 * $-prefixed key, which getKeyFromParameter replaces with the value of that parameter on this
 * formula's element, or on its parent for Objectives and Bounds. Too few argument parts, an
 * unknown resource or a missing bound parameter each raise DataModelException.
 */
package com.weltavex.core.base.formula;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Bounds;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.parameter.Parameter;

/**
 * Returns parameter bound in the resource identified by the attributes values.
 * If the element does not exist an exception is thrown.
 */
public class GetBoundFromResource extends LookupFormula{
    // Version for serialization
    private static final long      serialVersionUID  = 1L;
    
    /**
     * Evaluate the formula.
     */
    @Override
    public Parameter<?> evaluate() throws RSPException {
        Parameter<?> res = null;
        String args[] = this.argument.split(",");
        String resId = "";
        String boundId = "";
        // Only the first two parts are read, so any parts after the second are ignored.
        if (args.length > 1) {
            resId = args[0].trim();
            boundId = args[1].trim();
        }
        else {
            DataModelException ex = new DataModelException(
                    "Malformed argument $argument for formula $className",
                    "datamodel.formulaArgument");
            ex.addProperty("argument", argument);
            ex.addProperty("className", this.getClass().getSimpleName());
            
            throw ex;
        }
        
        Resource r = null;

        // Get resource id
        if (resId.startsWith("$")) {
            // For example "$res" is replaced by the value string of the element's parameter "res",
            // which then serves as the resource id.
            resId = getKeyFromParameter(resId);
        }

        // Get the resource
        r = RSPContainerHelper.getResourceMap(true).getEntryBy(resId);
        if (r == null) {
            DataModelException ex = new DataModelException("Element $element with id $id not found on " +
                                        "$parent with id $parentId .",
                                        "datamodel.secondaryElementNotFound");
            ex.addProperty("element", "Resource");
            ex.addProperty("id", resId);
            ex.addProperty("parent", "ResourceMap");
            ex.addProperty("parentId", "null");

            throw ex;
        }

        // Get the parameter id.
        if (boundId.startsWith("$")) {
            boundId = getKeyFromParameter(boundId);
        }
        Bounds bs = r.getBounds();
        res = bs.getParameterBy(boundId);
        if (res == null) {
            DataModelException ex = new DataModelException("Element $element with id $id not found on " +
                                        "$parent with id $parentId .",
                                        "datamodel.secondaryElementNotFound");
            ex.addProperty("element", "Parameter");
            ex.addProperty("id", boundId);
            ex.addProperty("parent", "Bound");
            // The parent id falls back to the text "null" so the exception still carries a value
            // when the bounds have no parent.
            ex.addProperty("parentId", bs.getParent() != null ? bs.getParent().getId() : "null");

            throw ex;
        }

        // Clean the result
        res = res.getCopy();
        // The setters act on the object returned by getCopy, not on the parameter held by the
        // resource's bounds.
        res.setId(descriptiveParameter.getId());
        res.setName(descriptiveParameter.getName());

        res.setHidden(descriptiveParameter.isHidden());
        res.setUom(descriptiveParameter.getUom());
        res.setInterpretation(descriptiveParameter.getInterpretation());
        res.setSortIndex(descriptiveParameter.getSortIndex());
        res.setParent(this.getElement());

        // A second getCopy is returned, so the caller receives that call's result rather than the
        // object configured above.
        return res.getCopy();
    }
}
