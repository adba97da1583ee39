/*
 * Decodes the body as UTF-8 text; HttpConnect's default handler.
 */
package com.cyrorel.net;

public class HttpResponseHandlerString implements HttpResponseHandler<String> {

	@Override
	public String handleResponse(byte[] data) throws Exception {
		String str = new String(data, "utf-8");
		return str;
	}

}
