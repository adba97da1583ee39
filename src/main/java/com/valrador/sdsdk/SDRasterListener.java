/*
 * Callback interface that reports a raster status code and whether stereo mode is on.
 */
package com.valrador.sdsdk;

public interface SDRasterListener {
    public void onRasterStatus(int status, boolean isStereoMode);
};
