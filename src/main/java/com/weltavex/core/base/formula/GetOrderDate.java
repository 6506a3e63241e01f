/*
 * Returns the date of the order at the root of this formula's element chain as a date parameter
 * that carries only the descriptive parameter's id and name.
 */
package com.weltavex.core.base.formula;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.DateParameter;

/**
 * Returns the date of the order the element of this formula belongs to.
 *
 *
 */
public class GetOrderDate extends LookupFormula {

    // Version for serialization
    private static final long serialVersionUID = 1L;

    /**
     * Evaluate the formula.
     */
    @Override
    public DateParameter evaluate() throws RSPException {
        ParameterizedElement order = this.getElement();
        String id = null;
        // Walks parent links until null; the topmost element's id is the key into the order map.
        while( order != null) {
            id = order.getId();
            order = order.getParent();
        }

        Order o = RSPContainerHelper.getOrderMap(true).getEntryBy(id);
        long date = o.getDate();
        // Only id and name are copied; hidden, unit, interpretation, sort index and parent are
        // left unset.
        String paramId=descriptiveParameter.getId();
        String paramName=descriptiveParameter.getName();

        return new DateParameter(paramId, paramName, date);
    }
}
