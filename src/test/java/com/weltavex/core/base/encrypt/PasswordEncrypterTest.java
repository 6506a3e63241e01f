package com.weltavex.core.base.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PasswordEncrypterTest {

	@Test
	public void mainPrintsEncryptedTextThatDecryptsToThePlainText() {
		PrintStream systemOut = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			PasswordEncrypter.main(new String[0]);
		} finally {
			System.setOut(systemOut);
		}

		String printed = out.toString().trim();
		String encrypted = printed.substring(printed.indexOf("-->") + 3);
		assertNotEquals("null", encrypted);
		assertNotEquals("PASSWORD_PLACEHOLDER", encrypted);
		assertEquals("PASSWORD_PLACEHOLDER", PasswordEncrypter.decrypt(encrypted));
	}
}
