/*
 * Lets the user pick an attendance value for one subject on one date from a single-choice list, or
 * edit that date's note. init stores the subject, date and previous attendance in the fragment
 * arguments, and onCreate copies them back into the fields. onAttach takes the host activity as
 * the AttendanceSelectionListener. Picking Present, Absent, Half Day or Holiday builds a new
 * Attendance and sends it to the listener. Picking Note opens a second dialog that reads and
 * writes the note through the activity's DBAdapter and then tells the listener the note changed.
 */
package com.elrovik.attendanceRegister.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.elrovik.attendanceRegister.R;
import com.elrovik.attendanceRegister.activities.SubjectCalendarActivity;
import com.elrovik.attendanceRegister.biz.AttendanceSelectionListener;
import com.elrovik.attendanceRegister.bo.Attendance;
import com.elrovik.attendanceRegister.bo.SubjectContext;
import com.elrovik.attendanceRegister.data.DBAdapter;
import com.elrovik.attendanceRegister.utils.ThemeResolver;

import org.apache.commons.lang3.StringUtils;

public class SimpleAttendanceSelectionDialog extends AppCompatDialogFragment {

    AttendanceSelectionListener listener;
    /**
     * The order matters: the click handler indexes this array with the position it receives, so
     * Present is 0 and Note is 4.
     */
    static final String[] choices = {"Present", "Absent", "Half Day", "Holiday", "Note"};

    SubjectContext subjectContext;
    String selectedDate;
    Attendance oldAttendance;

    /**
     * Call this before showing the dialog. The values are kept in the arguments too, so a dialog
     * recreated after a rotation reads them back in onCreate, for onCreateDialog and the click
     * handlers.
     */
    public void init(final SubjectContext subjectContext, final String selectedDate, final Attendance oldAttendance) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("subjectContext", subjectContext);
        arguments.putString("selectedDate", selectedDate);
        arguments.putSerializable("oldAttendance", oldAttendance);
        setArguments(arguments);
        this.subjectContext = subjectContext;
        this.selectedDate = selectedDate;
        this.oldAttendance = oldAttendance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subjectContext = (SubjectContext) getArguments().getSerializable("subjectContext");
        selectedDate = getArguments().getString("selectedDate");
        oldAttendance = (Attendance) getArguments().getSerializable("oldAttendance");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement AttendanceSelectionListener, or this cast throws
        // ClassCastException.
        listener = (AttendanceSelectionListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ThemeResolver.getAlertDialogTheme(getContext()));
        builder.setTitle(selectedDate)
                .setSingleChoiceItems(choices, -1, createAttendanceSelectionClickListener());
        return builder.create();
    }

    private DialogInterface.OnClickListener createAttendanceSelectionClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any tap closes the list at once; no confirm button is needed.
                dialog.dismiss();
                String clickedItem = choices[which];
                if("Note".equals(clickedItem)) {
                    displayNoteDialog(subjectContext, selectedDate);
                } else {
                    // Both counts start at 0.0. Present gives present 1.0, Absent gives absent
                    // 1.0, Half Day gives present 0.5 with absent 0.0, and Holiday sends both as
                    // 0.0.
                    Attendance newAttendance = new Attendance(0.0, 0.0);
                    if("Present".equalsIgnoreCase(clickedItem)) {
                        newAttendance.setPresent(1.0);
                    } else if("Absent".equalsIgnoreCase(clickedItem)) {
                        newAttendance.setAbsent(1.0);
                    } else if("Half Day".equalsIgnoreCase(clickedItem)) {
                        newAttendance.setPresent(0.5);
                    } else if("Holiday".equalsIgnoreCase(clickedItem)) {
                        // do nothing
                    }
                    listener.notifyAttendanceUpdate(subjectContext, selectedDate, newAttendance);
                }
            }
        };
    }

    void displayNoteDialog(SubjectContext subjectContext, String selectedDate){
        // This works only when the host is SubjectCalendarActivity; any other activity makes this
        // cast throw ClassCastException.
        final DBAdapter dbAdapter = ((SubjectCalendarActivity)getActivity()).getDbAdapter();
        final String currentNote = dbAdapter.getNote(subjectContext.getSubjectId(), selectedDate);

        View view = getActivity().getLayoutInflater().inflate(R.layout.activity_subject_note, null);
        final EditText etInput = view.findViewById(R.id.subject_et_note);
        etInput.setTextColor(ThemeResolver.getTextColour(getContext()));
        etInput.setHintTextColor(ThemeResolver.getTextColour(getContext()));
        // An existing note is put in the box for editing; otherwise the field is left as the
        // layout defines it.
        if (StringUtils.isNotEmpty(currentNote)){
            etInput.setText(currentNote);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Note for " + selectedDate);
        builder.setView(view);
        builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String input = etInput.getText().toString();
                // Empty input writes nothing and sends no notification, so pressing Add with an
                // empty box leaves any stored note unchanged.
                if (StringUtils.isNotEmpty(input)){
                    dbAdapter.addNote(subjectContext.getSubjectId(), selectedDate, input);
                    listener.notifyNoteEdited();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setNeutralButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String input = etInput.getText().toString();
                // Delete acts only while the box holds text; if the user has cleared it first, the
                // stored note stays.
                if (StringUtils.isNotEmpty(input)){
                    dbAdapter.deleteNote(subjectContext.getSubjectId(), selectedDate);
                    listener.notifyNoteEdited();
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        // The buttons exist only once the dialog is shown, so the neutral button is looked up
        // after show().
        alertDialog.show();

        Button neutral = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        // With no stored note there is nothing to delete, so Delete is disabled from the start.
        if(StringUtils.isEmpty(currentNote)){
            neutral.setEnabled(false);
        }
    }

}
