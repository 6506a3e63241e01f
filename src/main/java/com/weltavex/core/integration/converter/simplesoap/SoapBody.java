package com.weltavex.core.integration.converter.simplesoap;

import java.util.ArrayList;
import java.util.List;

/**
 * The Java Object presentation of a Simple SOAP body: its entries.
 */
public class SoapBody {

    @SuppressWarnings("rawtypes")
    private final List entries = new ArrayList();

    /**
     * Returns the live list of the body entries, so changes to it alter this body. The list is raw
     * because the factory fills it with agent objects and the converter with any objects.
     * 
     * @return the body entries
     */
    @SuppressWarnings("rawtypes")
    public List getEntries() {
        return entries;
    }
}
