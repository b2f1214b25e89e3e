package com.elrovik.attendanceRegister.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.elrovik.attendanceRegister.activities.LockScreenActivity;

import org.apache.commons.lang3.StringUtils;

/**
 * The app lock: its PIN and the fingerprint choice, kept in a private preferences file, and the
 * fingerprint scan through the device's FingerprintManager. The lock is on while a PIN is stored.
 */
public class AuthUtils {
    private static final String AUTH_UTILS_SHARED_PREFS_FILE = "authUtilsPrefsFile";
    private static final String APP_LOCK_PIN = "APP_LOCK_PIN";
    private static final String FINGERPRINT_ENABLED = "FINGERPRINT_ENABLED";

    private static final String FINGERPRINT_NOT_RECOGNISED = "Fingerprint not recognised. Try again.";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(AUTH_UTILS_SHARED_PREFS_FILE, Context.MODE_PRIVATE);
    }

    public static boolean authEnabled(Context context) {
        return StringUtils.isNotEmpty(getAppLockPin(context));
    }

    /**
     * Returns null while no PIN is set.
     */
    public static String getAppLockPin(Context context) {
        return getSharedPreferences(context).getString(APP_LOCK_PIN, null);
    }

    public static void savePin(Context context, String pin) {
        getSharedPreferences(context).edit().putString(APP_LOCK_PIN, pin).commit();
    }

    /**
     * Turns the lock off; fingerprint unlock goes with it.
     */
    public static void removePin(Context context) {
        getSharedPreferences(context).edit().remove(APP_LOCK_PIN).remove(FINGERPRINT_ENABLED).commit();
    }

    public static void setFingerprintEnabled(Context context, boolean enabled) {
        getSharedPreferences(context).edit().putBoolean(FINGERPRINT_ENABLED, enabled).commit();
    }

    /**
     * True when the user chose fingerprint unlock and the device can still scan one.
     */
    public static boolean isFingerprintEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(FINGERPRINT_ENABLED, false)
                && isFingerprintAvailable(context);
    }

    /**
     * The device has a fingerprint sensor and at least one enrolled fingerprint.
     */
    @SuppressWarnings("MissingPermission")
    public static boolean isFingerprintAvailable(Context context) {
        FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
        return fingerprintManager != null
                && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Starts a scan whose outcome goes to the listener: success, a fingerprint not recognised, or
     * the sensor's own error and help texts. The returned listener cancels the scan, after which
     * nothing more is reported.
     */
    @SuppressWarnings("MissingPermission")
    public static LockScreenActivity.FingerprintReleaseListener startFingerprintAuth(
            Context context, final LockScreenActivity.FingerprintAuthListener listener) {
        FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
        final CancellationSignal cancellationSignal = new CancellationSignal();

        fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                listener.onResult("", true);
            }

            @Override
            public void onAuthenticationFailed() {
                listener.onResult(FINGERPRINT_NOT_RECOGNISED, false);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // A cancelled scan was released by us or stopped with the screen, not failed.
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    return;
                }
                listener.onResult(String.valueOf(errString), false);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                listener.onResult(String.valueOf(helpString), false);
            }
        }, null);

        return new LockScreenActivity.FingerprintReleaseListener() {
            @Override
            public void releaseFingerprintAuth() {
                cancellationSignal.cancel();
            }
        };
    }
}
