/*
 * Stores the current subscription SKU in a private shared preferences file and chooses which of
 * several purchases counts as the active one; a null or empty list yields null.
 */
package com.elrovik.attendanceRegister.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class BillingUtils {
    private static final String BILLING_UTILS_SHARED_PREFS_FILE = "billingUtilsPrefsFile";
    private static final String SUBSCRIPTION_SKU = "SUBSCRIPTION_SKU";

    public static SharedPreferences getSharedPreferences(Context context) {
        // The application context is used, so every caller reads and writes the same preferences
        // file.
        return context.getApplicationContext().getSharedPreferences(BILLING_UTILS_SHARED_PREFS_FILE, Context.MODE_PRIVATE);
    }

    public static void setSubscriptionSku(Context context, String sku) {
        // commit writes synchronously, so a read made right after the call sees the new SKU.
        getSharedPreferences(context).edit().putString(SUBSCRIPTION_SKU, sku).commit();
    }

    public static String getSubscriptionSku(Context context) {
        return getSharedPreferences(context).getString(SUBSCRIPTION_SKU, null);
    }

    // Prefers a yearly subscription, otherwise falls back to the first purchase
    public static Purchase getMostRelevantPurchase(List<Purchase> purchases) {
        if (CollectionUtils.isEmpty(purchases))
            return null;

        Purchase currentRelevantPurchase = null;

        // Only each purchase's first SKU is checked; with two yearly purchases, the later one in
        // the list is kept.
        for (Purchase purchase : purchases) {
            if (Constants.ONE_YEAR_SKU.equals(purchase.getSkus().get(0)))
                currentRelevantPurchase = purchase;
        }

        if (currentRelevantPurchase == null && CollectionUtils.isNotEmpty(purchases)) {
            currentRelevantPurchase = purchases.get(0);
        }

        return currentRelevantPurchase;
    }
}
