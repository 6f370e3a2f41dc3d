// Stand-in for the in-app billing helper's Purchase: the stand-in never completes a purchase, so
// none is ever handed out.
package com.fenvolia.common.billing;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
