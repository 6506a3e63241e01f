/*
 * Exception made from a plain message, a lookup key and up to two named properties.
 * PropertiesException later puts each property value in place of its $name placeholder in the
 * message texts.
 */
package com.weltavex.core.base.exception;

/**
 * The Class DataModelException.
 *
 */
public class DataModelException extends PropertiesException {
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new data model exception with empty message and message key.
     */
    @Deprecated
    public DataModelException() {
        // Both strings are empty because LocalizedRuntimeException rejects a null key.
        super("", "");
    }

    /**
     * Instantiates a new data model exception.
     *
     * @param cause the cause
     */
    @Deprecated
    public DataModelException(Throwable cause) {
        // The cause is read before the superclass runs, so a null cause throws
        // NullPointerException here.
        super(cause.getMessage(), "", cause);
    }

    public DataModelException(String message, String messageKey) {
        super(message, messageKey);
    }

    public DataModelException(String message, String messageKey, String propertyKey, String value) {
        super(message, messageKey);
        // Adding a property after the super call is safe because addProperty creates the property
        // map on first use.
        addProperty(propertyKey, value);
    }

    public DataModelException(String message, String messageKey, String propertyKey, String value, String propertyKey2, String value2) {
        super(message, messageKey);
        addProperty(propertyKey, value);
        // If both property keys are equal, the second value replaces the first in the map.
        addProperty(propertyKey2, value2);
    }

    public DataModelException(String message, String messageKey, Throwable cause) {
        super(message, messageKey, cause);
    }

    public DataModelException(String message, String messageKey, String propertyKey, String value, Throwable cause) {
        super(message, messageKey, cause);
        // The cause is kept by RuntimeException, and the property is stored alongside it.
        addProperty(propertyKey, value);
    }

    public DataModelException(String message, String messageKey, String propertyKey, String value, String propertyKey2, String value2, Throwable cause) {
        super(message, messageKey, cause);
        addProperty(propertyKey, value);
        addProperty(propertyKey2, value2);
    }
}
