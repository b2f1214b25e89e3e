// Stand-in for the Mobile Ads SDK's banner AdView, which is not served here. There is no ad
// server to reach, so a load never fills: the view stays empty and takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    private static final String TAG = "AdView";

    private AdRequest pendingRequest;
    private boolean paused;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A paused view keeps the request and loads it on resume.
     */
    public void loadAd(AdRequest adRequest) {
        pendingRequest = adRequest;
        if (paused) return;
        pendingRequest = null;
        Log.i(TAG, new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No ad server available.").toString());
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (pendingRequest != null) loadAd(pendingRequest);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No ad is ever shown, so the banner has no height.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }
}
