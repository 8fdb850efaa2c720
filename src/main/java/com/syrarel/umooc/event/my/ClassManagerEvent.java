/*
 * Process-wide Observable for class-application changes, with observers registering on the single
 * eagerly built instance. setChanged must come before notifyObservers, or no observer is called.
 */
package com.syrarel.umooc.event.my;

import java.util.Observable;

public class ClassManagerEvent extends Observable {
	private static ClassManagerEvent classManagerEvent = new ClassManagerEvent();

	private ClassManagerEvent() {
	}

	public static ClassManagerEvent getInstance() {
		return classManagerEvent;
	}

	/**
	 * A class application was made, answered or withdrawn.
	 */
	public void notifyClassApplyUpdate() {
		setChanged();
		notifyObservers();
	}
}
