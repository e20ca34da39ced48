/*
 * Monthly trip totals kept as six text fields, null until set.
 */
package cn.fenvaza.dudu.common.model;

public class Model_driver_record_permonth {
	public String year_month;
	public String year;
	public String run_mileage;
	public String per_oil_consume;
	public String total_cost;
	public String run_duration;

}
