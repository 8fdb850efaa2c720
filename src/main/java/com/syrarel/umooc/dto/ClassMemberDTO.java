/*
 * Holds a member's name, student id, growth points and position in the list. getStudentId reads
 * the studentID field.
 */
package com.syrarel.umooc.dto;

/** One row of the class-member list (ClassMemberItemViewLayoutBinding.itemData). */
public class ClassMemberDTO {
    private String name;
    private String studentID;
    private int growth;
    private int position;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStudentId() {
        return studentID;
    }

    public int getGrowth() {
        return growth;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
