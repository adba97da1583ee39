/*
 * Callback interface that receives a tracking on/off flag with three float values.
 */
package com.valrador.sdsdk;

public interface SDTrackingListener {
    public void onTracking(boolean enabled, float a, float b, float c);
};
