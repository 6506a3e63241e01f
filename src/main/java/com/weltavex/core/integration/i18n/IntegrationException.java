package com.weltavex.core.integration.i18n;

import com.weltavex.core.base.exception.MessageFormat;
import com.weltavex.core.communication.i18n.ConnectionException;

/**
 * Exception class for the integration framework
 */
public class IntegrationException extends ConnectionException {
	/**
	 * Adds no state of its own; the message key, default message, detail properties and locale all
	 * live in ConnectionException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for the IntegrationException.
	 * 
	 * @param messageKey
	 *            key of the default message in the resource bundle
	 * @param defaultMessage
	 *            default message for the exception
	 */
	public IntegrationException(String messageKey, String defaultMessage) {
		super(messageKey, defaultMessage);
	}

	/**
	 * Constructor for the IntegrationException.
	 * 
	 * @param messageKey
	 *            key of the default message in the resource bundle
	 * @param defaultMessage
	 *            default message for the exception
	 * @param cause
	 *            exception that caused the exception
	 */
	public IntegrationException(String messageKey, String defaultMessage,
			Throwable cause) {
		super(messageKey, defaultMessage, cause);
	}

	/**
	 * Constructor for the IntegrationException.
	 * 
	 * @param messageKey
	 *            key of the default message in the resource bundle
	 * @param defaultMessage
	 *            default message for the exception
	 * @param property1
	 *            exception detail information
	 * @param property2
	 *            exception detail information
	 */
	public IntegrationException(String messageKey, String defaultMessage,
			String property1, String property2) {
		super(messageKey, defaultMessage, property1, property2);
	}

	/**
	 * Constructor for the IntegrationException.
	 * 
	 * @param messageKey
	 *            key of the default message in the resource bundle
	 * @param defaultMessage
	 *            default message for the exception
	 * @param property1
	 *            exception detail information
	 * @param property2
	 *            exception detail information
	 * @param property3
	 *            exception detail information
	 * @param property4
	 *            exception detail information
	 */
	public IntegrationException(String messageKey, String defaultMessage,
			String property1, String property2, String property3,
			String property4) {
		super(messageKey, defaultMessage, property1, property2, property3,
				property4);
	}

	/**
	 * Constructor for the IntegrationException.
	 * 
	 * @param messageKey
	 *            key of the default message in the resource bundle
	 * @param defaultMessage
	 *            default message for the exception
	 * @param property1
	 *            exception detail information
	 * @param property2
	 *            exception detail information
	 * @param property3
	 *            exception detail information
	 * @param cause
	 *            exception that caused the exception
	 */
	public IntegrationException(String messageKey, String defaultMessage,
			String property1, String property2, String property3,
			Throwable cause) {
		// Detail properties come as key/value pairs: property1 and property2 are kept, property3
		// has no value and is not.
		super(messageKey, defaultMessage, property1, property2, cause);
	}

	/**
	 * Constructor for the IntegrationException.
	 * 
	 * @param messageKey
	 *            key of the default message in the resource bundle
	 * @param defaultMessage
	 *            default message for the exception
	 * @param property1
	 *            exception detail information
	 * @param property2
	 *            exception detail information
	 * @param cause
	 *            exception that caused the exception
	 */
	public IntegrationException(String messageKey, String defaultMessage,
			String property1, String property2, Throwable cause) {
		super(messageKey, defaultMessage, property1, property2, cause);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Throwable#getLocalizedMessage()
	 */
	@Override
	public String getLocalizedMessage() {
		// The text is resolved on each call from the locale held by the superclass. getMessage()
		// is the fallback when the bundle lacks messageKey. The detail properties, in constructor
		// order, are then formatted into whichever text was chosen.
		return MessageFormat.format(IntegrationMessages.getString(messageKey,
				getMessage(), locale), properties);
	}
}
