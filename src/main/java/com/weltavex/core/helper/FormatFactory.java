package com.weltavex.core.helper;

/**
 * Supplies the formats used to read and write dates and durations in XML.
 */
public interface FormatFactory {

	/**
	 * @return the format for date values in XML
	 */
	public RSPDateFormat getXmlDateFormat();

	/**
	 * @return the format for duration values in XML
	 */
	public RSPDurationFormat getXmlDurationFormat();
}
