/*
 * Stand-in for the privilege library (ch.eitchnet.privilege), written for this project:
 * creating the configured handler and policy classes.
 */
package ch.eitchnet.privilege.helper;

import ch.eitchnet.privilege.i18n.PrivilegeException;

public class ClassHelper {

	/**
	 * @return a new instance of the named class, made with its no-argument constructor
	 */
	public static Object instantiateClass(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new PrivilegeException("Could not instantiate class " + className, e);
		}
	}
}
