/*
 * PIN lock screen that runs in one of two modes, chosen by the RESET_PIN extra that
 * getIntent(Context, boolean) sets. In unlock mode the entered PIN is compared with the stored
 * one, and fingerprint auth runs alongside it when enabled. In reset mode the user enters a new
 * PIN twice, and it is saved only if both entries match. Each success path ends in
 * completeActivity, which returns RESULT_OK. onPause releases the fingerprint session and onResume
 * rebuilds the screen, so fingerprint auth runs only while the screen is in the foreground.
 */
package com.elrovik.attendanceRegister.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.elrovik.attendanceRegister.R;
import com.elrovik.attendanceRegister.biz.lockscreen.IndicatorDots;
import com.elrovik.attendanceRegister.biz.lockscreen.LockScreenListener;
import com.elrovik.attendanceRegister.biz.lockscreen.LockScreenView;
import com.elrovik.attendanceRegister.constants.ContentType;
import com.elrovik.attendanceRegister.firebase.analytics.FirebaseAnalyticsLogger;
import com.elrovik.attendanceRegister.utils.AuthUtils;

public class LockScreenActivity extends BaseActivity {

    /**
     * Handle returned by AuthUtils.startFingerprintAuth; calling it stops the fingerprint session,
     * which both onPause and a correct PIN do.
     */
    public interface FingerprintReleaseListener {
        void releaseFingerprintAuth();
    }

    /**
     * Callback handed to the fingerprint auth; its success flag picks the tick-and-finish path or
     * the cross-and-message path.
     */
    public interface FingerprintAuthListener {
        void onResult(String message, Boolean success);
    }

    private static final String RESET_PIN = "RESET_PIN";
    private static final String ENTER_PIN_INCORRECT = "Incorrect PIN. Enter again.";
    private static final String ENTER_PIN = "Enter PIN to continute";
    private static final String RESET_PIN_INCORRECT = "PINs did not match. Try again.";
    private static final String RESET_PIN_FIRST = "Enter new PIN";
    private static final String RESET_PIN_SECOND = "Re-enter new PIN";

    private boolean activityPaused = false;
    private boolean resetPin = false;
    /**
     * True between the first and second entry in reset mode; a mismatch or a rebuild of the screen
     * clears it, so the next entry counts as the first again.
     */
    private boolean pinEnteredOnce = false;

    private String pin = "";

    private String firstPin = "";
    private String secondPin = "";

    /**
     * Stays null unless unlock mode started fingerprint auth, which is why both places that use it
     * check for null.
     */
    private FingerprintReleaseListener fingerprintReleaseListener;

    private LockScreenView lockScreenView;
    private IndicatorDots indicatorDots;
    private TextView title;
    private AppCompatImageView fingerPrintIcon;
    private TextView fingerPrintText;

    private AnimatedVectorDrawable showFingerprint;
    private AnimatedVectorDrawable fingerprintToTick;
    private AnimatedVectorDrawable fingerprintToCross;

    /**
     * reset=true selects the set-new-PIN flow and false selects the unlock flow.
     */
    public static Intent getIntent(Context context, boolean reset) {
        Intent intent = new Intent(context, LockScreenActivity.class);
        intent.putExtra(RESET_PIN, reset);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lockscreen);

        // initExtras must run first because setUpScreen branches on resetPin, and setUpScreen must
        // come before the listener setup, which uses the lockScreenView it finds.
        initExtras();
        setUpScreen();
        setUpLockScreenListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skipped on the first resume. activityPaused never goes back to false, so every resume
        // after a pause rebuilds the screen and starts fingerprint auth again, which onPause
        // released.
        if (activityPaused) {
            fingerPrintText.setText(""); // clear the current text
            setUpScreen();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        activityPaused = true;
        if (fingerprintReleaseListener != null) {
            fingerprintReleaseListener.releaseFingerprintAuth();
        }
    }

    private void initExtras() {
        Bundle extras = getIntent().getExtras();
        // A missing flag reads as false, which means unlock mode.
        resetPin = extras.getBoolean(RESET_PIN, false);
    }

    /**
     * Called from onCreate and again from onResume after a pause; each call finds the views again
     * and reloads the fingerprint drawables.
     */
    private void setUpScreen() {
        lockScreenView = findViewById(R.id.lockscreen_keypad);
        title = findViewById(R.id.lockscreen_title);
        indicatorDots = findViewById(R.id.lockscreen_indicator_dots);
        fingerPrintIcon = findViewById(R.id.lockscreen_ic_fingerprint);
        fingerPrintText = findViewById(R.id.lockscreen_fingerprint_text);

        setUpFingerprintAnimators();

        if (resetPin) {
            // The title asks for the first entry again, so a first entry made before a pause is
            // dropped.
            pinEnteredOnce = false;
            title.setText(RESET_PIN_FIRST);
            hideFingerprintUI();
        } else {
            title.setText(ENTER_PIN);
            if (AuthUtils.isFingerprintEnabled(this)) {
                // Each call starts a new session and replaces the release handle that onPause and
                // authorizePin use.
                fingerprintReleaseListener = AuthUtils.startFingerprintAuth(this, createFingerprintAuthListener());
            } else {
                hideFingerprintUI();
            }
        }
    }

