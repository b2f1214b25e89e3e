/*
 * Drives MainActivity under Robolectric through the main screen: the empty banner, drawer and
 * overflow menu, adding, renaming, deleting and resetting subjects, rearranging, and the theme
 * switch. Each test seeds data straight through its own DBAdapter and SubjectManager, starts the
 * activity with start, acts on its views, then checks both the views and the stored data. The
 * controller field holds the current activity, so recreate, pause and resume act on it. After each
 * step the main looper is idled so posted work, dialogs and snackbars appear before they are read.
 */
package com.elrovik.attendanceRegister;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;

import com.elrovik.attendanceRegister.activities.MainActivity;
import com.elrovik.attendanceRegister.biz.ItemTouchHelperCallback;
import com.elrovik.attendanceRegister.bo.Attendance;
import com.elrovik.attendanceRegister.constants.AppTheme;
import com.elrovik.attendanceRegister.data.DBAdapter;
import com.elrovik.attendanceRegister.data.SubjectManager;
import com.elrovik.attendanceRegister.utils.Utils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The main screen (jobs J1-J8) from MainActivity as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * JUnit makes a new instance for each test, so these are created afresh per test; the asserts
     * rely on them reading the same data the activity shows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final DBAdapter db = new DBAdapter(app);
    private final SubjectManager subjects = new SubjectManager(app, db);
    /**
     * Set by start and used by recreate and by the tests that pause, resume or fetch the recreated
     * activity.
     */
    private ActivityController<MainActivity> controller;

    @Test
    public void j1_startShowsBannerOrListHeaderDrawerAndOverflow() {
        // With no subjects the empty banner shows and the header gives the lowest message.
        MainActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_ll_no_subject_banner).getVisibility());
        assertEquals("You need to improve!", text(a.findViewById(R.id.header_percent_text)));

        a.findViewById(R.id.main_ib_hamburger).performClick();
        // The slide animation runs; Robolectric draws no frames, so the drawer's scroll is settled by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DrawerLayout drawer = a.findViewById(R.id.mainDrawerLayout);
        drawer.computeScroll();
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // The overflow opens a popup whose first item is Delete all.
        a.findViewById(R.id.main_ib_overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        assertEquals("Delete all", popup.getMenu().getItem(0).getTitle().toString());

        // Worked example: 3 present and 1 absent is 3 of 4 marks, 75 percent on both the row
        // circle and the header, the lowest value for the top message. A new start loads the
        // seeded subject.
        seed("Maths", 3, 1);
        a = start();
        assertEquals(View.GONE, a.findViewById(R.id.main_ll_no_subject_banner).getVisibility());
        assertEquals(asList("Maths"), rowNames(a));
        assertEquals(75, percent(row(a, 0).findViewById(R.id.main_subject_list_item_percent_circle)));
        assertEquals(75, percent(a.findViewById(R.id.header_percent_circle)));
        assertEquals("You're going great!", text(a.findViewById(R.id.header_percent_text)));
    }

    @Test
    public void j2_addSubjectKeptAndSwipeTipUntilGotIt() {
        MainActivity a = start();
        add(a, "Maths");
        AlertDialog tip = dialog();
        assertEquals("Swipe any subject left to reveal edit buttons (rename, delete).",
                text(tip.findViewById(android.R.id.message)));
        assertEquals(asList("Maths"), rowNames(a));
        // The negative button closes the tip without turning it off, so it shows again after the
        // recreation.
        click(tip, BUTTON_NEGATIVE);

        a = recreate();
        assertEquals(asList("Maths"), rowNames(a));
        assertTrue(dialog().isShowing());
        // The positive button turns the tip off: the next add opens no tip, so the newest dialog
        // is the closed add dialog and is not showing.
        click(dialog(), BUTTON_POSITIVE);
        add(a, "Physics");
        assertFalse(dialog().isShowing());
        assertEquals(asList("Maths", "Physics"), rowNames(a));
    }

    @Test
    public void j3_renameFromSwipeRow() {
        seed("Maths", 0, 0);
        MainActivity a = start();
        // The edit button sits in the row's swipe layout and is not shown until a long press on
        // the background opens it.
        View edit = row(a, 0).findViewById(R.id.edit_subject);
        assertFalse(edit.isShown());
        row(a, 0).findViewById(R.id.edit_background_view).performLongClick();
        assertTrue(edit.isShown());
        edit.performClick();
        idle();
        // The rename dialog is opened, then the activity recreated, and the name typed into the
        // newest dialog, so the rename must still reach Maths after a rotation.
        a = recreate();
        enter(dialog(), "Physics");

        assertEquals(asList("Physics"), rowNames(a));
        assertEquals("Maths renamed to Physics.", snackbar(a));
        // The rename also reaches stored data, not only the row.
        assertEquals("Physics", subjects.getSubjects().get(0).getSubjectName());
    }

    @Test
    public void j4_deleteRemovesSubjectAndItsAttendance() {
        // Deleting Maths drops its row and its attendance; Physics keeps its single mark.
        confirmRowAction(R.id.delete_subject, asList("Physics"), "Maths deleted!");
    }

    @Test
    public void j5_resetClearsAttendanceKeepsSubject() {
        // Reset zeroes Maths's attendance but keeps both rows.
        confirmRowAction(R.id.reset_subject, asList("Maths", "Physics"), "Maths reset!");
    }

    @Test
    public void j6_overflowResetAllTipsDeleteAll() {
        // Maths starts with 3 marks; reset all must leave the subject but no marks.
        int maths = seed("Maths", 2, 1);
        MainActivity a = start();
        overflow(a, R.id.main_menu_reset_all);
        assertEquals("Everything has been reset!", snackbar(a));
        assertEquals(asList("Maths"), rowNames(a));
        assertEquals(0, marked(maths), 0);

        overflow(a, R.id.main_menu_tips);
        assertEquals("Useful tips", text(dialog().findViewById(R.id.alertTitle)));

        // A fresh entry gives delete all some attendance to remove, so the 0 afterwards shows it
        // was deleted rather than left empty by the reset.
        db.createEntry(maths, "01 Jan 2021", new Attendance(1, 0));
        overflow(a, R.id.main_menu_delete_all);
        assertEquals("Everything has been deleted!", snackbar(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_ll_no_subject_banner).getVisibility());
        assertTrue(subjects.getSubjects().isEmpty());
        assertEquals(0, marked(maths), 0);
    }

    @Test
    public void j7_rearrangeSavesOrderAcrossRestart() throws Exception {
        MainActivity a = start();
        // Rearranging with no subjects only reports that some must be added first.
        drawerRow(a, R.string.main_drawer_nav_view_edit).performClick();
        idle();
        assertEquals("First add some subjects! :)", snackbar(a));

        // A, B and C are seeded in that order and a new activity is started to show them.
        for (String name : new String[]{"A", "B", "C"}) seed(name, 0, 0);
        a = start();
        drawerRow(a, R.string.main_drawer_nav_view_edit).performClick();
        idle();
        View done = a.findViewById(R.id.main_cv_rearrange_done);
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.main_subject_list_item_rearrange_handle).getVisibility());

        // A drag from row 0 to row 2, as ItemTouchHelper reports it to the activity's callback.
        RecyclerView rv = a.findViewById(R.id.main_rv_subject_list);
        // ItemTouchHelper calls onMove only during a touch drag, which is not simulated here, so
        // the activity's private callback is read by reflection and called directly. Moving row 0
        // to row 2 turns A, B, C into B, C, A.
        Field f = MainActivity.class.getDeclaredField("itemTouchHelperCallback");
        f.setAccessible(true);
        ((ItemTouchHelperCallback) f.get(a)).onMove(rv, rv.findViewHolderForAdapterPosition(0),
                rv.findViewHolderForAdapterPosition(2));
        // Done hides the card and saves the order; a fresh start reading B, C, A shows it was
        // stored.
        done.performClick();
        idle();
        assertEquals(View.GONE, done.getVisibility());
        assertEquals(asList("B", "C", "A"), rowNames(start()));
    }

    @Test
    public void j8_themeSwitchSavesAndRecreates() {
        MainActivity a = start();
        // Clicking the theme row saves DARK and recreates the activity, so the new instance is
        // taken from the controller before its window and theme colours are checked.
        drawerRow(a, R.string.main_drawer_nav_view_theme).performClick();
        idle();
        assertEquals(AppTheme.DARK, Utils.getAppTheme(app));
        a = controller.get();
        assertEquals(app.getColor(R.color.dark_theme_colour_primary_dark), a.getWindow().getStatusBarColor());
        assertEquals(app.getColor(R.color.dark_theme_colour_primary), colorPrimary(a));
        assertTrue(((Switch) drawerRow(a, R.string.main_drawer_nav_view_theme)
                .findViewById(R.id.main_nav_drawer_menu_switch)).isChecked());

        // A second click switches back to LIGHT.
        drawerRow(a, R.string.main_drawer_nav_view_theme).performClick();
        idle();
        assertEquals(AppTheme.LIGHT, Utils.getAppTheme(app));
        assertEquals(app.getColor(R.color.light_theme_colour_primary), colorPrimary(controller.get()));
    }

    /** Empty and duplicate names, for add and for rename: rejected with their message, nothing changes. */
    @Test
    public void emptyAndDuplicateNamesRejected() {
        // Two subjects, so a rename can collide with the other's name.
        seed("Maths", 0, 0);
        seed("Physics", 0, 0);
        // Turned off so an add does not open the swipe tip, which would become the newest dialog.
        Utils.doNotDisplaySubjectSwipeHelp(app);
        MainActivity a = start();
        add(a, "");
        assertEquals("Subject name cannot be empty!", snackbar(a));
        add(a, "Maths");
        assertEquals("Subject name already exists!", snackbar(a));

        rowButton(a, 0, R.id.edit_subject);
        enter(dialog(), "");
        assertEquals("Subject name cannot be empty!", snackbar(a));
        rowButton(a, 0, R.id.edit_subject);
        enter(dialog(), "Physics");
        assertEquals("Subject name already exists!", snackbar(a));
        // None of the rejected names changed the list or the stored subjects.
        assertEquals(asList("Maths", "Physics"), rowNames(a));
        assertEquals(2, subjects.getSubjects().size());
    }

    /** Drawer header: below 50 "need to improve", 50 to 74 "can improve", from 75 "going great". */
    @Test
    public void headerPercentageThresholds() {
        int maths = seed("Maths", 0, 0);
        MainActivity a = start();
        // Each round stores p present and 100 - p absent, so the header reads p percent; 49, 50,
        // 74 and 75 sit on both sides of each message boundary.
        int[] percents = {49, 50, 74, 75};
        String[] messages = {"You need to improve!", "You can improve!", "You can improve!", "You're going great!"};
        for (int i = 0; i < percents.length; i++) {
            // Every round writes the same subject and date; the percentages hold only if each
            // entry replaces the last, since summed entries would give 99 of 200 in the second
            // round.
            db.createEntry(maths, "01 Jan 2021", new Attendance(percents[i], 100 - percents[i]));
            // Pausing and resuming the same activity makes it show the header from the new data.
            controller.pause().resume();
            assertEquals(percents[i], percent(a.findViewById(R.id.header_percent_circle)));
            assertEquals(messages[i], text(a.findViewById(R.id.header_percent_text)));
        }
    }

    /** Row 0 (Maths) of Maths and Physics, both with attendance: its button, a rotation, then the dialog's confirm. */
    private void confirmRowAction(int buttonId, List<String> namesAfter, String message) {
        // Maths has 3 marks and Physics 1, so after the action Maths must have 0 and Physics still
        // 1.
        int maths = seed("Maths", 2, 1);
        int physics = seed("Physics", 1, 0);
        MainActivity a = start();
        // The rotation after opening the dialog checks that its confirm still acts on Maths.
        rowButton(a, 0, buttonId);
        a = recreate();
        click(dialog(), BUTTON_POSITIVE);
        assertEquals(namesAfter, rowNames(a));
        assertEquals(message, snackbar(a));
        assertEquals(0, marked(maths), 0);
        assertEquals(1, marked(physics), 0);
    }

    private MainActivity start() {
        // setup runs the activity through create, start and resume; idling lets posted work finish
        // before the views are read.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private MainActivity recreate() {
        // The recreated activity is a new object, so callers must use the returned one.
        controller.recreate();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int seed(String name, double present, double absent) {
        subjects.addSubject(name);
        // Relies on getSubjects listing the newest subject last, so its id is the one just added.
        int id = subjects.getSubjects().get(subjects.getSubjects().size() - 1).getSubjectId();
        // No entry when both counts are zero, so a seeded subject can start with no attendance at
        // all.
        if (present + absent > 0) db.createEntry(id, "01 Jan 2021", new Attendance(present, absent));
        return id;
    }

    /**
     * Total marks of any kind, so 0 means no attendance is left.
     */
    private double marked(int subjectId) {
        Attendance total = db.getTotalAttendance(subjectId);
        return total.getPresent() + total.getAbsent();
    }

    private static AlertDialog dialog() {
        // The newest dialog Robolectric saw; the cast fails if it is not an androidx AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        // Idling after the click lets the dialog's handlers and any snackbar run before the
        // checks.
        dialog.getButton(which).performClick();
        idle();
    }

    private static void enter(AlertDialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.main_et_add_subject)).setText(name);
        click(dialog, BUTTON_POSITIVE);
    }

    private static void add(MainActivity a, String name) {
        a.findViewById(R.id.main_fab_add_subject).performClick();
        idle();
        enter(dialog(), name);
    }

    /** Opens the overflow menu, picks the item and confirms the dialog it opens. */
    private static void overflow(MainActivity a, int itemId) {
        a.findViewById(R.id.main_ib_overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the menu item instead of a click inside the
        // popup.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
        // Confirms only when the dialog shows a positive button; a dialog without a visible one is
        // left open for the test to read.
        if (dialog().getButton(BUTTON_POSITIVE).getVisibility() == View.VISIBLE) click(dialog(), BUTTON_POSITIVE);
    }

    private static View row(MainActivity a, int position) {
        // Only laid-out rows have a view holder; for any other position this returns null and
        // itemView throws a NullPointerException.
        return ((RecyclerView) a.findViewById(R.id.main_rv_subject_list))
                .findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-press opens the row's swipe layout; then its button is clicked. */
    private static void rowButton(MainActivity a, int position, int buttonId) {
        row(a, position).findViewById(R.id.edit_background_view).performLongClick();
        row(a, position).findViewById(buttonId).performClick();
        idle();
    }

    private static List<String> rowNames(MainActivity a) {
        List<String> names = new ArrayList<>();
        // The count comes from the adapter but names from laid-out rows, so every item must be on
        // screen.
        int count = ((RecyclerView) a.findViewById(R.id.main_rv_subject_list)).getAdapter().getItemCount();
        for (int i = 0; i < count; i++) names.add(text(row(a, i).findViewById(R.id.main_subject_list_item_name)));
        return names;
    }

    /**
     * Looks up a drawer row by its shown label among the attached children; null if none matches.
     */
    private static View drawerRow(MainActivity a, int labelId) {
        ViewGroup rv = a.findViewById(R.id.main_rv_nav_drawer_list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (a.getString(labelId).equals(text(row.findViewById(R.id.main_nav_drawer_menu_name)))) return row;
        }
        return null;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static int percent(View circle) {
        // The cast drops any fraction of the circle's value, so 74.9 would give 74.
        return (int) ((CircleProgressView) circle).getValue();
    }

    /** The text of the newest snackbar on the activity's content view. */
    private static String snackbar(MainActivity a) {
        List<TextView> found = new ArrayList<>();
        collect(a.findViewById(android.R.id.content), found);
        // Throws if no snackbar is in the tree.
        return found.get(found.size() - 1).getText().toString();
    }

    private static void collect(View v, List<TextView> found) {
        if (v.getId() == R.id.snackbar_text) found.add((TextView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), found);
        }
    }

    private static int colorPrimary(MainActivity a) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, data holds the final colour value rather than a reference.
        a.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }
}
