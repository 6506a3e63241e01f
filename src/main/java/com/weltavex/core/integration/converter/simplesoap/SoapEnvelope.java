package com.weltavex.core.integration.converter.simplesoap;

/**
 * The Java Object presentation of a Simple SOAP envelope: a header and a body.
 */
public class SoapEnvelope {

    private SoapHeader header;

    private SoapBody body;

    /**
     * Creates an envelope with an empty header and an empty body.
     */
    public SoapEnvelope() {
        header = new SoapHeader();
        body = new SoapBody();
    }

    public SoapHeader getHeader() {
        return header;
    }

    public void setHeader(SoapHeader header) {
        this.header = header;
    }

    public SoapBody getBody() {
        return body;
    }

    public void setBody(SoapBody body) {
        this.body = body;
    }
}
