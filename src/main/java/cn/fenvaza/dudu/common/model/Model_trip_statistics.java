/*
 * Holds trip statistics as one total item plus a list of monthly items of the same shape. Both
 * start non-null, so a parser can replace the total and clear and refill the list in place.
 */
package cn.fenvaza.dudu.common.model;

import java.util.ArrayList;

/**
 * 行程统计：总计和每月数据
 */
public class Model_trip_statistics {

	/**
	 * Every value is text except run_duration, which is an int.
	 */
	public static class Model_item {
		public String per_oil_consume = "";	// 百公里油耗
		public String average_speed = "";	// 平均时速
		public String run_mileage = "";		// 里程
		public String per_cost = "";		// 公里成本
		public String total_cost = "";		// 总成本
		public String oil_consume = "";		// 油耗
		public String drive_count = "";		// 驾驶次数
		public String driving_grade = "";	// 驾驶评价
		public int run_duration;			// 行驶时间（秒）
		public String date = "";			// 月份 yyyy-MM-dd
	}

	public Model_item totalTrip = new Model_item();
	public ArrayList<Model_item> array_month_info = new ArrayList<Model_item>();
}
