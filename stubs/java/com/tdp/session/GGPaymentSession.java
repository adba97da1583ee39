/* Stand-in for the GoodGames wallet SDK's session (app id and key of the merchant). */
package com.tdp.session;

public class GGPaymentSession {
    public GGPaymentSession(String appId, String secretKey) {
    }
}
