// Stand-in for the Mobile Ads SDK's InterstitialAd, which is not served here. There is no ad
// server to reach, so load always reports "no fill" (on the main thread, as the SDK does).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback callback) {
        LoadAdError error = new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL,
                "No ad server available for " + adUnitId + ".");
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(error));
    }

    public abstract void show(Activity activity);
}
