package com.weltavex.core.communication.i18n;

import com.weltavex.core.base.exception.MessageFormat;
import com.weltavex.core.communication.base.RSPConnectionState;
import com.weltavex.core.i18n.RSPMessages;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * The ConnectionMessages class encapsulates the I18N of all messages and
 * messages used for exceptions of the connections.
 */
public class ConnectionMessages {

	/**
	 * The name of the resource bundle (properties file).
	 */
	private static final String BUNDLE_NAME = "ConnectionMessages";

	/**
	 * Logging instance.
	 */
	private static Logger logger = Logger.getLogger(ConnectionMessages.class);


	/**
	 * Contructor that is hidden for external components. Use the static methods
	 * for all access.
	 */
	private ConnectionMessages() {
	}


	/**
	 * Returns the string for the given string key in the connection resource
	 * bundle. If the key is not found, the given default message followed by
	 * a warning is returned.
	 * 
	 * @param key
	 *            The string key to retrieve the corrensponding string from the
	 *            resource bundle.
	 * @param defaultMessage
	 *            The given string is returned in case the key is not found.
	 * @param locale
	 *            The Locale to use if no exact match is found.
	 * @return the string value for the given key or the default message with
	 *         a warning in case the key was not in the resource bundle.
	 */
	public static String getString(String key, String defaultMessage, Locale locale) {
		return RSPMessages.getString(key, defaultMessage, locale, BUNDLE_NAME);
	}


	/**
	 * Returns the string for the given string key in the connection resource
	 * bundle. If the key is not found in the resource as well, the key itself
	 * is returned.
	 * 
	 * @param key
	 *            The string key to retrieve the corrensponding string from the
	 *            resource bundle.
	 * @return the string value for the given key or key in case the key was
	 *         not in the resource bundle.
	 */
	private static String getString(String key) {
		try {
			ResourceBundle rb = ResourceBundle.getBundle(BUNDLE_NAME);
			return rb.getString(key);

		} catch (MissingResourceException e) {
			logger.error("No property is found in the resource bundle \"" + BUNDLE_NAME
					+ "\" under the key \"" + key + "\"!");
			return key;
		}
	}


	/**
	 * Replaces the property $key1 in the template of the given key.
	 * 
	 * @param templateKey
	 *            The key within the properties file for the message format.
	 * @param key1
	 *            The name of the property to replace.
	 * @param value1
	 *            The replacement.
	 * @return The enriched String.
	 */
	public static String format(String templateKey, String key1, String value1) {
		return MessageFormat.format(getString(templateKey), key1, value1);
	}


	/**
	 * Replaces the properties $key1 and $key2 in the template of the given key.
	 * 
	 * @param templateKey
	 *            The key within the properties file for the message format.
	 * @param key1
	 *            The name of the first property to replace.
	 * @param value1
	 *            The first replacement.
	 * @param key2
	 *            The name of the second property to replace.
	 * @param value2
	 *            The second replacement.
	 * @return The enriched String.
	 */
	public static String format(String templateKey, String key1, String value1, String key2, String value2) {
		return MessageFormat.format(getString(templateKey), key1, value1, key2, value2);
	}


	/**
	 * Creates the exception for a configuration parameter with an invalid
	 * value. The caller throws it.
	 * 
	 * @param clazz
	 *            The class that reads the parameter
	 * @param parameterName
	 *            The name of the parameter
	 * @param parameterValue
	 *            The invalid value
	 * @return A ConnectionException that names the parameter and its value.
	 */
	public static ConnectionException throwInvalidParameter(Class<?> clazz, String parameterName,
			String parameterValue) {
		ConnectionException e = new ConnectionException(clazz.getName() + ": parameter '" + parameterName
				+ "' has the invalid value '" + parameterValue + "'", "rsp.connection.parameter.invalid");
		e.addProperty("clazz", clazz.getName());
		e.addProperty("parameterName", parameterName);
		e.addProperty("parameterValue", parameterValue);
		return e;
	}


	/**
	 * Creates the exception for two configuration parameters that must not be
	 * set together. The caller throws it.
	 * 
	 * @param clazz
	 *            The class that reads the parameters
	 * @param parameterName1
	 *            The name of the first parameter
	 * @param parameterName2
	 *            The name of the second parameter
	 * @return A ConnectionException that names both parameters.
	 */
	public static ConnectionException throwConflictingParameters(Class<?> clazz, String parameterName1,
			String parameterName2) {
		ConnectionException e = new ConnectionException(clazz.getName() + ": the parameters '" + parameterName1
				+ "' and '" + parameterName2 + "' are in conflict", "rsp.connection.parameter.conflict");
		e.addProperty("clazz", clazz.getName());
		e.addProperty("parameterName1", parameterName1);
		e.addProperty("parameterName2", parameterName2);
		return e;
	}


	/**
	 * Logs a warning that a configuration parameter is not set and its
	 * default value is used.
	 * 
	 * @param clazz
	 *            The class that reads the parameter
	 * @param parameterName
	 *            The name of the parameter
	 * @param defaultValue
	 *            The value used instead
	 */
	public static void warnUnsetParameter(Class<?> clazz, String parameterName, String defaultValue) {
		logger.warn(clazz.getName() + ": parameter '" + parameterName + "' is not set. Using the default value '"
				+ defaultValue + "'");
	}


	/**
	 * Throws the exception for a state change that the connection does not
	 * allow in its current state.
	 * 
	 * @param current
	 *            The current state of the connection
	 * @param change
	 *            The requested state
	 * @throws ConnectionException
	 *             always
	 */
	public static void throwIllegalConnectionState(RSPConnectionState current, RSPConnectionState change) {
		throw new ConnectionException("The connection can not change from state " + current + " to state "
				+ change, "rsp.connection.state.illegal", "current", String.valueOf(current), "change",
				String.valueOf(change));
	}
}
