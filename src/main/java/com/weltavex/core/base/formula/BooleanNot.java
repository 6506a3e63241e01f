package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.model.Objectives;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.BooleanParameter;
import com.weltavex.core.base.model.parameter.Parameter;

/**
 * Computes the Boolean opposite of the one found on the element identified by the attribute value.
 * If the element does not exist an exception is thrown .
 */
public class BooleanNot extends SetParameterFormula{

    // Version for serialization
    private static final long serialVersionUID  = 1L;

    /**
     * Evaluates the formula.
     */
    @Override
    public Parameter<Boolean> evaluate() {

        ParameterizedElement elem = this.getElement();

        // Get its parent
        if (elem instanceof Objectives) {
            // Parameters of an Objectives are read from its parent.
            elem = elem.getParent();
        }

        // Get secondary element (Parameter)
        argument = argument.trim();
        // The trimmed argument is written back to the field, so later evaluations reuse the
        // trimmed id.
        Parameter<?> attrib = elem.getParameterBy(argument);

        // Not Found; throw Exception
        if (attrib == null) {
            DataModelException ex = new DataModelException(
                                            "Element $element with id $id not found on " +
                                            "$parent with id $parentId .",
                                            "datamodel.secondaryElementNotFound");
            ex.addProperty("element", "Parameter");
            ex.addProperty("id", argument);
            ex.addProperty("parent", elem.getClass().getSimpleName());
            ex.addProperty("parentId", elem.getLocator().toString());

            throw ex;
        }

        // The parameter must be a BooleanParameter; any other type throws ClassCastException here.
        BooleanParameter bParam = (BooleanParameter)attrib;
        BooleanParameter nParam = new BooleanParameter(descriptiveParameter.getId(),
                                        descriptiveParameter.getName(),
                                        !bParam.getValue());

        // Presentation attributes come from the descriptive parameter, not from the negated source
        // parameter.
        nParam.setHidden(descriptiveParameter.isHidden());
        nParam.setUom(descriptiveParameter.getUom());
        nParam.setInterpretation(descriptiveParameter.getInterpretation());
        nParam.setSortIndex(descriptiveParameter.getSortIndex());

        return nParam;
    }


}
