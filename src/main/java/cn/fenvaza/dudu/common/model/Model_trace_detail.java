/*
 * Holds one GPS point of a trip, with every value kept as a string, including two coordinate
 * pairs, speed, heading, altitude and a speed color.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 行程轨迹中的一个GPS点
 */
public class Model_trace_detail {
	public String vel_id = "";
	public String gps_speed = "";
	public String fact_lat = "";
	public String fact_lon = "";
	public String ignition_time = "";
	public String altitude = "";
	public String direction = "";
	public String gps_mileage = "";
	public String gps_attribute = "";
	public String longitude = "";
	public String latitude = "";
	public String speed_color = "";
}
