package com.weltavex.core.helper;

/**
 * Converts a search key with the wildcards '*' (any sequence of characters) and '?' (exactly one
 * character) into a regular expression that must match the whole text. All other characters are
 * matched literally.
 */
public class PatternConverter {

	public boolean containsWildcardChar(String text) {
		return text.indexOf('*') >= 0 || text.indexOf('?') >= 0;
	}

	public String convert(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c == '*') {
				sb.append(".*");
			} else if (c == '?') {
				sb.append('.');
			} else if (Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				// a backslash before a non-alphabetic character always means the character itself
				sb.append('\\').append(c);
			}
		}
		return sb.toString();
	}
}
