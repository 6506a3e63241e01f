/*
 * Stand-in for the privilege library (ch.eitchnet.privilege), written for this project:
 * password hashing and random tokens.
 */
package ch.eitchnet.privilege.handler;

import java.util.Map;

public interface EncryptionHandler {

	public void initialize(Map<String, String> parameterMap);

	/**
	 * @return a new random token, as hex
	 */
	public String nextToken();

	/**
	 * @return the hash of the string, as hex
	 */
	public String convertToHash(String string);
}
