/*
 * Single shared Observable that pushes either a Growth object or a NotifyType value to registered
 * observers, so observers must check the argument's type. Each notify sets the changed flag first.
 */
package com.syrarel.umooc.event.my;

import com.syrarel.umooc.model.Growth;

import java.util.Observable;

public class GrowthEvent extends  Observable {
	private GrowthEvent(){

	}
	private static GrowthEvent growthEvent=new GrowthEvent();

	public enum NotifyType{
		REFRESH,ADD,DEL,UPDATE
	}
	public static GrowthEvent getInstance(){
		return  growthEvent;
	}

	public void notifyObserverData(Growth growth){
		this.setChanged();
		this.notifyObservers(growth);
	}
	public void notifyObserverData(NotifyType type){
		this.setChanged();
		this.notifyObservers(type);
	}

	/**
	 * Shorthand that sends REFRESH.
	 */
	public void notifyObserverUpdate(){
		notifyObserverData(NotifyType.REFRESH);
	}
}
