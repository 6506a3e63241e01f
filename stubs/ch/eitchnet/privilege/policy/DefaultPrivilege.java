/*
 * Stand-in for the privilege library (ch.eitchnet.privilege), written for this project:
 * the default policy, deciding by the allow and deny lists of a privilege.
 */
package ch.eitchnet.privilege.policy;

import ch.eitchnet.privilege.model.Restrictable;
import ch.eitchnet.privilege.model.internal.Privilege;

/**
 * Allows everything when the privilege allows all, else the restrictable's privilege value if it
 * is in the allow list and not in the deny list. A null value is only allowed by allow all.
 */
public class DefaultPrivilege implements PrivilegePolicy {

	@Override
	public boolean actionAllowed(Privilege privilege, Restrictable restrictable) {
		if (privilege.isAllAllowed())
			return true;
		Object value = restrictable.getPrivilegeValue();
		if (value == null)
			return false;
		String privilegeValue = value.toString();
		return !privilege.getDenyList().contains(privilegeValue) && privilege.getAllowList().contains(privilegeValue);
	}
}
