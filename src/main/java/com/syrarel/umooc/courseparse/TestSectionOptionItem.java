/*
 * An option-style test question with question text, feedback, lists of options, images and audios,
 * and integer lists for answers and selections. It keeps its own private mType, set by setType and
 * returned by the overriding getType. The superclass constructor is simply given 0.
 */
package com.syrarel.umooc.courseparse;

import java.util.ArrayList;

public class TestSectionOptionItem extends TestSectionItem {

	private String mQuestion;
	private String mFeedback;
	private ArrayList<String> mOptions;
	private ArrayList<String> mImages;
	private ArrayList<String> mAudios;
	private ArrayList<Integer> mAnswers;
	private ArrayList<Integer> mSelections;
	/**
	 * Stays 0 until setType is called; this is the value getType reports.
	 */
	private int mType;
	
	public TestSectionOptionItem() {
		// Passes 0 to TestSectionItem; getType ignores that value and returns mType.
		super(0);
	}

	public String getQuestion() {
		return mQuestion;
	}

	public void setQuestion(String question) {
		mQuestion = question;
	}

	public ArrayList<String> getOptions() {
		return mOptions;
	}

	public void setOptions(ArrayList<String> options) {
		this.mOptions = options;
	}

	public ArrayList<String> getImages() {
		return mImages;
	}

	public void setImages(ArrayList<String> images) {
		mImages = images;
	}

	public ArrayList<String> getAudios() {
		return mAudios;
	}

	public void setAudios(ArrayList<String> audios) {
		mAudios = audios;
	}

	public ArrayList<Integer> getAnswers() {
		return mAnswers;
	}

	/**
	 * Answer and selection lists are stored by reference and not copied.
	 */
	public void setAnswers(ArrayList<Integer> answers) {
		mAnswers = answers;
	}

	public ArrayList<Integer> getSelections() {
		return mSelections;
	}

	public void setSelections(ArrayList<Integer> selections) {
		mSelections = selections;
	}
	
	public String getFeedback() {
		return mFeedback;
	}

	public void setFeedback(String feedback) {
		mFeedback = feedback;
	}
	
	public void setType(int type){
		this.mType=type;
	}

	@Override
	public int getType(){
		return mType;
	}

}
