/*
 * Single shared Observable that pushes an EventType value to every registered observer.
 */
package com.syrarel.umooc.event.my;

import java.util.Observable;

public class GlobalEvent extends  Observable {

	private  GlobalEvent(){

	}
	private static GlobalEvent globalEvent=new GlobalEvent();
	public static GlobalEvent getInstance(){
		return globalEvent;
	}

	public enum  EventType{
		GET_APPS,
	}

	public void notifyEvent(EventType type){
		// Without setChanged, notifyObservers calls no observer.
		this.setChanged();
		this.notifyObservers(type);
	}
}
