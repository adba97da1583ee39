/*
 * Holds one audio configuration entry as four integers and converts it to and from a JSON object
 * keyed by the field names. Entries order by priority alone. Both conversions catch JSONException
 * and only print it, so if a key is missing in fromJson, that field and every field read after it
 * stay at zero.
 */
package com.taldelor.set;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigItem implements Comparable
{
    public int priority;
    public int mic;
    public int audioType;
    public int streamType;

    public ConfigItem()
    {
    }

    @Override
    public int compareTo(Object configItem)
    {
        return comparePriority((ConfigItem)configItem);
    }

    public JSONObject toJson()
    {
        JSONObject jo = new JSONObject();

        try
        {
            jo.put("priority", priority);
            jo.put("mic", mic);
            jo.put("audioType", audioType);
            jo.put("streamType", streamType);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        return jo;
    }

    public static ConfigItem fromJson(JSONObject jo)
    {
        ConfigItem info = new ConfigItem();

        try
        {
            info.priority = jo.getInt("priority");
            info.mic = jo.getInt("mic");
            info.audioType = jo.getInt("audioType");
            info.streamType = jo.getInt("streamType");
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        return info;
    }

    public int comparePriority(ConfigItem configItem)
    {
        // Ascending by priority: for priorities 2 and 7 this returns a negative number, so sorting
        // places 7 last.
        return Integer.valueOf(priority).compareTo(Integer.valueOf(configItem.priority));
    }
}
