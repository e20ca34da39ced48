/*
 * Cost total held as text starting at "0", with a list of title and value pairs.
 */
package cn.fenvaza.dudu.common.model;

import java.util.ArrayList;

public class Model_cost_summary {
	public String total_cost;
	public ArrayList<Model_cost> array_model_cost;

	public Model_cost_summary() {
		total_cost = "0";
		array_model_cost = new ArrayList<Model_cost>();
	}

	/**
	 * Returns to the constructor's state, a total of "0" and an empty list, while keeping the same
	 * list object.
	 */
	public void clear() {
		total_cost = "0";
		array_model_cost.clear();
	}

	public class Model_cost {
		public String title; // gaugePieChart 的View 标题
		public String value; // gaugePieChart 的View 数值
	}
}
