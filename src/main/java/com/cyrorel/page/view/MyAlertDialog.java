package com.cyrorel.page.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * SDK的提示对话框
 */
public class MyAlertDialog {

    /**
     * Every setter writes straight into this builder. show() creates a new dialog from whatever
     * has been set so far.
     */
    private AlertDialog.Builder builder;

    public MyAlertDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public static void show(Context context, String message) {
        show(context, message, null);
    }

    /**
     * onOk may be null. The OK button then only dismisses the dialog.
     */
    public static void show(Context context, String message, DialogInterface.OnClickListener onOk) {
        MyAlertDialog dialog = new MyAlertDialog(context);
        dialog.setMessage(message);
        dialog.setPositiveButton(context.getString(android.R.string.ok), onOk);
        dialog.show();
    }

    public void setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
    }

    public void show() {
        builder.show();
    }
}
