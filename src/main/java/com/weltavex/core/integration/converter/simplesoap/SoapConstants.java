package com.weltavex.core.integration.converter.simplesoap;

/**
 * Constants class for all the SOAP content related strings.<br>
 * 
 */
public class SoapConstants {

    // SOAP Document elements Names and Namespaces
    public static final String ENVELOPE       = "Envelope";
    /**
     * SimpleSoapFactory qualifies these element names with SOAP_NS and SOAP_URI when reading and
     * writing.
     */
    public static final String BODY           = "Body";
    public static final String HEADER         = "Header";
    public static final String SOAP_NS        = "SOAP-ENV";
    public static final String SOAP_URI       = "http://schemas.xmlsoap.org/soap/envelope/";
    /**
     * Prefix and URI for the header entries that SimpleSoapFactory writes. Reading matches header
     * entries by local name only.
     */
    public static final String HEADER_ENTRY_NS    = "hns";
    public static final String HEADER_ENTRY_URI   = "http://www.apixxo.com";

    // Header Entries Names
    public static final String TO_TRANS      = "ToTrans";
    /**
     * Keys in the header parameter map under which SoapConverter writes and reads the routing
     * fields of a message.
     */
    public static final String TO            = "To";
    public static final String FROM_TRANS    = "FromTrans";
    public static final String FROM          = "From";
    public static final String TIMESTAMP     = "Timestamp";
    public static final String ID            = "ID";

    /**
     * Encoding for Simple SOAP messages.
     */
    public static final String ISO_8859_1 = "iso-8859-1";

}
