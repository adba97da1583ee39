package com.snail.test;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * 自动化测试：向界面注入触摸事件
 */
public class MainActivity {

    /**
     * Shared by every event until the next down, so a gesture must start with down. A move or up
     * before any down uses 0.
     */
    private static long downTime = 0;

    public static void down(View view, float x, float y) {
        downTime = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y);
    }

    public static void move(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_MOVE, x, y);
    }

    public static void up(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        // The event is recycled right after dispatch, so the view must not keep a reference to it.
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
