/*
 * Lists the two report-generation steps and forwards each tap to a
 * ReportGenerationOptionsListener. The first option opens a multiple-choice dialog of every
 * subject from subjectManager, all preselected. Pressing Done passes the checked subjects to
 * notifySelectedSubjects. The second option calls notifyBeginExport. Rows are matched to these
 * actions by comparing their text with the same string resources used to build the list.
 */
package com.elrovik.attendanceRegister.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrovik.attendanceRegister.R;
import com.elrovik.attendanceRegister.bo.SubjectContext;
import com.elrovik.attendanceRegister.constants.ContentType;
import com.elrovik.attendanceRegister.firebase.analytics.FirebaseAnalyticsLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReportOptionsAdapter extends RecyclerView.Adapter<ReportOptionsAdapter.ViewHolder>{
    private final Context context;
    private SubjectManager subjectManager;
    private ReportGenerationOptionsListener reportListener;
    /**
     * Fixed at construction with exactly two entries, in display order.
     */
    private final List<String> options;

    public ReportOptionsAdapter(
            Activity context, SubjectManager subjectManager, ReportGenerationOptionsListener reportListener
    ) {
        this.context = context;
        this.subjectManager = subjectManager;
        this.reportListener = reportListener;
        options = createReportingOptions();
    }

    @NonNull
    @Override
    public ReportOptionsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.report_option_item, parent, false);
        return new ReportOptionsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReportOptionsAdapter.ViewHolder holder, int position) {
        String option = options.get(position);
        holder.tvOption.setText(option);
        // A row whose text matches neither option gets a null listener and does nothing when
        // tapped.
        holder.parentView.setOnClickListener(createOnMenuClickListener(option));
    }

    private View.OnClickListener createOnMenuClickListener(String option){
        if(option.equals(context.getResources().getString(R.string.report_option_a))){
            return createOptionSubjectSelectionClickListener(context);
        }else if(option.equals(context.getResources().getString(R.string.report_option_b))){
            return createOptionExportClickListener(context);
        }
        return null;
    }

    private View.OnClickListener createOptionSubjectSelectionClickListener(Context context) {
        return view -> {
            FirebaseAnalyticsLogger.logItemClick(context, ContentType.Reports, "Reports_Step1_Select");
            // Index i of checkedSubjects is mapped back to subjects.get(i). Both calls to getSubjects
            // must therefore return subjects in the same order.
            List<SubjectContext> subjects = subjectManager.getSubjects();
            // Builds the dialog labels from a second getSubjects call. An anonymous ArrayList
            // subclass adds each subject name in its initializer, and the list is then turned into
            // an array.
            String []subjectNames = new ArrayList<String>() {{
                for(SubjectContext subjectContext: subjectManager.getSubjects()){
                    add(subjectContext.getSubjectName());
                }
            }}.toArray(new String[0]);
            final boolean []checkedSubjects = new boolean[subjectNames.length];
            // Every subject starts checked, so pressing Done without changes selects all of them.
            Arrays.fill(checkedSubjects, true);
            // The change callback keeps checkedSubjects in step with the dialog's checkboxes.
            // Dismissing the dialog any way other than Done never reaches the listener.
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("What should be exported?")
                    .setMultiChoiceItems(subjectNames, checkedSubjects, (dialog1, which, isChecked) ->
                            checkedSubjects[which] = isChecked
                    )
                    .setPositiveButton("Done", (dialog1, which) -> {
                        List<SubjectContext> selectedSubjects = new ArrayList<>();
                        // For example, subjects A, B and C with B unchecked give flags true,
                        // false, true, and A and C are selected. If every subject is unchecked,
                        // the listener receives an empty list.
                        for(int i = 0; i < checkedSubjects.length; i++){
                            if(checkedSubjects[i]){
                                selectedSubjects.add(subjects.get(i));
                            }
                        }
                        reportListener.notifySelectedSubjects(selectedSubjects);
                    }).create();
            dialog.show();
        };
    }

    private View.OnClickListener createOptionExportClickListener(Context context) {
        return v -> {
            // The export step only signals the listener; the export itself happens there.
            FirebaseAnalyticsLogger.logItemClick(context, ContentType.Reports, "Reports_Step2_Export");
            reportListener.notifyBeginExport();
        };
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    private List<String> createReportingOptions() {
        List<String> options = new ArrayList<>();
        options.add(context.getResources().getString(R.string.report_option_a));
        options.add(context.getResources().getString(R.string.report_option_b));
        return options;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View parentView;
        TextView tvOption;

        public ViewHolder(View v) {
            super(v);
            this.parentView = v;
            tvOption = v.findViewById(R.id.report_option_tv);
        }
    }

    /**
     * Receives the outcome of both options: the chosen subjects from the first, and the start
     * signal from the second.
     */
    public interface ReportGenerationOptionsListener {
        void notifySelectedSubjects(List<SubjectContext> selectedSubjects);
        void notifyBeginExport();
    }
}
