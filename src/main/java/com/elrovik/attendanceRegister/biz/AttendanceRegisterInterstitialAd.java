/*
 * Loads one Google Mobile Ads interstitial as soon as the object is built and keeps it until
 * show() is called. The load finishes asynchronously: the callback stores the ad and sets
 * isLoaded. show() needs a loaded ad, because interstitialAd stays null until onAdLoaded runs, so
 * callers check isLoaded() first.
 */
package com.elrovik.attendanceRegister.biz;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AttendanceRegisterInterstitialAd {

    private Activity activity;
    private String adUnitId;
    private boolean isLoaded;
    private InterstitialAd interstitialAd;

    public AttendanceRegisterInterstitialAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        isLoaded = false;

        // Exceptions thrown while starting the load are printed and swallowed, and isLoaded stays
        // false.
        try {
            setUpInterstitialAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUpInterstitialAd() {
        // Only onAdLoaded is overridden, so a load that fails leaves isLoaded false.
        InterstitialAd.load(activity.getBaseContext(), adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                AttendanceRegisterInterstitialAd.this.interstitialAd = interstitialAd;
                isLoaded = true;
            }
        });
    }


    public boolean isLoaded() {
        return isLoaded;
    }

    public void show() {
        interstitialAd.show(activity);
    }

}
