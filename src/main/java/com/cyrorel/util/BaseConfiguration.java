/*
 * Wraps a SharedPreferences store behind typed get and put methods, using the default preferences
 * unless a subclass overrides getSharedPreferences. One editor is created in the constructor and
 * shared by every write, so puts made with isImmediate false collect in it until a later immediate
 * put, commit, clear or clearAll commits them together. Reads return the given default when the
 * store is null or the lookup throws, and writes report false when there is no store.
 */
package com.cyrorel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public class BaseConfiguration implements IConfiguration {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * getSharedPreferences is called from this constructor, so a subclass override runs before the
     * subclass's own fields are initialized and should rely only on the context passed in.
     */
    public BaseConfiguration(Context context) {
        preferences = getSharedPreferences(context);
        editor = preferences.edit();
        editor.commit();
    }

    protected SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public boolean putString(String entry, String value, boolean isImmediate) {
        // With isImmediate false the value only waits in the shared editor and true is returned
        // without any write; whether it is stored shows in the result of a later commit.
        boolean result = true;
        // preferences is only set in the constructor, so it is null only if getSharedPreferences
        // returned null.
        if (preferences == null) {
            result = false;
        } else {
            editor.putString(entry, value);
            if (isImmediate) {
                // commit writes synchronously, also stores every earlier pending put in this
                // editor, and returns false if the write fails.
                result = editor.commit();
            }
        }
        return result;
    }

    @Override
    public boolean putString(String entry, String value) {
        // The two-argument puts always commit at once.
        return putString(entry, value, true);
    }

    @Override
    public boolean putInt(String entry, int value, boolean isImmediate) {
        boolean result = true;
        if (preferences == null) {
            result = false;
        } else {
            editor.putInt(entry, value);
            if (isImmediate) {
                result = editor.commit();
            }
        }
        return result;
    }

    @Override
    public boolean putInt(String entry, int value) {
        return putInt(entry, value, true);
    }

    @Override
    public boolean putFloat(String entry, float value, boolean isImmediate) {
        boolean result = true;
        if (preferences == null) {
            result = false;
        } else {
            editor.putFloat(entry, value);
            if (isImmediate) {
                result = editor.commit();
            }
        }
        return result;
    }

    @Override
    public boolean putFloat(String entry, float value) {
        return putFloat(entry, value, true);
    }

    @Override
    public boolean putLong(String entry, long value, boolean isImmediate) {
        boolean result = true;
        if (preferences == null) {
            result = false;
        } else {
            editor.putLong(entry, value);
            if (isImmediate) {
                result = editor.commit();
            }
        }
        return result;
    }

    @Override
    public boolean putLong(String entry, long value) {
        return putLong(entry, value, true);
    }

    @Override
    public boolean putBoolean(String entry, boolean value, boolean isImmediate) {
        boolean result = true;
        if (preferences == null) {
            result = false;
        } else {
            editor.putBoolean(entry, value);
            if (isImmediate) {
                result = editor.commit();
            }
        }
        return result;
    }

    @Override
    public boolean putBoolean(String entry, boolean value) {
        return putBoolean(entry, value, true);
    }

    @Override
    public Map<String, ?> getAll() {
        // Null when there is no store or getAll throws, so callers must check before using the
        // map.
        Map<String, ?> map = null;
        if (preferences != null) {
            try {
                map = preferences.getAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    @Override
    public String getString(String entry, String defaultValue) {
        String value = defaultValue;
        if (preferences != null) {
            try {
                // Reading an entry saved as another type throws ClassCastException, which is
                // caught, so e.g. getString on an int entry returns defaultValue.
                value = preferences.getString(entry, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    @Override
    public int getInt(String entry, int defaultValue) {
        int value = defaultValue;
        if (preferences != null) {
            try {
                value = preferences.getInt(entry, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    @Override
    public float getFloat(String entry, float defaultValue) {
        float value = defaultValue;
        if (preferences != null) {
            try {
                value = preferences.getFloat(entry, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    @Override
    public long getLong(String entry, long defaultValue) {
        long value = defaultValue;
        if (preferences != null) {
            try {
                value = preferences.getLong(entry, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    @Override
    public boolean getBoolean(String entry, boolean defaultValue) {
        boolean value = defaultValue;
        if (preferences != null) {
            try {
                value = preferences.getBoolean(entry, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    @Override
    public boolean commit() {
        // Commits whatever non-immediate puts are pending in the shared editor; false if there is
        // no store.
        boolean result = false;
        if (preferences != null) {
            result = editor.commit();
        }
        return result;
    }

    @Override
    public boolean contains(String entry) {
        boolean result = false;
        if (preferences != null) {
            result = preferences.contains(entry);
        }
        return result;
    }

    @Override
    public boolean clear(String entry) {
        boolean result = false;
        if (preferences != null) {
            // The removal is committed at once, and so are any pending non-immediate puts in the
            // same editor.
            editor.remove(entry);
            result = editor.commit();
        }
        return result;
    }

    @Override
    public boolean clearAll() {
        boolean result = false;
        if (preferences != null) {
            // SharedPreferences applies clear before the other edits in the same commit, so puts
            // still pending when clearAll is called survive it.
            editor.clear();
            result = editor.commit();
        }
        return result;
    }
}
