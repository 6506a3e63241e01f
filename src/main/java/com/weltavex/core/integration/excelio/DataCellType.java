/*
 * Lists the kinds of values a cell is parsed into: text, whole numbers and decimals.
 */
package com.weltavex.core.integration.excelio;

public enum DataCellType {

    STRING, INTEGER, FLOAT;
    
}
