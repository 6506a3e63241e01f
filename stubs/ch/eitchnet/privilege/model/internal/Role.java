/*
 * Stand-in for the privilege library (ch.eitchnet.privilege), written for this project:
 * a named role holding privileges by privilege name.
 */
package ch.eitchnet.privilege.model.internal;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Role {

	private final String name;
	private final Map<String, Privilege> privilegeMap;

	public Role(String name, Map<String, Privilege> privilegeMap) {
		this.name = name;
		this.privilegeMap = Collections.unmodifiableMap(new HashMap<String, Privilege>(privilegeMap));
	}

	public String getName() {
		return this.name;
	}

	public Map<String, Privilege> getPrivilegeMap() {
		return this.privilegeMap;
	}

	@Override
	public String toString() {
		return "Role [name=" + this.name + ", privileges=" + this.privilegeMap.keySet() + "]";
	}
}
