/*
 * Stand-in for the privilege library (ch.eitchnet.privilege), written for this project:
 * reading the Parameters and Policies elements of the privilege configuration.
 */
package ch.eitchnet.privilege.helper;

import ch.eitchnet.privilege.i18n.PrivilegeException;
import ch.eitchnet.privilege.policy.PrivilegePolicy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public class InitializationHelper {

	/**
	 * Reads <code>&lt;Parameter name="" value=""/&gt;</code> children.
	 * 
	 * @param element
	 *            the Parameters element, may be null
	 * @return a modifiable map of the parameters, empty for a null element
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> convertToParameterMap(Element element) {
		Map<String, String> parameterMap = new HashMap<String, String>();
		if (element != null) {
			for (Element parameter : (List<Element>) element.elements("Parameter")) {
				parameterMap.put(parameter.attributeValue("name"), parameter.attributeValue("value"));
			}
		}
		return parameterMap;
	}

	/**
	 * Reads <code>&lt;Policy name="" class=""/&gt;</code> children.
	 * 
	 * @param element
	 *            the Policies element, may be null
	 * @return the policy classes by policy name
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Class<PrivilegePolicy>> convertToPolicyMap(Element element) {
		Map<String, Class<PrivilegePolicy>> policyMap = new HashMap<String, Class<PrivilegePolicy>>();
		if (element != null) {
			for (Element policy : (List<Element>) element.elements("Policy")) {
				String className = policy.attributeValue("class");
				try {
					Class<?> clazz = Class.forName(className);
					if (!PrivilegePolicy.class.isAssignableFrom(clazz))
						throw new PrivilegeException("Policy class " + className + " is not a PrivilegePolicy");
					policyMap.put(policy.attributeValue("name"), (Class<PrivilegePolicy>) clazz);
				} catch (ClassNotFoundException e) {
					throw new PrivilegeException("Policy class " + className + " not found", e);
				}
			}
		}
		return policyMap;
	}
}
