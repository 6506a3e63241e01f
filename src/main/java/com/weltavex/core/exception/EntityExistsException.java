/*
 * Unchecked exception that carries only a message, so callers need not declare or catch it.
 */
package com.weltavex.core.exception;

public class EntityExistsException extends RuntimeException{
    private static final long serialVersionUID = -7155615713742467372L;

    public EntityExistsException(String message) {
        super(message);
    }
}
