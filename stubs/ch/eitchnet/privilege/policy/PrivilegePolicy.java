/*
 * Stand-in for the privilege library (ch.eitchnet.privilege), written for this project:
 * the rule deciding whether a privilege allows a restrictable.
 */
package ch.eitchnet.privilege.policy;

import ch.eitchnet.privilege.model.Restrictable;
import ch.eitchnet.privilege.model.internal.Privilege;

public interface PrivilegePolicy {

	public boolean actionAllowed(Privilege privilege, Restrictable restrictable);
}
