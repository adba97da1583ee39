package com.cyrorel.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class DialogUtil {

    // 加载中对话框
    public static Dialog createLoadDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        // The back key cancels the dialog, but a touch outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
