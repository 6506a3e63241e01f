/*
 * Stand-in for the privilege library (ch.eitchnet.privilege), written for this project:
 * an object whose use is guarded by a privilege.
 */
package ch.eitchnet.privilege.model;

public interface Restrictable {

	/**
	 * @return the name of the privilege guarding this object
	 */
	public String getPrivilegeName();

	/**
	 * @return the value the privilege's policy checks, may be null
	 */
	public Object getPrivilegeValue();
}
