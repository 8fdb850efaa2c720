/*
 * Data holder for one class: its id, its name and the students who applied. The two-argument
 * constructor leaves the student list null, as does the empty constructor.
 */
package com.syrarel.umooctea.myclass;

import java.util.List;

/** The pending applications of one class. */
public class AllApplyBean {
    private int classID;
    private String className;
    private List<StudentBean> students;

    public AllApplyBean() {
    }

    public AllApplyBean(int classID, String className) {
        this.classID = classID;
        this.className = className;
    }

    public int getClassID() {
        return classID;
    }

    public String getClassName() {
        return className;
    }

    public List<StudentBean> getStudents() {
        return students;
    }
}
