/*
 * Decodes the whole response body into a Bitmap with BitmapFactory.
 */
package com.cyrorel.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class HttpResponseHandlerBitmap implements HttpResponseHandler<Bitmap> {

	@Override
	public Bitmap handleResponse(byte[] data) throws Exception {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

}
