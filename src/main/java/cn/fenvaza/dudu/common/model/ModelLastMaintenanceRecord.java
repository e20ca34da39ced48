/*
 * Describes one maintenance record, built either empty or from all ten values at once, with one
 * shared instance offered through getInstance. Getters and setters read and replace fields
 * directly, and the two arrays are stored and returned by reference, so a change to an array
 * through one holder shows through every other.
 */
package cn.fenvaza.dudu.common.model;

public class ModelLastMaintenanceRecord {

	public int id;
	public int type;
	public int request_type;      //0自主维护，1申请维护
	public long mile_title;       //当前里程显示
	public String date;           //维护时间
	public long mile;             //维护里程
	public double cost;
	public int[] items;           //维护项目
	public String bak;
	public String[] photo_url;    //图片URL数组

	/**
	 * Leaves the numbers at 0 and date, bak, items and photo_url null, so readers of an empty
	 * record must allow for nulls.
	 */
	public ModelLastMaintenanceRecord() {
		super();
	}

	public ModelLastMaintenanceRecord(int id, int type, int request_type, long mile_title, String date, long mile, double cost, int[] items, String bak,
			String[] photo_url) {
		super();
		this.id = id;
		this.type = type;
		this.request_type = request_type;
		this.mile_title = mile_title;
		this.date = date;
		this.mile = mile;
		this.cost = cost;
		this.items = items;
		this.bak = bak;
		this.photo_url = photo_url;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getRequest_type() {
		return request_type;
	}

	public void setRequest_type(int request_type) {
		this.request_type = request_type;
	}

	public long getMile_title() {
		return mile_title;
	}

	public void setMile_title(long mile_title) {
		this.mile_title = mile_title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public long getMile() {
		return mile;
	}

	public void setMile(long mile) {
		this.mile = mile;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public int[] getItems() {
		return items;
	}

	public void setItems(int[] items) {
		this.items = items;
	}

	public String getBak() {
		return bak;
	}

	public void setBak(String bak) {
		this.bak = bak;
	}

	public String[] getPhoto_url() {
		return photo_url;
	}

	public void setPhoto_url(String[] photo_url) {
		this.photo_url = photo_url;
	}

	//-------------------------------------单例----------------------------------------
	private static ModelLastMaintenanceRecord lastMaintenanceRecord = new ModelLastMaintenanceRecord();
	/**
	 * The shared instance is made once when the class loads; because every call returns this one
	 * object, values set by one caller stay for the next reader until overwritten.
	 */
	public static ModelLastMaintenanceRecord getInstance(){
		return lastMaintenanceRecord;
	}
}
