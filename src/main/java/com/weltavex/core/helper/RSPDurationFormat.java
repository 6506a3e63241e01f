package com.weltavex.core.helper;

/**
 * Converts durations between text and a long whose unit is left to each implementation.
 */
public interface RSPDurationFormat {

    /**
     * Parses a string to the representation of a duration value used by the underlying implementation.
     * 
     * @param duration
     *            The duration value as a string to be parsed.
     * @return The parsed duration value
     */
    public long parse(String duration);

    
    /**
     * Formats a duration value to its string representation.
     * 
     * @param duration
     *            The duration to be formatted
     * @return A string matching the duration
     */
    public String format(long duration);
}
