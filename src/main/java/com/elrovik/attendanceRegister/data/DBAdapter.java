/*
 * Keeps attendance counts and notes per subject and date in a SQLite table, and reads them back
 * for one day, as a record list, or as totals over all dates or a date range. When
 * DbHelper.onUpgrade adds the numeric present and absent columns to an older table, it sets a flag
 * through Utils, and the constructor copies the old text status into them once. Dates are stored
 * as text and matched by exact string, while the list and range methods parse them as "dd MMM
 * yyyy". Each write looks up the subject and date, updating that row and inserting only when none
 * matches.
 */
package com.elrovik.attendanceRegister.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrovik.attendanceRegister.bo.Attendance;
import com.elrovik.attendanceRegister.bo.AttendanceRecord;
import com.elrovik.attendanceRegister.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBAdapter {

    // This is a simple adapter class for using SQLite
    public static final String KEY_ROWID = "_id";
    public static final String KEY_SUBJECT = "subject";
    public static final String KEY_DATE = "date";
    public static final String KEY_NOTE = "note";
    public static final String KEY_PRESENT = "present";
    public static final String KEY_ABSENT = "absent";

    /**
     * Text status column from schema version 1. The migration reads "Present" or "Absent" from it,
     * and current writes set it to an empty string.
     */
    public static final String OLD_KEY_ATTENDANCE = "attendance";
    public static final String OLD_KEY_HAS_NOTE = "hasnote";

    /**
     * Full-row projection. It keeps the old text column so copyDataToNewColumns can read it from
     * the same query.
     */
    public static final String[] ALL_KEYS = new String[]{
            KEY_ROWID, KEY_SUBJECT, KEY_DATE,
            KEY_PRESENT, KEY_ABSENT,
            KEY_NOTE,
            OLD_KEY_ATTENDANCE
    };

    public static final String DATABASE_NAME = "RegisterDb";
    private static final String DATABASE_TABLE = "registerTable";
    private static final int OLD_DB_VERSION = 1;
    /**
     * Version given to DbHelper. Opening a database stored at a lower version makes
     * getWritableDatabase call onUpgrade.
     */
    private static final int NEW_DB_VERSION = 2;

    private final Context context;
    private DbHelper dbHelper;
    private SQLiteDatabase database;

    //Constructor
    public DBAdapter(Context context) {
        this.context = context;
        // open() has to run before the flag check, because getWritableDatabase is where onUpgrade
        // runs and sets the flag for an older database.
        open();
        if (Utils.isDatabaseMarkedForUpgrade(context)) {
            upgradeDatabase();
        }
    }

    //Opens the database
    public DBAdapter open() throws SQLException {
        dbHelper = new DbHelper(context);
        // This may create the table or add the new columns through DbHelper, and onConfigure runs
        // on the connection first.
        database = dbHelper.getWritableDatabase();
        database.disableWriteAheadLogging();
        return this;
    }

    //Close the database
    public void close() {
        dbHelper.close();
    }

    private void upgradeDatabase() {
        copyDataToNewColumns();
        // The flag is marked done only after the copy returns, so an exception while copying skips
        // this call.
        Utils.markDatabaseUpgradeDone(context);
    }

    // Moves the old text attendance status into the numeric present/absent columns
    private void copyDataToNewColumns() {
        Cursor cursor = database.query(DATABASE_TABLE,
                ALL_KEYS, null,
                null, null, null, null);

        // On an empty table isAfterLast is already true after moveToFirst, so the loop body never
        // runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ContentValues contentValues = new ContentValues();
            String attendanceStatus = cursor.getString(cursor.getColumnIndex(OLD_KEY_ATTENDANCE));
            // Matching ignores case. A matched row gets 1.0 in one column, while the other keeps
            // the 0.0 default from ALTER TABLE; for example, "present" becomes present 1.0 and
            // absent 0.0.
            if ("Present".equalsIgnoreCase(attendanceStatus)) {
                contentValues.put(KEY_PRESENT, 1.0);
            } else if ("Absent".equalsIgnoreCase(attendanceStatus)) {
                contentValues.put(KEY_ABSENT, 1.0);
            } else {
                // Holidays and unmarked rows have nothing to copy
                cursor.moveToNext();
                // Advancing the cursor just above keeps this continue from reading the same row
                // again forever.
                continue;
            }
            long rowId = Long.parseLong(cursor.getString(cursor.getColumnIndex(KEY_ROWID)));
            // Only present or absent is written, and the old text column keeps its value.
            database.update(DATABASE_TABLE, contentValues, KEY_ROWID + "=" + rowId, null);
            cursor.moveToNext();
        }
        cursor.close();
    }


    //Insert a new row, or update the existing row for the given date
    public void createEntry(int subjectRowId, String date, Attendance attendance) {
        // The subject id is concatenated into the clause while the date string is bound as an
        // argument, so the date must match the stored text exactly.
        Cursor cursor = database.query(DATABASE_TABLE,
                new String[]{KEY_ROWID},
                KEY_SUBJECT + "=" + subjectRowId + " AND " + KEY_DATE + "=?",
                new String[]{String.valueOf(date)}, null, null, null);
        // On an existing row, both counts are overwritten rather than added to, and the note
        // stays. For example, a day saved as (1, 0) and then as (0, 1) ends with present 0 and
        // absent 1. Only the first matching row is changed.
        if (cursor.moveToFirst()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_PRESENT, attendance.getPresent());
            contentValues.put(KEY_ABSENT, attendance.getAbsent());
            populateOldKeyAttendance(contentValues);
            long rowId = Long.parseLong(cursor.getString(cursor.getColumnIndex(KEY_ROWID)));
            database.update(DATABASE_TABLE, contentValues, KEY_ROWID + "=" + rowId, null);
            cursor.close();
            return;
        }
        cursor.close();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_SUBJECT, subjectRowId);
        contentValues.put(KEY_DATE, date);
        contentValues.put(KEY_PRESENT, attendance.getPresent());
        contentValues.put(KEY_ABSENT, attendance.getAbsent());
        // The note column is NOT NULL in the created schema, so a new row needs a value. An empty
        // string reads as no note in getNote.
        contentValues.put(KEY_NOTE, "");
        populateOldKeyAttendance(contentValues);
        database.insert(DATABASE_TABLE, null, contentValues);
    }

    /**
     * Get the attendance for the requested subject on the requested date
     * Returns empty Attendance object if no record found
     *
     * @param subjectId The id of the subject to query
     * @param date      The date to query
     * @return The attendance on that date
     * @throws SQLException
     */
    public Attendance getAttendanceForDate(int subjectId, String date) throws SQLException {
        Cursor cursor = database.query(DATABASE_TABLE,
                new String[]{KEY_PRESENT, KEY_ABSENT},
                KEY_SUBJECT + "=" + subjectId + " AND " + KEY_DATE + "=?",
                new String[]{String.valueOf(date)}, null, null, null);
        if (cursor.moveToFirst()) {
            // getFloat narrows the stored REAL to float before it widens to double, so fractional
            // counts carry float precision.
            double present = cursor.getFloat(cursor.getColumnIndex(KEY_PRESENT));
            double absent = cursor.getFloat(cursor.getColumnIndex(KEY_ABSENT));
            cursor.close();
            return new Attendance(present, absent);
        }
        cursor.close();
        // No row gives (0, 0), the same as a day with nothing marked.
        return new Attendance(0, 0);
    }

    public List<AttendanceRecord> getAttendanceForAllDates(int subjectId) throws SQLException {
        Cursor cursor = database.query(DATABASE_TABLE, ALL_KEYS,
                KEY_SUBJECT + "=" + subjectId,
                null, null, null, null);
        // Dates are parsed in the default locale, and rows whose month text does not parse in it
        // are dropped by the catch below.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
        List<AttendanceRecord> attendanceRecords = new ArrayList<AttendanceRecord>();
        // No ORDER BY is given, so records come in whatever order SQLite returns.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            double present = cursor.getFloat(cursor.getColumnIndex(KEY_PRESENT));
            double absent = cursor.getFloat(cursor.getColumnIndex(KEY_ABSENT));
            String note = cursor.getString(cursor.getColumnIndex(KEY_NOTE));
            String date = cursor.getString(cursor.getColumnIndex(KEY_DATE));
            try {
                // Rows with both counts at zero, such as note-only rows from addNote, still become
                // records.
                attendanceRecords.add(new AttendanceRecord(present, absent, note, format.parse(date)));
            } catch (ParseException e) {
                // Rows with an unparsable date are skipped
            }
        }
        cursor.close();
        return attendanceRecords;
    }

    //Delete all rows for subject given
    public void deleteEntry(int subjectId) throws SQLException {
        // Deletes every row of the subject, notes included, one row id at a time.
        Cursor cursor = database.query(DATABASE_TABLE, ALL_KEYS,
                KEY_SUBJECT + "=" + subjectId,
                null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long rowId = Long.parseLong(cursor.getString(cursor.getColumnIndex(KEY_ROWID)));
            database.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null);
            cursor.moveToNext();
        }
        cursor.close();
    }

    //Get the total attendance for a subject between specific dates
    public Attendance getTotalAttendance(int subjectId, Date startDate, Date endDate) throws SQLException {
        Cursor cursor = database.query(DATABASE_TABLE,
                ALL_KEYS,
                KEY_SUBJECT + "=" + subjectId,
                null, null, null, null);
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
        //We will add the attendance and later use it
        double totalPresent = 0;
        double totalAbsent = 0;

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            double present = cursor.getFloat(cursor.getColumnIndex(DBAdapter.KEY_PRESENT));
            double absent = cursor.getFloat(cursor.getColumnIndex(DBAdapter.KEY_ABSENT));
            String date = cursor.getString(cursor.getColumnIndex(DBAdapter.KEY_DATE));

            // Only consider attendance between the specified dates (including the specified dates)
            try {
                // Parsed dates fall at midnight local time. A startDate later than midnight
                // therefore excludes its own day, while an endDate later that day includes it.
                Date currentDate = format.parse(date);
                // Both ends are inclusive. For example, present 1 on day A and present 0.5 on day
                // B, with the range A to B, give present 1.5.
                if (!currentDate.before(startDate) && !currentDate.after(endDate)) {
                    totalPresent += present;
                    totalAbsent += absent;
                }
            } catch (ParseException e) {
                //Cannot do anything as the data is not stored in right format
            }
        }
        cursor.close();
        return new Attendance(totalPresent, totalAbsent);
    }

    //Get the total attendance for a subject over all dates
    public Attendance getTotalAttendance(int subjectId) throws SQLException {
        Cursor cursor = database.query(DATABASE_TABLE,
                ALL_KEYS,
                KEY_SUBJECT + "=" + subjectId,
                null, null, null, null);

        //We will add the attendance and later use it
        double totalPresent = 0;
        double totalAbsent = 0;

        // Dates are not parsed here, so rows whose date fails to parse are counted by this
        // overload but skipped by the ranged one.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            double present = cursor.getFloat(cursor.getColumnIndex(DBAdapter.KEY_PRESENT));
            double absent = cursor.getFloat(cursor.getColumnIndex(DBAdapter.KEY_ABSENT));
            totalPresent += present;
            totalAbsent += absent;
        }
        cursor.close();
        return new Attendance(totalPresent, totalAbsent);
    }

    //Get the note for the given date
    public String getNote(int subjectId, String date) throws SQLException {
        // Rows with a null or empty note do not match, so a note blanked by deleteNote comes back
        // as the empty-string fallback.
        Cursor cursor = database.query(DATABASE_TABLE,
                new String[]{KEY_NOTE},
                KEY_SUBJECT + "=" + subjectId
                        + " AND " + KEY_DATE + "=?"
                        + " AND " + KEY_NOTE + " IS NOT NULL "
                        + " AND " + KEY_NOTE + " != ''",
                new String[]{String.valueOf(date)}, null, null, null);
        if (cursor.moveToFirst()) {
            String note = cursor.getString(cursor.getColumnIndex(DBAdapter.KEY_NOTE));
            cursor.close();
            return note;
        }
        cursor.close();
        return "";
    }

    //Add a note to a given date
    public void addNote(int subjectId, String date, String note) throws SQLException {
        Cursor cursor = database.query(DATABASE_TABLE,
                new String[]{KEY_ROWID},
                KEY_SUBJECT + "=" + subjectId + " AND " + KEY_DATE + "=?",
                new String[]{String.valueOf(date)}, null, null, null);
        // On an existing row, only the note and the old text column change, and the counts stay.
        if (cursor.moveToFirst()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_NOTE, note);
            populateOldKeyAttendance(contentValues);
            long rowId = Long.parseLong(cursor.getString(cursor.getColumnIndex(KEY_ROWID)));
            database.update(DATABASE_TABLE, contentValues, KEY_ROWID + "=" + rowId, null);
            cursor.close();
            return;
        }
        cursor.close();
        // On a new row, present and absent are not set, so they take the column default of 0.
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_SUBJECT, subjectId);
        contentValues.put(KEY_DATE, date);
        contentValues.put(KEY_NOTE, note);
        populateOldKeyAttendance(contentValues);
        database.insert(DATABASE_TABLE, null, contentValues);
    }


    //Delete a note from a date
    public void deleteNote(int subjectId, String date) {
        Cursor cursor = database.query(DATABASE_TABLE,
                new String[]{KEY_ROWID},
                KEY_SUBJECT + "=" + subjectId + " AND " + KEY_DATE + "=?",
                new String[]{String.valueOf(date)}, null, null, null);
        // The row is kept, so its counts survive and only the note is blanked. Nothing is inserted
        // when no row matches.
        if (cursor.moveToFirst()) {
            long rowId = Long.parseLong(cursor.getString(cursor.getColumnIndex(KEY_ROWID)));
            // All that has to be done now is update the entry
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_NOTE, "");
            database.update(DATABASE_TABLE, contentValues, KEY_ROWID + "=" + rowId, null);
        }
        cursor.close();
    }

    /**
     * Every write blanks the old text column, so a later migration pass finds neither "Present"
     * nor "Absent" on these rows and leaves their counts alone.
     */
    private void populateOldKeyAttendance(ContentValues contentValues) {
        contentValues.put(OLD_KEY_ATTENDANCE, "");
    }

    private static class DbHelper extends SQLiteOpenHelper {
        /**
         * Used only by onUpgrade. DEFAULT 0.0 fills the new columns on rows that already exist.
         */
        private static final String ADD_COLUMN_PRESENT = "ALTER TABLE " + DATABASE_TABLE
                + " ADD COLUMN " + KEY_PRESENT + " REAL DEFAULT 0.0"
                + ";";
        private static final String ADD_COLUMN_ABSENT = "ALTER TABLE " + DATABASE_TABLE
                + " ADD COLUMN " + KEY_ABSENT + " REAL DEFAULT 0.0"
                + ";";

        /**
         * Kept so onUpgrade can set the migration flag through Utils.
         */
        private Context context;

        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, NEW_DB_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // New installs get present and absent here, and onUpgrade never runs for them, so no
            // migration flag is set.
            db.execSQL("CREATE TABLE " + DATABASE_TABLE + " ("
                    + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_SUBJECT + " INTEGER DEFAULT 0, "
                    + KEY_DATE + " TEXT NOT NULL, "
                    + KEY_PRESENT + " REAL DEFAULT 0, "
                    + KEY_ABSENT + " REAL DEFAULT 0, "
                    + KEY_NOTE + " TEXT NOT NULL, "
                    //Below is now deprecated
                    + OLD_KEY_ATTENDANCE + " TEXT"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Adds both columns for any stored version lower than NEW_DB_VERSION.
            db.execSQL(ADD_COLUMN_PRESENT);
            db.execSQL(ADD_COLUMN_ABSENT);
            // Row data is not copied here; the flag hands that step to the DBAdapter constructor
            // once open() returns.
            Utils.markDatabaseForUpgrade(context);
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            super.onConfigure(db);
            // onConfigure runs before onCreate and onUpgrade, so write-ahead logging is off before
            // any schema change.
            db.disableWriteAheadLogging();
            setWriteAheadLoggingEnabled(false);
        }
    }
}
