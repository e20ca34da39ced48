/*
 * Serializable list holder for a date, per-type totals and record entries; clear empties all three
 * while keeping the same list objects.
 */
package cn.fenvaza.dudu.common.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Model_maintenance_list implements Serializable {
	public String date = "";

	public ArrayList<Model_total> array_model_total = new ArrayList<Model_maintenance_list.Model_total>();
	public ArrayList<Model_maintenance_record> array_model_record = new ArrayList<Model_maintenance_record>();

	public void clear() {
		date = "";
		array_model_total.clear();
		array_model_record.clear();
	}

	/**
	 * Non-static inner class, so serializing one also writes its enclosing Model_maintenance_list.
	 */
	public class Model_total implements Serializable {
		public String count;
		public String type;
	}
}
