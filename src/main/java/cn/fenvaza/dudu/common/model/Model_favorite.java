/*
 * Saved place: id, name and address text plus coordinates that start at 0.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 常用地点
 *
 */
public class Model_favorite {

	public Model_favorite() {

	}
	
	public String id = "";
	public String name = "";
	public String address = "";
	public double lon = 0;
	public double lat = 0;
}
