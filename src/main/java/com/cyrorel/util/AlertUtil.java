package com.cyrorel.util;

import android.app.AlertDialog;
import android.content.Context;

public class AlertUtil {

    /**
     * The OK button only closes the dialog.
     */
    public static void show(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
