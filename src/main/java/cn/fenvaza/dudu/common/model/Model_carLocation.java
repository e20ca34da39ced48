/*
 * Holds a car's position and motion readings; numbers start at 0 and text at empty, so an unset
 * reading looks the same as a zero reading.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 监控页卡片内的车辆信息
 *
 */
public class Model_carLocation {

	public Model_carLocation() {

	}
	
	public String gps_time="";
	public double gps_speed=0;
	public double gps_mileage = 0;
	public double lon=0;  //经度
	public double lat=0;  //纬度
	public double fact_lon=0;  //经度
	public double fact_lat=0;  //纬度
	public int direction = 0;
	public double altitude=0;  //海拔
	public String on_off_flag ="";
}
