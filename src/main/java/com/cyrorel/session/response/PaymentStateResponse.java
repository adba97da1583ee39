/*
 * Works out which payment platforms are listed for the current game: the "game" object maps game
 * ids to comma-separated platform indexes, and each index present in the "platforms" object is
 * parsed into a Platform holding its id and name. Indexes with no platform entry are skipped, and
 * both getters return null when the cached game id is not listed.
 */
package com.cyrorel.session.response;

import com.cyrorel.data.DataCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentStateResponse {
    private String[] indexs;
    private Map<String, Platform> platforms;

    public PaymentStateResponse(String srcString) {
        DataCache dataCache = DataCache.getInstance();
        try {
            final JSONObject rootJson = new JSONObject(srcString);
            // getJSONObject throws when "game" or "platforms" is missing, which ends parsing with
            // both fields still null.
            JSONObject game = rootJson.getJSONObject("game");
            JSONObject platformsObj = rootJson.getJSONObject("platforms");
            if (game.has(dataCache.gameId)) {
                // E.g. "2,5" gives the indexes "2" and "5"; nothing is trimmed, so "2, 5" yields "
                // 5", which would need a platform key with the leading space.
                indexs = game.getString(dataCache.gameId).split(",");
            }
            if (indexs != null) {
                platforms = new HashMap<>();
                for (String index : indexs) {
                    if (platformsObj.has(index)) {
                        platforms.put(index, new Platform(platformsObj.getString(index)));
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public String[] getIndexs() {
        return indexs;
    }

    public Map<String, Platform> getPlatforms() {
        return platforms;
    }

    public class Platform {
        private int platformId;
        private String name;

        public Platform(String srcString) {
            try {
                final JSONObject rootJson = new JSONObject(srcString);
                // If either key is missing, the exception stops parsing and leaves unread fields
                // at 0 or null; the Platform is still put in the map.
                platformId = rootJson.getInt("platformId");
                name = rootJson.getString("name");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        public int getPlatformId() {
            return platformId;
        }

        public String getName() {
            return name;
        }
    }
}
