/*
 * Drives settings and the app lock through Robolectric. It checks that choices made in
 * SettingsActivity change the screens that read them, and types PINs key by key on
 * LockScreenActivity's keypad. Fingerprint results are faked through Robolectric's fingerprint
 * manager shadow. A lock screen's result is handed back to the caller with receiveResult, because
 * each activity is built on its own and Robolectric does not link them.
 */
package com.elrovik.attendanceRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrovik.attendanceRegister.activities.LockScreenActivity;
import com.elrovik.attendanceRegister.activities.MainActivity;
import com.elrovik.attendanceRegister.activities.SettingsActivity;
import com.elrovik.attendanceRegister.activities.SubjectCalendarActivity;
import com.elrovik.attendanceRegister.data.DBAdapter;
import com.elrovik.attendanceRegister.data.SubjectManager;
import com.elrovik.attendanceRegister.dialogs.AdvancedAttendanceSelectionDialog;
import com.elrovik.attendanceRegister.utils.AuthUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/**
 * J15 settings and J16 the app lock, from the drawer's Settings row and from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsLockTest {

    /**
     * The Robolectric application, used for stored settings, the database and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void j15_settingsChoicesReachTheirReaders() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView drawer = main.findViewById(R.id.main_rv_nav_drawer_list);
        // Clicks each drawer row whose label is Settings, then reads the single started intent.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View row = drawer.getChildAt(i);
            if (((TextView) row.findViewById(R.id.main_nav_drawer_menu_name)).getText().toString()
                    .equals(main.getString(R.string.main_drawer_nav_view_settings))) row.performClick();
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        View fingerprintRow = settings.findViewById(R.id.settings_sw_fingerprint);
        // No fingerprint hardware is set up yet and no lock is on, so the fingerprint row is
        // hidden.
        assertEquals(View.GONE, fingerprintRow.getVisibility());

        // Picker and starting range, as the calendar screen reads them.
        settings.findViewById(R.id.settings_rb_advanced).performClick();
        settings.findViewById(R.id.settings_rb_month).performClick();
        DBAdapter db = new DBAdapter(app);
        SubjectManager subjects = new SubjectManager(app, db);
        subjects.addSubject("Maths");
        Intent calendarIntent = new Intent(app, SubjectCalendarActivity.class).putExtra(
                SubjectCalendarActivity.INTENT_EXTRA_KEY_SUBJECT_CONTEXT, subjects.getSubjects().get(0));
        db.close();
        SubjectCalendarActivity calendar =
                Robolectric.buildActivity(SubjectCalendarActivity.class, calendarIntent).setup().get();
        // With the month range, the header reads "Attendance for" plus the current month's short
        // name in the default locale.
        assertEquals("Attendance for " + new SimpleDateFormat("MMM").format(new Date()) + ".",
                ((TextView) calendar.findViewById(R.id.subject_tv_attendance_range)).getText().toString());
        GridView grid = findGrid(calendar.getWindow().getDecorView());
        // Taps the grid cell at index 10. With the advanced picker chosen, the tap shows the
        // advanced dialog, which can only be found by tag after pending transactions run.
        grid.performItemClick(grid.getChildAt(10), 10, 0);
        calendar.getSupportFragmentManager().executePendingTransactions();
        assertTrue(calendar.getSupportFragmentManager().findFragmentByTag("Advanced attendance selection dialog")
                instanceof AdvancedAttendanceSelectionDialog);

        // Lock on: a PIN set through the lock screen in reset mode, asked twice.
        ShadowFingerprintManager sensor = sensor();
        settings.findViewById(R.id.settings_sw_lock).performClick();
        Intent lockIntent = shadowOf(settings).getNextStartedActivity();
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, lockIntent).setup().get();
        TextView title = lock.findViewById(R.id.lockscreen_title);
        assertEquals(View.GONE, lock.findViewById(R.id.lockscreen_ic_fingerprint).getVisibility());
        // Setting a PIN takes two entries. A mismatch sends the screen back to the first entry, so
        // the 2580 pair that follows starts over and then succeeds.
        type(lock, "1234");
        assertEquals("Re-enter new PIN", title.getText().toString());
        type(lock, "1235");
        assertEquals("PINs did not match. Try again.", title.getText().toString());
        assertFalse(lock.isFinishing());
        type(lock, "2580");
        assertEquals("Re-enter new PIN", title.getText().toString());
        type(lock, "2580");
        assertTrue(lock.isFinishing());
        // Once the lock's result reaches settings, the stored PIN is the matched one and the
        // switch stays on.
        shadowOf(settings).receiveResult(lockIntent, shadowOf(lock).getResultCode(), null);
        assertEquals("2580", AuthUtils.getAppLockPin(app));
        assertTrue(((Switch) settings.findViewById(R.id.settings_sw_lock)).isChecked());

        // Fingerprint offered only with enrolled fingerprints; the screen shows what is stored.
        assertEquals(View.VISIBLE, fingerprintRow.getVisibility());
        fingerprintRow.performClick();
        assertTrue(AuthUtils.isFingerprintEnabled(app));
        sensor.setHasEnrolledFingerprints(false);
        // A new settings screen hides the row once fingerprints are no longer enrolled. It
        // restores the picker and range choices from storage.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.settings_sw_fingerprint).getVisibility());
        assertEquals(R.id.settings_rb_advanced, ((RadioGroup) again.findViewById(R.id.settings_rg_picker))
                .getCheckedRadioButtonId());
        assertEquals(R.id.settings_rb_month, ((RadioGroup) again.findViewById(R.id.settings_rg_range))
                .getCheckedRadioButtonId());

        // Off drops the PIN; on again without a PIN set keeps it off.
        Switch lockRow = again.findViewById(R.id.settings_sw_lock);
        // Switching the lock off clears it at once, so authEnabled turns false.
        lockRow.performClick();
        assertFalse(AuthUtils.authEnabled(app));
        lockRow.performClick();
        // Switching the lock on starts a lock screen, and a cancelled result leaves the switch
        // off.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(lockRow.isChecked());
    }

    @Test
    public void j16_lockAtStartTakesTheRightPinOnly() {
        // A stored PIN makes the main screen start the lock screen first.
        AuthUtils.savePin(app, "1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent lockIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lockIntent.getComponent().getClassName());
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, lockIntent).setup().get();
        ViewGroup dots = lock.findViewById(R.id.lockscreen_indicator_dots);
        TextView title = lock.findViewById(R.id.lockscreen_title);

        // Keypad: delete drops one digit, a long press clears all.
        type(lock, "12");
        // Each digit adds an indicator dot, delete removes one, and a long press removes all.
        assertEquals(2, dots.getChildCount());
        type(lock, "<");
        assertEquals(1, dots.getChildCount());
        type(lock, "X");
        assertEquals(0, dots.getChildCount());
        // The fourth digit triggers the check. A wrong PIN clears every dot and shows the error,
        // and the screen stays open.
        type(lock, "1235");
        assertEquals("Incorrect PIN. Enter again.", title.getText().toString());
        assertEquals(0, dots.getChildCount());
        assertFalse(lock.isFinishing());
        // "19<234" types 1 and 9, deletes the 9, then adds 2, 3 and 4, so 1234 is entered and the
        // screen closes.
        type(lock, "19<234");
        assertTrue(lock.isFinishing());
        shadowOf(main).receiveResult(lockIntent, shadowOf(lock).getResultCode(), null);
        assertFalse(main.isFinishing());

        // Leaving the lock screen without the PIN closes the app.
        MainActivity main2 = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent lockIntent2 = shadowOf(main2).getNextStartedActivity();
        LockScreenActivity lock2 = Robolectric.buildActivity(LockScreenActivity.class, lockIntent2).setup().get();
        // Going back from the lock screen returns a result that makes the main screen finish.
        lock2.onBackPressed();
        shadowOf(main2).receiveResult(lockIntent2, shadowOf(lock2).getResultCode(), null);
        assertTrue(main2.isFinishing());
    }

    @Test
    public void j16_fingerprintFailureThenSuccessUnlocks() {
        ShadowFingerprintManager sensor = sensor();
        AuthUtils.savePin(app, "1234");
        AuthUtils.setFingerprintEnabled(app, true);
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class,
                LockScreenActivity.getIntent(app, false)).setup().get();
        TextView text = lock.findViewById(R.id.lockscreen_fingerprint_text);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.lockscreen_ic_fingerprint).getVisibility());

        // A failed scan shows the retry text, and the screen is still open after 800 ms of queued
        // work.
        sensor.authenticationFails();
        assertEquals("Fingerprint not recognised. Try again.", text.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertFalse(lock.isFinishing());

        // A good scan clears the text at once, but the screen only finishes with RESULT_OK after
        // the delayed work that the 800 ms idle runs.
        sensor.authenticationSucceeds();
        assertEquals("", text.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
    }

    /**
     * Pulls the shadow of the system FingerprintManager and marks hardware present with enrolled
     * fingerprints. Callers keep the shadow to fire results or change enrolment.
     */
    private ShadowFingerprintManager sensor() {
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
        return sensor;
    }

    /** Keys: digits, '<' delete, 'X' long-press delete. */
    private static void type(Activity lock, String keys) {
        RecyclerView keypad = lock.findViewById(R.id.lockscreen_keypad);
        for (char key : keys.toCharArray()) {
            // Maps keys to keypad positions: '1' to '9' are positions 0 to 8 (for example '5' goes
            // to 4), '0' is 10, and delete is 11. A key whose cell is not laid out fails the test.
            int position = key == '<' || key == 'X' ? 11 : key == '0' ? 10 : key - '1';
            View cell = keypad.getLayoutManager().findViewByPosition(position);
            assertNotNull("key " + key, cell);
            if (key == 'X') cell.performLongClick(); else cell.performClick();
        }
    }

    /** The first Caldroid month grid with its day cells. */
    private static GridView findGrid(View view) {
        // Searches depth first and skips grids with ten or fewer children, so the grid returned
        // has at least eleven cells and the tap at index 10 exists.
        if (view instanceof GridView && ((GridView) view).getChildCount() > 10) return (GridView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = findGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
