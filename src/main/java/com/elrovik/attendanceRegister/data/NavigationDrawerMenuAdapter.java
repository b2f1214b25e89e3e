/*
 * Fills the main screen's navigation drawer with six fixed rows and wires each row to its action.
 * The rows are built once in the constructor from string resources. At bind time, a row's click
 * listener is chosen by matching its displayed name against those same strings, so the label also
 * serves as the key. Every action logs an analytics click. Backup, reports, feedback and settings
 * open a screen and close the drawer through the DrawerLayout held by mainScreenElements. The
 * theme row flips its switch, saves the choice and asks the hosting activity to reapply the theme.
 * The rearrange row hands control to the subject list's adapter.
 */
package com.elrovik.attendanceRegister.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elrovik.attendanceRegister.R;
import com.elrovik.attendanceRegister.activities.BackupActivity;
import com.elrovik.attendanceRegister.activities.BaseActivity;
import com.elrovik.attendanceRegister.activities.FeedbackActivity;
import com.elrovik.attendanceRegister.activities.MainActivity;
import com.elrovik.attendanceRegister.activities.ReportsActivity;
import com.elrovik.attendanceRegister.activities.SettingsActivity;
import com.elrovik.attendanceRegister.activities.SubscriptionActivity;
import com.elrovik.attendanceRegister.bo.MainScreenElements;
import com.elrovik.attendanceRegister.constants.AppTheme;
import com.elrovik.attendanceRegister.constants.ContentType;
import com.elrovik.attendanceRegister.firebase.analytics.FirebaseAnalyticsLogger;
import com.elrovik.attendanceRegister.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerMenuAdapter extends RecyclerView.Adapter<NavigationDrawerMenuAdapter.ViewHolder> {
    /**
     * context and activity hold the same object given to the constructor. context serves resource
     * lookups and most listeners, and activity serves the snackbar.
     */
    private final Context context;
    private Activity activity;
    /**
     * Supplies the subject RecyclerView and the DrawerLayout. The rearrange listener and
     * closeNavigationDrawer both read from it, so it must be non-null before any row is tapped.
     */
    private MainScreenElements mainScreenElements;
    /**
     * Assigned once from createMenuItems and never modified afterwards, so getItemCount always
     * returns six.
     */
    private final List<NavDrawerMenuItem> menu;

    public NavigationDrawerMenuAdapter(Activity activity, MainScreenElements mainScreenElements) {
        this.activity = activity;
        this.context = activity;
        this.mainScreenElements = mainScreenElements;
        // createMenuItems loads strings through context, so context must be assigned before this
        // call.
        menu = createMenuItems();
    }

    @NonNull
    @Override
    public NavigationDrawerMenuAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_main_nav_drawer_menu_item, parent, false);
        return new NavigationDrawerMenuAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NavigationDrawerMenuAdapter.ViewHolder holder, int position) {
        NavDrawerMenuItem item = menu.get(position);
        holder.tvMenuItem.setText(item.getItemName());
        // Only the theme item carries a switch. For that item, the switch is shown, and checked
        // when the saved theme is DARK; a recycled holder may come from another row.
        if(!item.isSwitchEnabled()) {
            holder.switchTheme.setVisibility(View.GONE);
        }else {
            holder.switchTheme.setVisibility(View.VISIBLE);
            holder.switchTheme.setChecked(Utils.getAppTheme(holder.tvMenuItem.getContext()).equals(AppTheme.DARK));
        }
        // The badge shows only when the row carries a pro tag and the user is not a pro user. With
        // the items built here, that means only the reports row, and only for a non-pro user.
        if(!item.isProTagEnabled() || Utils.isProUser(context)) {
            holder.proTag.setVisibility(View.GONE);
        }else {
            holder.proTag.setVisibility(View.VISIBLE);
        }
        // The listener is reassigned on every bind because holders are recycled across rows. A
        // name that matches no case yields null, which leaves the row with no click listener.
        holder.parentView.setOnClickListener(createOnMenuClickListener(item));
    }

    /**
     * Each branch mirrors one entry in createMenuItems. Adding a row needs both an entry there and
     * a branch here, using the same string resource.
     */
    private View.OnClickListener createOnMenuClickListener(NavDrawerMenuItem item){
        String itemName = item.getItemName();
        if(itemName.equals(context.getResources().getString(R.string.main_drawer_nav_view_edit))){
            return createRearrangeClickListener();
        }else if(itemName.equals(context.getResources().getString(R.string.main_drawer_nav_view_backup))){
            return createBackupClickListener(context);
        }else if(itemName.equals(context.getResources().getString(R.string.main_drawer_nav_view_theme))){
            return createThemeClickListener();
        }else if(itemName.equals(context.getResources().getString(R.string.main_drawer_nav_view_reports))){
            return createReportsClickListener(context);
        } else if(itemName.equals(context.getResources().getString(R.string.main_drawer_nav_view_feedback))){
            return createFeedbackClickListener(context);
        }else if(itemName.equals(context.getResources().getString(R.string.main_drawer_nav_view_settings))){
            return createSettingsClickListener(context);
        }
        return null;
    }

    private View.OnClickListener createRearrangeClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalyticsLogger.logItemClick(
                        NavigationDrawerMenuAdapter.this.context, ContentType.NavigationDrawerMenuItem,
                        "NavigationDrawerMenuItem_Rearrange"
                );
                // The subject list's adapter is assumed to be a SubjectListAdapter; the cast fails
                // for any other adapter.
                SubjectListAdapter subjectListAdapter = (SubjectListAdapter)mainScreenElements.getRvSubjectList()
                        .getAdapter();
                // With no subjects there is nothing to reorder. The drawer closes and a snackbar
                // explains, and rearrange mode is not entered.
                if(subjectListAdapter.getItemCount() == 0){
                    closeNavigationDrawer();
                    Utils.showSnackbar(NavigationDrawerMenuAdapter.this.activity,
                            "First add some subjects! :)");
                    return;
                }
                ((MainActivity)context).setUpRearrangeScreen(true);
                // The adapter's mode is switched only after the activity has set up the rearrange
                // screen. setRearrangeMode then rebinds the rows already on screen with drag
                // handles.
                subjectListAdapter.setRearrangeMode(true);
                closeNavigationDrawer();
            }
        };
    }

    private View.OnClickListener createThemeClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                FirebaseAnalyticsLogger.logItemClick(
                        NavigationDrawerMenuAdapter.this.context, ContentType.NavigationDrawerMenuItem,
                        "NavigationDrawerMenuItem_Theme"
                );
                // The click lands on the whole row, so the switch is looked up inside it. A row
                // whose switch is hidden does nothing.
                View switchView = clickedView.findViewById(R.id.main_nav_drawer_menu_switch);
                if(switchView.getVisibility() != View.VISIBLE){
                    return;
                }
                // The switch's context is later cast to BaseActivity so that updateAppTheme can
                // reapply the saved theme, so this row must live in a BaseActivity.
                Switch themeSwitch = (Switch)switchView;
                // toggleSwitch flips the switch and returns its new state. A switch that was off
                // becomes on and DARK is saved; one that was on becomes off and LIGHT is saved.
                if(toggleSwitch(themeSwitch)){
                    Utils.saveAppTheme(themeSwitch.getContext(), AppTheme.DARK);
                }else{
                    Utils.saveAppTheme(themeSwitch.getContext(), AppTheme.LIGHT);
                }
                ((BaseActivity)themeSwitch.getContext()).updateAppTheme();
            }
            private boolean toggleSwitch(Switch themeSwitch){
                if(themeSwitch.isChecked()){
                    themeSwitch.setChecked(false);
                    return false;
                }
                themeSwitch.setChecked(true);
                return true;
            }
        };
    }

    private View.OnClickListener createReportsClickListener(Context context) {
        return view -> {
            FirebaseAnalyticsLogger.logItemClick(
                    context, ContentType.Reports, "NavigationDrawerMenuItem_Reports"
            );
            // Non-pro users are sent to the subscription screen instead of the reports screen. The
            // drawer closes in both cases.
            if(Utils.isProUser(context)){
                context.startActivity(new Intent(context, ReportsActivity.class));
                closeNavigationDrawer();
            } else {
                context.startActivity(new Intent(context, SubscriptionActivity.class));
                closeNavigationDrawer();
            }
        };
    }

    /**
     * Logs the click, starts SettingsActivity from the given context, then closes the drawer.
     */
    private View.OnClickListener createSettingsClickListener(Context context){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalyticsLogger.logItemClick(
                        context, ContentType.NavigationDrawerMenuItem,
                        "NavigationDrawerMenuItem_Settings"
                );
                Intent settingsIntent = new Intent(context, SettingsActivity.class);
                context.startActivity(settingsIntent);
                closeNavigationDrawer();
            }
        };
    }

    /**
     * Logs the click, starts FeedbackActivity from the given context, then closes the drawer.
     */
    private View.OnClickListener createFeedbackClickListener(Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalyticsLogger.logItemClick(
                        context, ContentType.NavigationDrawerMenuItem,
                        "NavigationDrawerMenuItem_Feedback"
                );
                Intent feedbackIntent = new Intent(context, FeedbackActivity.class);
                context.startActivity(feedbackIntent);
                closeNavigationDrawer();
            }
        };
    }

    /**
     * Logs the click, starts BackupActivity from the given context, then closes the drawer.
     */
    private View.OnClickListener createBackupClickListener(Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View ignored) {
                FirebaseAnalyticsLogger.logItemClick(
                        context, ContentType.NavigationDrawerMenuItem,
                        "NavigationDrawerMenuItem_Backup"
                );
                Intent intent = new Intent(context, BackupActivity.class);
                context.startActivity(intent);
                closeNavigationDrawer();
            }
        };
    }

    @Override
    public int getItemCount() {
        return menu.size();
    }

    /**
     * The order here is the on-screen order. The second flag marks a row that shows the theme
     * switch (only theme), and the third marks a row that may show the pro badge (only reports).
     */
    private List<NavDrawerMenuItem> createMenuItems(){
        List<NavDrawerMenuItem> items = new ArrayList<>();
        items.add(new NavDrawerMenuItem(
                context.getResources().getString(R.string.main_drawer_nav_view_edit),
                false, false
        ));
        items.add(new NavDrawerMenuItem(
                context.getResources().getString(R.string.main_drawer_nav_view_backup),
                false, false
        ));
        items.add(new NavDrawerMenuItem(
                context.getResources().getString(R.string.main_drawer_nav_view_reports), false,
                true
        ));
        items.add(new NavDrawerMenuItem(
                context.getResources().getString(R.string.main_drawer_nav_view_theme), true,
                false
        ));
        items.add(new NavDrawerMenuItem(
                context.getResources().getString(R.string.main_drawer_nav_view_feedback), false,
                false
        ));
        items.add(new NavDrawerMenuItem(
                context.getResources().getString(R.string.main_drawer_nav_view_settings), false,
                false
        ));
        return items;
    }

    /**
     * closeDrawers closes every open drawer of the DrawerLayout, whichever side it is on.
     */
    private void closeNavigationDrawer(){
        mainScreenElements.getDrawerLayout().closeDrawers();
    }

    /**
     * Looks up the row's views once, when the holder is created, so that binding does no view
     * lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View parentView;
        TextView tvMenuItem;
        CardView proTag;
        Switch switchTheme;
        public ViewHolder(View v) {
            super(v);
            this.parentView = v;
            tvMenuItem = v.findViewById(R.id.main_nav_drawer_menu_name);
            switchTheme = v.findViewById(R.id.main_nav_drawer_menu_switch);
            proTag = v.findViewById(R.id.main_nav_drawer_menu_pro);
        }
    }

    /**
     * Each field is set only in the constructor and read through the getters, so an item does not
     * change after createMenuItems builds it.
     */
    private static class NavDrawerMenuItem {
        String itemName;
        boolean isSwitchEnabled;
        boolean isProTagEnabled;

        public NavDrawerMenuItem(String itemName, boolean isSwitchEnabled, boolean isProTagEnabled) {
            this.itemName = itemName;
            this.isSwitchEnabled = isSwitchEnabled;
            this.isProTagEnabled = isProTagEnabled;
        }

        public String getItemName() {
            return itemName;
        }

        public boolean isSwitchEnabled() {
            return isSwitchEnabled;
        }

        public boolean isProTagEnabled() {
            return isProTagEnabled;
        }
    }
}
