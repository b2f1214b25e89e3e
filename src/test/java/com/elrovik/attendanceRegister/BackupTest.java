/*
 * Runs BackupActivity's Google Drive backup and restore under Robolectric against a local
 * DriveStubServer, and calls DriveServiceHelper directly. Each test starts a fresh server in setUp
 * and stops it in tearDown. The test's own helper, drive, talks to the same server and reads back
 * what the app uploaded. The main test walks one session from the drawer: sign in, a failed
 * restore, a backup, a change to the data, a restore, failures once the server is down, then sign
 * out. Drive calls finish off the main thread, so results are polled with waitFor, which also runs
 * the main looper.
 */
package com.elrovik.attendanceRegister;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrovik.attendanceRegister.activities.BackupActivity;
import com.elrovik.attendanceRegister.activities.MainActivity;
import com.elrovik.attendanceRegister.bo.Attendance;
import com.elrovik.attendanceRegister.data.DBAdapter;
import com.elrovik.attendanceRegister.data.SubjectManager;
import com.elrovik.attendanceRegister.data.google.DriveServiceHelper;
import com.elrovik.attendanceRegister.drivestub.DriveStubServer;
import com.google.android.gms.tasks.Task;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** J20: backup and restore to Drive, against the stand-in Drive server. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Every attendance entry in the main test is stored under this date string, so restored values
     * can be looked up by it.
     */
    private static final String DATE = "04 Mar 2024";
    private final Application app = RuntimeEnvironment.getApplication();
    private DriveStubServer server;
    private DriveServiceHelper drive;

    @Before
    public void setUp() throws Exception {
        server = DriveStubServer.start(0);
        // The root URL goes into the drive.rootUrl system property, for code that reads it, and
        // into the Drive client built next, which also sets an Authorization header on every
        // request.
        System.setProperty("drive.rootUrl", server.getRootUrl());
        drive = new DriveServiceHelper(new Drive.Builder(new NetHttpTransport(), new GsonFactory(),
                request -> request.getHeaders().setAuthorization("Bearer test"))
                .setRootUrl(server.getRootUrl()).build());
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared after stopping, so no later test sees the root URL of a server that is gone.
        System.clearProperty("drive.rootUrl");
    }

    @Test
    public void backupThenRestoreFromDrawer() throws Exception {
        // A Google-type account lets sign-in succeed; signInFailsWithoutGoogleAccount shows the
        // outcome without one.
        shadowOf(AccountManager.get(app)).addAccount(new Account("student@gmail.com", "com.google"));
        // Data written before the activity starts: one subject, and one entry of 1 present, 0
        // absent for subject id 1002. After the restore these must read back as one subject with
        // 1.0 present.
        DBAdapter db = new DBAdapter(app);
        new SubjectManager(app, db).addSubject("Maths");
        db.createEntry(1002, DATE, new Attendance(1, 0));
        db.close();

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView drawer = main.findViewById(R.id.main_rv_nav_drawer_list);
        // RecyclerView creates view holders only during layout, and nothing lays it out here, so
        // it is measured and laid out by hand at 600 by 1500 pixels before position 1 is looked
        // up.
        drawer.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 600, 1500);
        // Drawer row 1 opens BackupActivity; the asserts check the started intent, which is then
        // used to build the activity.
        drawer.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(BackupActivity.class.getName(), started.getComponent().getClassName());
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class, started).setup().get();
        View backupAndRestore = activity.findViewById(R.id.backup_back_and_restore);
        // The backup and restore section stays hidden until a sign-in succeeds.
        assertEquals(View.GONE, backupAndRestore.getVisibility());

        signIn(activity);
        TextView signOut = activity.findViewById(R.id.backup_button_signout);
        assertEquals("Sign out student@gmail.com", signOut.getText().toString());
        assertEquals(View.VISIBLE, backupAndRestore.getVisibility());
        TextView lastBackup = activity.findViewById(R.id.backup_last_backup);
        // The last-backup lookup runs in the background, so its text is awaited rather than read
        // at once; no backup exists yet.
        waitFor(() -> lastBackup.getText().toString().endsWith("None found."));

        File dbFile = app.getDatabasePath("RegisterDb");
        File subjectsFile = new File(app.getFilesDir(), "SubjectsFile");
        // Bytes of the database and subjects files at backup time, compared later with the
        // uploaded copies and with the files after the restore.
        byte[] dbAtBackup = bytes(dbFile);
        byte[] subjectsAtBackup = bytes(subjectsFile);
        // A restore before any upload finds nothing on Drive and reports failure.
        confirm(activity, R.id.backup_restore);
        waitFor(() -> snackbarShown(activity, "Restore failed.")); // nothing backed up yet
        confirm(activity, R.id.backup_backup);
        waitFor(() -> snackbarShown(activity, "Backup complete."));
        // Once the backup lands, the label shows its time: day number, a word, four-digit year,
        // then hour, minutes and a word.
        waitFor(() -> lastBackup.getText().toString()
                .matches("Last Google Drive backup: \\d+ \\w+ \\d{4}, \\d+:\\d\\d \\w+\\."));
        // Each uploaded file must match its local file byte for byte; the subject manager's
        // preferences go up as a small JSON object.
        assertArrayEquals(dbAtBackup, download("RegisterDb"));
        assertArrayEquals(subjectsAtBackup, download("SubjectsFile"));
        assertEquals("{\"nextInt\":1003}", new String(download("SUBJECT_MANAGER_PREFS_FILE"), "UTF-8"));

        // Changes made after the backup, adding Physics and a 0 present, 1 absent entry on the
        // same date, which the restore must undo.
        db = new DBAdapter(app);
        new SubjectManager(app, db).addSubject("Physics");
        db.createEntry(1002, DATE, new Attendance(0, 1));
        db.close();
        confirm(activity, R.id.backup_restore);
        waitFor(() -> snackbarShown(activity, "Restore complete."));
        // The files are written after the message shows.
        waitFor(() -> Arrays.equals(subjectsAtBackup, bytes(subjectsFile))
                && Arrays.equals(dbAtBackup, bytes(dbFile)));
        db = new DBAdapter(app);
        // The restored data has Maths only, and the entry for subject 1002 is back to 1 present.
        assertEquals(1, new SubjectManager(app, db).getSubjects().size());
        assertEquals(1.0, db.getAttendanceForDate(1002, DATE).getPresent(), 0);
        db.close();
        // The restore must also bring the nextId preference back to 1003.
        assertEquals(1003, app.getSharedPreferences("SUBJECT_MANAGER_PREFS_FILE", Context.MODE_PRIVATE)
                .getInt("nextId", 0));

        // Drive unreachable: the uploads, the last-backup lookup and the downloads all fail.
        server.stop();
        // The same confirm flow with the server stopped; both actions now end in their failure
        // message.
        confirm(activity, R.id.backup_backup);
        waitFor(() -> snackbarShown(activity, "Backup failed."));
        confirm(activity, R.id.backup_restore);
        waitFor(() -> snackbarShown(activity, "Restore failed."));

        // Signing out hides the backup section again and brings back the sign-in button.
        activity.findViewById(R.id.backup_button_signout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, backupAndRestore.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backup_button_signin).getVisibility());

        // With no active network info, the sign-in click reports no internet without waiting on
        // any background work, so one idle of the main looper is enough before the check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        activity.findViewById(R.id.backup_button_signin).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(snackbarShown(activity, "Internet unavailable!"));
    }

    @Test
    public void signInFailsWithoutGoogleAccount() {
        // Built with no account in the shadow AccountManager: the sign-in round trip leaves the
        // signed-out state, with the progress bar hidden.
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        signIn(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backup_button_signin).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.backup_back_and_restore).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.backup_progress_bar).getVisibility());
    }

    @Test
    public void upsertCreatesThenUpdatesByName() throws Exception {
        // On an empty server an unknown name gives null for both the download and the modified
        // time, not a failed task, since await would throw on a failure.
        assertNull(await(drive.downloadFile("Notes")));
        assertNull(await(drive.getFileLastModifiedTime("Notes")));
        // Two upserts under one name: the second replaces the content, so a download gives "two",
        // and the file now has a modified time.
        await(drive.upsertFile(ByteArrayContent.fromString("text/plain", "one"), "Notes"));
        await(drive.upsertFile(ByteArrayContent.fromString("text/plain", "two"), "Notes"));
        assertEquals("two", new String(download("Notes"), "UTF-8"));
        assertNotNull(await(drive.getFileLastModifiedTime("Notes")));
    }

    /**
     * Sign-in opens an activity for a result; the test hands that same intent back as RESULT_OK
     * data, then idles so the activity's handling of the result runs.
     */
    private static void signIn(BackupActivity activity) {
        activity.findViewById(R.id.backup_button_signin).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, intent);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks an action row, then the positive button of the newest AlertDialog, taken to be the
     * confirmation that row opened.
     */
    private static void confirm(Activity activity, int row) {
        activity.findViewById(row).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Reads a whole file from the server through the test's own helper; try-with-resources closes
     * the stream.
     */
    private byte[] download(String name) throws Exception {
        try (InputStream in = await(drive.downloadFile(name))) {
            return in.readAllBytes();
        }
    }

    /**
     * IOException becomes AssertionError so this can run inside waitFor's lambdas, which cannot
     * throw checked exceptions.
     */
    private static byte[] bytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Polls until the task completes; getResult then returns its value, or throws if the task
     * failed, failing the test.
     */
    private static <T> T await(Task<T> task) {
        waitFor(task::isComplete);
        return task.getResult();
    }

    /**
     * Up to 500 rounds, each running due main-looper work and then sleeping 20 ms so background
     * threads can progress: about 10 seconds of sleep in all. The final assert fails the test if
     * the condition never became true.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Searches the content view's tree, depth first, for a snackbar text view with exactly this
     * text; any snackbar still in the tree counts, not only the newest.
     */
    private static boolean snackbarShown(Activity activity, String text) {
        return hasText(activity.findViewById(android.R.id.content), text);
    }

    private static boolean hasText(View view, String text) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text
                && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
