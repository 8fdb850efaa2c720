package com.syrarel.core;

import com.syrarel.core.comparator.GrowthComparator;
import com.syrarel.core.comparator.StudentNumberComparator;
import com.syrarel.umooc.dto.ClassMemberDTO;

import java.util.Collections;
import java.util.List;

/**
 * Sorts class members in place, by growth or by student number through the named comparators. It
 * then numbers them 1, 2, 3 and so on in the new order with setPosition. A null list is left
 * alone, and an empty list stays empty.
 */
public class GrowthSortUtils {

    public static void sortByGrowth(List<ClassMemberDTO> classMembers) {

        if (classMembers != null) {
            Collections.sort(classMembers, new GrowthComparator());
            int index = 1;
            for (ClassMemberDTO classMemberDTO : classMembers) {
                // Positions follow list order only, so members that compare equal still get
                // distinct consecutive numbers.
                classMemberDTO.setPosition(index);
                index++;
            }
        }

    }

    public static void sortByStudentId(List<ClassMemberDTO> classMembers) {

        if (classMembers != null) {
            Collections.sort(classMembers, new StudentNumberComparator());
            int index = 1;
            for (ClassMemberDTO classMemberDTO : classMembers) {
                classMemberDTO.setPosition(index);
                index++;
            }
        }

    }

}
