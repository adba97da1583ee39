/*
 * Queries the current account's point balance from the cached abroad host, sending only the
 * account id, and the nested Response reads the points value from the reply JSON.
 */
package com.cyrorel.session.abroad.payment;

import com.cyrorel.data.AccountManager;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.BillingAbroadHttpSession;
import com.cyrorel.session.response.AbstractBaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SnailCoinQuerySession extends BillingAbroadHttpSession {
    public SnailCoinQuerySession() {
        DataCache dataCache = DataCache.getInstance();
        String server = dataCache.hostParams.hostAbroad;
        String address = String.format("https://%s/json/account/point/query.post", server);
        setAddress(address);
        addBillingPair("aid", AccountManager.getCurrentAccount().getAid());
        buildParamPair();
    }

    public static class Response extends AbstractBaseResponse {
        private String points;

        public Response(String s) {
            super();
            setResponseJson(s);
            try {
                JSONObject json = new JSONObject(s);
                // points stays null when the key is missing or the reply is not valid JSON; the
                // exception is only printed, so getPoints can return null.
                if (json.has("points")) {
                    points = json.getString("points");
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
            }

        }

        public String getPoints() {
            return points;
        }
    }
}
