package com.elrovik.attendanceRegister.bo;

import java.io.Serializable;

/**
 * Present and absent amounts of one date, or the totals of a range of dates. Amounts are doubles
 * so a day can hold a half day or more than one attendance. Serializable so a picker dialog can
 * keep it in its arguments.
 */
public class Attendance implements Serializable {

    private double present;
    private double absent;

    public Attendance(double present, double absent) {
        this.present = present;
        this.absent = absent;
    }

    public double getPresent() {
        return present;
    }

    public void setPresent(double present) {
        this.present = present;
    }

    public double getAbsent() {
        return absent;
    }

    public void setAbsent(double absent) {
        this.absent = absent;
    }
}
