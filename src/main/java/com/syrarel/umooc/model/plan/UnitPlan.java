/*
 * Holds one unit's plan state and an optional date window. The state and phase strings are matched
 * against fixed literals, so any other value, including null, makes every check false. newPlanDate
 * creates the PlanDate on first use and returns that same one afterwards.
 */
package com.syrarel.umooc.model.plan;

import java.io.Serializable;

public class UnitPlan implements Serializable {
	public String state;
	public PlanDate planDate;

	public int unitID;
	public String unitName;
	public boolean isHide;

	public UnitPlan(){
	}

	public PlanDate newPlanDate(){
		if(planDate==null){
			planDate = new PlanDate();
		}
		return planDate;
	}

	public boolean isNormal()  {
		return "normal".equals(state);
	}

	public boolean isLocked()  {
		return "locked".equals(state);
	}

	public boolean isPlanned()  {
		return "planned".equals(state);
	}

	public class PlanDate implements Serializable {

		public String phase;
		public long startDate;
		public long endDate;

		public boolean isBefore(){
			return "before".equals(phase);
		}
		public boolean isIn(){
			return "in".equals(phase);
		}
		public boolean isAfter(){
			return "after".equals(phase);
		}
	}
}
