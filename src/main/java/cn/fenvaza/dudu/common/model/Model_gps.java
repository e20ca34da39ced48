/*
 * Speed, position and time reading; numbers start at 0 and time is empty.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 服务端实时数据
 *
 */
public class Model_gps {

	public Model_gps() {

	}

	public float gps_speed = 0;
	public float fact_lat = 0;
	public float fact_lon = 0;
	public String gps_time = "";
}
