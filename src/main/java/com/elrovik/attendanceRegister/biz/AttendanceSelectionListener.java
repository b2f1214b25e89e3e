/*
 * Callback through which a view reports an attendance change for a subject on a date string, and
 * separately reports that a note was edited.
 */
package com.elrovik.attendanceRegister.biz;

import com.elrovik.attendanceRegister.bo.Attendance;
import com.elrovik.attendanceRegister.bo.SubjectContext;

public interface AttendanceSelectionListener {

    void notifyAttendanceUpdate(SubjectContext subjectContext, String date, Attendance attendance);

    void notifyNoteEdited();
}
