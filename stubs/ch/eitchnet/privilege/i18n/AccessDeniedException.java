/*
 * Stand-in for the privilege library (ch.eitchnet.privilege), written for this project:
 * the exception thrown when a login or an action is refused.
 */
package ch.eitchnet.privilege.i18n;

public class AccessDeniedException extends PrivilegeException {

	private static final long serialVersionUID = 1L;

	public AccessDeniedException(String msg) {
		super(msg);
	}
}
