/*
 * Exception type for the XML I/O package that adds nothing of its own. Each constructor passes its
 * message, key, optional name/value argument pairs and optional cause straight to the matching
 * RSPException constructor, so all behaviour comes from the superclass.
 */
package com.weltavex.core.xmlio;

import com.weltavex.core.base.exception.RSPException;

public class RSPXmlException extends RSPException {
	private static final long serialVersionUID = 1L;

	public RSPXmlException(String message, String key) {
		super(message, key);
	}

	public RSPXmlException(String message, String key, Throwable cause) {
		super(message, key, cause);
	}

	/**
	 * Argname names the single argument and argvalue gives its value; both reach the superclass
	 * unchanged.
	 */
	public RSPXmlException(String message, String key, String argname,
			String argvalue) {
		super(message, key, argname, argvalue);
	}

	public RSPXmlException(String message, String key, String argname,
			String argvalue, Throwable cause) {
		super(message, key, argname, argvalue, cause);
	}

	public RSPXmlException(String message, String key, String argname1String,
			String argvalue1String, String argname2String, String argvalue2String) {
		super(message, key, argname1String, argvalue1String, argname2String,
				argvalue2String);
	}

	public RSPXmlException(String message, String key, String argname1String,
			String argvalue1String, String argname2String,
			String argvalue2String, Throwable e) {
		super(message, key, argname1String, argvalue1String, argname2String,
				argvalue2String, e);
	}

}
