package com.cyrorel;

// 游戏方接收BillingCallback结果的接口
public interface BillingCallbackResult {

    /**
     * Delivers one billing callback: a result code, the action name and its string arguments.
     */
    void onResult(int resultCode, String action, String[] args);
}
