/*
 * Exception for connection failures that carries a message key, a plain message, an optional cause
 * and up to two key/value properties, all passed unchanged to RSPException. Its localized text
 * comes from the connection message bundle. The key, the plain message and the exception's locale
 * are handed to ConnectionMessages, and the stored properties are then formatted into the
 * resulting text.
 */
package com.weltavex.core.communication.i18n;

import com.weltavex.core.base.exception.MessageFormat;
import com.weltavex.core.base.exception.RSPException;

public class ConnectionException extends RSPException {

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// GLOBALS
	// /////////

	private static final long serialVersionUID = 1;

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	// ////////////

	public ConnectionException(String messageKey, String message) {
		super(messageKey, message);
	}

	public ConnectionException(String messageKey, String message, Throwable throwable) {
		super(messageKey, message, throwable);
	}

	/**
	 * Property pairs are stored by the base class in the order given, and getLocalizedMessage
	 * later formats them into the text.
	 */
	public ConnectionException(String messageKey, String message, String propertyKey, String propertyValue) {
		super(messageKey, message, propertyKey, propertyValue);
	}

	public ConnectionException(String messageKey, String message, String propertyKey1, String propertyValue1, String propertyKey2, String propertyValue2) {
		super(messageKey, message, propertyKey1, propertyValue1, propertyKey2, propertyValue2);
	}

	public ConnectionException(String messageKey, String message, String propertyKey1, String propertyValue1, Throwable throwable) {
		super(messageKey, message, propertyKey1, propertyValue1, throwable);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// METHODS
	// ///////////

	@Override
	public String getLocalizedMessage() {
		// Uses the message key, plain message and locale inherited from RSPException for the
		// bundle lookup, then formats the result with the inherited properties through the
		// project's MessageFormat.
		return MessageFormat.format(ConnectionMessages.getString(super.messageKey, super.getMessage(), super.locale), properties);
	}
}
