/*
 * Sorts class members by ascending student id; any pair where either id is null compares as equal.
 */
package com.syrarel.core.comparator;

import com.syrarel.umooc.dto.ClassMemberDTO;

import java.util.Comparator;

public class StudentNumberComparator implements Comparator<ClassMemberDTO> {

    @Override
    public int compare(ClassMemberDTO lhs, ClassMemberDTO rhs) {
        return lhs.getStudentId() != null && rhs.getStudentId() != null ? lhs.getStudentId().compareTo(rhs.getStudentId()) : 0;
    }

}
