/*
 * Holds a rescue unit's name and phone number; both start as empty strings, so the getters return
 * "" until set.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 救援单位：名称和电话
 */
public class ModelRescue {
	private String name = "";
	private String tel = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
