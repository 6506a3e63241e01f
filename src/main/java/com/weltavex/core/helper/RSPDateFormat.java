package com.weltavex.core.helper;

/**
 * Provides methods for parsing and formatting dates.
 */
public interface RSPDateFormat {
    
    /**
     * Parses a string to the representation of a date value used by the underlying implementation.
     * 
     * @param date
     *            The date value as a string to be parsed.
     * @return The parsed date value
     */
    public long parse(String date);

    
    /**
     * Formats a date value to its string representation.
     * 
     * @param duration
     *            The date value to be formatted
     * @return A string matching the date value
     */
    public String format(long duration);
}
