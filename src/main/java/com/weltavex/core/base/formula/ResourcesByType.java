package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.query.MultiSelectorQuery;
import com.weltavex.core.base.query.RSPQuery;
import com.weltavex.core.base.query.navigator.AgentToResourceByTypeNavigator;

import java.util.List;

/**
 * This formula builds a comma-separated list of IDs for all resources in the RSP system which are of a given type. The
 * type may be fixed in the formula, e.g. "BOOK", or be taken from a string parameter of the current workflow element.
 * In this case, the name of that parameter is given prefixed by a dollar sign ['$'].
 * <p>
 * The formula is given an argument with the following syntax.
 * <ul>
 * <li><tt>type</tt></li>
 * <li><tt>$paramName</tt></li>
 * </ul>
 * The result of the formula is a {@link StringParameter} with the following structure in its {@link StringParameter#getValue value} field.
 * <ul>
 * <li><tt>id1,id2,id3,...</tt></li>
 * </ul>
 * <p>
 * Example:
 * <ul>
 * <li><tt>BOOK</tt></li>
 * <li><tt>$myResourceType</tt> (the type is read from the parameter <tt>myResourceType</tt>)</li>
 * </ul>
 * If no resource of the type exists, a {@link DataModelException} is thrown.
 */
public class ResourcesByType extends LookupFormula
{
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** Constructor */
	public ResourcesByType()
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
		// The whole trimmed argument is the type; it is not split on commas.
		String resourceType = argument.trim();
		if (resourceType.startsWith("$"))
		{
			String paramName = resourceType.substring(1);
			// Requires the element to be a WorkflowElement and the named parameter to be a
			// StringParameter; otherwise the cast fails.
			StringParameter resourceTypeParam = (StringParameter) ((WorkflowElement) getElement()).getParameterBy(paramName);
			resourceType = resourceTypeParam.getValue();
		}

		AgentToResourceByTypeNavigator navigator = new AgentToResourceByTypeNavigator(resourceType);
		RSPQuery query = new MultiSelectorQuery<Resource>(navigator);
		List<Resource> resources = query.doQuery();

		// An empty result is an error rather than an empty string.
		if (resources.size() == 0)
		{
			DataModelException exception = new DataModelException("No object of class $class and type $type", "datamodel.agentObjectWithTypeNotFound");
			exception.addProperty("class", Resource.class.toString());
			exception.addProperty("type", resourceType);
			throw exception;
		}
		else
		{
			StringBuilder sb = new StringBuilder();
			int size = resources.size();

			// IDs are joined in query order with no trailing comma, so resources A and B give
			// "A,B".
			for (int i = 0; i < size; i++)
			{
				Resource newParameter = resources.get(i);
				sb.append(newParameter.getId());
				if (i < size - 1)
				{
					sb.append(",");
				}
			}
			StringParameter result = new StringParameter(descriptiveParameter.getId(), descriptiveParameter.getName(), sb.toString());
			result.setHidden(descriptiveParameter.isHidden());
			result.setUom(descriptiveParameter.getUom());
			result.setInterpretation(descriptiveParameter.getInterpretation());
			result.setSortIndex(descriptiveParameter.getSortIndex());
			result.setParent(getElement());
			return result;
		}
	}
}
