package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.model.Objectives;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.Parameter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.matheclipse.parser.client.eval.DoubleEvaluator;
import org.matheclipse.parser.client.eval.DoubleVariable;

/**
 * The formula <code>AbstractExpression</code> is a parent class to perform calculations using
 * mathematical expressions. Inside the <code>evaluate()</code> method it is expected to declare
 * the type of the formula result. <code>DoubleVariable</code> is used here to store parameter
 * values instead of basic double type.
 * 
 * 
 */
public abstract class AbstractExpression extends CalculationFormula {

    // Version for serialization
    private static final long serialVersionUID  = 1L;

    // ---------------------------------------------------------------- //
    // Formula Method(s) ---------------------------------------------- //
    // ---------------------------------------------------------------- //    
    @Override
    abstract public Parameter<?> evaluate();
 
    // ---------------------------------------------------------------- //
    // Method(s) ------------------------------------------------------ //
    // ---------------------------------------------------------------- //
    /**
     * Evaluate the formula.
     * 
     * @return  The result of the formula.
     */
    public double evaluateFormula() {
        
        // The element may be an Objectives; getParameters swaps it for its parent before any
        // lookup.
        ParameterizedElement el = this.getElement();
        
        // Get the variables and their values
        final Set<String> varList = new HashSet<String>();
        // Collects every variable name the expression references. The set means a variable used
        // twice is looked up and defined once.
        DoubleEvaluator.getVariables(this.argument, varList);
        List<Parameter<?>> attributes = getParameters(el, varList);

        // A new evaluator per call, so variables defined by an earlier evaluation never carry
        // over.
        DoubleEvaluator evaluator = new DoubleEvaluator();
        for (Parameter<?> at : attributes) {
            // Every referenced parameter must hold a numeric string; anything else throws
            // NumberFormatException before evaluation.
            double val = Double.parseDouble(at.getValueAsString());
            DoubleVariable dv = new DoubleVariable(val);
            evaluator.defineVariable(at.getId(), dv);
        }
        
        // Evaluate formal
        return evaluator.evaluate(this.argument);
    }
    
    
    /**
     * Get the list of parameters from a list of parameter's ID. If there is
     * at least one missing parameter an exception will be thrown.
     * Otherwise it will return the list of parameters.
     * 
     * @param element   Element which contains the parameters.
     * @param ids       The list of parameter IDs.
     * @return          The list of parameter.
     */
    private List<Parameter<?>> getParameters(ParameterizedElement element, final Set<String> ids) {
        // Parameters of an Objectives live on its parent.
        if (element instanceof Objectives) {
            element = element.getParent();
        }
        List<Parameter<?>> list = new ArrayList<Parameter<?>>();
        for (String key : ids) {
            // Ids are trimmed before lookup, so "a + b" style spacing does not affect the match.
            key = key.trim();
            Parameter<?> at = element.getParameterBy(key);
            
            // Errors when not Parameter found!
            if (at == null) {
                // The first missing id aborts the whole evaluation. No partial list is returned.
                // An expression with no variables gives an empty list.
                DataModelException ex = new DataModelException("Parameter with id " + key + " not found on " + element.getLocator().toString(),
                                              "datamodel.secondaryElementNotFound");
                ex.addProperty("element", "Parameter");
                ex.addProperty("id", key);
                ex.addProperty("parent", element.getClass().getSimpleName());
                ex.addProperty("parentId", element.getId());
                throw ex;
            }
            
            list.add(at);
        }
        return list;
    }    
    
    
}
