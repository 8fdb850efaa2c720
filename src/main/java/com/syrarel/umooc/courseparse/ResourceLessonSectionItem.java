/*
 * Empty abstract class with no fields or methods.
 */
package com.syrarel.umooc.courseparse;

public abstract class ResourceLessonSectionItem {

}
