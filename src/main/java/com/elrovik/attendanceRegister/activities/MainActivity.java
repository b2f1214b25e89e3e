/*
 * Main screen of an attendance register: it shows the list of subjects, a navigation drawer headed
 * by an overall attendance percentage, and an overflow menu for bulk reset, bulk delete and tips.
 * onCreate picks a layout with or without ads, builds the DBAdapter and SubjectManager, binds
 * views, wires the screen, then starts remote config, ads, a billing query and an optional lock
 * screen. Subject dialogs report back through the DialogListener callbacks, and each change runs
 * through notifySubjectChangeEvent, which re-reads subjects from SubjectManager and refreshes both
 * the list adapter and the drawer header. Rearrange mode swaps the add button for a Done card and
 * enables swiping on the shared ItemTouchHelperCallback.
 */
package com.elrovik.attendanceRegister.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.elrovik.attendanceRegister.R;
import com.elrovik.attendanceRegister.billing.BillingManager;
import com.elrovik.attendanceRegister.billing.BillingUtils;
import com.elrovik.attendanceRegister.biz.AttendanceRegisterInterstitialAd;
import com.elrovik.attendanceRegister.biz.ItemStartDragListener;
import com.elrovik.attendanceRegister.biz.ItemTouchHelperCallback;
import com.elrovik.attendanceRegister.bo.MainScreenElements;
import com.elrovik.attendanceRegister.bo.SubjectContext;
import com.elrovik.attendanceRegister.constants.ContentType;
import com.elrovik.attendanceRegister.data.DBAdapter;
import com.elrovik.attendanceRegister.data.NavigationDrawerMenuAdapter;
import com.elrovik.attendanceRegister.data.SubjectListAdapter;
import com.elrovik.attendanceRegister.data.SubjectManager;
import com.elrovik.attendanceRegister.dialogs.DeleteSubjectDialog;
import com.elrovik.attendanceRegister.dialogs.NewSubjectDialog;
import com.elrovik.attendanceRegister.dialogs.RenameSubjectDialog;
import com.elrovik.attendanceRegister.dialogs.ResetSubjectDialog;
import com.elrovik.attendanceRegister.firebase.analytics.FirebaseAnalyticsLogger;
import com.elrovik.attendanceRegister.utils.AuthUtils;
import com.elrovik.attendanceRegister.utils.ThemeResolver;
import com.elrovik.attendanceRegister.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class MainActivity extends BaseActivity implements NewSubjectDialog.DialogListener,
        RenameSubjectDialog.DialogListener, DeleteSubjectDialog.DialogListener,
        ResetSubjectDialog.DialogListener, ItemStartDragListener {

    /**
     * Request code that lets onActivityResult recognise the result coming back from
     * LockScreenActivity.
     */
    private static final int LOCK_SCREEN_REQUEST_CODE = 271;

    private RecyclerView rvSubjectList;
    private DrawerLayout drawerLayout;
    private NavigationView nvMenu;
    private RecyclerView rvNavDrawerList;
    private FloatingActionButton fabAddSubject;
    private LinearLayout llNoSubjectBanner;
    private ImageButton ibOverflow;
    private CardView cvRearrangeDone;
    private AdView bannerAd;
    private DBAdapter dbAdapter;
    private SubjectManager subjectManager;
    /**
     * Stays null when ads are disabled, because setUpInterstitialAd returns before creating it;
     * displayInterstitialIfNeeded checks for this.
     */
    private AttendanceRegisterInterstitialAd interstitialAd;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Kept as a field so setUpRearrangeScreen can switch swiping on and off after the helper is
     * attached.
     */
    private ItemTouchHelperCallback itemTouchHelperCallback;
    /**
     * Created in getLatestPurchasedSku and released again in onDestroy.
     */
    private BillingManager billingManager;

    private CircleProgressView cpvHeader;
    private TextView tvHeader;
    private ImageButton ibHamburger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout depends on the ad setting, so both layouts must define every id that
        // initViews looks up.
        super.onCreate(savedInstanceState);
        if (Utils.shouldNotShowAds(this)) {
            setContentView(R.layout.activity_main_no_ads);
        } else {
            setContentView(R.layout.activity_main);
        }

        // Both data objects must exist before setUpScreen, which reads subjects for the list, the
        // header and the swipe help check.
        dbAdapter = new DBAdapter(this);
        subjectManager = new SubjectManager(this, dbAdapter);

        // Views must be bound before any setup method runs, because every one of them dereferences
        // these fields.
        initViews();
        setUpScreen();
        initFirebaseRemoteConfig();
        initMobileAds();
        getLatestPurchasedSku();

        // The lock screen runs on top of this activity; if it does not return RESULT_OK,
        // onActivityResult closes the main screen.
        if (AuthUtils.authEnabled(this)) {
            authenticateApp();
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press so the activity is not left while the drawer is
        // showing.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            // Runs before super.onBackPressed so an interstitial can be shown while this activity
            // is finishing.
            displayInterstitialIfNeeded();
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        bannerAd.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bannerAd.resume();
        // Re-reads subjects on every resume so the list and the header reflect what is currently
        // stored when the user returns to this screen.
        notifySubjectChangeEvent();
        setUpNavigationDrawerHeader();
    }

    @Override
    protected void onDestroy() {
        billingManager.destroy();
        super.onDestroy();
    }

    private void authenticateApp() {
        startActivityForResult(LockScreenActivity.getIntent(this, false), LOCK_SCREEN_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case LOCK_SCREEN_REQUEST_CODE:
                if (resultCode != RESULT_OK) {
                    // Any result other than RESULT_OK, including the user backing out of the lock
                    // screen, closes the app's main screen.
                    finish();
                }
                break;
        }
    }

    private void initFirebaseRemoteConfig() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Local defaults apply until fetched values are activated.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.firebase_remote_config_defaults);
        firebaseRemoteConfig
                .fetch()
                .addOnCompleteListener(task -> firebaseRemoteConfig.activate());
    }

    private void initMobileAds() {
        if (Utils.shouldNotShowAds(this)) return;
        MobileAds.initialize(this, initializationStatus -> {
        });
    }

    /**
     * Queries existing purchases and stores the SKU of the most relevant one so other code can
     * read the subscription through BillingUtils.
     */
    public void getLatestPurchasedSku() {
        // Captured because inside the anonymous listener below, this refers to the listener and
        // not to the activity.
        Activity myActivity = this;

        billingManager = new BillingManager(this, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
                // Purchases can only be queried once the billing client has finished connecting;
                // the result arrives in notifyCurrentPurchases.
                billingManager.queryPurchases();
            }

            @Override
            public void notifyCurrentPurchases(BillingResult result, List<Purchase> purchases) {
                // When the response is not OK the stored SKU is left unchanged, so a failed query
                // does not clear an existing subscription.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Purchase purchase = BillingUtils.getMostRelevantPurchase(purchases);

                    if (purchase != null) {
                        // Only the first SKU of the chosen purchase is stored; an empty string is
                        // stored when no purchase qualifies.
                        BillingUtils.setSubscriptionSku(myActivity, purchase.getSkus().get(0));
                    } else {
                        BillingUtils.setSubscriptionSku(myActivity, "");
                    }
                }

                // The manager is released once the startup query has been answered, whatever the
                // response code.
                billingManager.destroy();
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                Purchase purchase = BillingUtils.getMostRelevantPurchase(purchases);

                if (purchase != null) {
                    // A new purchase is stored and then acknowledged through the billing manager.
                    BillingUtils.setSubscriptionSku(myActivity, purchase.getSkus().get(0));
                    billingManager.acknowledgePurchase(purchase);
                } else {
                    BillingUtils.setSubscriptionSku(myActivity, "");
                }
            }

            @Override
            public void onConsumeFinished(String token, BillingClient.BillingResponseCode result) {
            }
        });
    }

    private void setUpScreen() {
        setUpToolBar();
        setUpNavigationDrawer();
        setUpSubjectList();
        setUpFloatingActionButton();
        setUpRearrangeDoneButton();
        setUpBannerAd();
        setUpInterstitialAd();

        // The swipe tip is only offered when there is at least one subject to swipe.
        if (subjectManager.getSubjects().size() > 0) {
            if (Utils.shouldDisplaySubjectSwipeHelp(this)) {
                displaySubjectSwipeHelp();
            }
        }
    }

    private void setUpToolBar() {
        ibHamburger.setImageResource(ThemeResolver.getHamburgerIcon(this));
        ibOverflow.setImageResource(ThemeResolver.getOverflowIcon(this));

        ibHamburger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
                FirebaseAnalyticsLogger.logItemClick(MainActivity.this, ContentType.NavigationDrawerHamburger, "NavigationDrawerHamburger");
            }
        });

        ibOverflow.setOnClickListener((View v) -> {
            // The ContextThemeWrapper applies the popup menu style to the menu anchored on the
            // overflow button.
            PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(MainActivity.this, R.style.PopupMenuStyle), ibOverflow);
            popupMenu.getMenuInflater().inflate(R.menu.main_menu, popupMenu.getMenu());
            popupMenu.show();

            popupMenu.setOnMenuItemClickListener((MenuItem item) -> {
                switch (item.getItemId()) {
                    case R.id.main_menu_delete_all:
                        showDeleteAllDialog();
                        break;
                    case R.id.main_menu_reset_all:
                        showResetAllDialog();
                        break;
                    case R.id.main_menu_tips:
                        showTipsDialog();
                        break;
                }
                // Returning true marks every item click as handled, including ids not listed in
                // the switch.
                return true;
            });
        });
    }

    private void showResetAllDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Reset everything?")
                .setMessage("All attendance records will be reset!")
                .setNegativeButton("Cancel", (DialogInterface dialog, int id) -> {
                })
                .setPositiveButton("Reset", (DialogInterface dialog, int id) -> {
                    // Data changes first, then notifySubjectChangeEvent refreshes the list and
                    // header from SubjectManager.
                    subjectManager.resetAllSubjects();
                    notifySubjectChangeEvent();
                    Utils.showSnackbar(MainActivity.this, "Everything has been reset!");
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showDeleteAllDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete everything?")
                .setMessage("All attendance records will be deleted!")
                .setNegativeButton("Cancel", (dialog, id) -> {
                })
                .setPositiveButton("Delete", (dialog, id) -> {
                    // Every subject is deleted, after which notifySubjectChangeEvent shows the
                    // empty banner because the list size is zero.
                    subjectManager.deleteAllSubjects();
                    notifySubjectChangeEvent();
                    Utils.showSnackbar(MainActivity.this, "Everything has been deleted!");
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showTipsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Useful tips")
                .setMessage("1. Swipe any subject right (in the list below) to reveal more options.\n\n" +
                        "2. You can mark half days, multiple attendance, partial shifts, etc. for each day. Just choose" +
                        " \"Advanced\" attendance picker from Settings.\n\n" +
                        "3. You can view attendance records between any two dates. Just open any subject and click" +
                        " on the overflow button on the top-right corner to reveal the option.")
                .setNegativeButton("Close", (dialog, id) -> {
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void setUpNavigationDrawer() {
        // When the drawer closes every menu item is unchecked, so no entry stays highlighted the
        // next time it opens.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                Menu menu = nvMenu.getMenu();

                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    item.setChecked(false);
                }
            }
        });

        setUpNavigationDrawerHeader();
        setUpNavigationDrawerMenu();
    }

    private void setUpNavigationDrawerHeader() {
        // The header text is picked from fixed bands: below 50 is "need to improve", 50 to 74 is
        // "can improve", 75 or more is "going great"; for example 74 gives "You can improve!" and
        // 75 gives "You're going great!".
        int totalAttendanceValue = subjectManager.calculateTotalAttendancePercent();
        cpvHeader.setValue(totalAttendanceValue);

        if (totalAttendanceValue < 50) {
            tvHeader.setText("You need to improve!");
        } else if (totalAttendanceValue < 75) {
            tvHeader.setText("You can improve!");
        } else {
            tvHeader.setText("You're going great!");
        }
    }

    private void setUpNavigationDrawerMenu() {
        rvNavDrawerList.setLayoutManager(new LinearLayoutManager(this));
        // The drawer adapter is given the main screen views bundled by createMainScreenElements,
        // so drawer entries can act on the list, drawer, add button and Done card.
        rvNavDrawerList.setAdapter(new NavigationDrawerMenuAdapter(
                this,
                createMainScreenElements()));
        rvNavDrawerList.getAdapter().notifyDataSetChanged();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void setUpSubjectList() {
        // With no subjects the banner replaces the list, but the adapter below is still attached
        // so subjects added later appear through notifySubjectChangeEvent.
        if (CollectionUtils.isEmpty(subjectManager.getSubjects())) {
            setUpNoSubjectScreen();
        }

        rvSubjectList.setLayoutManager(new LinearLayoutManager(this));
        rvSubjectList.setAdapter(new SubjectListAdapter(
                this, dbAdapter, subjectManager.getSubjects(), this));
        rvSubjectList.getAdapter().notifyDataSetChanged();

        // The callback works on the subject adapter, and the helper is kept as a field so
        // onStartDrag can begin drags requested by the adapter.
        itemTouchHelperCallback = new ItemTouchHelperCallback((SubjectListAdapter) rvSubjectList.getAdapter());
        itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(rvSubjectList);
    }

    private void setUpNoSubjectScreen() {
        llNoSubjectBanner.setVisibility(View.VISIBLE);
        rvSubjectList.setVisibility(View.GONE);
    }

    private void setUpFloatingActionButton() {
        fabAddSubject.setImageResource(ThemeResolver.getFloatingActionButtonBg(this));

        fabAddSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewSubjectDialog();
                FirebaseAnalyticsLogger.logItemClick(MainActivity.this, ContentType.NewSubjectFAB, "NewSubjectFAB");
            }
        });
    }

    private void setUpRearrangeDoneButton() {
        cvRearrangeDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter holds the order the user dragged into; that order is saved through
                // SubjectManager before rearrange mode is left.
                SubjectListAdapter adapter = (SubjectListAdapter) rvSubjectList.getAdapter();
                ArrayList<SubjectContext> currentSubjects = adapter.getCurrentSubjects();
                subjectManager.updateSubjects(currentSubjects);

                adapter.setRearrangeMode(false);
                setUpRearrangeScreen(false);
            }
        });
    }

    private void setUpBannerAd() {
        // With ads disabled the banner view is hidden and no request is made.
        if (Utils.shouldNotShowAds(this)) {
            bannerAd.setVisibility(View.GONE);
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    private void setUpInterstitialAd() {
        if (Utils.shouldNotShowAds(this)) return;
        // The ad unit id comes from a string resource.
        interstitialAd = new AttendanceRegisterInterstitialAd(this, getString(R.string.ad_interstitial_main));
    }

    private void openNewSubjectDialog() {
        new NewSubjectDialog().show(getSupportFragmentManager(), "New Subject Dialog");
    }

    private void initViews() {
        cpvHeader = findViewById(R.id.header_percent_circle);
        tvHeader = findViewById(R.id.header_percent_text);
        ibHamburger = findViewById(R.id.main_ib_hamburger);
        ibOverflow = findViewById(R.id.main_ib_overflow);
        drawerLayout = findViewById(R.id.mainDrawerLayout);
        nvMenu = findViewById(R.id.main_drawer_nav_view);
        rvSubjectList = findViewById(R.id.main_rv_subject_list);
        rvNavDrawerList = findViewById(R.id.main_rv_nav_drawer_list);
        fabAddSubject = findViewById(R.id.main_fab_add_subject);
        llNoSubjectBanner = findViewById(R.id.main_ll_no_subject_banner);
        cvRearrangeDone = findViewById(R.id.main_cv_rearrange_done);
        bannerAd = findViewById(R.id.main_ad_banner);
    }

    private MainScreenElements createMainScreenElements() {
        MainScreenElements mainScreenElements = new MainScreenElements();
        mainScreenElements.setRvSubjectList(rvSubjectList);
        mainScreenElements.setDrawerLayout(drawerLayout);
        mainScreenElements.setFabAddSubject(fabAddSubject);
        mainScreenElements.setCvRearrangeDone(cvRearrangeDone);
        return mainScreenElements;
    }

    /**
     * The advertable action count goes up by one on every path except one: the interstitial is
     * wanted and exists but has not finished loading, in which case nothing is counted or shown.
     */
    private void displayInterstitialIfNeeded() {
        if (Utils.shouldDisplayInterstitial(this)) {
            if (interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    Utils.updateAdvertableActionCount(this, 1);
                    interstitialAd.show();
                }
            } else {
                Utils.updateAdvertableActionCount(this, 1);
            }
        } else {
            Utils.updateAdvertableActionCount(this, 1);
        }
    }

    /**
     * Starts whatever intent the caller built; this activity adds no extras.
     */
    public void openSubjectCalendar(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void notifyNewSubjectName(String subjectName) {
        // StringUtils.isEmpty treats null and "" as empty, but a name made only of spaces passes
        // this check.
        if (StringUtils.isEmpty(subjectName)) {
            Utils.showSnackbar(this, "Subject name cannot be empty!");
            return;
        }

        // Duplicate names are rejected before anything is stored, so addSubject only sees new
        // names.
        if (subjectManager.subjectExists(subjectName)) {
            Utils.showSnackbar(this, "Subject name already exists!");
            return;
        }

        subjectManager.addSubject(subjectName);
        notifySubjectChangeEvent();

        // The swipe tip is offered again after each addition until the user presses "Got it".
        if (Utils.shouldDisplaySubjectSwipeHelp(this)) {
            displaySubjectSwipeHelp();
        }
    }

    private void displaySubjectSwipeHelp() {
        // Captured so the click listener below can hand the activity to Utils rather than the
        // listener itself.
        Context context = this;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setTitle("Tip")
                .setMessage("Swipe any subject left to reveal edit buttons (rename, delete).")
                .setPositiveButton("Got it",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Only "Got it" stores the preference that stops the tip; Cancel
                                // leaves it to appear again later.
                                Utils.doNotDisplaySubjectSwipeHelp(context);
                            }
                        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Do nothing
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    @Override
    public void notifyRenamedSubject(SubjectContext subjectContext, String newSubjectName) {
        // Same validation as for a new subject: empty names and names that already exist are
        // rejected with a snackbar and nothing changes.
        if (StringUtils.isEmpty(newSubjectName)) {
            Utils.showSnackbar(this, "Subject name cannot be empty!");
            return;
        }

        if (subjectManager.subjectExists(newSubjectName)) {
            Utils.showSnackbar(this, "Subject name already exists!");
            return;
        }

        // Read before renameSubject so the confirmation message names the subject as it was before
        // the call.
        String oldSubjectName = subjectContext.getSubjectName();

        subjectManager.renameSubject(subjectContext, newSubjectName);
        notifySubjectChangeEvent();
        Utils.showSnackbar(this, oldSubjectName + " renamed to " + newSubjectName + ".");
    }

    @Override
    public void notifySubjectDeleted(SubjectContext selectedSubject) {
        subjectManager.deleteSubject(selectedSubject);
        notifySubjectChangeEvent();
        // The name is read from the context passed in, after deletion, for the confirmation
        // message.
        Utils.showSnackbar(this, selectedSubject.getSubjectName() + " deleted!");
    }

    @Override
    public void notifySubjectReset(SubjectContext selectedSubject) {
        // Resets the records of one subject, then refreshes the list and header like every other
        // change.
        subjectManager.resetSubject(selectedSubject);
        notifySubjectChangeEvent();
        Utils.showSnackbar(this, selectedSubject.getSubjectName() + " reset!");
    }

    private void notifySubjectChangeEvent() {
        // An empty subject list always shows the banner; the list is shown again only when the
        // banner is currently visible, so a non-empty list that is already showing is left as is.
        if (subjectManager.getSubjects().size() == 0) {
            llNoSubjectBanner.setVisibility(View.VISIBLE);
            rvSubjectList.setVisibility(View.GONE);
        } else if (llNoSubjectBanner.getVisibility() == View.VISIBLE) {
            llNoSubjectBanner.setVisibility(View.GONE);
            rvSubjectList.setVisibility(View.VISIBLE);
        }

        ((SubjectListAdapter) rvSubjectList.getAdapter()).updateSubjects(subjectManager.getSubjects());
        // The header is recomputed because any subject change can alter the overall percentage.
        setUpNavigationDrawerHeader();
    }

    /**
     * Called with the adapter's rearrange state: true hides the add button, shows the Done card
     * and enables swiping on the callback; false reverses all three.
     */
    public void setUpRearrangeScreen(boolean isAdapterInRearrangeMode) {
        if (isAdapterInRearrangeMode) {
            fabAddSubject.setVisibility(View.GONE);
            cvRearrangeDone.setVisibility(View.VISIBLE);
            itemTouchHelperCallback.setSwipeEnabled(true);

            // Any running animation is cleared first so the Done card's animation starts fresh on
            // each entry into rearrange mode.
            cvRearrangeDone.clearAnimation();
            cvRearrangeDone.startAnimation(Utils.getDefaultAnimation(this));
        } else {
            fabAddSubject.setVisibility(View.VISIBLE);
            cvRearrangeDone.setVisibility(View.GONE);
            itemTouchHelperCallback.setSwipeEnabled(false);
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Hands the view holder to the ItemTouchHelper built in setUpSubjectList, so this must not
        // be called before the list is set up.
        itemTouchHelper.startDrag(viewHolder);
    }

}
