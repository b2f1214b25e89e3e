/*
 * Displays the main screen's subject list, one swipeable row per SubjectContext, in either normal
 * or rearrange mode. In normal mode, each row shows its attendance percentage, read from
 * dbAdapter, in an animated progress circle. A tap opens the subject's calendar through
 * MainActivity, and a long press opens the row's SwipeLayout, whose reset, rename and delete
 * buttons each show a dialog for that subject. In rearrange mode, set through setRearrangeMode, a
 * drag handle replaces the circle. Touching the handle starts a drag via dragListener, and
 * onItemMove reorders the in-memory list. The RecyclerView captured in onAttachedToRecyclerView
 * lets a mode change rebind rows already on screen.
 */
package com.elrovik.attendanceRegister.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.elrovik.attendanceRegister.R;
import com.elrovik.attendanceRegister.activities.MainActivity;
import com.elrovik.attendanceRegister.activities.SubjectCalendarActivity;
import com.elrovik.attendanceRegister.biz.ItemStartDragListener;
import com.elrovik.attendanceRegister.biz.ItemTouchHelperAdapter;
import com.elrovik.attendanceRegister.bo.Attendance;
import com.elrovik.attendanceRegister.bo.SubjectContext;
import com.elrovik.attendanceRegister.constants.ContentType;
import com.elrovik.attendanceRegister.dialogs.DeleteSubjectDialog;
import com.elrovik.attendanceRegister.dialogs.RenameSubjectDialog;
import com.elrovik.attendanceRegister.dialogs.ResetSubjectDialog;
import com.elrovik.attendanceRegister.firebase.analytics.FirebaseAnalyticsLogger;
import com.elrovik.attendanceRegister.utils.ThemeResolver;
import com.elrovik.attendanceRegister.utils.Utils;

import java.util.ArrayList;

