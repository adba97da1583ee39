/*
 * Keeps one process-wide list of ConfigItem entries, mirrored as a JSON array string under a
 * single key in a private SharedPreferences file. Call init first: it opens the preferences and
 * reloads the saved list. Until then prefs is null, and saves and loads are skipped. setConfigs
 * replaces both the in-memory list and the stored copy. getHighestConfig sorts the list and
 * returns the entry with the largest priority.
 */
package com.taldelor.set;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager
{
    private static ConfigManager instance = null;
    private Context appContext;
    private SharedPreferences prefs;
    private ArrayList<ConfigItem> configList = new ArrayList();

    /**
     * Synchronized so that two threads making the first call cannot each build an instance.
     */
    public static synchronized ConfigManager getInstance() {
        if(instance == null) {
            instance = new ConfigManager();
        }

        return instance;
    }

    public void init(Context context) {
        appContext = context;
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = appContext.getSharedPreferences("TaldelorVoiceQuality", 0);
        loadSavedConfigs();
    }

    public void setConfigs(Collection<ConfigItem> configs) {
        // A null or empty collection is ignored, so the current list and its stored copy stay as
        // they were.
        if(configs != null && !configs.isEmpty()) {
            configList.clear();
            configList.addAll(configs);
            clearSavedConfigs();
            saveConfigs(configs);
        }
    }

    public ConfigItem getHighestConfig() {
        ConfigItem ret;
        if(configList.isEmpty()) {
            ret = null;
        } else {
            // Sorts the shared list in place by ascending priority. With priorities 1, 5 and 3,
            // the entry with 5 ends up last. The sort is stable, so among equal priorities the one
            // added later is returned.
            Collections.sort(configList);
            ret = configList.get(configList.size() - 1);
        }

        return ret;
    }

    private void saveConfigs(Collection<ConfigItem> configs) {
        if(prefs != null) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            Iterator<ConfigItem> iterator = configs.iterator();

            while(iterator.hasNext()) {
                ConfigItem config = iterator.next();
                list.add(config.toJson());
            }

            JSONArray jsonArray = new JSONArray(list);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("quality_config", jsonArray.toString());
            // commit writes synchronously and returns a success flag, which this code does not
            // check.
            editor.commit();
        }

    }

    private void clearSavedConfigs() {
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("quality_config");
            editor.commit();
        }

    }

    private boolean loadSavedConfigs() {
        boolean ret = false;
        if(prefs != null) {
            configList.clear();
            // A missing key falls back to an empty array, so a first run loads nothing and still
            // returns true.
            String localConfig = prefs.getString("quality_config", "[]");

            try {
                JSONArray jsonArray = new JSONArray(localConfig);

                for(int i = 0; i < jsonArray.length(); ++i) {
                    configList.add(ConfigItem.fromJson(jsonArray.getJSONObject(i)));
                }

                ret = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }
}
