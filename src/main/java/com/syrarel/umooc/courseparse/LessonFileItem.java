/*
 * Lesson item with type code 14 that points to a document: it stores the URL with spaces escaped,
 * sorts it by extension, and reports it as its only resource.
 */
package com.syrarel.umooc.courseparse;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LessonFileItem extends LessonSectionItem {

	public String fileUrl;
	public int size = 0;
	public String fileName;

	public LessonFileItem() {
		super(14);
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileLink) {
		// Spaces become %20, so "a b.doc" is stored as "a%20b.doc"; null is stored unchanged.
		if (fileLink != null && fileLink.indexOf(" ") != -1) {
			this.fileUrl = fileLink.replace(" ", "%20");
		} else {
			this.fileUrl = fileLink;
		}
	}

	public boolean isWordFile() {
		// The checks are case-sensitive and need a character before the dot, so ".doc" alone and
		// "A.DOC" do not match; fileUrl must be set first.
		Pattern pattern = Pattern.compile(".+(\\.doc|\\.docx)$");
		Matcher m = pattern.matcher(fileUrl);
		return m.find();
	}

	public boolean isExcelFile() {
		Pattern pattern = Pattern.compile(".+(\\.xls|\\.xlsx)$");
		Matcher m = pattern.matcher(fileUrl);
		return m.find();
	}

	public boolean isPPTFile() {
		Pattern pattern = Pattern.compile(".+(\\.ppt|\\.pptx)$");
		Matcher m = pattern.matcher(fileUrl);
		return m.find();
	}

	@Override
	public ArrayList<String> getResources() {
		// The one resource is the file URL, which is null if it was never set.
		ArrayList<String> resources = new ArrayList<String>();
		resources.add(fileUrl);
		return resources;
	}
}
