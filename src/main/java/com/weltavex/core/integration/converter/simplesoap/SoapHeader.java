package com.weltavex.core.integration.converter.simplesoap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Java Object presentation of a Simple SOAP header: its entries as name/value pairs.
 */
public class SoapHeader {

    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    /**
     * Returns the live map of the header entries, so changes to it alter this header.
     * 
     * @return the header entries
     */
    public Map<String, String> getParameters() {
        return parameters;
    }
}
