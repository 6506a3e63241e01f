/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.weltavex.core.xmlio;

public class UnknownRootElementException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnknownRootElementException(String message) {
		super(message);
	}
}
