/*
 * Computes the whole number of days between two date parameters of the order at the root of this
 * formula's element chain, and returns it as a float parameter styled by the descriptive
 * parameter. The argument holds two comma-separated parameter ids, and the first date is
 * subtracted from the second. The order is found by walking parent links up to the topmost element
 * and using its id as the key into the order map. A malformed argument or a missing date parameter
 * raises DataModelException.
 */
package com.weltavex.core.base.formula;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.DateParameter;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.Parameter;

/**
 * Compute the difference in days of two dates defined on {@link Order} element.
 */
public class FloatDifferenceFrom2DatesOnOrder extends LookupFormula {

    // Version for serialization
    private static final long serialVersionUID = 1L;

    /**
     * Evaluate the formula.
     */
    @Override
    public Parameter<?> evaluate() throws RSPException {
        // Splitting "start, end" gives two ids; an argument with no comma or with extra parts,
        // such as "a,b,c", is rejected.
        String[] dates = argument.split(",");
        if (dates.length != 2) {
            DataModelException ex = new DataModelException(
                                            "Malformed argument $argument for formula $className",
                                            "datamodel.formulaArgument");
            ex.addProperty("argument", argument);
            ex.addProperty("className", this.getClass().getSimpleName());
            throw ex;
        }
        ParameterizedElement order = this.getElement();
        // The loop stops only when getParent returns null, so id ends as the topmost element's id,
        // which keys the order map; if the element itself is null, id stays null.
        String id = null;
        while( order != null) {
            id = order.getId();
            order = order.getParent();
        }

        Order o = RSPContainerHelper.getOrderMap(true).getEntryBy(id);
        dates[0] = dates[0].trim();
        // The cast assumes the parameter is a DateParameter; a parameter of another type fails
        // with ClassCastException rather than DataModelException.
        DateParameter d1 = (DateParameter)o.getParameterBy(dates[0]);
        if (d1 == null) {
            DataModelException ex = new DataModelException("Element $element with id $id not found on " +
                                        "$parent with id $parentId .",
                                        "datamodel.secondaryElementNotFound");
            ex.addProperty("element", "Parameter");
            ex.addProperty("id", dates[0]);
            ex.addProperty("parent", o.getClass().getSimpleName());
            ex.addProperty("parentId", o.getId());

            throw ex;
        }
        dates[1] = dates[1].trim();
        DateParameter d2 = (DateParameter)o.getParameterBy(dates[1]);
        if (d2 == null) {
            DataModelException ex = new DataModelException("Element $element with id $id not found on " +
                                        "$parent with id $parentId .",
                                        "datamodel.secondaryElementNotFound");
            ex.addProperty("element", "Parameter");
            ex.addProperty("id", dates[1]);
            ex.addProperty("parent", o.getClass().getSimpleName());
            ex.addProperty("parentId", o.getId());

            throw ex;
        }
        // The difference is treated as milliseconds and long division truncates toward zero, e.g.
        // 129,600,000 ms (36 hours) yields 1 day; an end date earlier than the start gives a
        // negative count.
        long diff = d2.getValue() - d1.getValue();
        diff = diff / 1000 / 60 / 60 / 24;
        FloatParameter param =  new FloatParameter(
                                        descriptiveParameter.getId(),
                                        descriptiveParameter.getName(),
                                        diff);

        param.setHidden(descriptiveParameter.isHidden());
        param.setUom(descriptiveParameter.getUom());
        param.setInterpretation(descriptiveParameter.getInterpretation());
        param.setSortIndex(descriptiveParameter.getSortIndex());
        // The parent is the formula's own element, not the order the dates were read from.
        param.setParent(this.getElement());

        return param;
    }


}
