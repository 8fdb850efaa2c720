/*
 * Statement-style test item, built with type LESSON_SECTION_ITEM_TYPE_TEST_STATEMENT. It holds a
 * note, a list of statement texts, and two integer lists for answers and selections.
 */
package com.syrarel.umooc.courseparse;

import java.util.ArrayList;

public class LessonStatementTestItem extends LessonSectionItem {

	private String mNote;
	private ArrayList<String> mStatements;
	private ArrayList<Integer> mAnswers;
	private ArrayList<Integer> mSelections;
	
	public LessonStatementTestItem() {
		super(LESSON_SECTION_ITEM_TYPE_TEST_STATEMENT);
	}

	public String getNote() {
		return mNote;
	}

	public void setNote(String note) {
		mNote = note;
	}

	public ArrayList<String> getStatements() {
		return mStatements;
	}

	/**
	 * The setters store the given lists by reference and do not copy them, so later changes by the
	 * caller show through the getters.
	 */
	public void setStatements(ArrayList<String> statements) {
		mStatements = statements;
	}

	public ArrayList<Integer> getAnswers() {
		return mAnswers;
	}

	public void setAnswers(ArrayList<Integer> answers) {
		mAnswers = answers;
	}

	public ArrayList<Integer> getSelections() {
		return mSelections;
	}

	public void setSelections(ArrayList<Integer> selections) {
		mSelections = selections;
	}
	
	

}
