/*
 * Runs DateTimeHelper.main with System.out redirected to a buffer and checks that the printed text
 * has the line for case 9 and no "false".
 */
package com.weltavex.core.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** DateTimeHelper.main prints true for each case. */
public class DateTimeHelperTest {

	@Test
	public void mainPrintsOnlyTrue() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream original = System.out;
		// System.out is set back in finally so output after this test is not lost, even if main
		// throws.
		System.setOut(new PrintStream(out, true));
		try {
			DateTimeHelper.main(new String[0]);
		} finally {
			System.setOut(original);
		}
		String printed = out.toString();
		assertTrue(printed, printed.contains("9 : PT15M0S: true"));
		assertFalse(printed, printed.contains("false"));
	}
}
