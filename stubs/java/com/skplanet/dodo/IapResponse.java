/* Stand-in for the OneStore IAP SDK's response: its content as text. */
package com.skplanet.dodo;

public class IapResponse {
    private final String content;

    public IapResponse(String content) {
        this.content = content;
    }

    public int getContentLength() {
        return content == null ? 0 : content.length();
    }

    public String getContentToString() {
        return content;
    }
}
