/*
 * Three constants naming the span of dates that attendance is shown for.
 */
package com.elrovik.attendanceRegister.constants;

public enum AttendanceDisplayDateRange {
    LIFETIME,
    MONTH,
    CUSTOM
}
