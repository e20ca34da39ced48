/*
 * Maintenance summary of two text lists and eight text fields; clear empties both lists and sets
 * every text field to empty.
 */
package cn.fenvaza.dudu.common.model;

import java.util.ArrayList;

public class Model_maintenanceInfo {
	public ArrayList<String> array_last_items_str = new ArrayList<String>();
	public ArrayList<String> array_next_items_str = new ArrayList<String>();
	public String car_mile = "";
	public String last_mile_title = "";
	public String last_date = "";
	public String last_mile = "";
	public String last_cost = "";
	public String next_mile_title;
	/**
	 * next_mile is the only text field null at creation, since neither its declaration nor the
	 * constructor sets it; clear does set it to empty.
	 */
	public String next_mile;
	public String next_suggest;
	
	public Model_maintenanceInfo() {
		next_mile_title = "";
		next_suggest = "";
	}
	
	public void clear() {
		array_last_items_str.clear();
		array_next_items_str.clear();
		car_mile = "";
		last_mile_title = "";
		last_date = "";
		last_mile = "";
		last_cost = "";
		next_mile_title = "";
		next_mile = "";
		next_suggest = "";
	}
}
