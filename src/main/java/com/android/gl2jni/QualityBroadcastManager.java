package com.android.gl2jni;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the outside QA tool, by broadcast, that a form opened and which UI controls the game shows.
 */
public class QualityBroadcastManager {
    public static final String ACTION_OPEN_FORM = "com.android.gl2jni.action.OPEN_FORM";
    public static final String ACTION_PUT_GAME_UI_LIST = "com.android.gl2jni.action.PUT_GAME_UI_LIST";
    public static final String EXTRA_ID_ARRAY = "idArray";

    private final Context context;

    public QualityBroadcastManager(Context context) {
        this.context = context;
    }

    /**
     * Carries no extras; the action alone says that a form opened.
     */
    public void onOpenForm() {
        context.sendBroadcast(new Intent(ACTION_OPEN_FORM));
    }

    /**
     * The ids travel as a String[] extra under "idArray"; receivers read them with
     * getStringArrayExtra.
     */
    public void onPutGameUIList(String[] idArray) {
        context.sendBroadcast(new Intent(ACTION_PUT_GAME_UI_LIST).putExtra(EXTRA_ID_ARRAY, idArray));
    }
}
