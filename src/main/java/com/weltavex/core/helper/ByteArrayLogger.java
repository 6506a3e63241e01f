/*
 * Builds one log line from a prefix and a byte array, writing each byte as hex, ASCII text or
 * signed decimal plus a space, with a length suffix.
 */
package com.weltavex.core.helper;

public class ByteArrayLogger {
	public static String logBytesAsHexString(String logText, byte[] raw,  boolean appendLength) {
		StringBuilder sb = new StringBuilder(logText);
		final int max = raw.length;
		for(int i=0;i <max ;i++) {
			
			// Adding 0x100 forces three hex digits, so dropping the first leaves a zero-padded
			// pair: byte -1 gives 0x1ff, "1ff", then "ff"; byte 10 gives "10a", then "0a".
			sb.append(Integer.toString((raw[i]&0xff) + 0x100, 16).substring(1));
			sb.append(" ");
		}

		if (appendLength) {
			sb.append(" || Length: ").append(raw.length);
		}
		return sb.toString();
	}
	public static String logBytesAsAsciiString(String logText, byte[] raw,  boolean appendLength) {
		StringBuilder sb = new StringBuilder(logText);
		final int max = raw.length;

		for(int i=0;i <max ;i++) {
			sb.append(
				ASCIIHelper.getAsciiText((char)raw[i])
			);
			sb.append(" ");
		}

		if (appendLength) {
			sb.append(" || Length: ").append(raw.length);
		}
		return sb.toString();
	}
	public static String logBytesAsByteString(String logText, byte[] raw) {
		StringBuilder sb = new StringBuilder(logText);

		final int max = raw.length;
		for(int i=0;i <max ;i++) {
			sb.append(raw[i]);
			sb.append(" ");
		}

		sb.append(" || Length: ").append(raw.length);
		return sb.toString();
	}
}
