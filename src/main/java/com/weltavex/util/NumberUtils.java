/*
 * Adds a Long-to-int conversion that returns the default for null.
 */
package com.weltavex.util;

public class NumberUtils extends org.apache.commons.lang.math.NumberUtils {
    
    public static int toInt(Long number, int defaultValue) {
        return number == null ? defaultValue :  number.intValue();
    }

}
