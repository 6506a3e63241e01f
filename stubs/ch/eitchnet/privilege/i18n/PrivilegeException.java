/*
 * Stand-in for the privilege library (ch.eitchnet.privilege), written for this project:
 * the unchecked exception of the privilege handling.
 */
package ch.eitchnet.privilege.i18n;

public class PrivilegeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PrivilegeException(String msg) {
		super(msg);
	}

	public PrivilegeException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
