/*
 * Stand-in for the privilege library (ch.eitchnet.privilege), written for this project:
 * the copy of a user that may leave the server (without the password hash).
 */
package ch.eitchnet.privilege.model;

import java.io.Serializable;
import java.util.Set;

public class UserRep implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String username;
	private final Set<String> roles;

	public UserRep(String username, Set<String> roles) {
		this.username = username;
		this.roles = roles;
	}

	public Set<String> getRoles() {
		return this.roles;
	}

	@Override
	public String toString() {
		return "UserRep [username=" + this.username + ", roles=" + this.roles + "]";
	}
}
