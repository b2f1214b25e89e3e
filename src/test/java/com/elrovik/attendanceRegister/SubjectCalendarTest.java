/*
 * Robolectric tests of the subject calendar. Before each test one subject is added; each test then
 * seeds attendance rows or settings and reaches the calendar the way a user does, by tapping the
 * subject's row on MainActivity. It then drives cells, dialogs, the options menu and the toolbar.
 * Results are read from three places: a cell's background and note icon, the amounts DBAdapter
 * stores under keys made by key(), and the five totals TextViews joined by stats(). Most helpers
 * idle the main looper before reading, since clicks, fragment transactions and view updates land
 * on it, and open() must run before controller or prompts() are used.
 */
package com.elrovik.attendanceRegister;

import static android.R.id.button1;
import static android.R.id.button2;
import static android.R.id.button3;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.elrovik.attendanceRegister.activities.MainActivity;
import com.elrovik.attendanceRegister.activities.SubjectCalendarActivity;
import com.elrovik.attendanceRegister.bo.Attendance;
import com.elrovik.attendanceRegister.constants.AttendanceDisplayDateRange;
import com.elrovik.attendanceRegister.constants.AttendanceSelectionDialogType;
import com.elrovik.attendanceRegister.data.DBAdapter;
import com.elrovik.attendanceRegister.data.SubjectManager;
import com.elrovik.attendanceRegister.utils.Utils;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** J9-J14 and J22: a subject's calendar, opened by tapping its row on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SubjectCalendarTest {

    /**
     * The range text ends with its full stop; the trailing space here is the one stats() puts
     * between the range and the Present text.
     */
    private static final String ALL = "Attendance for all the days. ";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read once when the test object is built; every day number, month check and key below is
     * relative to this moment.
     */
    private final Calendar now = Calendar.getInstance();
    private final int today = now.get(Calendar.DAY_OF_MONTH);
    /** The first of three days of the current month used below, none of them today. */
    private final int day = today <= 15 ? 20 : 5;
    private ActivityController<SubjectCalendarActivity> controller;
    private int id;
    /**
     * Count of dialogs shown before the calendar opened, so prompts() returns only the calendar's
     * own.
     */
    private int dialogsBefore;

    @Before
    public void addSubject() {
        // The subjects are kept in a file: the database stays unopened until the app opens it.
        SubjectManager subjects = new SubjectManager(app, null);
        subjects.addSubject("Maths");
        // The only subject, so the first entry; its id keys every attendance row and note below.
        id = subjects.getSubjects().get(0).getSubjectId();
    }

    // J9: cells coloured by the day's attendance, note icon, totals; leaving by up and by back.
    @Test
    public void calendarShowsDaysAndTotals() {
        DBAdapter db = new DBAdapter(app);
        db.createEntry(id, key(day), new Attendance(1, 0));
        db.createEntry(id, key(day + 1), new Attendance(0, 1));
        db.createEntry(id, key(day + 2), new Attendance(2, 0.5));
        db.addNote(id, key(day + 2), "Trip");
        db.createEntry(id, key(today), new Attendance(0, 1));
        SubjectCalendarActivity a = openQuiet();
        assertEquals("Maths", a.getSupportActionBar().getTitle());
        assertCell(a, day, R.drawable.caldroid_cell_bg_present, false);
        assertCell(a, day + 1, R.drawable.caldroid_cell_bg_absent, false);
        assertCell(a, day + 2, R.drawable.caldroid_cell_bg_mixed, true);
        assertCell(a, today, R.drawable.caldroid_cell_today_absent, false);
        // 3 = 1 + 2 present; 2.5 = 1 + 0.5 + 1 absent, today's row included; 3 / 5.5 shows as
        // 54.55.
        assertEquals(ALL + "Present: 3 Absent: 2.5 Total: 5.5 Percentage: 54.55", stats(a));

        ViewGroup toolbar = a.findViewById(R.id.subject_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation (up) button is its ImageButton child; clicking it must
            // finish the activity.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick(); // up
        }
        assertTrue(a.isFinishing());
        controller.pause().stop().destroy();
        a = open();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        controller.pause().stop().destroy();
    }

    // J10: Present, Absent, Half Day and Holiday, the amounts stored under "dd MMM yyyy", cells and totals refreshed.
    @Test
    public void simplePickerStoresChoices() {
        SubjectCalendarActivity a = openQuiet();
        // Choices 0 to 3 are Present, Absent, Half Day and Holiday, each on its own day from day
        // to day + 3.
        for (int choice = 0; choice < 4; choice++) pick(a, day + choice, choice);
        assertEquals("1.0/0.0 0.0/1.0 0.5/0.0 0.0/0.0", stored(day, day + 1, day + 2, day + 3));
        assertCell(a, day, R.drawable.caldroid_cell_bg_present, false);
        // 1 + 0.5 present and 1 absent, with Holiday adding nothing: 1.5 / 2.5 gives 60.0.
        assertEquals(ALL + "Present: 1.5 Absent: 1 Total: 2.5 Percentage: 60.0", stats(a));
    }

    // J11: a day's note added, seen again and edited, empty text ignored, deleted.
    @Test
    public void noteAddEditDelete() {
        SubjectCalendarActivity a = openQuiet();
        Dialog note = note(a);
        // The neutral button (Delete) is disabled while the day has no note yet.
        assertFalse(note.findViewById(button3).isEnabled());
        write(note, "Trip", button1);
        assertEquals("Trip", new DBAdapter(app).getNote(id, key(day)));
        // A note alone, with no attendance chosen, gives the holiday background plus the note
        // icon.
        assertCell(a, day, R.drawable.caldroid_cell_bg_holiday, true);
        note = note(a);
        assertEquals("Trip", ((EditText) note.findViewById(R.id.subject_et_note)).getText().toString());
        write(note, "Trip to the museum", button1);
        // Saving empty text leaves the stored note as it was, as the next line checks.
        write(note(a), "", button1);
        assertEquals("Trip to the museum", new DBAdapter(app).getNote(id, key(day)));
        click(note(a), button3);
        // A deleted note reads back as an empty string; the background stays and only the icon
        // hides.
        assertEquals("", new DBAdapter(app).getNote(id, key(day)));
        assertCell(a, day, R.drawable.caldroid_cell_bg_holiday, false);
    }

    // J12: the advanced picker, chosen as Settings chooses it, starts from the stored amounts, also
    // after a rotation.
    @Test
    public void advancedPickerStoresAmounts() {
        new DBAdapter(app).createEntry(id, key(day), new Attendance(1, 0));
        Utils.saveAttendanceSelectionDialogType(app, AttendanceSelectionDialogType.ADVANCED);
        SubjectCalendarActivity a = openQuiet();
        tap(a, day);
        // The dialog fragment survives recreation, so it is found again by tag in the new activity
        // and must still start from the stored 1 present, 0 absent.
        a = controller.recreate().get(); // a rotation while the picker shows
        Dialog dialog = dialog(a, "Advanced attendance selection dialog");
        EditText present = dialog.findViewById(R.id.advanced_et_present);
        EditText absent = dialog.findViewById(R.id.advanced_et_absent);
        // Whole amounts show without a decimal part: 1 and 0, not 1.0 and 0.0.
        assertEquals("1 0", present.getText() + " " + absent.getText());
        present.setText("2");
        absent.setText("0.5");
        click(dialog, button1);
        assertEquals("2.0/0.5", stored(day));
        assertCell(a, day, R.drawable.caldroid_cell_bg_mixed, false);
        assertEquals(ALL + "Present: 2 Absent: 0.5 Total: 2.5 Percentage: 80.0", stats(a));
    }

    // J13: Lifetime; the month shown, first and last day included; custom dates, both ends included;
    // and the starting range from Settings.
    @Test
    public void rangesOfTheTotals() {
        DBAdapter db = new DBAdapter(app);
        // Present on the previous month's last day, this month's first and next month's first;
        // absent on this month's last day, date(1, 0).
        for (Calendar c : new Calendar[]{date(0, 0), date(0, 1), date(1, 1)}) db.createEntry(id, key(c), new Attendance(1, 0));
        db.createEntry(id, key(date(1, 0)), new Attendance(0, 1));
        SubjectCalendarActivity a = openQuiet();
        // Lifetime counts all four rows: 3 / 4 gives 75.0.
        assertEquals(ALL + "Present: 3 Absent: 1 Total: 4 Percentage: 75.0", stats(a));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_subject_display_current_month));
        String month = "Attendance for " + new SimpleDateFormat("MMM").format(now.getTime()) + ". ";
        // Only this month's first (present) and last (absent) fall in the month: 1 / 2 gives 50.0.
        assertEquals(month + "Present: 1 Absent: 1 Total: 2 Percentage: 50.0", stats(a));
        // Moves the calendar to the previous month; the month range follows it and counts only
        // that month's last day.
        a.findViewById(com.caldroid.R.id.calendar_left_arrow).performClick();
        assertEquals("Attendance for " + new SimpleDateFormat("MMM").format(date(0, 0).getTime())
                + ". Present: 1 Absent: 0 Total: 1 Percentage: 100.0", stats(a));

        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_subject_display_custom));
        Dialog dialog = dialog(a, "Custom attendance dates selection dialog");
        Calendar from = date(0, 0);
        ((DatePicker) dialog.findViewById(R.id.custom_dates_dp_from)).updateDate(
                from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        ((DatePicker) dialog.findViewById(R.id.custom_dates_dp_to)).updateDate(
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
        click(dialog, button1);
        // From the previous month's last day to this month's first, both ends included: two
        // present days, 100.0.
        assertEquals("Attendance for " + key(from) + " to " + key(1)
                + ". Present: 2 Absent: 0 Total: 2 Percentage: 100.0", stats(a));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_subject_display_lifetime));
        assertEquals(ALL + "Present: 3 Absent: 1 Total: 4 Percentage: 75.0", stats(a));

        Utils.saveAttendanceDefaultDateRange(app, AttendanceDisplayDateRange.MONTH);
        assertEquals(month + "Present: 1 Absent: 1 Total: 2 Percentage: 50.0", stats(open()));
    }

    // J14: the "Update" tip (Cancel / Got it) and the rate prompt (Later / Sure) until dismissed for good.
    @Test
    public void updateTipAndRatePrompt() {
        open();
        // On a first open the calendar shows two dialogs: the Update tip first, then the rate
        // prompt.
        assertEquals(2, prompts().size());
        // Cancel on the tip and Later on the prompt only put them off, so the next open shows both
        // again.
        click(prompts().get(0), button2);
        click(prompts().get(1), button3);
        SubjectCalendarActivity a = open();
        assertEquals(2, prompts().size());
        click(prompts().get(0), button1);
        // Got it and Sure dismiss them for good; Sure also starts a market view of this app from
        // the calendar activity.
        click(prompts().get(1), button1);
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(a).getNextStartedActivity().getDataString());
        open();
        assertEquals(0, prompts().size());
    }

    // J22: a version 1 database gains present/absent on first open, with its Present/Absent rows copied.
    @Test
    public void version1DatabaseUpgraded() {
        File file = app.getDatabasePath(DBAdapter.DATABASE_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Version 1 schema: a single attendance text column holding a status word, with no present
        // or absent columns.
        v1.execSQL("CREATE TABLE registerTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, subject INTEGER DEFAULT 0, "
                + "date TEXT NOT NULL, note TEXT NOT NULL, attendance TEXT, hasnote TEXT)");
        String[] status = {"Present", "Absent", "Holiday"};
        for (int i = 0; i < 3; i++) {
            v1.execSQL("INSERT INTO registerTable (subject, date, note, attendance) VALUES (?, ?, ?, ?)",
                    new Object[]{id, key(day + i), i == 2 ? "Trip" : "", status[i]});
        }
        // The stored version of 1 is what makes the app's next open of this database upgrade it.
        v1.setVersion(1);
        v1.close();
        SubjectCalendarActivity a = openQuiet();
        assertFalse(Utils.isDatabaseMarkedForUpgrade(app));
        assertCell(a, day, R.drawable.caldroid_cell_bg_present, false);
        assertCell(a, day + 1, R.drawable.caldroid_cell_bg_absent, false);
        assertCell(a, day + 2, R.drawable.caldroid_cell_bg_holiday, true);
        // The Holiday row counts as neither: 1 present, 1 absent, 50.0.
        assertEquals(ALL + "Present: 1 Absent: 1 Total: 2 Percentage: 50.0", stats(a));
    }

    /** Taps the subject's row on the main screen and starts the screen that tap asks for. */
    private SubjectCalendarActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup list = main.findViewById(R.id.main_rv_subject_list);
        // Robolectric does not start the activity a tap asks for; it records the intent, which is
        // read on the next line.
        list.getChildAt(0).findViewById(R.id.edit_background_view).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Counted before setup(), which may show the prompts, so those fall after dialogsBefore.
        dialogsBefore = ShadowDialog.getShownDialogs().size();
        controller = Robolectric.buildActivity(SubjectCalendarActivity.class, intent).setup();
        return controller.get();
    }

    /** Opens the calendar with both prompts already dismissed for good. */
    private SubjectCalendarActivity openQuiet() {
        // Both marks are saved before open(), so the calendar shows neither prompt; they stay
        // saved for later opens in the same test.
        Utils.doNotShowSubjectCalendarUpdates(app);
        Utils.neverAskForFeedback(app);
        return open();
    }

    /** The dialogs the calendar opened last showed. */
    private List<Dialog> prompts() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        return shown.subList(dialogsBefore, shown.size());
    }

    /** The cell of a day of the current month, in the month the calendar shows. */
    private View cell(SubjectCalendarActivity a, int dayOfMonth) {
        ShadowLooper.idleMainLooper();
        CaldroidFragment caldroid = (CaldroidFragment) a.getSupportFragmentManager().findFragmentById(R.id.subject_calendar);
        // Takes the grid fragment for the pager's current page; the page index modulo 4 picks
        // among getFragments().
        GridView grid = caldroid.getFragments().get(caldroid.getDateViewPager().getCurrentItem() % 4).getGridView();
        List<DateTime> dates = ((CaldroidGridAdapter) grid.getAdapter()).getDatetimeList();
        for (int i = 0; i < dates.size(); i++) {
            // DateTime months run 1 to 12 and Calendar months 0 to 11, hence the + 1; the month
            // test skips the leading and trailing days of neighbouring months.
            if (dates.get(i).getMonth() == now.get(Calendar.MONTH) + 1 && dates.get(i).getDay() == dayOfMonth) {
                // Grid children hold only the visible cells, so the adapter position is shifted by
                // the first visible one.
                return grid.getChildAt(i - grid.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no cell for day " + dayOfMonth);
    }

    private void tap(SubjectCalendarActivity a, int dayOfMonth) {
        View cell = cell(a, dayOfMonth);
        GridView grid = (GridView) cell.getParent();
        int position = grid.getPositionForView(cell);
        // Goes through the grid's item-click listener, as a tap on a date does.
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
    }

    /** Taps the day and picks the simple picker's choice at the given index. */
    private void pick(SubjectCalendarActivity a, int dayOfMonth, int choice) {
        tap(a, dayOfMonth);
        ListView choices = ((AlertDialog) dialog(a, "Simple attendance selection dialog")).getListView();
        // performItemClick needs a row view, so one is built from the adapter; index 4 is Note
        // (see note()).
        choices.performItemClick(choices.getAdapter().getView(choice, null, choices), choice, choice);
        ShadowLooper.idleMainLooper();
    }

    /** The note dialog, opened by the simple picker's Note. */
    private Dialog note(SubjectCalendarActivity a) {
        // Always the note of day, reached through choice 4 of the simple picker.
        pick(a, day, 4);
        return ShadowDialog.getLatestDialog();
    }

    private static void write(Dialog note, String text, int button) {
        ((EditText) note.findViewById(R.id.subject_et_note)).setText(text);
        click(note, button);
    }

    private static Dialog dialog(SubjectCalendarActivity a, String tag) {
        ShadowLooper.idleMainLooper();
        // Idling first lets a pending show() commit the fragment, so the tag lookup finds it.
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Clicks a dialog button (button1 positive, button2 negative, button3 neutral); its listener runs on the looper. */
    private static void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void assertCell(SubjectCalendarActivity a, int dayOfMonth, int drawable, boolean note) {
        View cell = cell(a, dayOfMonth);
        // Drawables from the same resource share one ConstantState, so identity tells which
        // background the cell has.
        assertSame(app.getDrawable(drawable).getConstantState(), cell.getBackground().getConstantState());
        // The note icon is hidden as INVISIBLE, not GONE, when the day has no note.
        assertEquals(note ? View.VISIBLE : View.INVISIBLE, cell.findViewById(R.id.caldroid_cell_iv_note).getVisibility());
    }

    /** Present/absent stored under each day's key. */
    private String stored(int... days) {
        StringBuilder text = new StringBuilder();
        for (int d : days) {
            Attendance attendance = new DBAdapter(app).getAttendanceForDate(id, key(d));
            text.append(text.length() > 0 ? " " : "").append(attendance.getPresent() + "/" + attendance.getAbsent());
        }
        return text.toString();
    }

    private static String stats(Activity a) {
        ShadowLooper.idleMainLooper();
        StringBuilder text = new StringBuilder();
        for (int view : new int[]{R.id.subject_tv_attendance_range, R.id.subject_tv_present, R.id.subject_tv_absent,
                R.id.subject_tv_total, R.id.subject_tv_percentage}) {
            text.append(text.length() > 0 ? " " : "").append(((TextView) a.findViewById(view)).getText());
        }
        return text.toString();
    }

    /** A date the given months after the current month's first, on the given day (0: the day before). */
    private Calendar date(int months, int dayOfMonth) {
        Calendar c = (Calendar) now.clone();
        // Set to the first before months are added, so a long month's last day is not clamped: on
        // 31 Jan, adding one month to the 31st would land on the 28th or 29th.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, months);
        // date(1, 0) is the first of next month less one day, which is this month's last day.
        c.add(Calendar.DAY_OF_MONTH, dayOfMonth - 1);
        return c;
    }

    private String key(int dayOfMonth) {
        return key(date(0, dayOfMonth));
    }

    private static String key(Calendar c) {
        // Uses the activity's own pattern, so keys written here match the ones it looks up.
        return new SimpleDateFormat(SubjectCalendarActivity.DATE_FORMAT_PATTERN).format(c.getTime());
    }
}
