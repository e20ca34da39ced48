/*
 * Holds one vehicle's weekly report entry: car id, plate, logo, week and date range, mileage, fuel
 * use and cost, all as text.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 车辆周报列表的一项
 */
public class Model_vehicleAnalysis {
	public String vel_id = "";
	public String vel_carno = "";
	public String brand_logo = "";
	public String the_week = "";
	public String begin_date = "";
	public String end_date = "";
	public String run_mileage = "";
	public String oil_consume = "";
	public String total_cost = "";
}
