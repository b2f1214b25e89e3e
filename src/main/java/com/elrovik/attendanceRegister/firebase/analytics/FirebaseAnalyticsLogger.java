package com.elrovik.attendanceRegister.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.elrovik.attendanceRegister.constants.ContentType;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Records taps as select_content events: the content type says which kind of element was tapped,
 * the item id which one.
 */
public class FirebaseAnalyticsLogger {

    public static void logItemClick(Context context, ContentType contentType, String itemId) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType.getType());
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
