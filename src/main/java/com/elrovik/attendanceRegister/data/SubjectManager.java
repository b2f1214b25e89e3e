package com.elrovik.attendanceRegister.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrovik.attendanceRegister.bo.Attendance;
import com.elrovik.attendanceRegister.bo.SubjectContext;
import com.elrovik.attendanceRegister.constants.FileNames;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

/**
 * Keeps the list of subjects, in the order shown, as JSON in the file SP_SUBJECTS_FILE of the
 * app's files directory, and the id the next new subject gets under "nextId" in the preferences
 * SP_SUBJECT_MANAGER_FILE. Both are what BackupActivity backs up and restores. The file is read
 * on every call, so a restored file shows up without a restart. A subject's attendance rows live
 * in the database under its id.
 */
public class SubjectManager {

    private static final String NEXT_ID_KEY = "nextId";
    public static final int DEFAULT_NEXT_ID = 1002;

    private final Context context;
    private final DBAdapter dbAdapter;

    public SubjectManager(Context context, DBAdapter dbAdapter) {
        this.context = context;
        this.dbAdapter = dbAdapter;
    }

    /**
     * Returns a new list each time, in the saved order; changing it changes nothing stored until
     * it is passed to updateSubjects.
     */
    public ArrayList<SubjectContext> getSubjects() {
        File file = getSubjectsFile();
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try (InputStream inputStream = new FileInputStream(file)) {
            Type type = new TypeToken<ArrayList<SubjectContext>>() {}.getType();
            ArrayList<SubjectContext> subjects = new Gson().fromJson(
                    IOUtils.toString(inputStream, StandardCharsets.UTF_8), type);
            // An empty file parses to null.
            return subjects == null ? new ArrayList<>() : subjects;
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Names are compared ignoring case, as the report's sheet names are.
     */
    public boolean subjectExists(String subjectName) {
        for (SubjectContext subject : getSubjects()) {
            if (subject.getSubjectName().equalsIgnoreCase(subjectName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The new subject takes the next id and goes to the end of the list.
     */
    public void addSubject(String subjectName) {
        SharedPreferences prefs = getPrefs();
        int subjectId = prefs.getInt(NEXT_ID_KEY, DEFAULT_NEXT_ID);
        prefs.edit().putInt(NEXT_ID_KEY, subjectId + 1).commit();

        ArrayList<SubjectContext> subjects = getSubjects();
        subjects.add(new SubjectContext(subjectId, subjectName));
        saveSubjects(subjects);
    }

    /**
     * The given subject is renamed too, so callers must read its old name first.
     */
    public void renameSubject(SubjectContext subjectContext, String newSubjectName) {
        ArrayList<SubjectContext> subjects = getSubjects();
        for (SubjectContext subject : subjects) {
            if (subject.getSubjectId() == subjectContext.getSubjectId()) {
                subject.setSubjectName(newSubjectName);
            }
        }
        saveSubjects(subjects);
        subjectContext.setSubjectName(newSubjectName);
    }

    public void deleteSubject(SubjectContext subjectContext) {
        ArrayList<SubjectContext> subjects = getSubjects();
        for (int i = subjects.size() - 1; i >= 0; i--) {
            if (subjects.get(i).getSubjectId() == subjectContext.getSubjectId()) {
                subjects.remove(i);
            }
        }
        saveSubjects(subjects);
        dbAdapter.deleteEntry(subjectContext.getSubjectId());
    }

    /**
     * Clears the subject's attendance and notes; the subject stays listed.
     */
    public void resetSubject(SubjectContext subjectContext) {
        dbAdapter.deleteEntry(subjectContext.getSubjectId());
    }

    /**
     * nextId is left as it is, so ids are never given out twice.
     */
    public void deleteAllSubjects() {
        for (SubjectContext subject : getSubjects()) {
            dbAdapter.deleteEntry(subject.getSubjectId());
        }
        saveSubjects(new ArrayList<>());
    }

    public void resetAllSubjects() {
        for (SubjectContext subject : getSubjects()) {
            dbAdapter.deleteEntry(subject.getSubjectId());
        }
    }

    /**
     * Saves the given list as it is, which is how a new order is kept.
     */
    public void updateSubjects(ArrayList<SubjectContext> subjects) {
        saveSubjects(subjects);
    }

    /**
     * Present over present plus absent of every subject together, cut to a whole number the way
     * SubjectListAdapter does it for one subject. With no records 0/0 is NaN, and Math.round turns
     * NaN into 0.
     */
    public int calculateTotalAttendancePercent() {
        double present = 0;
        double absent = 0;
        for (SubjectContext subject : getSubjects()) {
            Attendance attendance = dbAdapter.getTotalAttendance(subject.getSubjectId());
            present += attendance.getPresent();
            absent += attendance.getAbsent();
        }
        double percent = present / (present + absent) * 100;
        return (int) Math.round(percent * 100) / 100;
    }

    private void saveSubjects(ArrayList<SubjectContext> subjects) {
        try (OutputStream outputStream = new FileOutputStream(getSubjectsFile())) {
            outputStream.write(new Gson().toJson(subjects).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File getSubjectsFile() {
        return new File(context.getFilesDir(), FileNames.SP_SUBJECTS_FILE);
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(FileNames.SP_SUBJECT_MANAGER_FILE, Context.MODE_PRIVATE);
    }
}
