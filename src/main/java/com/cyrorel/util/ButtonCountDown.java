/*
 * Turns a button into a once-per-second countdown. start schedules a java.util.Timer whose ticks
 * are posted to the main looper, where the button is disabled and shows the remaining seconds,
 * then restored to the text, text colours and background tint captured in the constructor.
 * leaveSeconds is shared between ticks and drops by one on each tick; stop cancels the timer.
 */
package com.cyrorel.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

public class ButtonCountDown {

    private int leaveSeconds;
    private Timer timer;
    private Button button;
    private ColorStateList buttonBackgroundColors;
    private ColorStateList buttonTextColors;
    private String buttonText;
    private Handler handler;

    /**
     * The appearance is captured here, so the restore at zero uses these values, not any set on
     * the button later.
     */
    public ButtonCountDown(Button button) {
        this.button = button;
        this.buttonBackgroundColors = button.getBackgroundTintList();
        this.buttonTextColors = button.getTextColors();
        this.buttonText = button.getText().toString();
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void start() {
        start(60);
    }

    /**
     * Cancelling an earlier timer first means start can be called again without two timers
     * lowering the same counter. For start(3) the button shows 3, 2, 1, is restored on the fourth
     * tick, and the fifth tick (value -1) cancels the timer.
     */
    public void start(int seconds) {
        this.leaveSeconds = seconds;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // UI updates and the decrement both run on the main thread, the decrement after
                // the update.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (leaveSeconds > 0) {
                                button.setClickable(false);
                                button.setTextColor(Color.WHITE);
                                button.setText(String.valueOf(leaveSeconds));
                            } else if (leaveSeconds == 0) {
                                button.setClickable(true);
                                button.setBackgroundTintList(buttonBackgroundColors);
                                button.setTextColor(buttonTextColors);
                                button.setText(buttonText);
                            } else {
                                stop();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        leaveSeconds--;
                    }
                });
            }
        };
        timer.schedule(task, 0, 1000);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
    }

}
