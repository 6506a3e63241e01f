/*
 * Pairs two strings into one value for use as a map key; equals and hashCode both treat a null
 * part as matching only null, so they stay consistent.
 */
package com.weltavex.core.communication.base;

/**
 * A key made of two strings, equal to another CommandKey when both strings are equal.
 */
public class CommandKey {

	private final String key1;

	private final String key2;

	public CommandKey(String key1, String key2) {
		this.key1 = key1;
		this.key2 = key2;
	}

	@Override
	public int hashCode() {
		// Order matters: ("a","b") gives 31*97+98 = 3105, while ("b","a") gives 3135.
		return 31 * (key1 == null ? 0 : key1.hashCode()) + (key2 == null ? 0 : key2.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CommandKey)) {
			return false;
		}
		CommandKey other = (CommandKey) obj;
		return (key1 == null ? other.key1 == null : key1.equals(other.key1))
				&& (key2 == null ? other.key2 == null : key2.equals(other.key2));
	}

	@Override
	public String toString() {
		return key1 + " / " + key2;
	}
}
