/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXMediaMessage.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public String title;
    public byte[] thumbData;
    public WXWebpageObject mediaObject;
}
