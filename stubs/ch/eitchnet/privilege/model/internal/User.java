/*
 * Stand-in for the privilege library (ch.eitchnet.privilege), written for this project:
 * a user as the privilege handler keeps it, with its password hash.
 */
package ch.eitchnet.privilege.model.internal;

import ch.eitchnet.privilege.model.UserState;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class User {

	private final String userId;
	private final String username;
	private final String passwordHash;
	private final String firstname;
	private final String surname;
	private final UserState userState;
	private final Set<String> roles;
	private final Locale locale;
	private final Map<String, String> properties;

	public User(String userId, String username, String passwordHash, String firstname, String surname,
			UserState userState, Set<String> roles, Locale locale, Map<String, String> properties) {
		this.userId = userId;
		this.username = username;
		this.passwordHash = passwordHash;
		this.firstname = firstname;
		this.surname = surname;
		this.userState = userState;
		this.roles = Collections.unmodifiableSet(new HashSet<String>(roles));
		this.locale = locale;
		this.properties = Collections.unmodifiableMap(new HashMap<String, String>(properties));
	}

	public String getUsername() {
		return this.username;
	}

	public String getPasswordHash() {
		return this.passwordHash;
	}

	public UserState getUserState() {
		return this.userState;
	}

	public Set<String> getRoles() {
		return this.roles;
	}

	public Locale getLocale() {
		return this.locale;
	}

	/**
	 * The password hash is left out so it never reaches a log.
	 */
	@Override
	public String toString() {
		return "User [userId=" + this.userId + ", username=" + this.username + ", firstname=" + this.firstname
				+ ", surname=" + this.surname + ", state=" + this.userState + ", roles=" + this.roles + ", locale="
				+ this.locale + ", properties=" + this.properties + "]";
	}
}
