// Stand-in for the Mobile Ads SDK's InitializationStatus, which is not served here. The stand-in
// SDK has no mediation adapters, so there is nothing to report beyond completion.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
