// Stand-in for the Mobile Ads SDK's InterstitialAdLoadCallback, which is not served here.
package com.google.android.gms.ads.interstitial;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public abstract void onAdLoaded(InterstitialAd interstitialAd);

    /**
     * Callers that don't override this only get the error logged.
     */
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Log.i("InterstitialAd", loadAdError.toString());
    }
}
