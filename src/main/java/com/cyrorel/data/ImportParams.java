package com.cyrorel.data;

import android.os.Bundle;

import com.cyrorel.BillingCallback;

public class ImportParams {

    public Bundle extra;
    public BillingCallback billingCallback;
    /**
     * The SKU that the Amazon purchase buys.
     */
    public String productId;
    public String productPrice;
    public String productName;
    public String productCurrency;
    public String productPoint;
    public String order;
    // 广告搜索标识
    public String adData;
}
