package com.cyrorel.amazon.iap;

import android.content.Context;

import com.amazon.device.iap.PurchasingListener;

/**
 * Amazon内购（IAP v2）的流程：商品数据、购买、保存与消耗订单。
 * 目前只有AmazonIapPage调用的成员（编译用）；应答的处理由支付（issue 10）完成。
 */
public class AmazonIapManager {
    private Context context;
    private AmazonIapListener listener;

    public AmazonIapManager(Context context) {
        this.context = context;
    }

    public void setListener(AmazonIapListener listener) {
        this.listener = listener;
    }

    public PurchasingListener getPurchasingListener() {
        return new PurchasingListener() {
        };
    }
}
