/*
 * Builds a linear program from the order that owns this formula's element and hands it to
 * SimplexSolver. The order's "product" list names resources whose "objectiveCoeff" gives the
 * objective coefficients. Its "constraints" list names resources whose Capacity state upper bound
 * gives each right-hand side, and each product holds one coefficient parameter per constraint
 * resource id. The solver's quantities are rounded and added to the element as integer parameters
 * keyed by product id, and the rounded-up objective value is returned.
 */
package com.weltavex.core.base.formula;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.IntegerParameter;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.parameter.StringListParameter;
import com.weltavex.core.base.model.stateVariable.FloatState;
import com.weltavex.core.i18n.RSPMessages;

import java.util.ArrayList;
import java.util.List;

public class SimplexAlgorithm extends AbstractFormula {
	private static final long serialVersionUID = 1L;
	private static final String	CONSTRAINTS_PARAM_ID	= "constraints";
	private static final String	OBJECTIVE_PARAM_ID		= "objectiveCoeff";
	private static final String	PRODUCT_PARAM_ID        ="product";

    @Override
    public Parameter<?> evaluate() throws RSPException
    {
    	ElementMap resourceMap=RSPContainerHelper.getResourceMap(true);
    	ElementMap orderMap=RSPContainerHelper.getOrderMap(true);
    	// The order is looked up by the id of the element's top-level object, so the element must
    	// belong to an order held in the order map.
    	String orderId=(element.getTopLevelCoreObject()).getId();
    	Order order = (Order) orderMap.getEntryBy(orderId);
    	StringListParameter constraintsParam = (StringListParameter)order.getParameterBy(CONSTRAINTS_PARAM_ID);
    	if (constraintsParam==null)
    	    throw RSPMessages.newRspMsgEx("Parameter with id "+CONSTRAINTS_PARAM_ID+" is not available in order with id "+orderId);
    	List<String> constraints =constraintsParam.getValue();
    	StringListParameter productParam = (StringListParameter)order.getParameterBy(PRODUCT_PARAM_ID);
    	if (productParam==null)
    	    throw RSPMessages.newRspMsgEx("Parameter with id "+PRODUCT_PARAM_ID+" is not available in order with id "+orderId);
    	List<String> products =productParam.getValue();
    	List<Resource> resourceList=new ArrayList<>();
    	for(String resid:products) {
    	    // Product ids are trimmed before lookup, while the constraint ids below are used
    	    // exactly as stored.
    	    resid=resid.trim();
    	    Resource r = (Resource)resourceMap.getEntryBy(resid);
    	    if (r == null)
    	    	throw RSPMessages.newRspMsgEx("Resource is not available with id "+resid);
    	    resourceList.add(r);
    	}
    	// Columns follow product order and rows follow constraint order. For example, with 2
    	// products and 3 constraints, c has 2 entries, b has 3, and A is 3 by 2, where A[j][i] is
    	// product i's coefficient for constraint j.
    	int n = resourceList.size();
    	int m = constraints.size();
    	double[] c = new double[n]; // objective coefficients
    	double[] b = new double[m]; // RHS values
    	double[][] A = new double[m][n]; // Coefficient matrix of constraints
    	for(int i=0;i<resourceList.size();i++) {
    		Resource resource=resourceList.get(i);
    		FloatParameter objective = (FloatParameter)resource.getParameterBy(OBJECTIVE_PARAM_ID);
    		if(objective==null)
    			throw RSPMessages.newRspMsgEx("Parameter with id "+OBJECTIVE_PARAM_ID+" is not available in Resource with id "+resourceList.get(i).getId());
    		c[i]=objective.getValue();
        	// The constraint loop runs once per product, so each constraint resource is looked up
        	// again and b[j] is rewritten with the same value for every product. With zero
        	// products, b keeps all zeros.
        	for(int j=0;j<constraints.size();j++) {
        		String resId=constraints.get(j);
                Resource r2 = (Resource)resourceMap.getEntryBy(resId);
                if (r2 == null)
                    throw RSPMessages.newRspMsgEx("Resource is not available "+resId);
                FloatState limitingCapacity= (FloatState)r2.getStateVariableBy("Capacity");
                if(limitingCapacity==null)
                    throw RSPMessages.newRspMsgEx("StateVaribale with id Capacity"+"is not available in Resource with id "+resId);
                b[j]=limitingCapacity.getUpperBound().doubleValue();
                // The coefficient parameter on the product uses the constraint resource's id as
                // its own id. For example, a product holding parameter "machineA" with 2.0
                // supplies its row entry for a constraint on resource machineA.
                FloatParameter coeff=(FloatParameter)resource.getParameterBy(resId);
                if(coeff==null)
                    throw RSPMessages.newRspMsgEx("Parameter with id "+resId +" is not available in Resource with id "+ resource.getId());
                Double coefficient=coeff.getValue();
                A[j][i]=coefficient;
        	}
    	}
        // Determine optimal solution using Simplex algorithm
        SimplexSolver solver = new SimplexSolver(A, b, c);
        double[] quantities=solver.getQuantities();
        // The objective value is rounded up, so 41.2 becomes 42.0. Quantities are instead rounded
        // to the nearest integer, so 3.5 becomes 4 and 3.49 becomes 3.
        double v=Math.ceil(solver.value());
        for(int j=0;j<resourceList.size();j++) {
        	Resource rs=resourceList.get(j);
        	int q=(int)Math.round(quantities[j]);
        	IntegerParameter intParm=new IntegerParameter(rs.getId(), rs.getName(), q);
        	// Each quantity is added to the formula's element, not to the order, under the product
        	// resource's id and name.
        	element.addParameter(intParm);
        }
        // The returned parameter takes the descriptive parameter's id and name and carries only
        // the objective value.
        return new FloatParameter(descriptiveParameter.getId(), descriptiveParameter.getName(), v);
    }
}
