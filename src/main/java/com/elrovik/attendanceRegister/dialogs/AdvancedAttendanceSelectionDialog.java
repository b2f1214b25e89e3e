package com.elrovik.attendanceRegister.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elrovik.attendanceRegister.R;
import com.elrovik.attendanceRegister.bo.Attendance;
import com.elrovik.attendanceRegister.utils.ThemeResolver;
import com.elrovik.attendanceRegister.utils.Utils;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Takes any present and absent amounts for one date, such as 2 and 0.5, starting from the stored
 * ones. OK sends them to the host as a new Attendance; Note opens the simple picker's note dialog.
 * It is set up with init, as SimpleAttendanceSelectionDialog is.
 */
public class AdvancedAttendanceSelectionDialog extends SimpleAttendanceSelectionDialog {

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
                .setNeutralButton("Note", (dialog, id) -> displayNoteDialog(subjectContext, selectedDate));
        return builder.create();
    }

    private EditText setUpInput(View view, int labelId, int inputId, double amount) {
        ((TextView) view.findViewById(labelId)).setTextColor(ThemeResolver.getTextColour(getContext()));
        EditText input = view.findViewById(inputId);
        input.setTextColor(ThemeResolver.getTextColour(getContext()));
        input.setText(Utils.formatAttendance(amount));
        return input;
    }
}
