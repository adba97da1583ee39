package com.cyrorel.google.util;

/**
 * Google Play结算的结果：response为0表示成功（3：无可用结算，-1005：用户取消）
 */
public class IabResult {
    private int response;
    private String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only response 0 counts as success; every negative helper code is a failure.
     */
    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + response + " " + message;
    }
}
