package com.weltavex.core.base.exception;

import java.util.HashMap;

/**
 * The Class PropertiesException.
 *
 */
public abstract class PropertiesException extends LocalizedRuntimeException {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The properties. */
    protected HashMap<String, String> properties;

    /**
     * Instantiates a new properties exception.
     *
     * @param message the message
     * @param messageKey the message key
     */
    public PropertiesException(String message, String messageKey) {
        super(message, messageKey);
    }

    /**
     * Instantiates a new properties exception.
     *
     * @param message the message
     * @param messageKey the message key
     * @param cause the cause
     */
    public PropertiesException(String message, String messageKey, Throwable cause) {
        super(message, messageKey, cause);
    }

    /**
     * Adds the property.
     *
     * @param key the key
     * @param property the property
     * @return the properties exception
     */
    public PropertiesException addProperty(String key, String property) {
        if(!isMapCreated()) {
            // Created lazily; until the first property is added the map is null and formatting
            // returns the text unchanged.
            properties = new HashMap<String, String>(5);
        }

        // Null keys and values go in as given, without the checks in MessageFormat.addProperty; a
        // null value later renders as "(null)".
        properties.put(key, property);

        return this;
    }

    /* (non-Javadoc)
     * @see com.weltavex.core.base.exception.LocalizedRuntimeException#getLocalizedMessage()
     */
    @Override
    public String getLocalizedMessage() {
        // Substitution runs after the localized lookup, so the resolved text may use $key
        // placeholders.
        return MessageFormat.format(super.getLocalizedMessage(), properties);
    }

    /* (non-Javadoc)
     * @see com.weltavex.core.base.exception.LocalizedRuntimeException#getLocalizedMessage(java.lang.String)
     */
    @Override
    public String getLocalizedMessage(String ignoredMessage) {
        return MessageFormat.format(super.getLocalizedMessage(ignoredMessage), properties);
    }

    @Override
    public String getMessage() {
        // The plain message is substituted too, and it is also what the localized lookup receives.
        return MessageFormat.format(super.getMessage(), properties);
    }

    /**
     * Checks if is map created.
     *
     * @return true, if is map created
     */
    private boolean isMapCreated() {
        if(properties != null) {
            return true;
        }
        return false;
    }
}
