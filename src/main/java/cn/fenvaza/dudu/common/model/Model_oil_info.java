/*
 * Holds one fuel grade title and its price as text, both empty by default.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 油价：标号和价格
 */
public class Model_oil_info {
	public String title = "";
	public String price = "";
}
