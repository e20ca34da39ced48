/*
 * Describes a serializable geofence: the circle's center as longitude and latitude, its radius and
 * the vehicle ids it applies to.
 */
package cn.fenvaza.dudu.common.model;

import java.io.Serializable;

/**
 * 电子围栏
 */
public class Model_ranges implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id = "";
	public String name = "";
	public double center_lon;
	public double center_lat;
	public int radius;				// 半径（米）
	public String elec_config = "";	// 适用的车辆id，逗号分隔
}
