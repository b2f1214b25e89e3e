/*
 * Shows one subject's attendance on a month calendar with totals and a percentage for a chosen
 * date range, and records changes made through per-day dialogs. onCreate reads the SubjectContext
 * extra, builds the views, toolbar and calendar, then computes the stats. Tapping a day looks up
 * that day's attendance under a "dd MMM yyyy" string key and opens a simple or advanced dialog;
 * the dialog reports back through notifyAttendanceUpdate, which stores the entry and redraws the
 * calendar and stats. The range in attendanceDisplayType (lifetime, current calendar month or
 * custom dates) is shared by the menu, the month-change callback and setUpStats. Interstitial ads
 * and one-time prompts are driven by preferences read through Utils.
 */
package com.elrovik.attendanceRegister.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.elrovik.attendanceRegister.R;
import com.elrovik.attendanceRegister.biz.AttendanceRegisterInterstitialAd;
import com.elrovik.attendanceRegister.biz.AttendanceSelectionListener;
import com.elrovik.attendanceRegister.bo.Attendance;
import com.elrovik.attendanceRegister.bo.SubjectContext;
import com.elrovik.attendanceRegister.caldroid.AttendanceCaldroidFragment;
import com.elrovik.attendanceRegister.constants.AppTheme;
import com.elrovik.attendanceRegister.constants.AttendanceDisplayDateRange;
import com.elrovik.attendanceRegister.constants.AttendanceSelectionDialogType;
import com.elrovik.attendanceRegister.data.DBAdapter;
import com.elrovik.attendanceRegister.dialogs.AdvancedAttendanceSelectionDialog;
import com.elrovik.attendanceRegister.dialogs.CustomAttendanceDatesSelectionDialog;
import com.elrovik.attendanceRegister.dialogs.SimpleAttendanceSelectionDialog;
import com.elrovik.attendanceRegister.utils.ThemeResolver;
import com.elrovik.attendanceRegister.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SubjectCalendarActivity extends BaseActivity implements AttendanceSelectionListener,
                                                                    CustomAttendanceDatesSelectionDialog.DialogListener {

    /**
     * The extra must hold a SubjectContext. onCreate casts it directly and reads it from
     * getExtras, so a launch without extras fails there.
     */
    public static final String INTENT_EXTRA_KEY_SUBJECT_CONTEXT = "subjectContext";
    /**
     * Each day is formatted with this pattern and used both as the database lookup key and as the
     * date string given to the dialogs and custom range label.
     */
    public static final String DATE_FORMAT_PATTERN = "dd MMM yyyy";
    private CaldroidFragment caldroidFragment;
    private DBAdapter dbAdapter;
    private SubjectContext subjectContext;

    private TextView tvPresent;
    private TextView tvAbsent;
    private TextView tvTotal;
    private TextView tvPercent;
    private TextView tvAttendanceRange;

    /**
     * Replaced in onCreate by the stored default range, then changed by the menu items or a custom
     * range.
     */
    private AttendanceDisplayDateRange attendanceDisplayType = AttendanceDisplayDateRange.LIFETIME;
    /**
     * Only set together with customToDate in notifyCustomAttendanceFromAndToDate, where both are
     * checked for null before the CUSTOM range is chosen.
     */
    private Date customFromDate;
    private Date customToDate;

    private AdView bannerAd;
    private AttendanceRegisterInterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject);
        dbAdapter = new DBAdapter(this);
        // Must be read before initViews and setUpScreen, because the toolbar title, calendar
        // fragment and stats all use the subject.
        subjectContext = (SubjectContext)getIntent().getExtras().get(INTENT_EXTRA_KEY_SUBJECT_CONTEXT);
        attendanceDisplayType = Utils.getAttendanceDefaultDateRange(this);
        initViews();
        setUpScreen();

        // Runs last so the prompt dialogs open over a fully built screen.
        displayHelp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.subject_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // The ad check runs before super, which finishes the activity.
        displayInterstitialIfNeeded();
        super.onBackPressed();
    }

    private void displayHelp() {
        if(Utils.showSubjectCalendarUpdates(this)) {
            showCalendarUpdates();
        }
        if(Utils.shouldAskFeedback(this)) {
            askForFeedback();
        }
    }

    private void showCalendarUpdates() {
        // The dialog can't be dismissed by tapping outside. Only "Got it" stores the choice not to
        // show it again, so choosing Cancel lets it reappear on a later visit.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("Update")
                .setMessage("You can now mark more than (or less than) one attendance for each day. " +
                        "Go to Settings to enable this option.")
                .setPositiveButton("Got it", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.doNotShowSubjectCalendarUpdates(SubjectCalendarActivity.this);
                    }
                })
                .setNegativeButton("Cancel", null)
                .setCancelable(false)
                .create();
        alertDialog.show();
    }

    private void askForFeedback() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("Feedback")
                .setMessage("Would you like to rate the app on the Play Store?")
                .setPositiveButton("Sure", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The market: URI opens the store app. If no app handles it, the
                            // ActivityNotFoundException branch opens the same listing over http
                            // instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                        // "Sure" and "No" both stop future prompts, while "Later" changes nothing,
                        // so shouldAskFeedback decides again next time.
                        Utils.neverAskForFeedback(SubjectCalendarActivity.this);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.neverAskForFeedback(SubjectCalendarActivity.this);
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                })
                .setCancelable(false)
                .create();
        alertDialog.show();
    }

    private void displayInterstitialIfNeeded() {
        // When interstitials are due, the action count goes up only if a loaded ad is actually
        // shown. An ad that is missing or still loading leaves the count as it was. When
        // interstitials aren't due, every call adds one to the count.
        if(Utils.shouldDisplayInterstitial(this)) {
            if(interstitialAd == null) {
                return;
            }
            if(interstitialAd.isLoaded()) {
                Utils.updateAdvertableActionCount(this, 1);
                interstitialAd.show();
            }
        } else {
            Utils.updateAdvertableActionCount(this, 1);
        }
    }

    private void setUpScreen() {
        setUpToolbar();
        setUpCalendar();
        setUpStats();
        // Runs last; the ad object exists only if interstitials were due at this point, which is
        // why displayInterstitialIfNeeded checks it for null.
        setUpInterstitialIfNeeded();
    }

    private void setUpToolbar() {
        Toolbar toolbar = findViewById(R.id.subject_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(subjectContext.getSubjectName());
        toolbar.setNavigationOnClickListener(view -> finish());
        toolbar.setTitleTextColor(ThemeResolver.getTextColour(this));
    }

    private void setUpCalendar() {
        caldroidFragment = createCaldroidFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.subject_calendar, caldroidFragment);
        fragmentTransaction.commit();
    }

    private void setUpBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    private void setUpInterstitialIfNeeded() {
        if(Utils.shouldDisplayInterstitial(this)) {
            interstitialAd = new AttendanceRegisterInterstitialAd(this, getString(R.string.ad_interstitial_main));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_subject_display_lifetime:
                // The lifetime and month choices recompute the stats at once. The custom choice
                // only opens the date dialog, and the range switches when that dialog calls
                // notifyCustomAttendanceFromAndToDate.
                attendanceDisplayType = AttendanceDisplayDateRange.LIFETIME;
                setUpStats();
                return true;
            case R.id.menu_subject_display_current_month:
                attendanceDisplayType = AttendanceDisplayDateRange.MONTH;
                setUpStats();
                return true;
            case R.id.menu_subject_display_custom:
                new CustomAttendanceDatesSelectionDialog()
                        .show(getSupportFragmentManager(), "Custom attendance dates selection dialog");
                return true;
            case android.R.id.home:
                displayInterstitialIfNeeded();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The theme resource goes in through the fragment arguments. The subject and listener are set
     * directly on the fragment, so the calendar can show this subject's data and send taps back
     * here.
     */
    private CaldroidFragment createCaldroidFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt(CaldroidFragment.THEME_RESOURCE, getCaldroidTheme());

        AttendanceCaldroidFragment fragment = new AttendanceCaldroidFragment();
        fragment.init(subjectContext);
        fragment.setCaldroidListener(createCaldroidListener());
        fragment.setArguments(bundle);
        return fragment;
    }

    private CaldroidListener createCaldroidListener() {
        final Activity activity = this;
        return new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                SimpleDateFormat dateFormat = new SimpleDateFormat(SubjectCalendarActivity.DATE_FORMAT_PATTERN);
                String selectedDate = dateFormat.format(date);
                // A day with no saved entry is still passed to the dialog, with whatever the
                // adapter returns for that date.
                Attendance attendance = dbAdapter.getAttendanceForDate(subjectContext.getSubjectId(), selectedDate);
                // The dialog type comes from a stored setting, with the advanced dialog only for
                // ADVANCED and the simple one for every other value.
                if(Utils.getAttendanceSelectionDialogType(activity) == AttendanceSelectionDialogType.ADVANCED) {
                    AdvancedAttendanceSelectionDialog dialog = new AdvancedAttendanceSelectionDialog();
                    dialog.init(subjectContext, selectedDate, attendance);
                    dialog.show(getSupportFragmentManager(), "Advanced attendance selection dialog");
                } else {
                    SimpleAttendanceSelectionDialog dialog = new SimpleAttendanceSelectionDialog();
                    dialog.init(subjectContext, selectedDate, attendance);
                    dialog.show(getSupportFragmentManager(), "Simple attendance selection dialog");
                }
            }

            @Override
            public void onChangeMonth(int month, int year) {
                // Only the month range depends on the visible month, so stats are recomputed on
                // paging only in that mode.
                if (attendanceDisplayType == AttendanceDisplayDateRange.MONTH) {
                    setUpStats();
                }
                super.onChangeMonth(month, year);
            }

        };
    }

    private void refreshCaldroid() {
        caldroidFragment.refreshView();
    }

    private void setUpStats() {
        Attendance attendance;
        double present;
        double absent;
        double total;
        double percentage;
        // Each branch sets both the attendance totals and the range label, so a new range type
        // must do both before the shared calculation below.
        switch (attendanceDisplayType) {
            case MONTH:
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat monthDateFormat = new SimpleDateFormat("MMM");
                // Day 1 is set so that a current day such as the 31st can't push a shorter target
                // month into the next one.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                // The fragment's month is treated as 1-based and Calendar.MONTH as 0-based, hence
                // the minus one; March (3) becomes Calendar index 2.
                cal.set(Calendar.MONTH, caldroidFragment.getMonth() - 1);
                cal.set(Calendar.YEAR, caldroidFragment.getYear());
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                Date fromDate = cal.getTime();
                // getActualMaximum gives the length of that month in that year, for example 29 for
                // February 2024. The time stays at midnight of that last day.
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                Date tillDate = cal.getTime();

                attendance = dbAdapter.getTotalAttendance(subjectContext.getSubjectId(), fromDate, tillDate);
                tvAttendanceRange.setText("Attendance for " + monthDateFormat.format(fromDate) + ".");
                break;
            case CUSTOM:
                SimpleDateFormat customDateFormat = new SimpleDateFormat(SubjectCalendarActivity.DATE_FORMAT_PATTERN);
                attendance = dbAdapter.getTotalAttendance(subjectContext.getSubjectId(), customFromDate, customToDate);
                tvAttendanceRange.setText("Attendance for " + customDateFormat.format(customFromDate) + " to " + customDateFormat.format(customToDate) + ".");
                break;
            case LIFETIME:
            default:
                attendance = dbAdapter.getTotalAttendance(subjectContext.getSubjectId());
                tvAttendanceRange.setText(getLifetimeAttendanceMsg());
                break;
        }
        // A null result leaves the counters showing their previous values, although the range
        // label above has already changed.
        if (attendance == null) {
            return;
        }
        present = attendance.getPresent();
        absent = attendance.getAbsent();
        total = present + absent;
        // For example, present 7 and absent 2 give 7/9 × 10000 = 7777.7…, which rounds to 7778 and
        // shows as 77.78. With no attendance, 0/0 is NaN, and Math.round turns NaN into 0, so the
        // result is 0.0.
        percentage = Math.round((present / total) * 100.00 * 100.00) / 100.00; // Rounds the percentage to 2 decimal places

        tvPresent.setText("Present: " + Utils.formatAttendance(present));
        tvAbsent.setText("Absent: " + Utils.formatAttendance(absent));
        tvPercent.setText("Percentage: " + String.valueOf(percentage));
        tvTotal.setText("Total: " + Utils.formatAttendance(total));
    }

    private int getCaldroidTheme() {
        AppTheme appTheme = Utils.getAppTheme(this);
        // Any theme other than DARK, including values added later, falls back to the light
        // calendar style.
        switch (appTheme) {
            case LIGHT:
                return R.style.CaldroidThemeLight;
            case DARK:
                return R.style.CaldroidThemeDark;
            default:
                return R.style.CaldroidThemeLight;
        }
    }

    private void initViews() {
        tvPresent = findViewById(R.id.subject_tv_present);
        tvAbsent = findViewById(R.id.subject_tv_absent);
        tvTotal = findViewById(R.id.subject_tv_total);
        tvPercent = findViewById(R.id.subject_tv_percentage);
        tvAttendanceRange = findViewById(R.id.subject_tv_attendance_range);
    }

    @Override
    public void notifyAttendanceUpdate(SubjectContext subjectContext, String date, Attendance newAttendance) {
        // The entry is written before the refreshes so the calendar and stats read the new value.
        dbAdapter.createEntry(subjectContext.getSubjectId(), date, newAttendance);
        refreshCaldroid();
        setUpStats();
    }

    @Override
    public void notifyNoteEdited() {
        // A note change alters only what the calendar cells show, not present or absent counts, so
        // the stats are left alone.
        refreshCaldroid();
    }

    public DBAdapter getDbAdapter() {
        return dbAdapter;
    }

    @Override
    public void notifyCustomAttendanceFromAndToDate(Date fromDate, Date toDate) {
        // If either date is missing the call is ignored, and the previous range and stats stay in
        // place.
        if(fromDate != null && toDate != null) {
            attendanceDisplayType = AttendanceDisplayDateRange.CUSTOM;
            customFromDate = fromDate;
            customToDate = toDate;
            setUpStats();
        }
    }

    private String getLifetimeAttendanceMsg() {
        return "Attendance for all the days.";
    }
}
