/*
 * Holds the state of a class-creation form: a class name, two boolean flags set at construction
 * and changeable later, and the chosen course ids and course names, each kept as one string.
 * Values are read and written only through plain getters and setters, and nothing here checks or
 * links the fields.
 */
package com.syrarel.umooc.vo;

import android.databinding.BaseObservable;

public class CreateClassVO extends BaseObservable{

    private String className;
    private boolean joinClassFlag;
    private boolean exitClassFlag;
    /**
     * Ids and names are stored separately, so setting one leaves the other unchanged.
     */
    private String chooseCourseIDs;

    private String chooseCoursesName;

    public String getChooseCourseIDs() {
        return chooseCourseIDs;
    }

    public void setChooseCourseIDs(String chooseCourseIDs) {
        this.chooseCourseIDs = chooseCourseIDs;
    }

    public void setChooseCoursesName(String name){
        this.chooseCoursesName = name;
    }

    public String getChooseCoursesName(){
        return chooseCoursesName;
    }

    /**
     * Course ids and names are not set here and stay null until their setters run.
     */
    public CreateClassVO(String className, boolean joinClassFlag, boolean exitClassFlag) {
        this.className = className;
        this.joinClassFlag = joinClassFlag;
        this.exitClassFlag = exitClassFlag;
    }

    public void setJoinClassFlag(boolean joinClassFlag) {
        this.joinClassFlag = joinClassFlag;
    }

    public void setExitClassFlag(boolean exitClassFlag) {
        this.exitClassFlag = exitClassFlag;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public boolean isJoinClassFlag() {
        return joinClassFlag;
    }

    public boolean isExitClassFlag() {
        return exitClassFlag;
    }
}
