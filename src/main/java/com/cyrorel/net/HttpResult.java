/*
 * Pairs a finished HttpSession with its outcome: success by default, switched to failure by
 * setHttpError, with optional extras such as the status code for RESPONSE_ERROR.
 */
package com.cyrorel.net;

public class HttpResult {

	private HttpSession httpSession;

	private boolean isSuccess = true;
	private HttpError httpError;

	private Object[] extra;

	public HttpResult(HttpSession httpSession) {
		this.httpSession = httpSession;
	}

	public HttpSession getHttpSession() {
		return httpSession;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public HttpError getHttpError() {
		return httpError;
	}
	
	/**
	 * Clears the success flag; returns this so it chains with setExtra.
	 */
	protected HttpResult setHttpError(HttpError httpError) {
		isSuccess = false;
		this.httpError = httpError;
		return this;
	}

	public Object[] getExtra() {
		return extra;
	}
	
	protected HttpResult setExtra(Object... extra) {
		this.extra = extra;
		return this;
	}

	public enum HttpError {
		CANCEL,
		CONNECT_FAILED,
		CONNECT_TIME_OUT,
		RESPONSE_ERROR,
		ERROR,
		OUT_OF_MEMORY
	}
	
}
