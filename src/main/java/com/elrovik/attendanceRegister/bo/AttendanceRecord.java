package com.elrovik.attendanceRegister.bo;

import java.util.Date;

/**
 * One stored row of a subject: the attendance, the note and the date it belongs to.
 */
public class AttendanceRecord {

    private double present;
    private double absent;
    private String note;
    private Date date;

    public AttendanceRecord(double present, double absent, String note, Date date) {
        this.present = present;
        this.absent = absent;
        this.note = note;
        this.date = date;
    }

    public double getPresent() {
        return present;
    }

    public double getAbsent() {
        return absent;
    }

    public String getNote() {
        return note;
    }

    public Date getDate() {
        return date;
    }
}
