/*
 * Wraps one runtime permission request. startRequest either reports an already granted permission
 * to the callback at once, or asks the system, first showing an explanation dialog when
 * PermissionUtil says a rationale is due. The permission, code and callback are kept in fields, so
 * the activity must forward its permission result to onResponse.
 */
package com.cyrorel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

public class PermissionRequest {

    private Activity activity;
    private Callback callback;
    private String permission;
    private int code;

    public PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public void startRequest(String permission,int code,Callback callback) {
        this.permission = permission;
        this.code = code;
        this.callback = callback;
        int check = PermissionUtil.checkSelfPermission(activity, permission);
        if (check != PackageManager.PERMISSION_GRANTED) {
            boolean sr = PermissionUtil.shouldShowRequestPermissionRationale(activity, permission);
            if(sr) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
                alertBuilder.setMessage(ResUtil.getString("cyrorel_permission_text"));
                alertBuilder.setPositiveButton(ResUtil.getString("cyrorel_permission_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the fields, not the arguments, so a later startRequest made before
                        // the click changes what is requested.
                        PermissionUtil.requestPermissions(activity,new String[]{PermissionRequest.this.permission},PermissionRequest.this.code);
                    }
                });
                alertBuilder.show();
            }else {
                PermissionUtil.requestPermissions(activity, new String[]{permission},code);
            }
        }else {
            // A grant already held is reported synchronously; any other outcome arrives later
            // through onResponse.
            if(callback != null) {
                callback.onCallback(true);
            }
        }
    }

    public void onResponse(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored; the callback fires once for each entry equal to the
        // stored permission, and is true only for PERMISSION_GRANTED.
        if(this.code == requestCode) {
            for(int i=0; i<permissions.length; i++) {
                if(permissions[i].equals(this.permission)) {
                    if(callback != null) {
                        callback.onCallback(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    }
                }
            }
        }
    }

    public interface Callback {

        void onCallback(boolean result);

    }

}
