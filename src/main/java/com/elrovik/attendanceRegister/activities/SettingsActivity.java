package com.elrovik.attendanceRegister.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrovik.attendanceRegister.R;
import com.elrovik.attendanceRegister.constants.AttendanceDisplayDateRange;
import com.elrovik.attendanceRegister.constants.AttendanceSelectionDialogType;
import com.elrovik.attendanceRegister.constants.ContentType;
import com.elrovik.attendanceRegister.firebase.analytics.FirebaseAnalyticsLogger;
import com.elrovik.attendanceRegister.utils.AuthUtils;
import com.elrovik.attendanceRegister.utils.ThemeResolver;
import com.elrovik.attendanceRegister.utils.Utils;

/**
 * The choices other screens read: the attendance picker and the starting range of the totals
 * (SubjectCalendarActivity), the app lock and fingerprint unlock (MainActivity, LockScreenActivity).
 */
public class SettingsActivity extends BaseActivity {

    private static final int SET_PIN_REQUEST_CODE = 272;

    private RadioGroup rgPicker;
    private RadioGroup rgRange;
    private Switch swLock;
    private Switch swFingerprint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setUpToolbar();
        initViews();
        setUpScreen();
        setUpClickListeners();
    }

    private void setUpToolbar() {
        Toolbar toolbar = findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());
        toolbar.setTitleTextColor(ThemeResolver.getTextColour(this));
        getSupportActionBar().setTitle(R.string.settings_title);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        rgPicker = findViewById(R.id.settings_rg_picker);
        rgRange = findViewById(R.id.settings_rg_range);
        swLock = findViewById(R.id.settings_sw_lock);
        swFingerprint = findViewById(R.id.settings_sw_fingerprint);
    }

    /**
     * Shows the stored choices. Called before the listeners are set, so nothing is saved here.
     */
    private void setUpScreen() {
        int[] textIds = {R.id.settings_tv_picker, R.id.settings_rb_simple, R.id.settings_rb_advanced,
                R.id.settings_tv_range, R.id.settings_rb_lifetime, R.id.settings_rb_month,
                R.id.settings_sw_lock, R.id.settings_sw_fingerprint};
        for (int id : textIds) {
            ((TextView) findViewById(id)).setTextColor(ThemeResolver.getTextColour(this));
        }

        rgPicker.check(Utils.getAttendanceSelectionDialogType(this) == AttendanceSelectionDialogType.ADVANCED
                ? R.id.settings_rb_advanced : R.id.settings_rb_simple);
        // CUSTOM needs dates, which the calendar cannot have at start; only these two are offered.
        rgRange.check(Utils.getAttendanceDefaultDateRange(this) == AttendanceDisplayDateRange.MONTH
                ? R.id.settings_rb_month : R.id.settings_rb_lifetime);
        swLock.setChecked(AuthUtils.authEnabled(this));
        setUpFingerprintSwitch();
    }

    /**
     * Fingerprint unlock is offered only with the lock on and a fingerprint the device can check.
     */
    private void setUpFingerprintSwitch() {
        boolean offered = AuthUtils.authEnabled(this) && AuthUtils.isFingerprintAvailable(this);
        swFingerprint.setVisibility(offered ? View.VISIBLE : View.GONE);
        swFingerprint.setChecked(AuthUtils.isFingerprintEnabled(this));
    }

    private void setUpClickListeners() {
        rgPicker.setOnCheckedChangeListener((group, checkedId) -> {
            boolean advanced = checkedId == R.id.settings_rb_advanced;
            Utils.saveAttendanceSelectionDialogType(this,
                    advanced ? AttendanceSelectionDialogType.ADVANCED : AttendanceSelectionDialogType.SIMPLE);
            FirebaseAnalyticsLogger.logItemClick(this, ContentType.SettingsItem,
                    advanced ? "SettingsItem_AdvancedPicker" : "SettingsItem_SimplePicker");
        });

        rgRange.setOnCheckedChangeListener((group, checkedId) -> {
            boolean month = checkedId == R.id.settings_rb_month;
            Utils.saveAttendanceDefaultDateRange(this,
                    month ? AttendanceDisplayDateRange.MONTH : AttendanceDisplayDateRange.LIFETIME);
            FirebaseAnalyticsLogger.logItemClick(this, ContentType.SettingsItem,
                    month ? "SettingsItem_RangeMonth" : "SettingsItem_RangeLifetime");
        });

        // Click rather than check listeners, so setting the state from code saves nothing.
        swLock.setOnClickListener(v -> {
            FirebaseAnalyticsLogger.logItemClick(this, ContentType.SettingsItem, "SettingsItem_AppLock");
            if (swLock.isChecked()) {
                // The switch stays on only if a PIN gets set; see onActivityResult.
                startActivityForResult(LockScreenActivity.getIntent(this, true), SET_PIN_REQUEST_CODE);
            } else {
                AuthUtils.removePin(this);
                setUpFingerprintSwitch();
            }
        });

        swFingerprint.setOnClickListener(v -> {
            FirebaseAnalyticsLogger.logItemClick(this, ContentType.SettingsItem, "SettingsItem_Fingerprint");
            AuthUtils.setFingerprintEnabled(this, swFingerprint.isChecked());
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SET_PIN_REQUEST_CODE) {
            // LockScreenActivity saves the PIN itself and answers RESULT_OK only then; leaving it
            // any other way sets no PIN, so the lock stays off.
            swLock.setChecked(resultCode == RESULT_OK);
            setUpFingerprintSwitch();
        }
    }
}
