package com.weltavex.core.base.service;

/**
 * The elementary ServiceResult, used as a base class for more specific service results.
 *
 */
public class SimpleServiceResult implements ServiceResult {
	private static final long serialVersionUID = 1L;

	/**
	 * the status of the service execution
	 */
	protected int status;
	
	/**
	 * a human-readable text describing the result of the service (especially in cases of error)
	 */
	protected StringBuffer text = new StringBuffer();

	/**
	 * Status codes: 1 success (the default), 0 error, 2 warning.
	 */
	public SimpleServiceResult() {
		status = 1;
	}
	
	public SimpleServiceResult(int status) {
		this.status = status;
	}
	
	public SimpleServiceResult(int status, String errorText) {
		// Every piece of text ends with a newline. A null errorText is appended as the text
		// "null".
		text.append(errorText+"\n");
		this.status = status;
	}
	
	@Override
	public String getText() {
		return text.toString();
	}

	@Override
	public void append(String s) {
		text.append(s+"\n");
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}
	
	public static SimpleServiceResult error(String text) {
		return new SimpleServiceResult(ServiceResult.ERROR, text);
	}
	
	public static SimpleServiceResult warn(String text) {
		return new SimpleServiceResult(ServiceResult.WARNING, text);
	}
}
