/*
 * Holds one traffic-violation record: its time, place, offence, fine, points and city name. Every
 * text field defaults to an empty string and the points default to 0.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 一条违章明细
 */
public class ModelViolationSearchDetail {
	private String id = "";
	private String occur_date = "";		// 违章时间
	private String occur_area = "";		// 违章地点
	private String info = "";			// 违章行为
	private String money = "";			// 罚款
	/**
	 * Points are kept as an int, while the fine beside them is kept as text.
	 */
	private int fen;					// 扣分
	private String city_name = "";

	public void setId(String id) {
		this.id = id;
	}

	public String getOccur_date() {
		return occur_date;
	}

	public void setOccur_date(String occur_date) {
		this.occur_date = occur_date;
	}

	public String getOccur_area() {
		return occur_area;
	}

	public void setOccur_area(String occur_area) {
		this.occur_area = occur_area;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public int getFen() {
		return fen;
	}

	public void setFen(int fen) {
		this.fen = fen;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
}
