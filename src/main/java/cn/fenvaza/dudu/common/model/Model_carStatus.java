/*
 * Serializable car status snapshot of thirteen text fields, plus three small inner classes. clear
 * resets every outer field to empty, and the inner CarLocation and Ad classes each have their own
 * clear.
 */
package cn.fenvaza.dudu.common.model;

import java.io.Serializable;

/**
 * 车辆状态Model
 *
 */
public class Model_carStatus implements Serializable {
	private static final long serialVersionUID = 1L;

	public Model_carStatus() {

	}

	public String last_run_date="";
	public String per_oil_consume="";
	public String over_idle_count="";
	public String speed_up_count="";
	public String speed_down_count="";
	public String turn_count="";

	public String safe_score="";
	public String drive_score="";
	public String vel_condi_score="";
	
	public String drive_grade="";
	public String vel_condi_grade="";
	public String pecc_grade="";
	public String max_score="";
	
	/**
	 * Resets the same thirteen fields the declarations set, so a reused instance matches a new
	 * one; a field added above must be added here too.
	 */
	public void clear() {
		last_run_date="";
		per_oil_consume="";
		over_idle_count="";
		speed_up_count="";
		speed_down_count="";
		turn_count="";
		safe_score="";
		drive_score="";
		vel_condi_score="";
		drive_grade="";
		vel_condi_grade="";
		pecc_grade="";
		max_score="";
	}

	/**
	 * Non-static inner classes: each instance needs an enclosing Model_carStatus and is created as
	 * outer.new OilInfo().
	 */
	public class OilInfo{
		public String title = "";
		public String price = "";
	}
	
	public class CarLocation{
		public String lon = "";
		public String lat = "";
		
		public void clear() {
			lon = "";
			lat = "";
		}
	}
	
	public class Ad{
		public String id = "";
		public String title = "";
		public String url = "";
		
		public void clear() {
			id = "";
			title = "";
			url = "";
		}
	}
}
