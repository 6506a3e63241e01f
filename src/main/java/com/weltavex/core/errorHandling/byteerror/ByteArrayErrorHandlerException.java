/*
 * An RSPException subtype thrown by ByteArrayErrorHandler; each constructor passes a message and
 * message id straight to RSPException, plus optionally a cause or one property key and value.
 */
package com.weltavex.core.errorHandling.byteerror;

import com.weltavex.core.base.exception.RSPException;

/**
 * The ByteArrayErrorHandlerException is the exception thrown by the
 * {@link ByteArrayErrorHandler}.
 * 
 *
 */
public class ByteArrayErrorHandlerException extends RSPException
{
	private static final long	serialVersionUID	= 1L;
	
	public ByteArrayErrorHandlerException(final String msg, final String id)
	{
		super(msg, id);
	}

	public ByteArrayErrorHandlerException(final String msg, final String id, final Throwable cause)
	{
		super(msg, id, cause);
	}

	/**
	 * Attaches one named property, as the handler does with "errortype" for an unknown error type.
	 */
	public ByteArrayErrorHandlerException(String message, String id, String propertyKey, String propertyValue)
	{
		super(message, id, propertyKey, propertyValue);
	}
}
