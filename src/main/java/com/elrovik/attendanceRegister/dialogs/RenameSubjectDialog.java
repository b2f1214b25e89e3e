/*
 * Asks for a new name for one existing subject and passes both the subject and the typed name to
 * the hosting activity through DialogListener. The caller supplies the subject with
 * setSubjectContext before showing the dialog. onCreateDialog reads the subject from the arguments
 * for the title, reuses the new-subject input layout and opens the keyboard, which onDismiss
 * closes again. The typed text is passed on unchecked, and Cancel only closes the dialog.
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
import com.elrovik.attendanceRegister.bo.SubjectContext;
import com.elrovik.attendanceRegister.utils.ThemeResolver;
import com.elrovik.attendanceRegister.utils.Utils;

public class RenameSubjectDialog extends AppCompatDialogFragment {

    private DialogListener listener;
    private SubjectContext subjectContext;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Taken from the arguments, which survive recreation of the fragment; if setSubjectContext
        // was never called, getArguments() returns null and this line throws.
        subjectContext = (SubjectContext) getArguments().getSerializable("subjectContext");
        View view = getActivity().getLayoutInflater().inflate(R.layout.activity_main_new_subject, null);
        // setUpEditText puts no text in the field, so the current name appears only in the title,
        // not as text to edit.
        EditText etNewSubject = setUpEditText(view);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
                .setTitle("Rename Subject: \"" + subjectContext.getSubjectName() + "\"")
                .setNegativeButton("Cancel", (dialog,id) -> {})
                .setPositiveButton("Rename", (dialog, id) -> {
                    String newSubjectName = etNewSubject.getText().toString();
                    listener.notifyRenamedSubject(subjectContext, newSubjectName);
                });
        Utils.openKeyboard(getActivity(), etNewSubject);
        return builder.create();
    }

    public void setSubjectContext(SubjectContext subjectContext) {
        // Kept in the arguments as well, so a dialog recreated after a rotation still has it.
        Bundle arguments = new Bundle();
        arguments.putSerializable("subjectContext", subjectContext);
        setArguments(arguments);
        this.subjectContext = subjectContext;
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
        void notifyRenamedSubject(SubjectContext subjectContext, String newSubjectName);
    }

}
