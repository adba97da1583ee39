package com.cyrorel.google.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询到的、尚未消耗的购买，按商品id
 */
public class Inventory {
    private Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        // Keyed by productId; a second purchase of the same SKU replaces the first.
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
