package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.query.MultiSelectorQuery;
import com.weltavex.core.base.query.RSPQuery;
import com.weltavex.core.base.query.navigator.AgentToResourceNavigator;
import com.weltavex.core.base.query.selector.ParameterSelector;

import java.util.List;

/**
 * This formula builds a comma-separated list of IDs for all resources in the RSP system whose parameter with a given
 * key matches a given value.
 * <p>
 * The formula is given an argument with the following syntax.
 * <ul>
 * <li><tt>key,value</tt></li>
 * </ul>
 * If the value starts with a dollar sign ['$'], the rest is taken as the key of a parameter of the current element
 * whose value is used instead.
 * <p>
 * The result of the formula is a {@link StringParameter} with the following structure in its {@link StringParameter#getValue value} field.
 * <ul>
 * <li><tt>id1,id2,id3,...</tt></li>
 * </ul>
 * <p>
 * Example:
 * <ul>
 * <li><tt>reor_type,BOOK</tt></li>
 * </ul>
 * This looks for all resources whose parameter with the key <tt>reor_type</tt> has the value <tt>BOOK</tt>.
 * <p>
 * If no resource matches, a {@link DataModelException} is thrown.
 */
public class ResourceByParameter extends LookupFormula
{
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** Constructor */
	public ResourceByParameter()
	{
		super();
	}

	/**
	 * @see com.weltavex.core.base.formula.AbstractFormula#evaluate()
	 */
	@Override
	public Parameter<String> evaluate() throws RSPException
	{
		// The argument must split into exactly two parts, so a value that itself contains a comma
		// is rejected as malformed.
		String[] args = argument.split(",");

		String paramKey = "";
		String value = "";
		if (args.length == 2)
		{
			paramKey = args[0].trim();
			value = args[1].trim();
			// With "$", the rest names a parameter of the current element, so "reor_type,$kind"
			// matches against that element's kind value.
			if (value.startsWith("$"))
			{
				String key = value.substring(1);
				value = getElement().getParameterBy(key).getValueAsString();
			}

			ParameterSelector<Resource> selector = new ParameterSelector<Resource>(paramKey, value);
			AgentToResourceNavigator navigator = new AgentToResourceNavigator();
			RSPQuery query = new MultiSelectorQuery<Resource>(navigator);
			query.addANDSelector(selector);
			query.doQuery();
			List<Resource> resources = query.getResult();

			if (resources.size() == 0)
			{
				// No resource type is used in this query, so the type property is reported as
				// "null".
				DataModelException exception = new DataModelException("No object of class $class and type $type found matching parameter with key $paramKey to value $value", "datamodel.parameterMatch");
				exception.addProperty("class", Resource.class.toString());
				exception.addProperty("type", "null");
				exception.addProperty("paramKey", paramKey);
				exception.addProperty("value", value);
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
					Resource resource = resources.get(i);
					sb.append(resource.getId());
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
		else
		{
			// Any number of parts other than two ends here.
			DataModelException exception = new DataModelException("Malformed argument $argument for formula $className", "datamodel.formulaArgument");
			exception.addProperty("argument", argument);
			exception.addProperty("className", getClass().getSimpleName());
			throw exception;
		}
	}
}
