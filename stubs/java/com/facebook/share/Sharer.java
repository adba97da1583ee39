/*
 * Stand-in for the Facebook Android SDK's com.facebook.share.Sharer (its share result).
 */
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
