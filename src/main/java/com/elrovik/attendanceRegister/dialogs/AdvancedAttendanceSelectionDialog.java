package com.elrovik.attendanceRegister.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.elrovik.attendanceRegister.R;
import com.elrovik.attendanceRegister.activities.SubjectCalendarActivity;
import com.elrovik.attendanceRegister.biz.AttendanceSelectionListener;
import com.elrovik.attendanceRegister.bo.Attendance;
import com.elrovik.attendanceRegister.bo.SubjectContext;
import com.elrovik.attendanceRegister.data.DBAdapter;
import com.elrovik.attendanceRegister.utils.ThemeResolver;
import com.elrovik.attendanceRegister.utils.Utils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Takes any present and absent amounts for one date, such as 2 and 0.5, starting from the stored
 * ones. OK sends them to the host as a new Attendance; Note opens the day's note, as in the simple
 * picker.
 */
public class AdvancedAttendanceSelectionDialog extends AppCompatDialogFragment {

    private AttendanceSelectionListener listener;

    private SubjectContext subjectContext;
    private String selectedDate;
    private Attendance oldAttendance;

    /**
     * Call this before showing the dialog, as with SimpleAttendanceSelectionDialog.
     */
    public void init(final SubjectContext subjectContext, final String selectedDate, final Attendance oldAttendance) {
        this.subjectContext = subjectContext;
        this.selectedDate = selectedDate;
        this.oldAttendance = oldAttendance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (AttendanceSelectionListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_advanced_attendance, null);
        final EditText etPresent = setUpInput(view, R.id.advanced_tv_present, R.id.advanced_et_present,
                oldAttendance.getPresent());
        final EditText etAbsent = setUpInput(view, R.id.advanced_tv_absent, R.id.advanced_et_absent,
                oldAttendance.getAbsent());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ThemeResolver.getAlertDialogTheme(getContext()));
        builder.setTitle(selectedDate)
                .setView(view)
                .setNegativeButton("Cancel", (dialog, id) -> {})
                .setPositiveButton("OK", (dialog, id) -> {
                    // A blank or lone "." field counts as 0.
                    Attendance newAttendance = new Attendance(
                            NumberUtils.toDouble(etPresent.getText().toString()),
                            NumberUtils.toDouble(etAbsent.getText().toString()));
                    listener.notifyAttendanceUpdate(subjectContext, selectedDate, newAttendance);
                })
                .setNeutralButton("Note", (dialog, id) -> displayNoteDialog());
        return builder.create();
    }

    /**
     * The same note dialog as the simple picker's: Add ignores empty text, Delete removes the
     * stored note and is enabled only when there is one.
     */
    private void displayNoteDialog() {
        final DBAdapter dbAdapter = ((SubjectCalendarActivity) getActivity()).getDbAdapter();
        final String currentNote = dbAdapter.getNote(subjectContext.getSubjectId(), selectedDate);

        View view = getActivity().getLayoutInflater().inflate(R.layout.activity_subject_note, null);
        final EditText etInput = view.findViewById(R.id.subject_et_note);
        etInput.setTextColor(ThemeResolver.getTextColour(getContext()));
        etInput.setHintTextColor(ThemeResolver.getTextColour(getContext()));
        if (StringUtils.isNotEmpty(currentNote)) {
            etInput.setText(currentNote);
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle("Note for " + selectedDate)
                .setView(view)
                .setPositiveButton("Add", (dialog, which) -> {
                    String input = etInput.getText().toString();
                    if (StringUtils.isNotEmpty(input)) {
                        dbAdapter.addNote(subjectContext.getSubjectId(), selectedDate, input);
                        listener.notifyNoteEdited();
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> {})
                .setNeutralButton("Delete", (dialog, which) -> {
                    if (StringUtils.isNotEmpty(etInput.getText().toString())) {
                        dbAdapter.deleteNote(subjectContext.getSubjectId(), selectedDate);
                        listener.notifyNoteEdited();
                    }
                })
                .create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(StringUtils.isNotEmpty(currentNote));
    }

    private EditText setUpInput(View view, int labelId, int inputId, double amount) {
        ((TextView) view.findViewById(labelId)).setTextColor(ThemeResolver.getTextColour(getContext()));
        EditText input = view.findViewById(inputId);
        input.setTextColor(ThemeResolver.getTextColour(getContext()));
        input.setText(Utils.formatAttendance(amount));
        return input;
    }
}
