/*
 * Launches a generic billing host activity for a named page class and forces the app's resources
 * onto a locale held in the shared data cache, reapplying that locale on creation, on resume and
 * after each configuration change.
 */
package com.cyrorel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.cyrorel.data.DataCache;
import com.cyrorel.os.DialogPageActivity;
import com.cyrorel.os.MyEngine;

public class BillingActivity extends DialogPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshLocale(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshLocale(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 重新设置语言
        refreshLocale(this);
    }

    public static void startPage(Class<?> pageClazz) {
        // Delegates with null args, so the intent's "args" extra is null.
        startPage(pageClazz, null);
    }

    public static void startPage(Class<?> pageClazz, Bundle args) {
        // Launches from the engine's current activity, and the page travels as its fully qualified
        // class name under "class".
        Activity context = MyEngine.getEngine().getActivity();
        Intent intent = new Intent(context, BillingActivity.class);
        intent.putExtra("class", pageClazz.getName());
        intent.putExtra("args", args);
        context.startActivity(intent);
    }

    /**
     * 设置语言
     */
    public static void refreshLocale(Context context) {
        // With no cached locale the resources keep their current configuration; otherwise the
        // cached locale replaces the configuration's locale in place and is pushed back through
        // updateConfiguration.
        if (DataCache.getInstance().locale != null) {
            Resources resource = context.getResources();
            Configuration config = resource.getConfiguration();
            DisplayMetrics dm = resource.getDisplayMetrics();
            config.locale = DataCache.getInstance().locale;
            resource.updateConfiguration(config, dm);
        }
    }
}
