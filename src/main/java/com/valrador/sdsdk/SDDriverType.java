package com.valrador.sdsdk;

/**
 * Holds driver type constants, each passed as a plain int.
 */
public class SDDriverType {

    /// For S3D Open GL ES v2 API.
    public final static int SD_DRIVER_GLES20 = 0;
}
