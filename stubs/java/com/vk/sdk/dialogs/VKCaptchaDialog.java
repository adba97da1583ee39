/* Stand-in for the VK SDK's VKCaptchaDialog: shows the error text. */
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.vk.sdk.api.VKError;

public class VKCaptchaDialog {
    private final VKError error;

    public VKCaptchaDialog(VKError error) {
        this.error = error;
    }

    public void show(Context context) {
        new AlertDialog.Builder(context).setMessage(error.toString()).show();
    }
}
