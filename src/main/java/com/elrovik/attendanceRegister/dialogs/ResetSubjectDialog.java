/*
 * Asks the user to confirm clearing the attendance records of one subject, and on confirmation
 * hands the subject to the hosting activity through DialogListener. setSubjectContext must run
 * before the dialog is shown, since onCreateDialog reads the subject back from the fragment
 * arguments. onAttach takes the activity as the listener, and Cancel does nothing but close the
 * dialog.
 */
package com.elrovik.attendanceRegister.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.elrovik.attendanceRegister.bo.SubjectContext;

public class ResetSubjectDialog extends AppCompatDialogFragment {

    private DialogListener listener;
    private SubjectContext subjectContext;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reading from the arguments instead of the field keeps this working after the fragment is
        // recreated.
        subjectContext = (SubjectContext) getArguments().getSerializable("subjectContext");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Reset: " + subjectContext.getSubjectName())
                .setMessage("All the attendance records will be cleared!")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                })
                .setPositiveButton("Reset", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.notifySubjectReset(subjectContext);
                    }
                });
        return builder.create();
    }

    public void setSubjectContext(SubjectContext subjectContext) {
        // Kept in the arguments as well, so a dialog recreated after a rotation still has it.
        Bundle arguments = new Bundle();
        arguments.putSerializable("subjectContext", subjectContext);
        setArguments(arguments);
        this.subjectContext = subjectContext;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement DialogListener, or this cast throws ClassCastException.
        listener = (DialogListener) context;
    }

    public interface DialogListener{
        void notifySubjectReset(SubjectContext subjectContext);
    }
}
