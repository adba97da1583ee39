package com.snail.util;

/**
 * sdkVersion is a compile-time constant, so classes using it compile the value in and must be
 * rebuilt when it changes.
 */
public class Const {
    /** SDK 版本 */
    public static final String sdkVersion = "1.0.0";
}
