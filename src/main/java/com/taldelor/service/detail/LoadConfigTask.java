package com.taldelor.service.detail;

import android.os.Build;
import android.util.Log;

import com.taldelor.set.ConfigItem;
import com.taldelor.set.ConfigManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * load config from the server
 */
class LoadConfigTask implements Runnable {
    private final WebService service;

    public LoadConfigTask(WebService webService){
        this.service = webService;
    }

    @Override
    public void run() {
        Map<String, String> p = new HashMap<String, String>();
        // Each Build field is URL-encoded because buildParams puts values into the form body
        // without escaping.
        p.put("BOARD", URLEncoder.encode(Build.BOARD));
        p.put("BRAND", URLEncoder.encode(Build.BRAND));
        p.put("CPU_ABI", URLEncoder.encode(Build.CPU_ABI));
        p.put("DEVICE", URLEncoder.encode(Build.DEVICE));
        p.put("DISPLAY", URLEncoder.encode(Build.DISPLAY));
        p.put("FINGERPRINT", URLEncoder.encode(Build.FINGERPRINT));
        p.put("HOST", URLEncoder.encode(Build.HOST));
        p.put("ID", URLEncoder.encode(Build.ID));
        p.put("MANUFACTURER", URLEncoder.encode(Build.MANUFACTURER));
        p.put("MODEL", URLEncoder.encode(Build.MODEL));
        p.put("PRODUCT", URLEncoder.encode(Build.PRODUCT));
        p.put("TAGS", URLEncoder.encode(Build.TAGS));
        // Build.TIME is a long. Concatenating it with "" turns it into its decimal string before
        // encoding.
        p.put("TIME", URLEncoder.encode("" + Build.TIME));
        p.put("TYPE", URLEncoder.encode(Build.TYPE));
        p.put("USER", URLEncoder.encode(Build.USER));

        String retData = WebService.requestHttps("app", p, WebService.RequestType.LoadConfig);
        // This logs the whole reply, which is "null" when the request failed.
        Log.d("WebService", "load config: " + retData);
        // No callback is made from this task. A failed request, a non-200 status or malformed JSON
        // leaves the current configs in ConfigManager unchanged.
        if (retData != null) {
            try {
                JSONObject jsonObject = new JSONObject(retData);
                String status = jsonObject.getString("status");
                int iStatus = Integer.parseInt(status);
                if (iStatus == 200) {
                    JSONArray configs = jsonObject.getJSONArray("configs");
                    List<ConfigItem> configList = new ArrayList<ConfigItem>();
                    for(int i = 0; i < configs.length(); i++) {
                        configList.add(ConfigItem.fromJson(configs.getJSONObject(i)));
                    }

                    // setConfigs runs only after every entry has parsed. One bad entry throws
                    // before this line, so nothing is applied. An empty "configs" array sets an
                    // empty list.
                    ConfigManager.getInstance().setConfigs(configList);
                }
            } catch (JSONException e) {
                // a malformed response is ignored
            }
        }
    }
}
