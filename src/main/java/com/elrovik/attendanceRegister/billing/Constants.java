/*
 * Holds the subscription SKU ids and the public key that BillingManager passes to signature
 * checks.
 */
package com.elrovik.attendanceRegister.billing;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Constants {
    public static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    private static Map<String, List<String>> skus = new HashMap<>();

    public static final String ONE_MONTH_SKU = "monthly_subscription";
    public static final String ONE_YEAR_SKU = "yearly_subscription";

    static {
        // The key "subs" equals BillingClient.SkuType.SUBS; any other type gets null from getSkus.
        skus.put("subs", Arrays.asList(ONE_MONTH_SKU, ONE_YEAR_SKU));
    }

    public static List<String> getSkus(String type) {
        return skus.get(type);
    }
}
