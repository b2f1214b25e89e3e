/*
 * Caldroid calendar fragment whose month grids are built by CaldroidCustomAdapter, so each day
 * cell shows the attendance of one subject.
 */
package com.elrovik.attendanceRegister.caldroid;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.elrovik.attendanceRegister.bo.SubjectContext;

// Simple subclass of CaldroidFragment
public class AttendanceCaldroidFragment extends CaldroidFragment {

    private SubjectContext subjectContext;

    /**
     * Must be called before any grid is created, because getNewDatesGridAdapter passes this
     * subjectContext to each adapter it builds.
     */
    public void init(SubjectContext subjectContext) {
        this.subjectContext = subjectContext;
    }

    // Create an adapter of your own class
    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        return new CaldroidCustomAdapter(getActivity(), month, year, getCaldroidData(), subjectContext);
    }
}
