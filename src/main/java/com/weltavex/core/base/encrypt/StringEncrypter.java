/*
 * Turns texts into Base64 strings and back with one secret key built once in the constructor.
 * encrypt and decrypt each create their own Cipher from the same scheme name, so the key is the
 * only state shared between calls.
 */
package com.weltavex.core.base.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Encrypts and decrypts texts with a DES key made from the first 8 bytes of the given key text.
 * Encrypted texts are Base64 encoded.
 */
public class StringEncrypter {

	private final String encryptionScheme;
	private final SecretKey key;

	public StringEncrypter(String encryptionScheme, String encryptionKey) throws Exception {
		this.encryptionScheme = encryptionScheme;
		// DESKeySpec reads only the first 8 UTF-8 bytes and throws InvalidKeyException for a
		// shorter key text.
		DESKeySpec keySpec = new DESKeySpec(encryptionKey.getBytes(StandardCharsets.UTF_8));
		this.key = SecretKeyFactory.getInstance(encryptionScheme).generateSecret(keySpec);
	}

	public String encrypt(String plainText) throws Exception {
		Cipher cipher = Cipher.getInstance(encryptionScheme);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
	}

	public String decrypt(String encryptedText) throws Exception {
		Cipher cipher = Cipher.getInstance(encryptionScheme);
		cipher.init(Cipher.DECRYPT_MODE, key);
		// Decoding as UTF-8 mirrors encrypt, so decrypt(encrypt(s)) returns s.
		return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText)), StandardCharsets.UTF_8);
	}
}
