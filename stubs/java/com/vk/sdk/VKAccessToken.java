/* Stand-in for the VK SDK's VKAccessToken (the fields the app reads). */
package com.vk.sdk;

public class VKAccessToken {
    public String accessToken;
    public String userId;
    public String secret;
}
