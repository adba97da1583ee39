package com.cyrorel.amazon.iap;

/**
 * Amazon内购的结果：购买失败，或消耗（通知服务器并确认收据）完成
 */
public interface AmazonIapListener {
    void onPurchaseFinish(boolean ok);

    /**
     * Also called with false when saving or consuming on the server fails.
     */
    void onConsumeFinish(boolean ok);
}
