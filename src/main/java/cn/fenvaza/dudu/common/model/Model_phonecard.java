/*
 * Describes one data plan: traffic, prices and validity as floats, and calls, SMS, description and
 * valid flag as text.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 流量套餐
 */
public class Model_phonecard {
	public int id;
	public String title = "";
	public float traffic;			// 流量
	public float original_price;	// 原价
	public float price;				// 现价
	public float valid_duration;	// 有效期
	public String call_amount = "";
	public String sms_amount = "";
	public String description = "";
	public String valid_flag = "";
	/**
	 * Selection state for list display; false until set.
	 */
	public boolean isCheck;			// 是否选中
}
