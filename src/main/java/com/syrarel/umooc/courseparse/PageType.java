/*
 * Integer page type codes. They are not listed in numeric order, no constant takes 7, and PRACTICE
 * shares the value 6 with LessonSection.TYPE_PRACTICE.
 */
package com.syrarel.umooc.courseparse;

public class PageType {

	public static final int TITLE = 1;
	public static final int TEXT = 2;
	public static final int PIC = 3;
	public static final int VIDEO = 4;
	public static final int AUDIO = 5;
	public static final int PRACTICE = 6;
	public static final int AUDIOTEXT = 10;
	public static final int AUDRESP = 11;
	public static final int MOOC_AUDIOTEXT = 14;
	public static final int TUWEN = 12;
	public static final int ROLEPLAY =13;
	public static final int HTML = 8 ;
	public static final int FLASH = 9 ;
	
}
