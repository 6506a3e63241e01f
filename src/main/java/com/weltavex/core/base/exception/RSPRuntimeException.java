/*
 * Abstract unchecked exception that has no message key. Its constructors only forward to
 * RuntimeException.
 */
package com.weltavex.core.base.exception;

/**
 * The Class RSPRuntimeException.
 *
 */
public abstract class RSPRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RSPRuntimeException() {
    }

    public RSPRuntimeException(Exception cause) {
        // The message becomes cause.toString(), or null when the cause is null.
        super(cause);
    }

    public RSPRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
