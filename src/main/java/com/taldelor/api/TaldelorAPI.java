package com.taldelor.api;

import android.content.Context;

/**
 * The app's one handle on the voice SDK: it keeps the application context.
 */
public class TaldelorAPI {
    /**
     * Made on the first call; the context passed to later calls is ignored.
     */
    private static TaldelorAPI instance;

    private final Context context;

    private TaldelorAPI(Context context) {
        // Only the application context is kept, so the singleton holds no Activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized TaldelorAPI getInstance(Context context) {
        if (instance == null) {
            instance = new TaldelorAPI(context);
        }
        return instance;
    }
}
