/*
 * Holds one class's id, name, code and student count. Being Serializable lets the whole object
 * travel through an Intent.
 */
package com.syrarel.umooc.dto;

import java.io.Serializable;

/** Header of the class-member screen, passed as the "class" extra and bound as classInfo. */
public class ClassItemInfoDTO implements Serializable {
    /**
     * A fixed serialVersionUID lets serialized copies still load after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private int classId;
    private int studentNumber;
    private String className;
    private String classCode;

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getStudentNumber() {
        return studentNumber;
    }

    public void setStudentNumber(int studentNumber) {
        this.studentNumber = studentNumber;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }
}
