package com.weltavex.core.base.formula;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.parameter.StringListParameter;
import com.weltavex.core.base.model.parameter.StringParameter;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * This formula builds a comma-separated list of IDs for all resources in the RSP system which are of a given type and
 * whose parameters of a given key match one of a set of values. The resource type and each value may be fixed in the
 * formula, e.g. "BOOK", or be taken from a string parameter of the current workflow element. In this case, the name of
 * that parameter is given prefixed by a dollar sign ['$'].
 * <p>
 * The formula is given an argument with the following syntax.
 * <ul>
 * <li><tt>resourceType,parameterKey,value1,...,valueN</tt></li>
 * </ul>
 * The result of the formula is a {@link StringParameter} with the following structure in its {@link StringParameter#getValue value} field.
 * <ul>
 * <li><tt>id1,id2,id3,...</tt></li>
 * </ul>
 * <p>
 * Example:
 * <ul>
 * <li><tt>BOOK,service,Premium,Default</tt></li>
 * </ul>
 * This selects the books that have a parameter called <tt>service</tt> with the value <tt>Premium</tt> or
 * <tt>Default</tt>. The matched parameter may be a string or a string list parameter.
 * <p>
 * If no resource matches, a {@link DataModelException} is thrown.
 */
@SuppressWarnings("javadoc")
public class ResourcesByTypeAndParameter extends LookupFormula
{
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** Constructor */
	public ResourcesByTypeAndParameter()
	{
		super();
	}

	/**
	 * @see com.weltavex.core.base.formula.AbstractFormula#evaluate()
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Parameter< ? > evaluate() throws RSPException
	{
		// At least three parts are required: type, parameter key, and one or more values.
		String[] args = argument.split(",");

		String resourceType = "";
		String paramKey = "";
		List<String> values = new LinkedList<String>();

		if (args.length >= 3)
		{
			resourceType = args[0].trim();
			if (resourceType.startsWith("$"))
			{
				String paramName = resourceType.substring(1);
				StringParameter resourceTypeParam = (StringParameter) ((WorkflowElement) getElement()).getParameterBy(paramName);
				resourceType = resourceTypeParam.getValue();
			}

			paramKey = args[1].trim();

			// Every part from the third onwards is a value, so "BOOK,service,Premium,Default"
			// yields two values.
			for (int i = 2; i < args.length; i++)
			{
				values.add(args[i].trim());
			}

			// Each value is resolved on its own, so fixed values and "$name" references can be
			// mixed in one argument.
			List<String> indirectValues = new LinkedList<String>();
			for (String value : values)
			{
				if (value.startsWith("$"))
				{
					String name = value.substring(1);
					StringParameter param = (StringParameter) ((WorkflowElement) getElement()).getParameterBy(name);
					indirectValues.add(param.getValue());
				}
				else
				{
					indirectValues.add(value);
				}
			}

			Collection<Resource> agentResources = RSPContainerHelper.getResourceMap(true).getByType(resourceType);
			// A set keeps each resource once, even when it matches several values.
			Set<Resource> searchedResources = getMatchingResources(paramKey, indirectValues, agentResources);

			if (searchedResources.size() == 0)
			{
				DataModelException exception = new DataModelException("No object of class $class and type $type found matching parameter with key $paramKey to value $value", "datamodel.parameterMatch");
				exception.addProperty("class", Resource.class.toString());
				exception.addProperty("type", resourceType);
				exception.addProperty("paramKey", paramKey);
				// The resolved values, not the raw argument, are reported.
				exception.addProperty("value", indirectValues.toString());
				throw exception;
			}
			else
			{
				StringBuilder sb = new StringBuilder();
				// The set has no defined order, so the order of IDs in the output may vary between
				// runs.
				for (Resource parameter : searchedResources)
				{
					sb.append(parameter.getId());
					sb.append(",");
				}
				String s = sb.toString();
				// Drops the trailing comma, e.g. "A,B," becomes "A,B"; the set is non-empty here,
				// so a comma is always present.
				String output = s.substring(0, s.lastIndexOf(","));
				
				StringParameter result = new StringParameter(descriptiveParameter.getId(), descriptiveParameter.getName(), output.toString());
				result.setHidden(descriptiveParameter.isHidden());
				result.setUom(descriptiveParameter.getUom());
				result.setInterpretation(descriptiveParameter.getInterpretation());
				result.setSortIndex(descriptiveParameter.getSortIndex());
				result.setParent(getElement());
				return result;
			}
		}
		else
		{
			DataModelException exception = new DataModelException("Malformed argument $argument for formula $className", "datamodel.formulaArgument");
			exception.addProperty("argument", argument);
			exception.addProperty("className", getClass().getSimpleName());
			throw exception;
		}
	}

	/**
	 * Returns the resources whose parameter under paramKey equals one of the values as a string,
	 * or contains one of them as a string list. A parameter of any other type aborts the whole
	 * search with a DataModelException.
	 */
	private Set<Resource> getMatchingResources(String paramKey, List<String> values, Collection<Resource> agentResources)
	{
		Set<Resource> searchedResources = new HashSet<Resource>();
		Iterator<Resource> iterator = agentResources.iterator();
		while (iterator.hasNext())
		{
			Resource resource = iterator.next();
			Parameter< ? > param = resource.getParameterBy(paramKey);
			if (param instanceof StringParameter)
			{
				StringParameter sParam = (StringParameter) param;
				for (String value : values)
				{
					if (sParam.getValue().equals(value))
					{
						searchedResources.add(resource);
					}
				}
			}
			else if (param instanceof StringListParameter)
			{
				StringListParameter slParam = (StringListParameter) param;
				List<String> list = slParam.getValue();
				for (String value : values)
				{
					// Matching is by exact element equality; a list value is not split or trimmed.
					if (list.contains(value))
					{
						searchedResources.add(resource);
					}
				}
			}
			else
			{
				DataModelException exception = new DataModelException("Parameter " + param.getLocator().toString() + " is neither a string nor an string list parameter", "datamodel.parameterType");
				exception.addProperty("locator", param.getLocator().toString());
				exception.addProperty("expectedClassName", StringParameter.class.getSimpleName() + ", " + StringListParameter.class.getSimpleName());
				throw exception;
			}
		}
		return searchedResources;
	}
}
