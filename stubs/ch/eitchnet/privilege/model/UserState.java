/*
 * Stand-in for the privilege library (ch.eitchnet.privilege), written for this project:
 * the state of a user; only ENABLED users may log in.
 */
package ch.eitchnet.privilege.model;

public enum UserState {
	ENABLED, DISABLED;
}
