/*
 * A course glossary entry holding a term name and its content text. It is Serializable so it can
 * travel with the Course that lists it.
 */
package com.syrarel.umooc.courseparse;

import java.io.Serializable;

public class Glossary implements Serializable {

	private static final long serialVersionUID = 1L;
	private String mName;
	private String mContent;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}
}
