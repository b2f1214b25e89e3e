/*
 * Asks the user to confirm deleting one subject, and on confirmation hands that subject to the
 * hosting activity through DialogListener. The caller passes the subject with setSubjectContext
 * before showing the dialog. onCreateDialog then reads it back from the fragment arguments to
 * build the title and warning. Cancel only closes the dialog, and the listener does any actual
 * deleting.
 */
package com.elrovik.attendanceRegister.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.elrovik.attendanceRegister.bo.SubjectContext;

public class DeleteSubjectDialog extends AppCompatDialogFragment {

    private DialogListener listener;
    private SubjectContext subjectContext;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read from the arguments rather than the field, so a recreated dialog still works;
        // getArguments() is null if setSubjectContext was never called, and this line would throw.
        subjectContext = (SubjectContext) getArguments().getSerializable("subjectContext");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Delete: " + subjectContext.getSubjectName())
                .setMessage("\"" + subjectContext.getSubjectName() + "\" and all associated attendance records will be deleted!")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                })
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.notifySubjectDeleted(subjectContext);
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

    public interface DialogListener {
        void notifySubjectDeleted(SubjectContext subjectContext);
    }
}
