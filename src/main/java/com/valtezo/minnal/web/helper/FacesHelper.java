/*
 * Static shortcuts over the current JSF FacesContext: queue messages at a chosen severity, read
 * the request locale, and read login host, port and certificate from the session map under the
 * WebConstatns keys. Each method goes through FacesContext.getCurrentInstance, so it needs a JSF
 * request in progress on the current thread.
 */
package com.valtezo.minnal.web.helper;

import ch.eitchnet.privilege.model.Certificate;

import com.valtezo.minnal.web.constants.WebConstatns;

import java.util.Locale;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.application.FacesMessage.Severity;
import javax.faces.context.FacesContext;

public final class FacesHelper {

    public static Locale getLocale() {
        // Gives the locale the client asked for in its request, not an application default.
        return FacesContext.getCurrentInstance().getExternalContext().getRequestLocale();
    }

    public static void addInfoMessage(String summary, String detail) {
        addMessage(summary, detail, FacesMessage.SEVERITY_INFO);
    }

    /**
     * The key overloads pass a component client id to the context; the two-argument forms pass
     * null, making a global message.
     */
    public static void addInfoMessage(String key, String summary, String detail) {
        addMessage(key, summary, detail, FacesMessage.SEVERITY_INFO);
    }

    public static void addWarnMessage(String summary, String detail) {
        addMessage(summary, detail, FacesMessage.SEVERITY_WARN);
    }

    public static void addWarnMessage(String key, String summary, String detail) {
        addMessage(key, summary, detail, FacesMessage.SEVERITY_WARN);
    }

    public static void addErrorMessage(String summary, String detail) {
        addMessage(summary, detail, FacesMessage.SEVERITY_ERROR);
    }

    public static void addErrorMessage(String key, String summary, String detail) {
        addMessage(key, summary, detail, FacesMessage.SEVERITY_ERROR);
    }

    public static void addMessage(String summary, String detail, Severity severity) {
        addMessage(null, summary, detail, severity);
    }

    public static void addMessage(String key, String summary, String detail, Severity severity) {
        // Detail must not be null, or replaceAll throws. Line breaks are flattened: "a\r\nb"
        // becomes "a\r b" after newlines turn to spaces, then "a b" once carriage returns are
        // removed.
        detail = detail.replaceAll("\\n", " "); //$NON-NLS-1$ //$NON-NLS-2$
        detail = detail.replaceAll("\\r", ""); //$NON-NLS-1$ //$NON-NLS-2$
        FacesMessage message = new FacesMessage(severity, summary, detail);
        // A null key adds the message without binding it to any component.
        FacesContext.getCurrentInstance().addMessage(key, message);
    }

    public static Map<String, Object> getSessionMap() {
        return FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
    }

    public static String getLoginHost() {
        Map<String, Object> sessionMap = getSessionMap();
        // Null when no login has stored the host; a value of another type under this key throws
        // ClassCastException.
        return (String) sessionMap.get(WebConstatns.SESSION_HOSTNAME_KEY);
    }

    public static Integer getLoginPort() {
        Map<String, Object> sessionMap = getSessionMap();
        // The port is held as an Integer, so the result is null rather than zero when absent.
        return (Integer) sessionMap.get(WebConstatns.SESSION_PORT_KEY);
    }

    public static Certificate getCertificate() {
        Map<String, Object> sessionMap = getSessionMap();
        // Null when no certificate has been stored in this session.
        return (Certificate) sessionMap.get(WebConstatns.SESSION_CERTIFICATE);
    }
}
