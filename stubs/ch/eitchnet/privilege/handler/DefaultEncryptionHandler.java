/*
 * Stand-in for the privilege library (ch.eitchnet.privilege), written for this project:
 * the encryption handler hashing with the JDK's MessageDigest.
 */
package ch.eitchnet.privilege.handler;

import ch.eitchnet.privilege.i18n.PrivilegeException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

/**
 * Parameter <code>hashAlgorithm</code> names the MessageDigest algorithm (default SHA-256).
 * Hashes and tokens are lower case hex.
 */
public class DefaultEncryptionHandler implements EncryptionHandler {

	private static final int TOKEN_BYTES = 16;

	private final SecureRandom secureRandom = new SecureRandom();
	private String hashAlgorithm;

	@Override
	public void initialize(Map<String, String> parameterMap) {
		String algorithm = parameterMap.get("hashAlgorithm");
		this.hashAlgorithm = algorithm == null ? "SHA-256" : algorithm;
		// fail now on an unknown algorithm rather than on the first login
		newDigest();
	}

	@Override
	public String nextToken() {
		byte[] bytes = new byte[TOKEN_BYTES];
		this.secureRandom.nextBytes(bytes);
		return toHex(bytes);
	}

	@Override
	public String convertToHash(String string) {
		return toHex(newDigest().digest(string.getBytes(StandardCharsets.UTF_8)));
	}

	private MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance(this.hashAlgorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new PrivilegeException("Hash algorithm " + this.hashAlgorithm + " is not available", e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
