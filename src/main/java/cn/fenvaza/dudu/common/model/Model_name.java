/*
 * Pairs a display name with an int type, both set through the constructor.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 列表中的一项：名称和类型
 */
public class Model_name {
	public String name;
	public int type;

	public Model_name(String name, int type) {
		this.name = name;
		this.type = type;
	}
}
