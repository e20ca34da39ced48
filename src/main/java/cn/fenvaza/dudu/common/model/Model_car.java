/*
 * Car entry whose text fields start empty and whose isBand starts as "0".
 */
package cn.fenvaza.dudu.common.model;

public class Model_car {

	public String devNo = "";
	public String card = "";
	public String isBand = "0";
	public String id = "";
	public String velMobile = "";
	public String vel_brand = "";
}
