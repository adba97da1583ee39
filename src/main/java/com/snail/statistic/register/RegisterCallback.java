package com.snail.statistic.register;

/**
 * 注册接口的回调
 */
public interface RegisterCallback {
    void onFinish(String info);

    /**
     * info is a local message, an HTTP error value, or the raw response body.
     */
    void onError(String info);
}
