package com.weltavex.core.base.persistence;

/**
 * Wraps exceptions that are module specific.
 */
public class InfrastructureException extends RuntimeException {
	/**
	 * Unchecked, so persistence code can throw it without declaring it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new {@link InfrastructureException} without any reference.
	 * 
	 */
	public InfrastructureException() {
		super();
	}

	/**
	 * Creates a new {@link InfrastructureException} with a given description.
	 * 
	 * @param message
	 *            describing this exception.
	 */
	public InfrastructureException(String message) {
		super(message);
	}

	/**
	 * Creates a new {@link InfrastructureException} with a given reference and
	 * description.
	 * 
	 * @param message
	 *            describing this exception.
	 * @param cause
	 *            a reference to the previous throwable or null.
	 */
	public InfrastructureException(String message, Throwable cause) {
		// The message is kept as given; the cause's own message is not merged into it.
		super(message, cause);
	}

	/**
	 * Creates a new {@link InfrastructureException} with a given reference.
	 * 
	 * @param cause
	 *            a reference to the previous throwable or null.
	 */
	public InfrastructureException(Throwable cause) {
		// With this constructor the message becomes cause.toString(), or null when cause is null.
		super(cause);
	}

}
