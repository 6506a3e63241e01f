package com.weltavex.core.base.exception;

import com.weltavex.core.i18n.RSPMessages;

import java.util.HashMap;

/**
 * The Class RSPException.
 *
 */
public class RSPException extends PropertiesException {
    private static final long serialVersionUID = 1L;
    /**
     * Applies to every constructor that takes no code. setErrorCode does not change the
     * already-built message key.
     */
    private int errorCode = 9999;    

    /**
     * Instantiates a new RSP exception.
     * @param message the message
     * @param messageKey the message key
     */
    public RSPException(String message, String messageKey) {
        super(message, messageKey);
    }

    public RSPException(String message, String messageKey, int errorCode) {
        // The code is appended to the key; for example, "file.read" with 404 becomes
        // "file.read.404".
        super(message, messageKey + "." + errorCode);
        this.errorCode = errorCode;
    }

    public RSPException(String message, String messageKey, Throwable cause) {
        super(message, messageKey, cause);
    }

    public RSPException(String message, String messageKey, Throwable cause, int errorCode) {
        super(message, messageKey + "." + errorCode, cause);
        this.errorCode = errorCode;
    }

    /**
     * Instantiates a new RSP exception with messageKey, key and property
     *
     * @param message the message
     * @param messageKey the message key
     * @param key the key
     * @param property the property
     */
    public RSPException(String message, String messageKey, String key, String property) {
        super(message, messageKey);
        addProperty(key, property);
    }

    public RSPException(String message, String messageKey, String key, String property, int errorCode) {
        super(message, messageKey + "." + errorCode);
        this.errorCode = errorCode;
        addProperty(key, property);
    }

    /**
     * Instantiates a new RSP exception with messageKey, key and property
     *
     * @param message the message
     * @param messageKey the message key
     * @param key the key
     * @param property the property
     * @param cause the cause
     */
    public RSPException(String message, String messageKey, String key, String property, Throwable cause) {
        super(message, messageKey, cause);
        addProperty(key, property);
    }

    public RSPException(String message, String messageKey, String key, String property, Throwable cause, int errorCode) {
        super(message, messageKey + "." + errorCode, cause);
        this.errorCode = errorCode;
        addProperty(key, property);
    }

    /**
     * Instantiates a new RSP exception with messageKey, key, property, key2, property2
     *
     * @param message the message
     * @param messageKey the message key
     * @param key the key
     * @param property the property
     * @param key2 the key2
     * @param property2 the property2
     */
    public RSPException(String message, String messageKey, String key, String property, String key2, String property2) {
        super(message, messageKey);
        addProperty(key, property);
        addProperty(key2, property2);
    }

    /**
     * Instantiates a new RSP exception with messageKey and alternating keys and properties
     *
     * @param message the message
     * @param messageKey the message key
     * @param keyValues key, property, key2, property2, ...
     */
    public RSPException(String message, String messageKey, String... keyValues) {
        super(message, messageKey);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            addProperty(keyValues[i], keyValues[i + 1]);
        }
    }

    public RSPException(String message, String messageKey, String key, String property, String key2, String property2, int errorCode) {
        super(message, messageKey + "." + errorCode);
        this.errorCode = errorCode;
        addProperty(key, property);
        addProperty(key2, property2);
    }

    /**
     * Instantiates a new RSP exception with messageKey, key, property, key2, property2
     *
     * @param message the message
     * @param messageKey the message key
     * @param key the key
     * @param property the property
     * @param key2 the key2
     * @param property2 the property2
     * @param cause the cause
     */
    public RSPException(String message, String messageKey, String key, String property, String key2, String property2, Throwable cause) {
        super(message, messageKey, cause);
        addProperty(key, property);
        addProperty(key2, property2);
    }

    public RSPException(String message, String messageKey, String key, String property, String key2, String property2, Throwable cause, int errorCode) {
        super(message, messageKey + "." + errorCode, cause);
        this.errorCode = errorCode;
        addProperty(key, property);
        addProperty(key2, property2);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Builds one line per exception in the cause chain, starting with this one.
     */
    public String getMessageStack() {
        StringBuilder stb = new StringBuilder();

        Throwable throwable = this;
        stb.append(throwable.getMessage());
        stb.append("\n");

        throwable = throwable.getCause();
        while(throwable != null) {
            // RSPException causes contribute just their message. Others, and RSPExceptions with a
            // null message, get a "Caused by underlying <class>:" header, and a null message
            // prints as "null".
            if((throwable instanceof RSPException) && (throwable.getMessage() != null)) {
                stb.append(throwable.getMessage());
                stb.append("\n");
            } else {
                stb.append("Caused by underlying ");
                stb.append(throwable.getClass().getSimpleName());
                stb.append(":\n");
                stb.append(throwable.getMessage());
                stb.append("\n");
            }
            throwable = throwable.getCause();
        }
        return stb.toString();
    }

    public String getLocalizedMessageStack() {
        StringBuilder stb = new StringBuilder();
        // Created on first need and reused; both entries are overwritten for each cause.
        HashMap<String, String> map = null;

        Throwable throwable = this;
        stb.append(throwable.getLocalizedMessage());
        stb.append("\n");

        throwable = throwable.getCause();
        if(throwable instanceof LocalizedRuntimeException) {
            ((LocalizedRuntimeException) throwable).setLocale(getLocale());
        }
        String message = null;
        while(throwable != null) {
            message = throwable.getLocalizedMessage();
            // An RSPException with a null localized message goes through the template branch
            // instead.
            if((throwable instanceof RSPException) && (message != null)) {
                stb.append(message);
                stb.append("\n");
            } else {
                if(map == null) {
                    map = new HashMap<String, String>(5);
                }
                map.put("className", throwable.getClass().getSimpleName());
                map.put("message", message);
                // The "message.stack" text is looked up in this exception's locale, then
                // $className and $message are filled in. For example, an IOException contributes
                // className "IOException".
                message = MessageFormat.format(RSPMessages.getString("message.stack", throwable.getMessage(), getLocale()), map);
                stb.append(message);
                stb.append("\n");
            }
            throwable = throwable.getCause();
            // A LocalizedRuntimeException reached here gets this exception's locale before the
            // next pass reads its localized message.
            if(throwable instanceof LocalizedRuntimeException) {
                ((LocalizedRuntimeException) throwable).setLocale(getLocale());
            }
        }
        return stb.toString();
    }
}
