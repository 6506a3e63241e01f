/*
 * Stand-in for the privilege library (ch.eitchnet.privilege), written for this project:
 * the copy of a role that may leave the server.
 */
package ch.eitchnet.privilege.model;

import java.io.Serializable;
import java.util.Set;

public class RoleRep implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final Set<String> privilegeNames;

	public RoleRep(String name, Set<String> privilegeNames) {
		this.name = name;
		this.privilegeNames = privilegeNames;
	}

	@Override
	public String toString() {
		return "RoleRep [name=" + this.name + ", privileges=" + this.privilegeNames + "]";
	}
}
