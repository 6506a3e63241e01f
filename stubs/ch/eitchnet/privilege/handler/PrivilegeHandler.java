/*
 * Stand-in for the privilege library (ch.eitchnet.privilege), written for this project:
 * the access check asked before a service, query or remote action runs.
 */
package ch.eitchnet.privilege.handler;

import ch.eitchnet.privilege.i18n.AccessDeniedException;
import ch.eitchnet.privilege.model.Certificate;
import ch.eitchnet.privilege.model.Restrictable;

public interface PrivilegeHandler {

	/**
	 * Returns when the certificate's user may use the restrictable.
	 * 
	 * @throws AccessDeniedException
	 *             if the certificate is not valid or no role of its user allows the restrictable
	 */
	public void actionAllowed(Certificate certificate, Restrictable restrictable) throws AccessDeniedException;
}
