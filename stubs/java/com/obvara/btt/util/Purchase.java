// Stand-in for the in-app billing helper's Purchase (no billing service here, so no purchase is ever made).
package com.obvara.btt.util;

public class Purchase {
    String sku;

    public Purchase() {
    }

    public String getSku() {
        return sku;
    }
}
