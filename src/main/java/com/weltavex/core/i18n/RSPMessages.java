package com.weltavex.core.i18n;

import com.weltavex.core.base.exception.MessageFormat;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.communication.i18n.ConnectionException;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * The RSPMessages class encapsulates the I18N of all messages and
 * messages used for exceptions for the RSP.
 */
public class RSPMessages {

	/**
	 * The name of the resource bundle (properties file).
	 */
	private static final String BUNDLE_NAME = "RSPMessages";

	/**
	 * Logging instance.
	 */
	private static Logger logger = Logger.getLogger(RSPMessages.class);


	/**
	 * Contructor that is hidden for external components. Use the static method
	 * getString for all access.
	 */
	private RSPMessages() {
	}


	/**
	 * Returns the string for the given string key in the default resource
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
		// Uses the RSPMessages bundle with the same fallback rules as the four-argument overload.
		return getString(key, defaultMessage, locale, BUNDLE_NAME);
	}


	/**
	 * Returns the string for the given string key in the given resource bundle.
	 * If the key is not found, the given default message followed by a warning
	 * is returned.
	 * 
	 * @param key
	 *            The string key to retrieve the corrensponding string from the
	 *            resource bundle.
	 * @param defaultMessage
	 *            The given string is returned in case the key is not found.
	 * @param locale
	 *            The Locale to use if no exact match is found.
	 * @param bundleName
	 *            The resource bundle file name to use.
	 * @return the string value for the given key or the default message with
	 *         a warning in case the key was not in the resource bundle.
	 */
	public static String getString(String key, String defaultMessage, Locale locale, String bundleName) {
		
		// Just a safety check.
		Locale l = locale;
		// A null locale is logged and replaced by English, because ResourceBundle.getBundle
		// rejects a null locale.
		if (l == null) {
			logger.error("Given locale is null! Use the english locale!");
			l = Locale.ENGLISH;
		}

		// MissingResourceException covers both a missing bundle and a missing key, so either case
		// yields the fallback text.
		try {
			ResourceBundle rb = ResourceBundle.getBundle(bundleName, l);			
			return rb.getString(key);
			
		} catch (MissingResourceException e) {
			// The fallback is the default message, a blank line and a warning naming the bundle,
			// key and locale. Unlike getString(key), this path does not log.
			StringBuilder sb = new StringBuilder(100);
			sb.append(defaultMessage).append('\n');
			sb.append("\n\tWarning: No property is found in the resource bundle \"");
			sb.append(bundleName).append("\" under the key \"");
			sb.append(key).append("\" for the locale \"");
			sb.append(l).append("\"!\n");

			return sb.toString();
		}
	}


	/**
	 * Returns the string for the given string key in the default resource
	 * bundle. If the key is not found in the resource as well, the key itself
	 * is returned.
	 * 
	 * @param key
	 *            The string key to retrieve the corrensponding string from the
	 *            resource bundle.
	 * @return the string value for the given key or key in case the key was
	 *         not in the resource bundle.
	 */
	public static String getString(String key) {
		try {

			// The bundle is loaded for the JVM default locale.
			ResourceBundle rb = ResourceBundle.getBundle(BUNDLE_NAME);
			return rb.getString(key);

		} catch (MissingResourceException e) {

			StringBuilder sb = new StringBuilder(100);
			sb.append("\n\tWarning: No property is found in the resource bundle \"");
			sb.append(BUNDLE_NAME).append("\" under the key \"");
			sb.append(key).append("\"!\n");

			logger.error(sb.toString());

			// Returning the key instead of throwing means format receives the key text itself as
			// its template when the property is missing.
			return key;
		}
	}


	/**
	 * Creates a String from the given template key and replaces the
	 * message-format arguments in the string (marked with {} within the string
	 * (the template)) with the given replacements in the map.
	 * 
	 * @param templateKey
	 *            The string key inside the properties file which represents the
	 *            template of the string to use. The template string may contain
	 *            reserved arguments like {1} or {2} which will be replaced or
	 *            formated.
	 * @param args
	 *            The map that holds the replacements (keys and values) for the
	 *            message format parameter.
	 * @return The enriched String.
	 */
	public static String format(String templateKey, Map<String, String> args) {
		// A missing templateKey reaches MessageFormat as the bare key text, so no exception is
		// raised here.
		return MessageFormat.format(getString(templateKey), args);
	}


