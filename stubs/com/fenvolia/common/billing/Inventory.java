// Stand-in for the in-app billing helper's Inventory: the SKUs owned, which is none unless a test
// marked some through IabHelper.setOwnedSkusForTest.
package com.fenvolia.common.billing;

import java.util.Set;

public class Inventory {
    private final Set<String> ownedSkus;

    Inventory(Set<String> ownedSkus) {
        this.ownedSkus = ownedSkus;
    }

    public boolean hasPurchase(String sku) {
        return ownedSkus.contains(sku);
    }
}
