/*
 * Stand-in for the privilege library (ch.eitchnet.privilege), written for this project:
 * the certificate handed out on login and presented with every call.
 */
package ch.eitchnet.privilege.model;

import java.io.Serializable;
import java.util.Locale;

/**
 * Identifies a session. Compared by value, so a copy sent over RMI equals the original.
 */
public final class Certificate implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String sessionId;
	private final String username;
	private final String authToken;
	private final Locale locale;

	public Certificate(String sessionId, String username, String authToken, Locale locale) {
		this.sessionId = sessionId;
		this.username = username;
		this.authToken = authToken;
		this.locale = locale;
	}

	public String getSessionId() {
		return this.sessionId;
	}

	public String getUsername() {
		return this.username;
	}

	public Locale getLocale() {
		return this.locale;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Certificate))
			return false;
		Certificate other = (Certificate) obj;
		return this.sessionId.equals(other.sessionId) && this.username.equals(other.username)
				&& this.authToken.equals(other.authToken) && this.locale.equals(other.locale);
	}

	@Override
	public int hashCode() {
		return this.sessionId.hashCode() * 31 + this.authToken.hashCode();
	}

	/**
	 * The auth token is left out so it never reaches a log.
	 */
	@Override
	public String toString() {
		return "Certificate [sessionId=" + this.sessionId + ", username=" + this.username + ", locale="
				+ this.locale + "]";
	}
}
