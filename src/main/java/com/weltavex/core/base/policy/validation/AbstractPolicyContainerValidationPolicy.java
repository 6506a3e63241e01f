package com.weltavex.core.base.policy.validation;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.MessageFormat;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.PolicyContainer;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.parameter.StringListParameter;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.helper.FeatherliteIdHelper;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.i18n.RSPMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A {@code AbstractPolicyContainerValidationPolicy} explains how a PolicyContainer (that is an {@code Order} or a
 * {@code Ressource}) should be validated.
 */
public abstract class AbstractPolicyContainerValidationPolicy extends AbstractValidationPolicy
{
	/**
	 * DEBUG Flag to facilitate debugging
	 */
	public static final boolean DEBUG = false;

	/**
	 * For serialization
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The intent of the greenCardParametersList is to enable easy support for a variable number of parameters in a
	 * parameter collection. (due to omitted optional additional parameters)
	 */
	protected Set<Locator> greenCardParameters = Collections.emptySet();

	/**
	 * The ResourceMap
	 */
	protected ElementMap<Resource> resourceMap;

	/**
	 * The OrderMap
	 */
	protected ElementMap<Order> orderMap;

	/**
	 * Creates the policy and loads the resource and order maps.
	 */
	public AbstractPolicyContainerValidationPolicy()
	{
		// The maps are fetched once here; every template and reference lookup made by this
		// instance goes through these two maps.
		this.resourceMap = RSPContainerHelper.getResourceMap(true);
		this.orderMap = RSPContainerHelper.getOrderMap(true);
	}

