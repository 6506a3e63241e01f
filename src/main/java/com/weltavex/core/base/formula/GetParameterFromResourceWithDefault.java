/*
 * Looks up a parameter on a resource like the plain lookup formula, but a missing parameter can be
 * replaced by a default built from further argument parts instead of failing. evaluate resolves
 * "$"-prefixed keys, finds the resource and calls getParameter. That method either copies and
 * relabels the stored parameter or constructs a new typed parameter from the type and value parts.
 * The result is parented to this formula's element before it is returned.
 */
package com.weltavex.core.base.formula;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.parameter.BooleanListParameter;
import com.weltavex.core.base.model.parameter.BooleanParameter;
import com.weltavex.core.base.model.parameter.FloatListParameter;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.IntegerListParameter;
import com.weltavex.core.base.model.parameter.IntegerParameter;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.parameter.StringListParameter;
import com.weltavex.core.base.model.parameter.StringParameter;

import java.util.LinkedList;
import java.util.List;

//extracts a parameter from a resource, falling back to a default built from the argument when the resource lacks it
public class GetParameterFromResourceWithDefault extends LookupFormula {

	private static final long serialVersionUID = 1L;

	/**
	 * Reads the whole formula argument again rather than the resolved keys, so the type and value
	 * parts come from the same string that evaluate split. With only two parts there is no
	 * default, and the DataModelException below is thrown.
	 */
	private Parameter<?> getParameter(String parameterId, Resource resource) {
		Parameter<?> parameter = resource.getParameterBy(parameterId);
		if (parameter == null) {
			logger.info("the parameterkey-->"+argument);
			logger.info("the input check-->"+(!argument.trim().isEmpty() && argument.contains(",")));
			// Three parts pass this test but are then refused by the four-part check below.
			if(!argument.trim().isEmpty() && argument.split("[,]").length > 2){ // argument has datatype passed to object construction
				// Expects four parts, "resourceKey,parameterKey,type,value", where the first two
				// are the same keys evaluate reads and the value keeps any further commas, so a
				// list type takes several values. For example "acc1,rate,float,2.5" yields a
				// FloatParameter holding 2.5.
				String[] args = argument.split("[,]", 4); 
				if(args.length != 4){
					throw new RSPException("Pls check Number of arguments or type(float,integer,string,boolean, messageKey defined properly)", "rsp.base.formula.getparameterFromRsrcWithDefault");
				}
				// The type is compared without case but is not trimmed, so "acc1,rate, float,2.5"
				// matches no branch and reaches the null check below. The branches are separate
				// ifs, but since each needs full equality at most one matches.
				if(args[2].equalsIgnoreCase("float")){
					// A value that does not parse throws NumberFormatException from valueOf, not
					// an RSPException. A default gets only the id and name of the descriptive
					// parameter; hidden flag, unit, interpretation and sort index are not set on
					// it, unlike the copied parameter.
					parameter = new FloatParameter(descriptiveParameter.getId(), descriptiveParameter.getName(), Double.valueOf(args[3]));
				} 
				if(args[2].equalsIgnoreCase("Integer")){
					parameter = new IntegerParameter(descriptiveParameter.getId(), descriptiveParameter.getName(), Integer.valueOf(args[3]));
				}
				if(args[2].equalsIgnoreCase("string")){
					parameter = new StringParameter(descriptiveParameter.getId(), descriptiveParameter.getName(), args[3]);
				}
				if(args[2].equalsIgnoreCase("boolean")){
					parameter = new BooleanParameter(descriptiveParameter.getId(), descriptiveParameter.getName(), Boolean.valueOf(args[3]));
				}
				if(args[2].equalsIgnoreCase("floatList")){
					// For list types the fourth part is split again, so
					// "acc1,codes,integerList,1,2,3" yields the list 1, 2, 3. An empty element, as
					// in "1,,3", fails to parse for the numeric and boolean-free types.
					List<Double> numbers = new LinkedList<>();
					for (String s : args[3].split("[,]"))
						numbers.add(Double.valueOf(s));
					parameter = new FloatListParameter(descriptiveParameter.getId(), descriptiveParameter.getName(), numbers);
				}
				if(args[2].equalsIgnoreCase("IntegerList")){
					List<Integer> intArrayList = new LinkedList<>();
					for (String s : args[3].split("[,]"))
						intArrayList.add(Integer.valueOf(s));
					parameter = new IntegerListParameter(descriptiveParameter.getId(), descriptiveParameter.getName(), intArrayList);
				}
				if(args[2].equalsIgnoreCase("stringList")){
					List<String> stringArrayList = new LinkedList<>();
					for (String s : args[3].split("[,]"))
						stringArrayList.add(s);
					parameter = new StringListParameter(descriptiveParameter.getId(), descriptiveParameter.getName(), stringArrayList);
				}
				if(args[2].equalsIgnoreCase("booleanList")){
					List<Boolean> booleanArrayList = new LinkedList<>();
					for (String s : args[3].split("[,]"))
						booleanArrayList.add(Boolean.valueOf(s));
					parameter = new BooleanListParameter(descriptiveParameter.getId(), descriptiveParameter.getName(), booleanArrayList);
				} 
				// Reached when the type part names none of the eight supported types.
				if(parameter == null){
					throw new RSPException("Pls check Number of arguments or type(float,integer,string,boolean, messageKey defined properly)", "rsp.base.formula.getparameterFromRsrcWithDefault");
				}
			}else{
				DataModelException ex = new DataModelException(
						"Element $element with id $id not found on $parent with id $parentId .",
						"datamodel.secondaryElementNotFound");
				ex.addProperty("element", "Parameter");
				ex.addProperty("id", parameterId);
				ex.addProperty("parent", resource.getClass().getSimpleName());
				ex.addProperty("parentId", resource.getId());
				throw ex;
			}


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

			// Resolved only after the resource lookup succeeds, so a failed resource lookup never
			// calls getKeyFromParameter for this key.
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
