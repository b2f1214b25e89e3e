package com.elrovik.attendanceRegister.bo;

import java.io.Serializable;

/**
 * A subject as the app lists it. The id keys its attendance rows in the database and never
 * changes; the name can be renamed. Serializable so it can travel as an intent extra.
 */
public class SubjectContext implements Serializable {

    /**
     * Fixed so previously serialized instances stay readable.
     */
    private static final long serialVersionUID = 1L;

    private int subjectId;
    private String subjectName;

    public SubjectContext(int subjectId, String subjectName) {
        this.subjectId = subjectId;
        this.subjectName = subjectName;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
}
