/* Stand-in for the VK SDK's VKResponse. */
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {
    public JSONObject json;
}
