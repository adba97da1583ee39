/* Stand-in for OpenIAB's SkuManager: maps a base SKU to a store's SKU. */
package org.onepf.oms;

import java.util.HashMap;
import java.util.Map;

public class SkuManager {
    private static SkuManager instance;
    private final Map<String, String> storeSkus = new HashMap<String, String>();

    public static synchronized SkuManager getInstance() {
        if (instance == null) {
            instance = new SkuManager();
        }
        return instance;
    }

    public SkuManager mapSku(String sku, String storeName, String storeSku) {
        storeSkus.put(storeName + "/" + sku, storeSku);
        return this;
    }
}
