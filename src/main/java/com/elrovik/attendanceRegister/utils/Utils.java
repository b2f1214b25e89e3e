package com.elrovik.attendanceRegister.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elrovik.attendanceRegister.billing.BillingUtils;
import com.elrovik.attendanceRegister.constants.AppTheme;
import com.elrovik.attendanceRegister.constants.AttendanceDisplayDateRange;
import com.elrovik.attendanceRegister.constants.AttendanceSelectionDialogType;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * App-wide helpers: the user's choices and one-time flags kept in a private preferences file, and
 * small view helpers (snackbar, keyboard, animation).
 */
public class Utils {
    private static final String UTILS_SHARED_PREFS_FILE = "utilsPrefsFile";

    private static final String APP_THEME = "APP_THEME";
    private static final String ATTENDANCE_SELECTION_DIALOG_TYPE = "ATTENDANCE_SELECTION_DIALOG_TYPE";
    private static final String ATTENDANCE_DEFAULT_DATE_RANGE = "ATTENDANCE_DEFAULT_DATE_RANGE";
    private static final String DISPLAY_SUBJECT_SWIPE_HELP = "DISPLAY_SUBJECT_SWIPE_HELP";
    private static final String SHOW_SUBJECT_CALENDAR_UPDATES = "SHOW_SUBJECT_CALENDAR_UPDATES";
    private static final String ASK_FOR_FEEDBACK = "ASK_FOR_FEEDBACK";
    private static final String ADVERTABLE_ACTION_COUNT = "ADVERTABLE_ACTION_COUNT";
    private static final String REMAINING_BACKUPS = "REMAINING_BACKUPS";
    private static final String DATABASE_MARKED_FOR_UPGRADE = "DATABASE_MARKED_FOR_UPGRADE";

    /**
     * An interstitial is due on every this many counted actions.
     */
    private static final int ADVERTABLE_ACTIONS_PER_INTERSTITIAL = 5;
    private static final int DEFAULT_REMAINING_BACKUPS = 5;

    private static SharedPreferences getSharedPreferences(Context context) {
        // The application context makes every caller reach the same preferences file.
        return context.getApplicationContext().getSharedPreferences(UTILS_SHARED_PREFS_FILE, Context.MODE_PRIVATE);
    }

    // Theme

    /**
     * Stored by its theme id; LIGHT until another theme is saved.
     */
    public static AppTheme getAppTheme(Context context) {
        int themeId = getSharedPreferences(context).getInt(APP_THEME, AppTheme.LIGHT.getThemeId());
        for (AppTheme appTheme : AppTheme.values()) {
            if (appTheme.getThemeId() == themeId) {
                return appTheme;
            }
        }
        return AppTheme.LIGHT;
    }

    public static void saveAppTheme(Context context, AppTheme appTheme) {
        // commit() writes synchronously, so the recreated screen reads the new theme.
        getSharedPreferences(context).edit().putInt(APP_THEME, appTheme.getThemeId()).commit();
    }

    // Attendance picker and the default range of the totals

    public static AttendanceSelectionDialogType getAttendanceSelectionDialogType(Context context) {
        return AttendanceSelectionDialogType.valueOf(getSharedPreferences(context)
                .getString(ATTENDANCE_SELECTION_DIALOG_TYPE, AttendanceSelectionDialogType.SIMPLE.name()));
    }

    public static void saveAttendanceSelectionDialogType(Context context, AttendanceSelectionDialogType type) {
        getSharedPreferences(context).edit().putString(ATTENDANCE_SELECTION_DIALOG_TYPE, type.name()).commit();
    }

    /**
     * The range the subject calendar starts with. Only LIFETIME and MONTH make sense here, since
     * CUSTOM needs dates that are chosen on the calendar screen itself.
     */
    public static AttendanceDisplayDateRange getAttendanceDefaultDateRange(Context context) {
        return AttendanceDisplayDateRange.valueOf(getSharedPreferences(context)
                .getString(ATTENDANCE_DEFAULT_DATE_RANGE, AttendanceDisplayDateRange.LIFETIME.name()));
    }

    public static void saveAttendanceDefaultDateRange(Context context, AttendanceDisplayDateRange range) {
        getSharedPreferences(context).edit().putString(ATTENDANCE_DEFAULT_DATE_RANGE, range.name()).commit();
    }

    // Tips and prompts: each shows until the user dismisses it for good

    public static boolean shouldDisplaySubjectSwipeHelp(Context context) {
        return getSharedPreferences(context).getBoolean(DISPLAY_SUBJECT_SWIPE_HELP, true);
    }

