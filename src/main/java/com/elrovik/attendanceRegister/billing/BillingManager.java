package com.elrovik.attendanceRegister.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles all the interactions with Play Store (via Billing library) and maintains connection to
 * it through BillingClient
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    /**
     * A reference to BillingClient
     **/
    private BillingClient billingClient;

    /**
     * Set to true only after a successful setup, and to false on disconnect. executeServiceRequest
     * uses it to decide whether to reconnect first.
     */
    boolean isBillingServiceConnected;

    private Activity activity;

    private BillingUpdatesListener billingUpdatesListener;

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        this.activity = activity;

        // The Billing library requires enablePendingPurchases before build(). Purchase updates
        // arrive through onPurchasesUpdated on this object.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();

        this.billingUpdatesListener = updatesListener;

        // Setup starts right away, so the listener's setup callback fires once the first
        // connection succeeds.
        startServiceConnection(() -> {
            // Notify the listener about the finished setup
            billingUpdatesListener.onBillingClientSetupFinished();
        });
    }

    /**
     * Starts a connection to the billing service and runs executeOnSuccess once the setup
     * finished successfully.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        // A non-OK setup result runs nothing and leaves the connected flag as it was, so the
        // request passed in is never run.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                final int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    isBillingServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing reconnects here. The next executeServiceRequest starts a new connection.
                isBillingServiceConnected = false;
            }
        });
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        final int responseCode = billingResult.getResponseCode();
        // Any non-OK code, including a user cancellation, is not passed to the listener.
        if (responseCode == BillingClient.BillingResponseCode.OK) {

            List<Purchase> validPurchases = new ArrayList<>();
            for (Purchase purchase : purchases) {
                if(verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature()))
                    validPurchases.add(purchase);
            }

            // Only purchases with a valid signature reach the listener. The list may be empty, and
            // the activity then stores no subscription.
            billingUpdatesListener.onPurchasesUpdated(validPurchases);
        }
    }

    public void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
        });
    }

    /**
     * Query Google Play Billing for the details of the given SKUs.
     */
    public void querySkuDetailsAsync(String skuType, List<String> skuNames, final SkuDetailsResponseListener listener) {
        // Creating a runnable from the request to use it inside our connection retry policy below
        executeServiceRequest(() -> {
            SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
            // Query item skusDetailsList
            skuDetailsParamsBuilder.setSkusList(skuNames).setType(skuType);
            billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
                    listener.onSkuDetailsResponse(billingResult, skuDetails);
                }
            });
        });
    }

    /**
     * Query Google Play Billing for existing purchases.
     */
    public void queryPurchases() {
        // Creating a runnable from the request to use it inside our connection retry policy below
        executeServiceRequest(() -> {
            // Query for purchase inapps
            long time = System.currentTimeMillis();
            // In-app purchases are queried first. Subscription purchases are merged into this same
            // result below.
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
            // If there are subscriptions supported, we add subscription rows as well
            if (areSubscriptionsSupported()) {
                Purchase.PurchasesResult subscriptionResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                Log.i(TAG, "Querying subscriptions result code: " + subscriptionResult.getResponseCode() + " res: " + subscriptionResult.getPurchasesList().size());

                if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Appending here means the listener receives in-app and subscription purchases
                    // together in one list.
                    purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
                } else {
                    Log.e(TAG, "Got an error response trying to query subscription purchases");
                }
            } else if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.i(TAG, "Skipped subscription purchases query since they are not supported");
            } else {
                Log.w(TAG, "queryPurchases() got an error response code: " + purchasesResult.getResponseCode());
            }
            // If subscriptions are unsupported or their query failed, only in-app results go on. A
            // non-OK in-app code stops processing in onQueryPurchasesFinished.
            onQueryPurchasesFinished(purchasesResult);
        });
    }

    /**
     * Start a purchase or subscription replace flow
     */
    public void initiatePurchaseFlow(final SkuDetails skuDetails, final String oldSku) {
        Runnable purchaseFlowRequest = () -> {
            // oldSku is only logged. The flow parameters carry just the new SkuDetails.
            Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSku != null));
            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            billingClient.launchBillingFlow(activity, purchaseParams);
        };

        executeServiceRequest(purchaseFlowRequest);
    }

    /**
     * Execute request immediately if the service is already connected or established the connection and then execute request
     */
    private void executeServiceRequest(Runnable runnable) {
        // When not connected, the runnable runs only after a successful reconnect.
        if (isBillingServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

    /**
     * Checks if subscriptions are supported for current client
     * <p>
     * Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED.
     * </p>
     */
    private boolean areSubscriptionsSupported() {
        BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = result.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /*
     * Passes the correctly signed queried purchases to the listener if the query was successful
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {

        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (billingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode() + ") was bad - quitting");
            return;
        }

        Log.d(TAG, "Query inventory was successful.");
        ArrayList<Purchase> purchases = new ArrayList<Purchase>();

        List<Purchase> purchaseList = result.getPurchasesList();
        for (Purchase purchase : purchaseList) {
            if(verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                purchases.add(purchase);
            }
        }

        // A fresh OK result is built, since only OK results get this far.
        billingUpdatesListener.notifyCurrentPurchases(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), purchases);
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    public boolean verifyValidSignature(String signedData, String signature) {
        try {
            // An IOException counts as an invalid signature, so that purchase is filtered out.
            return Security.verifyPurchase(Constants.BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    public void destroy() {
        // Only a ready client is closed and cleared. Otherwise billingClient stays non-null.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * notifyCurrentPurchases receives purchases found by a query. onPurchasesUpdated receives the
     * outcome of a purchase flow. Both lists hold only signature-checked purchases.
     */
    public interface BillingUpdatesListener {
        void notifyCurrentPurchases(BillingResult billingResult, List<Purchase> purchaseList);

        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, BillingClient.BillingResponseCode result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }
}
