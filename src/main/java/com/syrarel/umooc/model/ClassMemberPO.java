/*
 * Adds user ID, role, avatar and sex to ClassMemberDTO, with getters only; sex is kept as a
 * string, while role is an int.
 */
package com.syrarel.umooc.model;

import com.syrarel.umooc.dto.ClassMemberDTO;

/** A class member as /class/getClassInfo returns it. */
public class ClassMemberPO extends ClassMemberDTO {
    private int userID;
    private int role;
    private String sex;
    private String avatar;

    public int getUserID() {
        return userID;
    }

    public int getRole() {
        return role;
    }

    public String getSex() {
        return sex;
    }

    public String getAvatar() {
        return avatar;
    }
}
