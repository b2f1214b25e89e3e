/*
 * Two string constants holding file names that other code refers to.
 */
package com.elrovik.attendanceRegister.constants;

public class FileNames {
    public static final String SP_SUBJECTS_FILE = "SubjectsFile";
    public static final String SP_SUBJECT_MANAGER_FILE = "SUBJECT_MANAGER_PREFS_FILE";
}
