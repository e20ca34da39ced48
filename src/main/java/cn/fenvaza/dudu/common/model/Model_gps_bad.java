/*
 * One flagged reading: time and coordinates, plus the type, value and duration, all as text.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 线下检测云诊断车辆Model
 *
 */
public class Model_gps_bad {

	public Model_gps_bad() {

	}
	
	public String gps_time;
	public String latitude;
	public String longitude;
	public String bad_type;
	public String bad_value;
	public String bad_duration;
}
