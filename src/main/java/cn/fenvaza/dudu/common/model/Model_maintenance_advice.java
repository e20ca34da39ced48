/*
 * Serializable advice entry whose eight text fields start empty and whose photo_id starts at 0;
 * mileage and time values stay as text.
 */
package cn.fenvaza.dudu.common.model;

import java.io.Serializable;

public class Model_maintenance_advice implements Serializable {
	public String mitem_name = "";
	public String mitem_id = "";
	public String next_mileage = "";
	public String next_time = "";
	public String over_flag = "";
	public String mitem_type = "";
	public String interval_mileage = "";
	public String interval_time = "";
	public int photo_id = 0;
}
