/* Stand-in for OpenIAB's SkuManager: maps a base SKU to a store's SKU and back (an SKU not mapped is its own). */
package org.onepf.oms;

import java.util.HashMap;
import java.util.Map;

public class SkuManager {
    private static SkuManager instance;
    private final Map<String, String> storeSkus = new HashMap<String, String>();
    private final Map<String, String> skus = new HashMap<String, String>();

    public static synchronized SkuManager getInstance() {
        if (instance == null) {
            instance = new SkuManager();
        }
        return instance;
    }

    public synchronized SkuManager mapSku(String sku, String storeName, String storeSku) {
        storeSkus.put(storeName + "/" + sku, storeSku);
        skus.put(storeName + "/" + storeSku, sku);
        return this;
    }

    public synchronized String getStoreSku(String storeName, String sku) {
        String storeSku = storeSkus.get(storeName + "/" + sku);
        return storeSku != null ? storeSku : sku;
    }

    public synchronized String getSku(String storeName, String storeSku) {
        String sku = skus.get(storeName + "/" + storeSku);
        return sku != null ? sku : storeSku;
    }
}
