/*
 * Plain read-only holder: five private fields, each exposed by a getter, with no setter or
 * constructor argument in this class.
 */
package com.syrarel.umooctea.myclass;

/** A student's application to join or quit a class. */
public class StudentBean {
    private int userID;
    private String name;
    private String avatar;
    private String sex;
    private int status;

    public int getUserID() {
        return userID;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSex() {
        return sex;
    }

    public int getStatus() {
        return status;
    }
}
