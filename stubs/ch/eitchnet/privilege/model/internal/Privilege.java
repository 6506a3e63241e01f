/*
 * Stand-in for the privilege library (ch.eitchnet.privilege), written for this project:
 * a privilege of a role: its name, the policy deciding on it and what it allows.
 */
package ch.eitchnet.privilege.model.internal;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class Privilege {

	private final String name;
	private final String policy;
	private final boolean allAllowed;
	private final Set<String> denyList;
	private final Set<String> allowList;

	/**
	 * @param denyList
	 *            may be null for none
	 * @param allowList
	 *            may be null for none
	 */
	public Privilege(String name, String policy, boolean allAllowed, Set<String> denyList, Set<String> allowList) {
		this.name = name;
		this.policy = policy;
		this.allAllowed = allAllowed;
		this.denyList = denyList == null ? Collections.<String> emptySet() : Collections
				.unmodifiableSet(new HashSet<String>(denyList));
		this.allowList = allowList == null ? Collections.<String> emptySet() : Collections
				.unmodifiableSet(new HashSet<String>(allowList));
	}

	public String getName() {
		return this.name;
	}

	public String getPolicy() {
		return this.policy;
	}

	public boolean isAllAllowed() {
		return this.allAllowed;
	}

	public Set<String> getDenyList() {
		return this.denyList;
	}

	public Set<String> getAllowList() {
		return this.allowList;
	}

	@Override
	public String toString() {
		return "Privilege [name=" + this.name + ", policy=" + this.policy + ", allAllowed=" + this.allAllowed
				+ ", denyList=" + this.denyList + ", allowList=" + this.allowList + "]";
	}
}
