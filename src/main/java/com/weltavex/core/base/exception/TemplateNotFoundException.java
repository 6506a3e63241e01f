/*
 * RSPException subclass that holds one named property for its looked-up message text.
 */
package com.weltavex.core.base.exception;

/**
 * The Class TemplateNotFoundException.
 *
 */
public class TemplateNotFoundException extends RSPException {
    private static final long serialVersionUID = 1L;

    public TemplateNotFoundException(String message, String key, String property, String property2) {
        // The arguments shift: key becomes the message key, property becomes the property name and
        // property2 becomes its value.
        super(message, key, property, property2);
    }
}
