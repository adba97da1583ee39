/*
 * Hands out one value holder per string key from a shared static map, creating it on first lookup.
 * A holder accepts new values only between start and stop. start also resets the value, while
 * getValue works at any time and returns the last value kept.
 */
package com.taldelor.set;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StatRegistry {
    private static Map<String, Object> monitors = new HashMap<String, Object>();
    private Object value;
    private boolean started;

    public static StatRegistry forKey(String key) {
        StatRegistry monitor = (StatRegistry) monitors.get(key);
        if(monitor == null) {
            monitor = new StatRegistry();
            monitors.put(key, monitor);
        }
        return monitor;
    }

    public void start(Object defaultValue) {
        value = defaultValue;
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void setValue(Object newValue) {
        // Writes made after stop, or before any start, are logged and dropped.
        if (!started) {
            Log.e("Monitor", "monitor has been stopped");
        } else {
            value = newValue;
        }
    }

    public Object getValue() {
        return value;
    }
}
