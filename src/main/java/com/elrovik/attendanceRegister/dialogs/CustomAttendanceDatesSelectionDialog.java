/*
 * Casts the host activity to DialogListener when the dialog attaches, then on OK reads both date
 * pickers, turns each into a local-time midnight Date and hands the pair to that listener; Cancel
 * does nothing.
 */
package com.elrovik.attendanceRegister.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.elrovik.attendanceRegister.R;
import com.elrovik.attendanceRegister.utils.ThemeResolver;

import java.util.Calendar;
import java.util.Date;

/**
 * Asks for the two dates of a custom range and passes them to the host on OK. Both are at
 * midnight, the time DBAdapter gives stored dates, so both days count in the range.
 */
public class CustomAttendanceDatesSelectionDialog extends AppCompatDialogFragment {

    private DialogListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host activity implements DialogListener.
        listener = (DialogListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_custom_dates, null);
        ((TextView) view.findViewById(R.id.custom_dates_tv_from)).setTextColor(ThemeResolver.getTextColour(getContext()));
        ((TextView) view.findViewById(R.id.custom_dates_tv_to)).setTextColor(ThemeResolver.getTextColour(getContext()));
        final DatePicker dpFrom = view.findViewById(R.id.custom_dates_dp_from);
        final DatePicker dpTo = view.findViewById(R.id.custom_dates_dp_to);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ThemeResolver.getAlertDialogTheme(getContext()));
        builder.setTitle(R.string.custom_dates_title)
                .setView(view)
                .setNegativeButton("Cancel", (dialog, id) -> {})
                .setPositiveButton("OK", (dialog, id) ->
                        listener.notifyCustomAttendanceFromAndToDate(toDate(dpFrom), toDate(dpTo)));
        return builder.create();
    }

    /**
     * Builds the Date in the device's default time zone from the picker's year, month and day.
     */
    private static Date toDate(DatePicker datePicker) {
        Calendar cal = Calendar.getInstance();
        // Clearing drops the current hour, minute, second and millisecond, so the result is
        // midnight; without it the from day would start after its own stored midnight rows and
        // leave them out.
        cal.clear();
        // DatePicker months are zero-based like Calendar's, with January as 0, so they pass
        // straight through.
        cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return cal.getTime();
    }

    /**
     * The host activity implements this to receive the chosen range.
     */
    public interface DialogListener {
        void notifyCustomAttendanceFromAndToDate(Date fromDate, Date toDate);
    }
}
