/*
 * Returns, as a string parameter, the type of the order whose id matches the topmost element above
 * this formula's element.
 */
package com.weltavex.core.base.formula;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.parameter.StringParameter;

/**
 * The Class GetTypeFromOrder.
 */
public class GetTypeFromOrder extends LookupFormula {

	private static final long serialVersionUID = 1L;

    @Override
    public Parameter<?> evaluate() throws RSPException {
        StringParameter retn = null;
        // walk up to the topmost parent and take its id
        ParameterizedElement element = getElement();
        String id = null;
        while (element != null) {
            id = element.getId();
            element = element.getParent();
        }
        Order order = RSPContainerHelper.getOrderMap(true).getEntryBy(id);
        // The raw argument serves as both the id and the name of the result; no descriptive
        // metadata or parent is set.
        String key = argument;
        String value = order.getType();
        retn = new StringParameter(key, key, value);
        return retn;
    }
}
