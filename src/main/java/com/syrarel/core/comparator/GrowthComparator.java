/*
 * Sorts class members by growth, highest first, breaking ties by ascending student id; a tie where
 * either id is null counts as equal.
 */
package com.syrarel.core.comparator;

import com.syrarel.umooc.dto.ClassMemberDTO;

import java.util.Comparator;

public class GrowthComparator implements Comparator<ClassMemberDTO> {

    @Override
    public int compare(ClassMemberDTO lhs, ClassMemberDTO rhs) {
        // Growth 5 against growth 3 gives 3 - 5 = -2, so the member with 5 sorts first.
        return lhs.getGrowth() == rhs.getGrowth() ? ((lhs.getStudentId() != null && rhs.getStudentId() != null) ? lhs.getStudentId().compareTo(rhs.getStudentId()) : 0)
                : rhs.getGrowth() - lhs.getGrowth();
    }

}
