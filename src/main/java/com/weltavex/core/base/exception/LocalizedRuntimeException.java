/*
 * Runtime exception that carries a message key and a locale. getLocalizedMessage passes the key,
 * the plain message and the locale to RSPMessages.getString. Callers may change the locale after
 * the exception is built.
 */
package com.weltavex.core.base.exception;

import com.weltavex.core.i18n.RSPMessages;

import java.util.Locale;

/**
 * The Class LocalizedRuntimeException.
 *
 */
public abstract class LocalizedRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    protected String messageKey = "";
    /**
     * English is used until setLocale is given a non-null locale.
     */
    protected Locale locale = Locale.ENGLISH;

    public LocalizedRuntimeException(String message, String messageKey, Throwable cause) {
        super(message, cause);
        // A null key is rejected, so lookups never receive null; an empty key is allowed.
        if (messageKey == null) {
            throw new NullPointerException("Message key should not be null!");
        }
        this.messageKey = messageKey;
    }

    public LocalizedRuntimeException(String message, String messageKey) {
        this(message, messageKey, null);
    }

    public void setLocale(Locale locale) {
        // A null locale is ignored, and the previous locale is kept.
        if(locale != null) {
            this.locale = locale;
        }
    }

    public Locale getLocale() {
        return locale;
    }

    @Override
    public String getLocalizedMessage() {
        return RSPMessages.getString(messageKey, getMessage(), locale);
    }

    public String getLocalizedMessage(String ignoredMessage) {
        // The extra argument is passed on to RSPMessages as its fourth argument.
        return RSPMessages.getString(messageKey, getMessage(), locale, ignoredMessage);
    }
}