public class SubjectListAdapter extends
        RecyclerSwipeAdapter<SubjectListAdapter.ViewHolder> implements ItemTouchHelperAdapter {
    private final MainActivity activity;
    /**
     * This is the same list object the caller passed in and getCurrentSubjects returns; onItemMove
     * reorders it in place.
     */
    private ArrayList<SubjectContext> subjectContexts;
    private final Context context;
    private DBAdapter dbAdapter;
    private boolean isRearrangeMode;
    private ItemStartDragListener dragListener;
    /**
     * Set when the adapter is attached. setRearrangeMode(boolean) reads it, so it may only be
     * called after attachment.
     */
    private RecyclerView subjectRecyclerView;

    public SubjectListAdapter(Activity activity, DBAdapter dbAdapter,
                              ArrayList<SubjectContext> subjectContexts, ItemStartDragListener dragListener){
        // The cast requires the passed activity to be a MainActivity.
        this.activity = (MainActivity) activity;
        this.dbAdapter = dbAdapter;
        this.context = activity;
        this.subjectContexts = subjectContexts;
        this.isRearrangeMode = false;
        this.dragListener = dragListener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.subjectRecyclerView = recyclerView;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id, which the swipe adapter uses to find the swipe
        // layout in each row.
        return R.id.main_swipe_layout;
    }

    @Override
    public void onItemDismiss(int position) {

    }

    public ArrayList<SubjectContext> getCurrentSubjects(){
        // Returns the live list, not a copy, so callers see any reordering done by dragging.
        return subjectContexts;
    }
    public void updateSubjects(ArrayList<SubjectContext> newSubjects){
        // Replaces the list reference and redraws every row; later moves apply to newSubjects.
        this.subjectContexts = newSubjects;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_main_subject_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        // Rebinding on every attach refreshes the mode, listeners and percentage each time a row
        // comes back on screen, and restarts the circle animation.
        onBindViewHolder(holder, holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // The row's own context supplies the theme colours and is cast to MainActivity to get the
        // fragment manager for dialogs.
        final Context context = holder.circleProgressView.getContext();
        // Holders are reused, so both branches replace the row click and long-press listeners. In
        // rearrange mode a no-op listener stops taps from opening the calendar, and a long press
        // no longer opens the row's menu.
        if(!isRearrangeMode){
            holder.foreground.setOnClickListener(createOnSubjectClickListener(holder.getAdapterPosition()));
            holder.foreground.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    SwipeLayout swipeLayout = (SwipeLayout)holder.parentView;
                    swipeLayout.open();
                    return true;
                }
            });
        }else{
            holder.foreground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            holder.foreground.setOnLongClickListener(null);
        }
        // The reset, delete and rename listeners read the subject at the position this bind
        // received.
        holder.resetButton.setOnClickListener(view -> {
            FirebaseAnalyticsLogger.logItemClick(context, ContentType.SubjectMenuItem, "SubjectMenuItem_Reset");
            ResetSubjectDialog dialog = new ResetSubjectDialog();
            dialog.setSubjectContext(subjectContexts.get(position));
            dialog.show(((MainActivity)context).getSupportFragmentManager(), "Reset subject tag.");
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseAnalyticsLogger.logItemClick(
                        context, ContentType.SubjectMenuItem, "SubjectMenuItem_Delete"
                );
                DeleteSubjectDialog dialog = new DeleteSubjectDialog();
                dialog.setSubjectContext(subjectContexts.get(position));
                dialog.show(((MainActivity)context).getSupportFragmentManager(), "Delete subject tag.");
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalyticsLogger.logItemClick(
                        context, ContentType.SubjectMenuItem, "SubjectMenuItem_Rename"
                );
                RenameSubjectDialog dialog = new RenameSubjectDialog();
                dialog.setSubjectContext(subjectContexts.get(position));
                dialog.show(((MainActivity)context).getSupportFragmentManager(), "Rename subject tag.");
            }
        });

        // Name and separator colour are set in both modes; everything after this depends on the
        // mode.
        holder.subjectTextView.setText(subjectContexts.get(position).getSubjectName());
        holder.separator.setBackgroundColor(ThemeResolver.getSubjectListItemSeparatorColor(context));
        if(isRearrangeMode) {
            bindRearrangeViewHolder(holder);
            return;
        }
        // The rearrange state is undone explicitly, since a recycled holder may last have been
        // bound in rearrange mode.
        holder.circleProgressView.setVisibility(View.VISIBLE);
        holder.rearrangeHandle.setVisibility(View.GONE);
        holder.circleProgressView.setValue(calculateAttendancePercentage(subjectContexts.get(position)));
        holder.circleProgressView.setTextColor(ThemeResolver.getProgressCircleColor(context));
        holder.circleProgressView.setUnitColor(ThemeResolver.getProgressCircleColor(context));
        holder.circleProgressView.setBarColor(ThemeResolver.getProgressCircleColor(context));
        // Clearing first makes every bind restart the animation instead of leaving an earlier one
        // running.
        holder.circleProgressView.clearAnimation();
        holder.circleProgressView.startAnimation(Utils.getDefaultAnimation(context));
    }

    private void bindRearrangeViewHolder(final ViewHolder holder) {
        // INVISIBLE, unlike GONE, keeps the circle's space in the layout while the handle is
        // shown.
        holder.circleProgressView.setVisibility(View.INVISIBLE);
        holder.rearrangeHandle.setVisibility(View.VISIBLE);
        holder.rearrangeHandle.clearAnimation();
        holder.rearrangeHandle.startAnimation(Utils.getDefaultAnimation(context));
        holder.rearrangeHandle.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A drag starts as soon as the handle is pressed, with no long press needed.
                // Returning false leaves the touch event unconsumed for other handlers.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }



    /**
     * pos is fixed when the listener is created, from the holder's adapter position at bind time.
     */
    private View.OnClickListener createOnSubjectClickListener(final int pos) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalyticsLogger.logItemClick(
                        context, ContentType.SubjectView, "SubjectView"
                );
                Context c = v.getContext();
                Intent subjectDetailIntent = new Intent(c, SubjectCalendarActivity.class);
                // The subject is passed to the calendar screen as a Serializable extra.
                subjectDetailIntent.putExtra(SubjectCalendarActivity.INTENT_EXTRA_KEY_SUBJECT_CONTEXT, subjectContexts.get(pos));
                // Starting the calendar screen is left to MainActivity rather than done here.
                activity.openSubjectCalendar(subjectDetailIntent);
            }
        };
    }

    private int calculateAttendancePercentage(SubjectContext subjectContext){
        // Totals are read from the database on each call, which happens on every normal-mode bind.
        Attendance attendance = dbAdapter.getTotalAttendance(subjectContext.getSubjectId());
        double percent = attendance.getPresent()/(attendance.getAbsent() +
                attendance.getPresent()) * 100;
        // For example, a percent of 87.46 rounds to 8746 and integer-divides by 100 to 87, so the
        // returned value is a whole number with the fraction dropped.
        return (int) Math.round(percent * 100)/100;
    }

    public void setRearrangeMode(boolean isRearrangeMode){
        // The flag is stored before rebinding because onBindViewHolder reads it to pick the mode.
        this.isRearrangeMode = isRearrangeMode;
        setRearrangeMode();
    }

    @Override
    public int getItemCount() {
        return subjectContexts.size();
    }

    private void setRearrangeMode(){
        // Only rows that have a laid-out holder are rebound now. findViewHolderForAdapterPosition
        // returns null for the rest, and those take the new mode when they are bound later.
        for (int i=0; i<getItemCount();i++){
            if (subjectRecyclerView.findViewHolderForAdapterPosition(i) != null)
                onBindViewHolder((ViewHolder) subjectRecyclerView.findViewHolderForAdapterPosition(i),i);
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // For example, moving 0 to 2 in [A, B, C] removes A to leave [B, C], then inserts it at 2
        // to give [B, C, A], the change notifyItemMoved reports.
        SubjectContext fromSubject = subjectContexts.remove(fromPosition);
        subjectContexts.add(toPosition, fromSubject);
        notifyItemMoved(fromPosition, toPosition);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View parentView;
        View foreground;
        View background;
        View resetButton;
        View editButton;
        View deleteButton;
        TextView subjectTextView;
        CircleProgressView circleProgressView;
        View separator;
        LinearLayout rearrangeHandle;

        /**
         * foreground receives taps and long presses, and rearrangeHandle is visible only in
         * rearrange mode. The parentView must be a SwipeLayout, since the long-press listener
         * casts it to one.
         */
        public ViewHolder(View parentView) {
            super(parentView);
            this.parentView = parentView;
            foreground = parentView.findViewById(R.id.edit_background_view);
            background = parentView.findViewById(R.id.edit_foreground_view);
            resetButton = parentView.findViewById(R.id.reset_subject);
            editButton = parentView.findViewById(R.id.edit_subject);
            deleteButton = parentView.findViewById(R.id.delete_subject);
            subjectTextView = parentView.findViewById(R.id.main_subject_list_item_name);
            circleProgressView = parentView.findViewById(R.id.main_subject_list_item_percent_circle);
            separator = parentView.findViewById(R.id.main_subject_list_item_separator);
            rearrangeHandle = parentView.findViewById(R.id.main_subject_list_item_rearrange_handle);
        }
    }
}
