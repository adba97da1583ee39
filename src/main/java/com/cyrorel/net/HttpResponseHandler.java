/*
 * Turns response body bytes into the value HttpConnect stores as response data.
 */
package com.cyrorel.net;

public interface HttpResponseHandler<T> {

	T handleResponse(byte[] data) throws Exception;
	
}
