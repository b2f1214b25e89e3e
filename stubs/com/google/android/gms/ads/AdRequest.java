// Stand-in for the Mobile Ads SDK's AdRequest, which is not served here. Only what the app uses:
// an empty request made by new AdRequest.Builder().build().
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
