package com.syrarel.umooc.dto;

/**
 * Answer of /courses/answerPlan; no field of it is read.
 */
public class CourseConfigDTO {
}
