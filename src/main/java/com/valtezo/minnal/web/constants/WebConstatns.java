/*
 * Holds the session map keys under which the login user name, host, port and certificate are kept;
 * FacesHelper reads host, port and certificate by these keys.
 */
package com.valtezo.minnal.web.constants;

public class WebConstatns {

    public static final String SESSION_USERNAME_KEY = "username";
    public static final String SESSION_HOSTNAME_KEY = "hostname";
    public static final String SESSION_PORT_KEY = "port";
    public static final String SESSION_CERTIFICATE = "certificate";
}