    private void setUpFingerprintAnimators() {
        showFingerprint = (AnimatedVectorDrawable) getDrawable(R.drawable.show_fingerprint);
        fingerprintToTick = (AnimatedVectorDrawable) getDrawable(R.drawable.fingerprint_to_tick);
        fingerprintToCross = (AnimatedVectorDrawable) getDrawable(R.drawable.fingerprint_to_cross);
    }

    private FingerprintAuthListener createFingerprintAuthListener() {
        final Context context = this;

        return new FingerprintAuthListener() {
            @Override
            public void onResult(final String resultText, final Boolean isSuccessful) {
                // On success the icon turns into a tick and the screen finishes 750 ms later,
                // which leaves the animation time to play. On failure the message is shown, the
                // icon turns into a cross, and after 750 ms it animates back to the fingerprint.
                if (isSuccessful) {
                    fingerPrintText.setText("");
                    animate(fingerPrintIcon, fingerprintToTick);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            completeActivity();
                        }
                    }, 750);

                    FirebaseAnalyticsLogger.logItemClick(context, ContentType.Fingerprint, "Fingerprint_Success");
                } else {
                    fingerPrintText.setText(resultText);
                    animate(fingerPrintIcon, fingerprintToCross);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // change the icon back to fingerprint
                            animate(fingerPrintIcon, showFingerprint);
                        }

                    }, 750);

                    FirebaseAnalyticsLogger.logItemClick(context, ContentType.Fingerprint, "Fingerprint_Failure");
                }
            }
        };
    }

    /**
     * Swaps the drawable into the view and starts its animation; the success, failure and restore
     * steps all use it.
     */
    public static void animate(AppCompatImageView image, AnimatedVectorDrawable avd) {
        image.setImageDrawable(avd);
        avd.start();
    }

    private void hideFingerprintUI() {
        fingerPrintIcon.setVisibility(View.GONE);
        fingerPrintText.setVisibility(View.GONE);
    }

    private void setUpLockScreenListener() {
        lockScreenView.setLockScreenListener(new LockScreenListener() {
            @Override
            public void onPinEmpty() {
            }

            @Override
            public void onPinChange(String pin) {
            }

            @Override
            public void onPinComplete(String pin) {
                // In reset mode the first complete entry is kept in firstPin and the keypad is
                // cleared for the confirmation; the second entry goes to setPin. In unlock mode
                // the entry is stored in the pin field, qualified because the parameter shadows
                // it, and checked at once.
                if (resetPin) {
                    if (!pinEnteredOnce) {
                        pinEnteredOnce = true;
                        firstPin = pin;
                        lockScreenView.resetLockScreenView();
                        title.setText(RESET_PIN_SECOND);
                    } else {
                        secondPin = pin;
                        setPin();
                    }
                } else {
                    LockScreenActivity.this.pin = pin;
                    authorizePin();
                }
            }
        });

        lockScreenView.setIndicatorDots(indicatorDots);
    }

    private void authorizePin() {
        // equalsIgnoreCase makes the check case-insensitive, and for a PIN of digits it acts like
        // equals. Example: stored 1234 and entered 1243 give the incorrect-PIN title and a cleared
        // keypad, and there is no attempt counter here, so the user can simply retry.
        if (pin.equalsIgnoreCase(AuthUtils.getAppLockPin(this))) {
            if (fingerprintReleaseListener != null) {
                // let the fingerprint auth know that we no longer need it
                fingerprintReleaseListener.releaseFingerprintAuth();
            }

            FirebaseAnalyticsLogger.logItemClick(this, ContentType.PinAuth, "PinAuth_Success");

            completeActivity();
        } else {
            title.setText(ENTER_PIN_INCORRECT);
            lockScreenView.resetLockScreenView();

            FirebaseAnalyticsLogger.logItemClick(this, ContentType.PinAuth, "PinAuth_Failure");
        }
    }

    private void setPin() {
        // Example: 1111 then 1112 do not match, so pinEnteredOnce is reset and the next entry
        // starts the pair over; 1111 entered twice saves 1111 and finishes.
        if (firstPin.equalsIgnoreCase(secondPin)) {
            AuthUtils.savePin(this, firstPin);
            FirebaseAnalyticsLogger.logItemClick(this, ContentType.PinSet, "PinSet_Success");
            completeActivity();
        } else {
            pinEnteredOnce = false;
            title.setText(RESET_PIN_INCORRECT);
            lockScreenView.resetLockScreenView();
            FirebaseAnalyticsLogger.logItemClick(this, ContentType.PinSet, "PinSet_Failure");
        }
    }

    private void completeActivity() {
        // RESULT_OK tells the caller that the unlock or the PIN change succeeded; leaving by the
        // back button gives the Android default, RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }
}
