/*
 * Runs the subscription screen, which shows whether the user is subscribed and offers buttons for
 * a monthly or yearly purchase. onCreate binds the views and shows the SKU already stored in
 * BillingUtils preferences, then creates a BillingManager whose connection callback queries
 * existing purchases and the subscription SKU details. Purchase callbacks store the chosen
 * purchase's first SKU through BillingUtils and then redraw the status text. SKU detail callbacks
 * keep the list that supplies the button prices and the items passed to the purchase flow.
 */
package com.elrovik.attendanceRegister.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.elrovik.attendanceRegister.R;
import com.elrovik.attendanceRegister.billing.BillingManager;
import com.elrovik.attendanceRegister.billing.BillingUtils;
import com.elrovik.attendanceRegister.billing.Constants;
import com.elrovik.attendanceRegister.utils.ThemeResolver;
import com.elrovik.attendanceRegister.utils.Utils;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class SubscriptionActivity extends BaseActivity {
    private BillingManager billingManager;
    private TextView subscriptionDesc;
    private Button buttonOneMonth;
    private Button buttonOneYear;

    /**
     * Null until the first OK SKU details response, after which each OK response replaces it;
     * getSkuDetails reads it for both the price labels and the buy buttons.
     */
    private List<SkuDetails> skuDetailsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription);

        setUpToolbar();
        // Views are bound before setUpScreen and the click listeners use them, and billing is set
        // up last.
        initViews();
        setUpScreen();
        setUpClickListeners();
        setUpBilling();
    }

    @Override
    protected void onDestroy() {
        // BillingManager.destroy ends the connection only when the client reports ready.
        billingManager.destroy();

        super.onDestroy();
    }

    private void setUpBilling() {
        billingManager = new BillingManager(this, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
                // Runs only after a successful connection: purchases refresh the stored SKU, then
                // the SKU details fill in the prices.
                queryPurchases();
                queryAvailableSKUs();
            }

            @Override
            public void notifyCurrentPurchases(BillingResult billingResult, List<Purchase> purchases) {
                // A non-OK result leaves both the stored SKU and the screen unchanged.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // A yearly purchase wins over the others; for purchases [monthly, yearly] the
                    // stored SKU becomes the yearly id.
                    Purchase purchase = BillingUtils.getMostRelevantPurchase(purchases);
                    if (purchase != null) {
                        String sku = purchase.getSkus().get(0);
                        BillingUtils.setSubscriptionSku(getApplicationContext(), sku);
                    } else {
                        // An empty string marks no subscription; updateCurrentSubscriptionUI
                        // treats it like null.
                        BillingUtils.setSubscriptionSku(getApplicationContext(), "");
                    }
                    updateSubscriptionsUI();
                }
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                Purchase purchase = BillingUtils.getMostRelevantPurchase(purchases);
                if (purchase != null) {
                    String sku = purchase.getSkus().get(0);
                    BillingUtils.setSubscriptionSku(getApplicationContext(), sku);
                    // Only purchases that arrive through this callback are acknowledged here;
                    // purchases found by queryPurchases are stored only.
                    billingManager.acknowledgePurchase(purchase);
                } else {
                    BillingUtils.setSubscriptionSku(getApplicationContext(), "");
                }
                updateSubscriptionsUI();
            }

            @Override
            public void onConsumeFinished(String token, BillingClient.BillingResponseCode result) {
            }
        });
    }

    private void queryPurchases() {
        billingManager.queryPurchases();
    }

    private void queryAvailableSKUs() {
        // Constants.getSkus with the subscription type yields the monthly and yearly ids.
        billingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, Constants.getSkus(BillingClient.SkuType.SUBS), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SubscriptionActivity.this.skuDetailsList = skuDetailsList;
                    updateSubscriptionsUI();
                }
            }
        });
    }

    private void updateSubscriptionsUI() {
        // The status text is refreshed first, so it updates even before any SKU details exist.
        updateCurrentSubscriptionUI();

        if (CollectionUtils.isEmpty(skuDetailsList))
            return;

        // getPrice returns the store's formatted price, so a price of "$1.99" makes the label
        // "Monthly Subscription\n$1.99/month".
        final SkuDetails oneMonth = getSkuDetails(Constants.ONE_MONTH_SKU);
        String price = oneMonth.getPrice();
        buttonOneMonth.setText("Monthly Subscription\n"+price+"/month");
        final SkuDetails oneYear = getSkuDetails(Constants.ONE_YEAR_SKU);
        price = oneYear.getPrice();
        buttonOneYear.setText("Yearly Subscription\n"+price+"/year");
    }

    private void updateCurrentSubscriptionUI() {
        Resources res = getResources();
        // Null if nothing was ever stored, and empty after a purchase query found none.
        String subscriptionSku = BillingUtils.getSubscriptionSku(SubscriptionActivity.this);

        if (StringUtils.isNotEmpty(subscriptionSku)) {
            String subscribedString = res.getString(R.string.app_subscription_subscribed_description);
            // Any non-empty SKU other than the monthly id is described as yearly.
            String subscriptionDuration = Constants.ONE_MONTH_SKU.equals(subscriptionSku) ? "monthly" : "yearly";
            // The duration word becomes the format argument of the string resource.
            subscribedString = String.format(subscribedString, subscriptionDuration);

            subscriptionDesc.setText(subscribedString);
        } else {
            subscriptionDesc.setText(R.string.app_subscription_unsubscribed_description);
        }
    }

    private void setUpToolbar() {
        Toolbar toolbar = findViewById(R.id.subscription_toolbar);

        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.setTitleTextColor(ThemeResolver.getTextColour(this));
        // getSupportActionBar returns the toolbar set just above.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        subscriptionDesc = findViewById(R.id.subscription_description);
        buttonOneMonth = findViewById(R.id.subscription_bt_one_month);
        buttonOneYear = findViewById(R.id.subscription_bt_one_year);
    }

    private void setUpScreen() {
        subscriptionDesc.setTextColor(ThemeResolver.getTextColour(this));
        // The stored SKU is shown at once; billing refreshes it only if it answers.
        updateCurrentSubscriptionUI();
    }

    private void setUpClickListeners() {
        final SubscriptionActivity activity = this;

        buttonOneMonth.setOnClickListener(view -> {
            // Without a connection a snackbar is shown and no purchase flow starts.
            if(!Utils.hasInternet(activity)) {
                Utils.showSnackbar(activity, "No internet connection!");
                return;
            }

            final SkuDetails oneMonth = getSkuDetails(Constants.ONE_MONTH_SKU);
            // The stored SKU goes in as oldSku; BillingManager uses it only in its log line.
            billingManager.initiatePurchaseFlow(oneMonth, BillingUtils.getSubscriptionSku(activity));
        });

        buttonOneYear.setOnClickListener(view -> {
            if(!Utils.hasInternet(activity)) {
                Utils.showSnackbar(activity, "No internet connection!");
                return;
            }

            final SkuDetails oneYear = getSkuDetails(Constants.ONE_YEAR_SKU);
            billingManager.initiatePurchaseFlow(oneYear, BillingUtils.getSubscriptionSku(activity));
        });
    }

    /**
     * Returns null if the SKU is not in the loaded list, or if no list has arrived yet.
     */
    private SkuDetails getSkuDetails(String sku) {
        // emptyIfNull makes the loop run zero times before any list has arrived.
        for(SkuDetails details : CollectionUtils.emptyIfNull(skuDetailsList)) {
            if(sku.equals(details.getSku()))
                return details;
        }

        return null;
    }
}
