/*
 * Holds one request's inputs (address, params, method, headers, response handler) and, after
 * HttpConnect runs, its outputs (status code, response headers, decoded data). The add methods
 * skip a null name or value and create their lists lazily, so a session with nothing added returns
 * null from the list getters, not an empty list. Equality compares only the per-instance random
 * id, so two separately created sessions never compare equal by content.
 */
package com.cyrorel.net;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HttpSession {

	/**
	 * A fresh random UUID per instance; equals relies on it alone.
	 */
	private final String sessionId = UUID.randomUUID().toString();

	private String address;
	private List<HttpPair> requestParams;
	private HttpMethod httpMethod;
	private List<HttpPair> requestHeaders;
	
	private int responseCode;
	private List<HttpPair> responseHeaders;
	private Object responseData;
	private HttpResponseHandler<?> responseHandler;

	public String getSessionId() {
		return sessionId;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Pairs are kept in insertion order and duplicates are allowed.
	 */
	public void addParam(String name, String value) {
		if (name == null || value == null) {
			return;
		}
		if (requestParams == null) {
			requestParams = new ArrayList<HttpPair>();
		}
		requestParams.add(new HttpPair(name, value));
	}
	
	public List<HttpPair> getRequestParams() {
		return requestParams;
	}

	/**
	 * Leaves an explicit method untouched; otherwise addParam("a", "1") with no setHttpMethod
	 * gives POST, and no params gives GET.
	 */
	public void defaultHttpMethod() {
		if (getHttpMethod() == null) {
			if (getRequestParams() != null) {
				setHttpMethod(HttpMethod.POST);
			} else {
				setHttpMethod(HttpMethod.GET);
			}
		}
	}

	public void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	public void addHeader(String name, String value) {
		if (name == null || value == null) {
			return;
		}
		if (requestHeaders == null) {
			requestHeaders = new ArrayList<HttpPair>();
		}
		requestHeaders.add(new HttpPair(name, value));
	}
	
	public List<HttpPair> getRequestHeaders() {
		return requestHeaders;
	}
	
	

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * HttpConnect calls this once per response header entry.
	 */
	public void addResponseHeaders(String name, String value) {
		if (name == null || value == null) {
			return;
		}
		if (responseHeaders == null) {
			responseHeaders = new ArrayList<HttpPair>();
		}
		responseHeaders.add(new HttpPair(name, value));
	}

	public List<HttpPair> getResponseHeaders() {
		return responseHeaders;
	}

	public void setResponseData(Object responseData) {
		this.responseData = responseData;
	}

	public Object getResponseData() {
		return responseData;
	}
	
	public void setResponseHandler(HttpResponseHandler<?> responseHandler) {
		this.responseHandler = responseHandler;
	}

	public HttpResponseHandler<?> getResponseHandler() {
		return responseHandler;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof HttpSession)) {
			return false;
		}
		HttpSession httpSession = (HttpSession) o;
		if (getSessionId().equals(httpSession.getSessionId())) {
			return true;
		}
		return false;
	}
	
	
	
	public enum HttpMethod {
		/**
		 * HttpConnect opens a connection only for GET and POST.
		 */
		GET, POST, @Deprecated HEAD, @Deprecated OPTIONS, @Deprecated PUT, @Deprecated DELETE, @Deprecated TARCE
	}
	
	
}
