/*
 * Serializable holder for one vehicle's details; text fields start as empty strings and emissions
 * at 0, so nothing is null at creation.
 */
package cn.fenvaza.dudu.common.model;

import java.io.Serializable;

/**
 * 我的车辆
 *
 */
public class ModelCarInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id="";
	public String vehicle_brand="";
	public String vel_model="";
	public String vel_type="";
	public int emissions=0;
	public String transmission_type="";
	public String plate_number="";
	public String VIN="";
	public String fuel_type="";
	public String purchase_date="";
	public String initial_mileage="";
	public String inspection_date="";
	public String insurance_date="";  //险到期时间
	public String brand_logo="";
	public String dev_no = "";  //由车辆信息列表获取
	/**
	 * Kept as the text "0" rather than a boolean, so a caller checking it must compare strings.
	 */
	public String is_bind = "0";
	public String imei = "";
	public String imsi = "";
	public String vel_mobile = "";
}
