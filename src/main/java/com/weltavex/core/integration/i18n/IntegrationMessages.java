package com.weltavex.core.integration.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Java code for the internationalization of the integration module
 */
public class IntegrationMessages {
	private static final String BUNDLE_NAME = "IntegrationMessages";
	private static Logger logger = Logger.getLogger(IntegrationMessages.class);

	/**
	 * Private constructor.
	 */
	private IntegrationMessages() {
		// just a private constructor
	}

	/**
	 * Returns the localized message as a string.
	 * 
	 * @param key
	 *            key of the default message in the resource bundle
	 * @param defaultMessage
	 *            default message of the exception
	 * @param locale
	 *            i18n abbreviation
	 * @return localized message
	 */
	public static String getString(String key, String defaultMessage,
			Locale locale) {
		// Copied so the catch block can report the locale actually used, including the English
		// substitute.
		Locale locale2 = locale;
		try {
			// ResourceBundle.getBundle rejects a null locale with a NullPointerException, which
			// the catch below would not handle.
			if (locale2 == null) {
				logger.error("Locale is null! Using the english locale!");
				locale2 = Locale.ENGLISH;
			}
			return ResourceBundle.getBundle(BUNDLE_NAME, locale2)
					.getString(key);
		} catch (MissingResourceException e) {
			// A missing bundle and a missing key both end here. The caller gets the default
			// message followed by a warning, e.g. key "err" with Locale.GERMAN ends in: under the
			// key "err" for the locale "de"!
			StringBuilder stringBuilder = new StringBuilder(100);
			stringBuilder.append(defaultMessage);
			stringBuilder.append('\n');
			stringBuilder
					.append("\n\tWarning: No property is found in the resource bundle \""); //$NON-NLS-1$
			stringBuilder.append(BUNDLE_NAME);
			stringBuilder.append("\" under the key \""); //$NON-NLS-1$
			stringBuilder.append(key);
			stringBuilder.append("\" for the locale \""); //$NON-NLS-1$
			stringBuilder.append(locale2);
			stringBuilder.append("\"!\n"); //$NON-NLS-1$
			return stringBuilder.toString();
		}
	}
}