	/**
	 * The var args of the form (key, value,..) to be replace in the template
	 * key mesage.
	 * 
	 * @param templateKey
	 *            The key within the properties file for the message format.
	 * @param replacement1
	 *            {1} replacement
	 * @param replacement2
	 *            {2} replacement
	 * @return The enriched String.
	 */
	public static String format(String templateKey, String replacement1, String replacement2) {
		return MessageFormat.format(getString(templateKey), replacement1, replacement2);
	}


	/**
	 * The var args of the form (key, value,..) to be replace in the template
	 * key mesage.
	 * 
	 * @param templateKey
	 *            The key within the properties file for the message format.
	 * @param replacement1
	 *            {1} replacement
	 * @param replacement2
	 *            {2} replacement
	 * @param replacement3
	 *            {3} replacement
	 * @param replacement4
	 *            {4} replacement
	 * @return The enriched String.
	 */
	public static String format(String templateKey, String replacement1, String replacement2,
			String replacement3, String replacement4) {
		return MessageFormat.format(getString(templateKey), replacement1, replacement2, replacement3, replacement4);
	}


	/**
	 * A configuration exception is thrown when a property value is null or
	 * empty or wrong.
	 * 
	 * @param clazz
	 *            The class in which the exception occurred
	 * @param propertyName
	 *            The property from the configuration that is not proper
	 * @param propertyValue
	 *            The property value
	 * @param reason
	 *            The reason of the errror
	 * @return A ConnectionException that contains information about the
	 *         invalid configuration.
	 */
	public static RSPException newMissingConfigurationException(Class<?> clazz, String propertyName,
			String propertyValue, String reason) {

		// clazz must not be null, because its name is read for both the text and the clazz
		// property.
		StringBuilder sb;
		sb = new StringBuilder();
		sb.append(clazz.getName());
		sb.append(": configuration property '");
		sb.append(propertyName);
		sb.append("' has invalid value '");
		// A null or empty value is shown as "(null)", both in the message text and in the
		// propertyValue property.
		sb.append((null == propertyValue || propertyValue.isEmpty()) ? "(null)" : propertyValue);
		sb.append("'. Reason: ").append(reason);

		// The result is a ConnectionException, returned as its RSPException supertype.
		ConnectionException e = new ConnectionException(sb.toString(), "rsp.configuration.property.invalid.msg");
		e.addProperty("clazz", clazz.getName());
		e.addProperty("propertyName", propertyName);
		e.addProperty("propertyValue", (null == propertyValue || propertyValue.isEmpty()) ? "(null)"
				: propertyValue);
		e.addProperty("reason", reason);

		return e;
	}


	/**
	 * Constructs an exception when a configuration file was specified in a config property
	 * that can't be found in the configuration path
	 *
	 * @param clazz The class in which the exception occurred
	 * @param propertyName The property from the configuration that is not proper
	 * @param propertyValue The file name specified in the configuration 
	 * @return A ConnectionException that contains information about the invalid configuration.
	 */	
	public static RSPException newConfigurationFileNotFoundException(Class<?> clazz, String propertyName, String propertyValue) {		
		StringBuilder sb = new StringBuilder();
		sb.append(clazz.getName());
		sb.append(": configuration property '").append(propertyName);
		// propertyValue is appended as given, so a null value appears as "null" here, unlike in
		// newMissingConfigurationException.
		sb.append("' is invalid as file ").append(propertyValue).append(" does not exist in the configuration path");
		ConnectionException e = new ConnectionException(sb.toString(), "rsp.config.configurationFile.404");
		e.addProperty("clazz", clazz.getName());
		e.addProperty("propertyName", propertyName);
		e.addProperty("propertyValue", propertyValue);		
		return e;
	}

	/**
	 * Constructs an exception with only a message and without message key.
	 * 
	 * @param msg The exception message to use.
	 * @return The RSPException.
	 */
	public static RSPException newRspMsgEx(String msg) {
				
		// The message serves both as the exception text and as the "message" property for the
		// generic "rsp.message" key.
		return new RSPException(msg, "rsp.message", "message", msg);
	}

	/**
	 * Constructs an exception with only a message and without message key and with underlying exception
	 * 
	 * @param msg The exception message to use.
	 * @param t The underlying exception.
	 * @return The RSPException.
	 */
	public static RSPException newRspMsgEx(String msg, Throwable t) {
				
		return new RSPException(msg, "rsp.message", "message", msg, t);
	}

	
}
