/*
 * Shows a text box for a new subject name and passes whatever was typed to the hosting activity
 * through DialogListener when Add Subject is pressed. onAttach takes the activity as the listener.
 * onCreateDialog inflates the input view and opens the soft keyboard for it, and onDismiss closes
 * the keyboard again. The name is passed on unchecked, so an empty string reaches the listener as
 * it is.
 */
package com.elrovik.attendanceRegister.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.elrovik.attendanceRegister.R;
import com.elrovik.attendanceRegister.utils.ThemeResolver;
import com.elrovik.attendanceRegister.utils.Utils;

public class NewSubjectDialog extends AppCompatDialogFragment {

    private DialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.activity_main_new_subject, null);
        EditText etNewSubject = setUpEditText(view);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view)
                .setTitle("Add Subject")
                .setNegativeButton("Cancel", (dialog,id) -> {})
                .setPositiveButton("Add Subject", (dialog, id) -> {
                    // Read at click time, not when the dialog is built, so it holds the final
                    // text.
                    String newSubjectName = etNewSubject.getText().toString();
                    listener.notifyNewSubjectName(newSubjectName);
                });
        Utils.openKeyboard(getActivity(), etNewSubject);
		return builder.create();
    }

    private EditText setUpEditText(View view) {
        EditText etNewSubject = view.findViewById(R.id.main_et_add_subject);
        etNewSubject.setTextColor(ThemeResolver.getTextColour(getContext()));
        return etNewSubject;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement DialogListener, or this cast throws ClassCastException.
        listener = (DialogListener) context;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Utils.closeKeyboard(getActivity());
    }

    public interface DialogListener {
        void notifyNewSubjectName(String subjectName);
    }

}
