/*
 * Brand name and logo text, both starting as empty strings.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 车辆品牌
 *
 */
public class Model_brand {

	public Model_brand() {

	}
	
	public String brand = "";
	public String logo = "";
}
