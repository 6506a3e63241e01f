package com.weltavex.core.helper;

/**
 * Readable text for single characters, used when logging raw bytes.
 */
public class ASCIIHelper {

	private static final String[] CONTROL_NAMES = { "NUL", "SOH", "STX", "ETX", "EOT", "ENQ", "ACK", "BEL", "BS", "HT", "LF", "VT", "FF", "CR",
			"SO", "SI", "DLE", "DC1", "DC2", "DC3", "DC4", "NAK", "SYN", "ETB", "CAN", "EM", "SUB", "ESC", "FS", "GS", "RS", "US" };

	/**
	 * Printable ASCII characters stand for themselves, control characters give their ASCII name
	 * (e.g. STX, LF, DEL) and anything outside ASCII gives its hex code, e.g. 0xff80.
	 */
	public static String getAsciiText(char c) {
		if (c < CONTROL_NAMES.length) {
			return CONTROL_NAMES[c];
		} else if (c == 127) {
			return "DEL";
		} else if (c < 127) {
			return String.valueOf(c);
		}
		return "0x" + Integer.toHexString(c);
	}
}