    public static void doNotDisplaySubjectSwipeHelp(Context context) {
        getSharedPreferences(context).edit().putBoolean(DISPLAY_SUBJECT_SWIPE_HELP, false).commit();
    }

    public static boolean showSubjectCalendarUpdates(Context context) {
        return getSharedPreferences(context).getBoolean(SHOW_SUBJECT_CALENDAR_UPDATES, true);
    }

    public static void doNotShowSubjectCalendarUpdates(Context context) {
        getSharedPreferences(context).edit().putBoolean(SHOW_SUBJECT_CALENDAR_UPDATES, false).commit();
    }

    public static boolean shouldAskFeedback(Context context) {
        return getSharedPreferences(context).getBoolean(ASK_FOR_FEEDBACK, true);
    }

    public static void neverAskForFeedback(Context context) {
        getSharedPreferences(context).edit().putBoolean(ASK_FOR_FEEDBACK, false).commit();
    }

    // Ads

    /**
     * Subscribers see no ads.
     */
    public static boolean shouldNotShowAds(Context context) {
        return isProUser(context);
    }

    public static void updateAdvertableActionCount(Context context, int delta) {
        SharedPreferences prefs = getSharedPreferences(context);
        prefs.edit().putInt(ADVERTABLE_ACTION_COUNT, prefs.getInt(ADVERTABLE_ACTION_COUNT, 0) + delta).commit();
    }

    /**
     * Due on every ADVERTABLE_ACTIONS_PER_INTERSTITIAL-th counted action, and never with ads off.
     * The callers leave the count where it is until the ad is shown, so it stays due until then.
     */
    public static boolean shouldDisplayInterstitial(Context context) {
        if (shouldNotShowAds(context)) {
            return false;
        }
        int count = getSharedPreferences(context).getInt(ADVERTABLE_ACTION_COUNT, 0);
        return count > 0 && count % ADVERTABLE_ACTIONS_PER_INTERSTITIAL == 0;
    }

    // Backups

    /**
     * Each backup uses one; watching a reward ad earns more.
     */
    public static int remainingBackups(Context context) {
        return getSharedPreferences(context).getInt(REMAINING_BACKUPS, DEFAULT_REMAINING_BACKUPS);
    }

    public static void updateRemainingBackups(Context context, int delta) {
        int remaining = Math.max(0, remainingBackups(context) + delta);
        getSharedPreferences(context).edit().putInt(REMAINING_BACKUPS, remaining).commit();
    }

    // Database upgrade: set when the tables are altered, cleared once the rows are copied

    public static void markDatabaseForUpgrade(Context context) {
        getSharedPreferences(context).edit().putBoolean(DATABASE_MARKED_FOR_UPGRADE, true).commit();
    }

    public static boolean isDatabaseMarkedForUpgrade(Context context) {
        return getSharedPreferences(context).getBoolean(DATABASE_MARKED_FOR_UPGRADE, false);
    }

    public static void markDatabaseUpgradeDone(Context context) {
        getSharedPreferences(context).edit().putBoolean(DATABASE_MARKED_FOR_UPGRADE, false).commit();
    }

    /**
     * A user is pro while a subscription SKU is stored; BillingUtils keeps it.
     */
    public static boolean isProUser(Context context) {
        return StringUtils.isNotEmpty(BillingUtils.getSubscriptionSku(context));
    }

    // Views

    public static void showSnackbar(Activity activity, String message) {
        showSnackbar(activity, message, Snackbar.LENGTH_SHORT);
    }

    /**
     * duration is one of Snackbar's LENGTH_ constants.
     */
    public static void showSnackbar(Activity activity, String message, int duration) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, duration).show();
    }

    public static void openKeyboard(Activity activity, EditText editText) {
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * activity is null for a dialog dismissed after its screen was destroyed, as on a rotation;
     * the recreated dialog opens the keyboard again, so there is nothing to close.
     */
    public static void closeKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 also hides a keyboard that was opened with SHOW_FORCED.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A new fade-in each time, since one Animation should not be shared by views.
     */
    public static Animation getDefaultAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
    }

    public static boolean hasInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * At most two decimals and no needless ".0": 2.0 gives "2", 0.5 gives "0.5". The database
     * reads amounts as floats, so 0.1 comes back as 0.100000001 and still shows as "0.1".
     */
    public static String formatAttendance(double attendance) {
        DecimalFormat decimalFormat = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        return decimalFormat.format(attendance);
    }
}
