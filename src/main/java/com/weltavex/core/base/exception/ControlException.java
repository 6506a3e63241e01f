/*
 * Exception whose localized text is looked up under the key rsp.message. The caller's message is
 * stored as the property named message, so the looked-up text can show it through a $message
 * placeholder.
 */
package com.weltavex.core.base.exception;

/**
 * The Class ControlException.
 *
 */
public class ControlException extends RSPException {
    private static final long serialVersionUID = 1L;

    public ControlException(String message) {
        super(message, "rsp.message", "message", message);
    }

    public ControlException(String message, Throwable cause) {
        super(message, "rsp.message", "message", message, cause);
    }
}
