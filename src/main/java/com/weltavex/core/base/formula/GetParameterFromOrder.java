/*
 * Returns a copy of one parameter of the order at the root of this formula's element chain, given
 * the descriptive parameter's id. The argument is either that parameter's id or a $-prefixed key
 * that getKeyFromParameter resolves to the id. A missing parameter raises DataModelException.
 */
package com.weltavex.core.base.formula;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.Parameter;

/**
 * Returns the parameter on order identified by an its attribute value.
 * If the element does not exist then DataModelException is thrown.
 */
public class GetParameterFromOrder extends LookupFormula {

    // Version for serialization
    private static final long serialVersionUID = 1L;

    /**
     * Evaluate the formula.
     */
    @Override
    public Parameter<?> evaluate() throws RSPException {
        ParameterizedElement order = this.getElement();
        String id = null;
        // Walks parent links until null; the topmost element's id keys the order map.
        while( order != null) {
            id = order.getId();
            order = order.getParent();
        }

        Order o = RSPContainerHelper.getOrderMap(true).getEntryBy(id);
        Parameter<?> res =  null;
        // The argument is not trimmed, so surrounding spaces stay part of the id.
        String paramId = argument;

        // Get the parameter id.
        if (paramId.startsWith("$")) {
            paramId = getKeyFromParameter(paramId);
        }
        res = o.getParameterBy(paramId);
        if (res == null) {
            DataModelException ex = new DataModelException("Element $element with id $id not found on " +
                                        "$parent with id $parentId .",
                                        "datamodel.secondaryElementNotFound");
            ex.addProperty("element", "Parameter");
            ex.addProperty("id", paramId);
            ex.addProperty("parent", o.getClass().getSimpleName());
            ex.addProperty("parentId", o.getId());

            throw ex;
        }

        // Clean the result
        res = res.getCopy();
        // Only the id is replaced; the name, hidden flag, unit and other settings stay as getCopy
        // returned them.
        res.setId(descriptiveParameter.getId());
        return res;
    }
}
