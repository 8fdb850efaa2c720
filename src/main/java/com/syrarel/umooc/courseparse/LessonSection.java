/*
 * Holds one parsed course section: its title, index, type, audio, content items, nested pages, and
 * a map from resource keys to local file paths. getStatus works out the download state from that
 * map before falling back to the stored status. getDownloadedSize adds up the sizes on disk of the
 * files the map names. Nested pages are LessonSection objects that getPage finds by id. Practice
 * state is tracked two ways: one comes from the type code (TYPE_PRACTICE), the other from a
 * separate flag set through its own setters.
 */
package com.syrarel.umooc.courseparse;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LessonSection implements Serializable,Cloneable{
	

	/**
	 * Stored download state, returned by getStatus only when the resource map is empty, null, or
	 * has a missing path.
	 */
	private int status ;
	
	private int id ;
	
	public final static int TYPE_PRACTICE = 6;
	
	private String mTitle;
	private int mIndex;
	private int mType;
	private String mAudio;
	
	/**
	 * Values are file paths; a null or empty value counts as not downloaded in getStatus and is
	 * skipped by getDownloadedSize.
	 */
	private HashMap<String ,String> resourceMap;
	
	
	

	private ArrayList<LessonSectionItem> mItems;
	

	

	
	public final static int DOWNLOAD_NO = 0;
	public final static int DOWNLOAD_FINISH = 1;
	public final static int DOWNLOAD_PROCESS = 2;
	public final static int DOWNLOAD_PAUSE = 3;
	public final static int DOWNLOAD_WAIT = 4;
	/**
	 * Returns DOWNLOAD_FINISH only if the map is non-empty and every value is a non-empty path.
	 * For example, {a:"/x", b:""} stops at b and returns the stored status instead.
	 */
	public int getStatus(){
		
		if(resourceMap != null && resourceMap.size()>0){
			boolean download = true;
			Iterator<String> iterator = resourceMap.values().iterator();
			while(iterator.hasNext() ){
				String path = iterator.next();
				if(path == null || "".equals(path) ){
					download = false;
					break;
				}
			}
			if(download){
				return DOWNLOAD_FINISH;
			}
		}
		return status;
	}
	
	public void setStatus(int status){
		this.status = status;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	public String getTitle() {
		return mTitle;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	public String getAudio() {
		return mAudio;
	}
	
	public void setAudio(String audio) {
		mAudio = audio;
	}

	public ArrayList<LessonSectionItem> getItems() {
		return mItems;
	}

	public void setItems(ArrayList<LessonSectionItem> items) {
		mItems = items;
	}
	
	
	/**
	 * Decided by mType alone, giving the same result as isPractice; the isPracticeSection flag
	 * plays no part.
	 */
	public boolean isIsPracticeSection(){
		return mType == TYPE_PRACTICE;
	}
	
	
	

	
	{
		isPracticeSection =false;
	}
	
	/**
	 * Changed only through setIsPracticeSection and setPracticeSection; it is independent of
	 * mType.
	 */
	private boolean isPracticeSection ;
	
	private ArrayList<LessonSection> pages;
	
	/**
	 * Counter raised only by addPageSize; it is not kept in step with pages.size().
	 */
	private int pageSize;
	

	private int practiceCount = 0;
	
	private long	practiceTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ArrayList<LessonSection> getPages() {
		return pages;
	}

	public void setPages(ArrayList<LessonSection> pages) {
		this.pages = pages;
	}
	
	
	public void addPageSize(){
		pageSize ++;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * Creates an empty map on first use, so this getter never returns null; getDownloadedSize
	 * relies on that. setResourceMap(null) brings back this lazy creation.
	 */
	public HashMap<String, String> getResourceMap() {
		if(resourceMap == null){
			resourceMap = new HashMap<String, String>();
		}
		return resourceMap;
	}

	public void setResourceMap(HashMap<String, String> resourceMap) {
		this.resourceMap = resourceMap;
	}
	
	/**
	 * Linear search that returns the first page with a matching id, or null when pages is null or
	 * nothing matches.
	 */
	public LessonSection getPage(int id){
		if(pages != null){
			for (LessonSection lessonSection : pages) {
				if(lessonSection.getId() == id){
					return lessonSection;
				}
			}
		}
		return null;
	}

	
	/**
	 * Synchronized on this section. Adds File.length() for each non-empty path whose file exists.
	 * For example, files of 100 and 250 bytes plus one missing file give 350.
	 */
	public synchronized  long getDownloadedSize() {
	
		long downloadedSize = 0;
		Iterator<Map.Entry<String, String>> iterator = getResourceMap().entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, String> entry = iterator.next();
			if(entry.getValue() == null || entry.getValue().equals("")){
				continue;
			}
			File file = new File(entry.getValue());
			if(file.exists()){
				downloadedSize += file.length();
			}
			
		}
		
		return downloadedSize;
	
	}
	

	private static final long serialVersionUID = -2626414120772398209L;
	
	
	/**
	 * Matches only the exact class LessonLEIAudioResponseItem, not subclasses. mItems must be set
	 * before calling.
	 */
	public boolean isResponse(){
		boolean isResponse=false;
		ArrayList<LessonSectionItem> _items=getItems();
		for(int i=0;i<_items.size();i++){
			if(_items.get(i).getClass().equals(LessonLEIAudioResponseItem.class)){
				isResponse= true;
				break;
			}
		}
		return isResponse;
	}
	
	public boolean isPractice(){
		return getType() == TYPE_PRACTICE ? true:false ;
	}
	
	
	public boolean hasResource(){
		
		return false;
	
	
	}

	public int recordCount=0;
	
	
	public int getRecordCount(){
		return recordCount;
	}

	public void setIsPracticeSection(boolean isPractice){
		isPracticeSection = isPractice;
	}

	public boolean isPracticeSection() {
		return isPracticeSection;
	}

	public void setPracticeSection(boolean isPracticeSection) {
		this.isPracticeSection = isPracticeSection;
	}
	
	public void setPracticeCount (int count){
		
		this.practiceCount  =  count ;
	}
	
	public int getPracticeCount(){
		return practiceCount ;
	}
	

	public long getPracticeTime() {
		return practiceTime;
	}

	public void setPracticeTime(long practiceTime) {
		// Multiplies positive values by 1000, so 90 becomes 90000; zero and negative values are
		// stored unchanged.
		this.practiceTime = (practiceTime > 0 ? practiceTime * 1000: practiceTime);
	}
	

}
