/*
 * Abstract base for the content entries held in a LessonSection's item list. The type code is
 * fixed when the object is built, using one of the LESSON_SECTION_ITEM_TYPE constants. Index, id,
 * status and a practice type code can be changed later. getResources returns null here; subclasses
 * that carry files override it, as LessonVideoItem does.
 */
package com.syrarel.umooc.courseparse;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class LessonSectionItem implements Serializable,Cloneable{
	
	/**
	 * Type codes passed to the constructor; no constant here takes the value 15.
	 */
	public final static int LESSON_SECTION_ITEM_TYPE_NOTE_TEXT = 0;
	public final static int LESSON_SECTION_ITEM_TYPE_PLAIN_TEXT = 1;
	public final static int LESSON_SECTION_ITEM_TYPE_THINK_TEXT = 2;
	public final static int LESSON_SECTION_ITEM_TYPE_EXAMPLE_TEXT = 3;
	public final static int LESSON_SECTION_ITEM_TYPE_DIDYOUKNOW_TEXT = 4;
	public final static int LESSON_SECTION_ITEM_TYPE_REMEMBER_TEXT = 5;
	public final static int LESSON_SECTION_ITEM_TYPE_IMPORTANT_TEXT = 6;
	public final static int LESSON_SECTION_ITEM_TYPE_IMAGE = 7;
	public final static int LESSON_SECTION_ITEM_TYPE_VIDEO = 8;
	public final static int LESSON_SECTION_ITEM_TYPE_PPT = 9;
	public final static int LESSON_SECTION_ITEM_TYPE_TEST_OPTION = 10;
	public final static int LESSON_SECTION_ITEM_TYPE_TEST_STATEMENT = 11;
	public final static int LESSON_SECTION_ITEM_TYPE_HTML = 12;
	public final static int LESSON_SECTION_ITEM_TYPE_FLASH = 13;
	public final static int LESSON_SECTION_ITEM_TYPE_FILE = 14;//附件
	public final static int LESSON_SECTION_ITEM_TYPE_LEI_PLAIN_TEXT = 16;
	public final static int LESSON_SECTION_ITEM_TYPE_LEI_AUDIO_RESPONSE = 17;
	public final static int LESSON_SECTION_ITEM_TYPE_LEI_AUDIO = 18;
	public final static int LESSON_SECTION_ITEM_TYPE_LEI_VIDEO = 19;
	public final static int LESSON_SECTION_ITEM_TYPE_LEI_PRACTICE = 20;
	public final static int LESSON_SECTION_ITEM_TYPE_LEI_ROLE_PLAY = 21;
	public final static int LESSON_SECTION_ITEM_TYPE_LEI_AUDIO_TEXT = 22;
	public final static int LESSON_SECTION_ITEM_TYPE_LEI_READING = 23;
	public final static int LESSON_SECTION_ITEM_TYPE_LEI_PLAIN_IMAGE = 24;
	
	/**
	 * Download state codes with the same values as the first four in LessonSection.
	 */
	public final static int DOWNLOAD_NO = 0;
	public final static int DOWNLOAD_FINISH = 1;
	public final static int DOWNLOAD_PROCESS = 2;
	public final static int DOWNLOAD_PAUSE = 3;
	
	/**
	 * 章节操作状态
	 */
	private int status ;


	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	/*
	 * 题型
	 * */
	protected  int typePractice;
	/**
	 * typePractice is separate from mType and stays 0 until set.
	 */
	public void setTypePractice(int type){
		this.typePractice= type ;
	}
	
	public int getTypePractice(){
		return this.typePractice;
	}
	
	
	
	/**
	 * This class gives mType no setter, so each subclass fixes its type by what it passes here.
	 */
	public LessonSectionItem(int type) {
		mType = type;
	}
	
	protected int mType;
	protected int mIndex;
	protected int id;

	public int getType() {
		return mType;
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * The default returns null rather than an empty list, so callers must handle null for items
	 * without resources.
	 */
	public ArrayList<String> getResources(){
		return null;
	}

}
