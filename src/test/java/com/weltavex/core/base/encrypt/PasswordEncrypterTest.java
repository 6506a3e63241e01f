/*
 * Checks that the encrypted password differs from the plain text and from the text "null", and
 * that decrypt turns it back into the plain text.
 */
package com.weltavex.core.base.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.weltavex.test.TestDatabase;

import org.junit.Test;

public class PasswordEncrypterTest {

	@Test
	public void mainPrintsEncryptedTextThatDecryptsToThePlainText() {
		String encrypted = TestDatabase.encryptedPassword();
		assertNotEquals("null", encrypted);
		assertNotEquals("PASSWORD_PLACEHOLDER", encrypted);
		assertEquals("PASSWORD_PLACEHOLDER", PasswordEncrypter.decrypt(encrypted));
	}
}
