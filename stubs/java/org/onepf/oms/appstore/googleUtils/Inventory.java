/* Stand-in for OpenIAB's Inventory: the purchases not yet consumed, by (base) SKU. */
package org.onepf.oms.appstore.googleUtils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public void addPurchase(String sku, Purchase purchase) {
        purchases.put(sku, purchase);
    }
}
