/*
 * Two constants naming the simple and advanced kinds of attendance selection dialog.
 */
package com.elrovik.attendanceRegister.constants;

public enum AttendanceSelectionDialogType {
        SIMPLE,
        ADVANCED
}
