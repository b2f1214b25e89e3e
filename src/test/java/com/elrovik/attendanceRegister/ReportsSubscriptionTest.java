/*
 * Drives the reports, subscription, feedback and ad behaviour through Robolectric-built
 * activities, and calls Security and BillingUtils directly to check purchase signatures and which
 * purchase wins. A subscription is switched on with BillingUtils.setSubscriptionSku, and every
 * activity built or clicked after that reads it. The helpers find a drawer row by its label, read
 * a TextView, and read the snackbar after draining the main looper. The rows helper flattens an
 * exported sheet into pipe-joined strings, so a whole sheet can be compared as a single list.
 */
package com.elrovik.attendanceRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.elrovik.attendanceRegister.activities.FeedbackActivity;
import com.elrovik.attendanceRegister.activities.MainActivity;
import com.elrovik.attendanceRegister.activities.ReportsActivity;
import com.elrovik.attendanceRegister.activities.SubscriptionActivity;
import com.elrovik.attendanceRegister.billing.BillingUtils;
import com.elrovik.attendanceRegister.billing.Constants;
import com.elrovik.attendanceRegister.billing.Security;
import com.elrovik.attendanceRegister.bo.Attendance;
import com.elrovik.attendanceRegister.bo.SubjectContext;
import com.elrovik.attendanceRegister.data.DBAdapter;
import com.elrovik.attendanceRegister.data.SubjectManager;
import com.elrovik.attendanceRegister.utils.Utils;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J17 reports, J18 subscription screen, J19 feedback, J21 ads; then Security and the purchase rule.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsSubscriptionTest {

    /**
     * The Robolectric application, used as the context for the database, the stored subscription
     * and string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void reportsNeedSubscriptionAndExportChosenSubjects() throws Exception {
        DBAdapter db = new DBAdapter(app);
        SubjectManager subjects = new SubjectManager(app, db);
        // The names test sheet naming. "Maths/Stats" becomes "Maths Stats", and both lab names cut
        // to the same 31-character "Introduction to Programming Lab", so the second becomes
        // "Introduction to Programming (2)", which is 28 characters plus "(2)".
        for (String name : new String[]{"Maths", "Physics", "Chemistry",
                "Maths/Stats", "Introduction to Programming Lab 1", "Introduction to Programming Lab 2"}) subjects.addSubject(name);
        List<SubjectContext> list = subjects.getSubjects();
        // Index 0 is Maths and index 2 is Chemistry, as the sheet checks below show. The March
        // entry is added before the February one, so the export's ascending date order is really
        // tested.
        db.createEntry(list.get(0).getSubjectId(), "05 Mar 2021", new Attendance(1, 0));
        db.createEntry(list.get(0).getSubjectId(), "20 Feb 2021", new Attendance(0.5, 0.5));
        db.addNote(list.get(0).getSubjectId(), "20 Feb 2021", "Half day");
        db.createEntry(list.get(2).getSubjectId(), "01 Jan 2021", new Attendance(0, 2));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no stored SKU, the Reports row leads to the subscription screen instead.
        clickDrawer(main, R.string.main_drawer_nav_view_reports);
        assertEquals(SubscriptionActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The SKU is checked when the row is clicked, so the same main screen now opens the
        // reports screen.
        BillingUtils.setSubscriptionSku(app, Constants.ONE_YEAR_SKU);
        clickDrawer(main, R.string.main_drawer_nav_view_reports);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ReportsActivity.class.getName(), started.getComponent().getClassName());
        // Built from the started intent so that any extras it carries reach the activity.
        ReportsActivity reports = Robolectric.buildActivity(ReportsActivity.class, started).setup().get();
        RecyclerView options = reports.findViewById(R.id.reports_options);

        // Row 1 exports. The check below for exactly one .xlsx file also proves that this click,
        // with no subjects chosen, wrote nothing.
        options.getChildAt(1).performClick();
        assertEquals("No subjects chosen!", snackbarText(reports));

        // Row 0 opens the subject choice dialog, which only appears once the looper has run.
        options.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // After this tick and OK, the export has five sheets and Physics is not among the sheet
        // names checked, so one subject is left out.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(1), 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        options.getChildAt(1).performClick();

        File[] files = reports.getCacheDir().listFiles((dir, name) -> name.endsWith(".xlsx"));
        assertEquals(1, files.length);
        Intent chooser = shadowOf(reports).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT. Its stream is a content URI from the
        // app's file provider, and its last segment is the cached file's name.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.elrovik.attendanceRegister.provider", uri.getAuthority());
        assertEquals(files[0].getName(), uri.getLastPathSegment());

        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(files[0]))) {
            assertEquals(5, workbook.getNumberOfSheets());
            assertEquals("Maths Stats", workbook.getSheetName(2));
            assertEquals("Introduction to Programming Lab", workbook.getSheetName(3));
            assertEquals("Introduction to Programming (2)", workbook.getSheetName(4));
            // Dates turn from "20 Feb 2021" into "20/02/2021" and are sorted ascending, half days
            // come out as 0.5, and a missing note is an empty fourth cell.
            assertEquals(Arrays.asList("Date|Present|Absent|Note", "20/02/2021|0.5|0.5|Half day",
                    "05/03/2021|1|0|"), rows(workbook.getSheet("Maths")));
            assertEquals(Arrays.asList("Date|Present|Absent|Note", "01/01/2021|0|2|"),
                    rows(workbook.getSheet("Chemistry")));
        }
    }

    @Test
    public void subscriptionScreenShowsStoredSubscriptionAndNeedsInternet() {
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // No Play Store here: billing never answers OK, so nothing is bought and no price arrives.
        assertNull(BillingUtils.getSubscriptionSku(app));
        // Nothing is stored, so the screen shows the unsubscribed text.
        assertEquals(app.getString(R.string.app_subscription_unsubscribed_description),
                text(screen, R.id.subscription_description));
        assertEquals("Yearly Subscription", text(screen, R.id.subscription_bt_one_year));

        // Network up and no prices loaded: the taps go to billing, which cannot connect here.
        screen.findViewById(R.id.subscription_bt_one_month).performClick();
        screen.findViewById(R.id.subscription_bt_one_year).performClick();
        ShadowLooper.idleMainLooper();
        // The taps neither close the screen nor store a SKU.
        assertFalse(screen.isFinishing());
        assertNull(BillingUtils.getSubscriptionSku(app));

        // With no active network the tap is refused before billing, and a snackbar is shown.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.subscription_bt_one_month).performClick();
        assertEquals("No internet connection!", snackbarText(screen));

        // Each pair holds a stored SKU and the word the subscribed description is formatted with.
        String[][] skus = {{Constants.ONE_MONTH_SKU, "monthly"}, {Constants.ONE_YEAR_SKU, "yearly"}};
        for (String[] sku : skus) {
            BillingUtils.setSubscriptionSku(app, sku[0]);
            // A fresh screen is built for each stored SKU, so its description shows that SKU.
            screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals(app.getString(R.string.app_subscription_subscribed_description, sku[1]),
                    text(screen, R.id.subscription_description));
        }
    }

    @Test
    public void feedbackSendsMailOrRefusesBlankText() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickDrawer(main, R.string.main_drawer_nav_view_feedback);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        EditText input = feedback.findViewById(R.id.feedback_input);

        // Text made only of spaces counts as empty feedback.
        input.setText("  ");
        feedback.findViewById(R.id.feedback_send).performClick();
        assertEquals("Feedback is empty!", snackbarText(feedback));
        // A refused send starts nothing and keeps the screen open.
        assertNull(shadowOf(feedback).getNextStartedActivity());
        assertFalse(feedback.isFinishing());

        input.setText("Great app");
        feedback.findViewById(R.id.feedback_send).performClick();
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto URI holds the recipient from resources, and the body is the typed text
        // unchanged.
        assertEquals(Uri.fromParts("mailto", app.getString(R.string.feedback_send_to), null), mail.getData());
        assertEquals(app.getString(R.string.feedback_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Great app", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The screen closes once the mail chooser is started.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void adsAndBackPressCountingOnlyWithoutSubscription() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_ad_banner).getVisibility());
        // Four presses leave no interstitial due, and the fifth makes one due.
        for (int i = 0; i < 4; i++) main.onBackPressed();
        assertFalse(Utils.shouldDisplayInterstitial(main));
        main.onBackPressed();
        assertTrue(Utils.shouldDisplayInterstitial(main));
        // The interstitial never loads here, so this press is not counted and one stays due.
        main.onBackPressed();
        assertTrue(Utils.shouldDisplayInterstitial(main));

        // With a monthly subscription the banner is gone, and after a press on the subscribed
        // screen no interstitial is reported due.
        BillingUtils.setSubscriptionSku(app, Constants.ONE_MONTH_SKU);
        MainActivity pro = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, pro.findViewById(R.id.main_ad_banner).getVisibility());
        pro.onBackPressed();
        assertFalse(Utils.shouldDisplayInterstitial(pro));
    }

    @Test
    public void securityAndMostRelevantPurchase() throws Exception {
        String json = "{\"productId\":\"yearly_subscription\",\"purchaseToken\":\"token\"}";
        try {
            // The bundled key constant must make verifyPurchase throw IOException, not return
            // false.
            Security.verifyPurchase(Constants.BASE_64_ENCODED_PUBLIC_KEY, json, "c2lnbmF0dXJl");
            fail("the placeholder key is no key");
        } catch (IOException expected) {
        }
        // A fresh 1024-bit RSA pair signs the exact UTF-8 JSON with SHA1withRSA. The public key is
        // passed as Base64 of its X.509 encoding, and Base64.DEFAULT line breaks are allowed.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);
        assertTrue(Security.verifyPurchase(key, json, signature));
        // A changed payload fails against the old signature, and an empty signature gives false
        // without throwing.
        assertFalse(Security.verifyPurchase(key, json.replace("yearly", "monthly"), signature));
        assertFalse(Security.verifyPurchase(key, json, ""));

        Purchase monthA = purchase(Constants.ONE_MONTH_SKU, "a");
        Purchase monthB = purchase(Constants.ONE_MONTH_SKU, "b");
        Purchase yearC = purchase(Constants.ONE_YEAR_SKU, "c");
        Purchase yearD = purchase(Constants.ONE_YEAR_SKU, "d");
        // An empty list yields null. Two monthly purchases give the first one, while a yearly
        // purchase beats any monthly one and the later of two yearly purchases wins.
        assertNull(BillingUtils.getMostRelevantPurchase(new ArrayList<>()));
        assertSame(monthA, BillingUtils.getMostRelevantPurchase(Arrays.asList(monthA, monthB)));
        assertSame(yearD, BillingUtils.getMostRelevantPurchase(Arrays.asList(monthA, yearC, monthB, yearD)));
    }

    /**
     * Builds a Purchase from JSON holding only productId and purchaseToken, with an empty
     * signature. The constructor parses the JSON, which is why Exception is declared.
     */
    private static Purchase purchase(String sku, String token) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}", "");
    }

    /**
     * Clicks the first laid-out drawer row whose label equals the resource string, and fails the
     * test if no row matches.
     */
    private static void clickDrawer(MainActivity main, int label) {
        RecyclerView menu = main.findViewById(R.id.main_rv_nav_drawer_list);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            TextView name = row.findViewById(R.id.main_nav_drawer_menu_name);
            if (name.getText().toString().equals(main.getString(label))) {
                row.performClick();
                return;
            }
        }
        fail("no drawer row " + main.getString(label));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Drains the main looper so a queued snackbar is attached, then looks for its text view under
     * the content view. It returns null when no snackbar is showing.
     */
    private static String snackbarText(Activity activity) {
        ShadowLooper.idleMainLooper();
        TextView text = activity.findViewById(android.R.id.content)
                .findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Reads every stored row as four cells: date, present, absent and note. DataFormatter turns a
     * missing cell into an empty string, so a row with no note still ends in "|".
     */
    private static List<String> rows(XSSFSheet sheet) {
        DataFormatter formatter = new DataFormatter();
        List<String> rows = new ArrayList<>();
        for (Row row : sheet) {
            List<String> cells = new ArrayList<>();
            for (int i = 0; i < 4; i++) cells.add(formatter.formatCellValue(row.getCell(i)));
            rows.add(String.join("|", cells));
        }
        return rows;
    }
}
