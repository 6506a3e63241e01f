/*
 * Stand-in for the privilege library (ch.eitchnet.privilege), written for this project:
 * the store of users and roles.
 */
package ch.eitchnet.privilege.handler;

import ch.eitchnet.privilege.model.internal.Role;
import ch.eitchnet.privilege.model.internal.User;

import java.util.Map;

public interface PersistenceHandler {

	public void initialize(Map<String, String> parameterMap);

	/**
	 * @return the user, or null if there is none of that name
	 */
	public User getUser(String username);

	/**
	 * @return the role, or null if there is none of that name
	 */
	public Role getRole(String roleName);

	public void addOrReplaceUser(User user);

	public void addOrReplaceRole(Role role);
}
