/*
 * Stand-in for the Facebook Android SDK's com.facebook.share.widget.AppInviteDialog.
 */
package com.facebook.share.widget;

public class AppInviteDialog {
    public static class Result {
    }
}
