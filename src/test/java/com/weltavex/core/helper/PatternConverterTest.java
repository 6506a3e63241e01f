/*
 * Checks that PatternConverter turns * and ? into a regular expression matching the whole text,
 * with other characters such as "." taken literally and case kept.
 */
package com.weltavex.core.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Pattern;

import org.junit.Test;

public class PatternConverterTest {

	@Test
	public void wildcardsMatchTheWholeTextAndOtherCharsLiterally() {
		PatternConverter converter = new PatternConverter();
		assertFalse(converter.containsWildcardChar("Res.1"));
		assertTrue(converter.containsWildcardChar("Res?"));

		Pattern p = Pattern.compile(converter.convert("Res*.?1"));
		assertTrue(p.matcher("Res.x1").matches());
		assertTrue(p.matcher("Res_AB.21").matches());
		// "ResAx1" lacks the literal dot, "Res.x12" has one character too many for "?1", and
		// "res.x1" differs in case.
		assertFalse(p.matcher("ResAx1").matches());
		assertFalse(p.matcher("Res.x12").matches());
		assertFalse(p.matcher("res.x1").matches());
	}
}
