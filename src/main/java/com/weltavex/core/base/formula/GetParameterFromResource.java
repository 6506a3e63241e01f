/*
 * Resolves an argument of the form "resourceKey,parameterKey" to a parameter held by a resource in
 * the resource map from RSPContainerHelper, and returns a relabelled copy of it. evaluate splits
 * and resolves the two keys, looks up the resource, and passes it to getParameter. The result is
 * then parented to this formula's element. A missing resource or parameter is thrown as a
 * DataModelException.
 */
package com.weltavex.core.base.formula;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.parameter.Parameter;

public class GetParameterFromResource extends LookupFormula {

	private static final long serialVersionUID = 1L;

	/**
	 * Throws rather than returning null when the resource lacks the id, so evaluate can call
	 * setParent without a check. The copy takes the id, name, hidden flag, unit, interpretation
	 * and sort index of the descriptive parameter, so only the value and type come from the
	 * resource.
	 */
	private Parameter<?> getParameter(String parameterId, Resource resource) {
    	Parameter<?> parameter = resource.getParameterBy(parameterId);
		if (parameter == null) {
			DataModelException ex = new DataModelException(
					"Element $element with id $id not found on $parent with id $parentId .",
					"datamodel.secondaryElementNotFound");
			ex.addProperty("element", "Parameter");
			ex.addProperty("id", parameterId);
			ex.addProperty("parent", resource.getClass().getSimpleName());
			ex.addProperty("parentId", resource.getId());
			throw ex;
		} else {
			// work on a copy so the parameter stored on the resource stays untouched
			parameter = parameter.getCopy();
			parameter.setId(descriptiveParameter.getId());
			parameter.setName(descriptiveParameter.getName());
			parameter.setHidden(descriptiveParameter.isHidden());
			parameter.setUom(descriptiveParameter.getUom());
			parameter.setInterpretation(descriptiveParameter.getInterpretation());
			parameter.setSortIndex(descriptiveParameter.getSortIndex());

		}
    	return parameter;
	}
	
	@Override
	public Parameter<?> evaluate() throws RSPException {
		// get key from argument
    	String[] args = argument.split(",");
    	String resourceKey="";
    	String parameterKey="";
    	Parameter<?> parameter = null;
    	if (args.length > 1) { // if more, ignore
    		resourceKey = args[0].trim();
    		parameterKey = args[1].trim();
    		
    		// A key starting with "$" is replaced by the result of getKeyFromParameter. The
    		// resource key is resolved before the lookup; the parameter key is resolved only after
    		// the resource is found.
    		if (resourceKey.startsWith("$"))
    			resourceKey = getKeyFromParameter(resourceKey);
    		
    		Resource resource = RSPContainerHelper.getResourceMap(true).getEntryBy(resourceKey);
    		if (resource == null) {
    			   DataModelException ex = new DataModelException("Lookup failed for $className with key $keyName",
	                    "datamodel.agentObjectNotFound");
	             ex.addProperty("className", Resource.class.getSimpleName());
	             ex.addProperty("key", resourceKey);
	             ex.addProperty("keyName", resourceKey);
	             throw ex;
    		}
    		
    		if (parameterKey.startsWith("$"))
    			parameterKey = getKeyFromParameter(parameterKey);
    		
    		parameter = getParameter(parameterKey, resource);
    		parameter.setParent(getElement());
    	} else {
  		   DataModelException ex = new DataModelException("Malformed argument $argument for formula $className",
               "datamodel.formulaArgument");
        ex.addProperty("argument", argument);
        ex.addProperty("className", getClass().getSimpleName());
        throw ex;
    	}
		return parameter;
	}
}
