package com.weltavex.core.base.handler;

import com.weltavex.core.base.RSPComponentLifecycle;
import com.weltavex.core.base.policy.Policy;

import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Handler interface for policies
 */
public interface PolicyHandler extends RSPComponentLifecycle {

	/**
	 * Implicitly static final. DefaultPolicyHandler logs through this field as plain logger.
	 */
	Logger logger = Logger.getLogger(PolicyHandler.class);

	/**
	 * get policy according to type and key-value
	 * 
	 * @param key
	 * @param type
	 */
	Policy getPolicy(final String key, final String type);

	/**
	 * Removes the Policy
	 * 
	 * @param key
	 * @param type
	 * @return the removed policy class, or null if none was registered
	 */
	Class<Policy> removePolicy(final String key, final String type);

	/**
	 * Sets the Policy or overwrites it if it already exists
	 * 
	 * @param type
	 * @param key
	 * @param clazz
	 */
	void setPolicy(final String type, final String key, final Class<Policy> clazz);

	/**
	 * get all policies as map of types containing a map of keys with class of
	 * the policies
	 */
	Map<String, Map<String, Class<Policy>>> getPolicies();

	/**
	 * returns all registered policy-types as {@link String} {@link Set}
	 * 
	 * @return the policy types
	 */
	Set<String> getPolicyTypes();

	/**
	 * gets a map of identifier and policy values from type
	 * 
	 * @param type
	 * @return the policies by identifier
	 */
	Map<String, Policy> getPoliciesBy(final String type);

	/**
	 * get a class of the given name
	 * @param className
	 * @return the policy class, or null if it does not verify
	 */
	Class<Policy> getPolicyClass(String className);

	/**
	 * reload current configuration of policies
	 */
	void loadConfiguration();

	/**
	 * load a configuration from file <code>filepath</code>
	 * 
	 * @param filepath
	 */
	void loadConfiguration(String filepath);

	/**
	 * save the current configuration to file
	 * 
	 * @param filepath
	 */
	void saveConfiguration(String filepath);

}