	/**
	 * Sets the locators of parameters that may be missing in an instance without being reported.
	 * 
	 * @param parameters
	 *            the allowed missing parameters
	 */
	protected void setAllowedMissingStructure(Set<Locator> parameters)
	{
		// The given set is kept as is, not copied, so later changes by the caller take effect. A
		// null set throws NullPointerException as soon as a template parameter is missing from an
		// instance.
		this.greenCardParameters = parameters;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void validate(IPolicyContainer policyContainer)
	{
		super.validate(policyContainer);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isValid(Object policyContainer)
	{
		boolean result;

		// Any object that is not a PolicyContainer fails this cast with ClassCastException instead
		// of returning false.
		PolicyContainer policyContainer2 = (PolicyContainer) policyContainer;
		// Structure must run first. The structure checks replace validationResult with a new list,
		// so reference messages added earlier would be lost. Semantic checks are skipped when the
		// structure is already invalid.
		result = isStructureValid(policyContainer2);
		if (!result)
		{
			return false;
		}
		result = isSemanticValid(policyContainer2);
		return result;

	}

	abstract public boolean isSemanticValid(PolicyContainer policyContainer2);

	/**
	 * Checks the structure of the given container against its template.
	 * 
	 * @param policyContainer2
	 *            the Resource or Order to check
	 * @return true if no structural issue was reported
	 */
	public boolean isStructureValid(PolicyContainer policyContainer2)
	{
		// Handle different types of models.
		if (policyContainer2 instanceof Resource)
		{
			checkResourceStructure((Resource) policyContainer2);
		}
		else if (policyContainer2 instanceof Order)
		{
			checkOrderStructure((Order) policyContainer2);
		}
		else
		{
			// A null container also lands here and throws NullPointerException from getClass.
			throw RSPMessages.newRspMsgEx("Unknown container type " + policyContainer2.getClass().getName());
		}

		// This reflects only the current container, since each structure check starts a new result
		// list.
		return this.validationResult.isEmpty(); // Did any problem occurs?
	}

	/**
	 * Checks the parameters and management data of an order against its template.
	 * 
	 * @param order2Check
	 *            the order to check
	 */
	protected void checkOrderStructure(Order order2Check)
	{
		String typeRef = order2Check.getType(); // Instance Type
		// Templates are keyed by the instance's type, not by its id.
		Order templateOrder = this.orderMap.getEntryBy(typeRef);
		if (templateOrder == null)
		{
			RSPException ex = new RSPException("Template of type " + typeRef + " was not found.",
					"rsp.templatefactory.resource.template404");
			ex.addProperty("type", typeRef);
			logger.error(ex, ex);
			// This is thrown before validationResult is reset, so getValidationDetails still
			// returns the previous container's results.
			throw ex;
		}

		// Each check starts a fresh list, which drops the results of earlier containers.
		this.validationResult = new ArrayList<String>();
		// The order itself is the parameterized element that holds its top-level parameters.
		List<String> resultID = validateParameterizedElement("Order/Parameter", order2Check.getId(), templateOrder,
				order2Check);

		this.validationResult.addAll(resultID);

		// Template and instance must both have management data. A null one throws
		// NullPointerException when its parameters are listed.
		resultID = validateParameterizedElement("Order/Management Data", order2Check.getId(),
				templateOrder.getManagementData(), order2Check.getManagementData());
		this.validationResult.addAll(resultID);

		if (!this.validationResult.isEmpty())
		{
			this.logger.error("Structure of Order " + order2Check.getLocator() + " , type " + order2Check.getType()
					+ " is not valid. " + this.validationResult.size() + " issues reported");
		}
	}

	/**
	 * Checks the parameters, bounds, management data and graphics data of a resource against its template.
	 * 
	 * @param resource2Check
	 *            the resource to check
	 */
	protected void checkResourceStructure(Resource resource2Check)
	{
		String typeRef = resource2Check.getType(); // Instance Type
		Resource templateResource = this.resourceMap.getEntryBy(typeRef);
		if (templateResource == null)
		{
			RSPException ex = new RSPException("Template of type " + typeRef + " was not found.",
					"rsp.templatefactory.resource.template404");
			ex.addProperty("type", typeRef);
			logger.error(ex, ex);
			throw ex;
		}

		this.validationResult = new ArrayList<String>();
		// The four sections are checked in this fixed order, and their messages appear in the
		// result in the same order.
		List<String> resultID = validateParameterizedElement("Resource/Parameter", resource2Check.getId(),
				templateResource, resource2Check);
		this.validationResult.addAll(resultID);

		// As with management data, bounds and graphics data must be present on both template and
		// instance.
		resultID = validateParameterizedElement("Resource/Bounds", resource2Check.getId(),
				templateResource.getBounds(), resource2Check.getBounds());
		this.validationResult.addAll(resultID);

		resultID = validateParameterizedElement("Resource/Management Data", resource2Check.getId(),
				templateResource.getManagementData(), resource2Check.getManagementData());
		this.validationResult.addAll(resultID);

		resultID = validateParameterizedElement("Resource/Graphics Data", resource2Check.getId(),
				templateResource.getGraphicsData(), resource2Check.getGraphicsData());
		this.validationResult.addAll(resultID);

		if (!this.validationResult.isEmpty())
		{
			this.logger.error("Resource " + resource2Check.getLocator() + " , type " + resource2Check.getType()
					+ " is not valid. " + this.validationResult.size() + " issues reported");
		}
	}

	/**
	 * Tests that template and instance define the same parameters.
	 * 
	 * @param ID
	 *            The section being checked.
	 * @param refID
	 *            The id of the instance being checked.
	 * @param templateParameter
	 *            The template to be checked.
	 * @param parameterToCheck
	 *            The instance to be checked.
	 * @return The reported issues.
	 */
	protected List<String> validateParameterizedElement(String ID, String refID, ParameterizedElement templateParameter,
			ParameterizedElement parameterToCheck)
	{
		// Example: template parameters {a, b} and instance {b, c}. The first pass reports a as
		// missing, unless its locator is a green card. The second pass reports c as not in the
		// template.
		List<String> resultID = new ArrayList<String>();
		resultID.addAll(instanceParameterCheckFromTemplate(ID, refID, templateParameter, parameterToCheck));
		resultID.addAll(templateParameterCheckFromInstance(templateParameter, parameterToCheck));

		return resultID;
	}

	/**
	 * Checks if all Paramter defined in the template are available in the given ParameterizedElement
	 * 
	 * @param ID
	 *            The section being checked.
	 * @param refID
	 *            The id of the instance being checked.
	 * @param templateParameter
	 *            The template to be checked.
	 * @param parameterToCheck
	 *            The instance to be checked.
	 * @return The reported issues.
	 */
	protected List<String> instanceParameterCheckFromTemplate(String ID, String refID,
			ParameterizedElement templateParameter, ParameterizedElement parameterToCheck)
	{
		List<String> resultID = new ArrayList<String>();

		List<Parameter<?>> parameterInTemplateList = templateParameter.getParameterAsList();
		for (Parameter<?> parameterInTemplate : parameterInTemplateList)
		{
			// Parameters are matched by id. The locator is used only for the green-card lookup and
			// the message.
			Parameter parameterInInstance = parameterToCheck.getParameterBy(parameterInTemplate.getId());
			if (parameterInInstance == null)
			{
				/**
				 * This if construct enables the adding of green card parameters.
				 */
				Locator parameterLocator = parameterInTemplate.getLocator();
				// A missing parameter whose template locator is in the green-card set is skipped
				// without a message.
				boolean isGreenCard = this.greenCardParameters.contains(parameterLocator);

				if (!isGreenCard)
				{
					String text = RSPMessages.getString("datamodel.parameterMissingAtLocator");
					MessageFormat format = new MessageFormat();
					format.addProperty("key", parameterInTemplate.getId());
					format.addProperty("locator", parameterInTemplate.getLocator().toString());
					format.addProperty("referrer", refID);
					String log = format.format(text);

					resultID.add(log);
					logger.error(log);
				}
			}
			else
			{

				String expectedClassName = parameterInTemplate.getType();
				// Types are compared as strings and must match exactly. A null template type
				// throws NullPointerException.
				if (!expectedClassName.equals(parameterInInstance.getType()))
				{
					String text = RSPMessages.getString("datamodel.parameterType");
					MessageFormat format = new MessageFormat();
					format.addProperty("locator", "script");
					format.addProperty("expectedClassName", expectedClassName);
					String log = format.format(text);
					logger.error(log);
					resultID.add(log);
				}
			}
		}

		return resultID;
	}

	/**
	 * Checks if all Paramter defined in the given ParameterizedElement are defined in the template
	 * 
	 * @param templateParameter
	 *            The template to be checked.
	 * @param parameterToCheck
	 *            The instance to be checked.
	 * @return The reported issues.
	 */
	protected List<String> templateParameterCheckFromInstance(ParameterizedElement templateParameter,
			ParameterizedElement parameterToCheck)
	{
		List<String> resultID = new ArrayList<String>();

		List<Parameter<?>> parameterInInstanceList = parameterToCheck.getParameterAsList();
		// Every instance parameter absent from the template is reported. Green cards do not apply
		// in this direction.
		for (Parameter<?> parameterInInstance : parameterInInstanceList)
		{
			String key = parameterInInstance.getId();
			Parameter parameterInTemplate = templateParameter.getParameterBy(key);
			if (parameterInTemplate == null)
			{
				String text = RSPMessages.getString("datamodel.parameterNotFound");
				MessageFormat format = new MessageFormat();
				format.addProperty("key", key);
				format.addProperty("className", "Template");
				format.addProperty("id", templateParameter.getLocator().toString());
				String log = format.format(text);

				logger.error(log);
				resultID.add(log);
			}
		}

		return resultID;
	}

	/**
	 * Checks that every id held by a StringParameter or StringListParameter names an existing
	 * resource of the given type. An empty value ends the check before any lookup and fails only
	 * when mandatory. Any other parameter type throws.
	 */
	protected boolean isResourceReference(Parameter<?> parameter, String resourceType, boolean mandatory)
	{
		boolean resultOK = true;
		Resource templateResource = this.resourceMap.getEntryBy(resourceType);

		String namespace = null;
		// For registered types each id is looked up with the type's prefix in front. For example,
		// prefix "R-" and id "12" look up "R-12".
		if (FeatherliteIdHelper.isResourceRegistered(resourceType))
		{
			namespace = FeatherliteIdHelper.getResourcePrefix(templateResource);
		}

		// Handle StringParameter and StringListParameter in the same manner
		List<String> referencedIDList = new ArrayList<String>();
		if (parameter instanceof StringParameter)
		{
			@SuppressWarnings("unchecked")
			StringParameter stringParameter = (StringParameter) parameter;

			// A null value throws NullPointerException here.
			if (!stringParameter.getValue().isEmpty())
			{
				referencedIDList.add(stringParameter.getValue()); // Adapter pattern
			}
			else
			{
				if (mandatory)
				{
					String errorMsg = "Parameter " + parameter.getLocator()
							+ " contains an empty reference to a Resource of type " + resourceType
							+ " that must be set.";
					this.logger.error(errorMsg);
					this.validationResult.add(errorMsg); // For GUI
				}

				return !mandatory;
			}

		}
		else if (parameter instanceof StringListParameter)
		{
			@SuppressWarnings("unchecked")
			StringListParameter stringParameter = (StringListParameter) parameter;

			if (!stringParameter.getValue().isEmpty())
			{
				referencedIDList.addAll(stringParameter.getValue());
			}
			else
			{
				if (mandatory)
				{
					String errorMsg = "Parameter " + parameter.getLocator()
							+ " contains an empty reference to a Resource of type " + resourceType
							+ " that must be set.";
					this.logger.error(errorMsg);
					this.validationResult.add(errorMsg); // For GUI
				}

				return !mandatory;
			}
		}
		else
		{
			throw RSPMessages.newRspMsgEx("Unexpected Parameter type " + parameter.getClass().getName() + " "
					+ parameter.getLocator().toString() + " for Resource reference!");
		}

		// Check all referred Resources
		for (String resourceID : referencedIDList)
		{
			// Every id is checked, and a missing one does not stop the loop, so all missing
			// references are reported. The message shows the id without the prefix.
			Resource referencedResource = null;
			if (namespace != null)
			{
				String newIDToCheck = namespace + resourceID;
				referencedResource = this.resourceMap.getEntryBy(newIDToCheck);
			}
			else
			{
				referencedResource = this.resourceMap.getEntryBy(resourceID);
			}

			if (referencedResource == null)
			{
				String errorMsg = "Referenced Resource " + resourceID + " of type " + resourceType
						+ " referenced on parameter " + parameter.getLocator() + " does not exist.";
				this.logger.error(errorMsg);
				resultOK = false;
				this.validationResult.add(errorMsg); // For GUI
			}
			else
			{
				// Only resources that were found reach the hook, so an override never receives
				// null.
				resultOK &= validateReferencedResource(parameter, referencedResource);
			}
		}

		return resultOK;
	}

	/**
	 * @param parameter
	 *            the referring parameter
	 * @param referedResource
	 *            the referenced resource
	 * @return Per default, the validation always pass.
	 */
	protected boolean validateReferencedResource(Parameter<?> parameter, Resource referedResource)
	{
		// This is a hook for subclasses. The default accepts every reference that exists.
		return true;
	}

	/**
	 * Follows the same rules as isResourceReference, using the order map and the order prefixes.
	 */
	protected boolean isOrderReference(Parameter<?> parameter, String orderType, boolean mandatory)
	{
		boolean resultOK = true;
		Order templateOrder = this.orderMap.getEntryBy(orderType);

		String namespace = null;
		if (FeatherliteIdHelper.isOrderRegistered(orderType))
		{
			namespace = FeatherliteIdHelper.getOrderPrefix(templateOrder);
		}

		// Handle StringParameter and StringListParameter in the same manner
		List<String> referencedIDList = new ArrayList<String>();
		if (parameter instanceof StringParameter)
		{
			@SuppressWarnings("unchecked")
			StringParameter stringParameter = (StringParameter) parameter;

			if (!stringParameter.getValue().isEmpty())
			{
				referencedIDList.add(stringParameter.getValue()); // Adapter pattern
			}
			else
			{
				if (mandatory)
				{
					String errorMsg = "Parameter " + parameter.getLocator()
							+ " contains an empty reference to an Order of type " + orderType + " that must be set.";
					this.logger.error(errorMsg);
					this.validationResult.add(errorMsg); // For GUI
				}

				return !mandatory;
			}
		}
		else if (parameter instanceof StringListParameter)
		{
			@SuppressWarnings("unchecked")
			StringListParameter stringParameter = (StringListParameter) parameter;

			if (!stringParameter.getValue().isEmpty())
			{
				referencedIDList.addAll(stringParameter.getValue());
			}
			else
			{
				if (mandatory)
				{
					String errorMsg = "Parameter " + parameter.getLocator()
							+ " contains an empty reference to a Order of type " + orderType + " that must be set.";
					this.logger.error(errorMsg);
					this.validationResult.add(errorMsg); // For GUI
				}

				return !mandatory;
			}
		}
		else
		{
			throw RSPMessages.newRspMsgEx("Unexpected Parameter type " + parameter.getClass().getName() + " "
					+ parameter.getLocator().toString() + " for Order reference!");
		}

		// Check all referred Orders
		for (String orderID : referencedIDList)
		{
			Order referencedOrder = null;
			if (namespace != null)
			{
				String newIDToCheck = namespace + orderID;
				referencedOrder = this.orderMap.getEntryBy(newIDToCheck);
			}
			else
			{
				referencedOrder = this.orderMap.getEntryBy(orderID);
			}

			if (referencedOrder == null)
			{
				String errorMsg = "Referenced Order " + orderID + " of type " + orderType
						+ " referenced on parameter " + parameter.getLocator() + " does not exist.";
				this.logger.error(errorMsg);
				resultOK = false;
				this.validationResult.add(errorMsg); // For GUI
			}
			else
			{
				// Only orders that were found reach the hook, so an override never receives null.
				resultOK &= validateReferencedOrder(parameter, referencedOrder);
			}
		}

		return resultOK;
	}

	/**
	 * @param parameter
	 *            the referring parameter
	 * @param referedOrder
	 *            the referenced order
	 * @return Per default, the validation always pass.
	 */
	protected boolean validateReferencedOrder(Parameter<?> parameter, Order referedOrder)
	{
		// This is a hook for subclasses. The default accepts every order that exists.
		return true;
	}

	/**
	 * Validates all references of a {@code ParameterizedElement}. Overwrite all referencedX-Method for a fine tuned
	 * check.
	 * 
	 * @param parameterizedElement
	 *            the element whose reference parameters are checked
	 * @return true if all references are valid
	 */
	protected boolean validateReferences(ParameterizedElement parameterizedElement)
	{
		boolean resultOK = true;

		// Check references on the fly
		Set<String> parameterKeys = parameterizedElement.getParameterKeySet();
		for (String parameterKey : parameterKeys)
		{
			@SuppressWarnings("unchecked")
			Parameter<?> parameter = parameterizedElement.getParameterBy(parameterKey);
			// A parameter with a null interpretation throws NullPointerException here.
			String interpretation = parameter.getInterpretation();

			// Check if I have a Order reference
			if (interpretation.equals("Ord-Ref"))
			{
				// The unit of measure carries the referenced type. The &= operator does not
				// short-circuit, so every reference parameter is checked and reported even after
				// an earlier failure.
				resultOK &= isOrderReference(parameter, parameter.getUom(), false);
			}
			else if (interpretation.equals("Res-Ref"))
			{
				resultOK &= isResourceReference(parameter, parameter.getUom(), false);
			}
		}

		return resultOK;
	}
}
