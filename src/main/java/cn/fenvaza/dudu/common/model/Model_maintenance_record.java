/*
 * Holds one vehicle maintenance record as public string fields, each empty by default, and can be
 * serialized.
 */
package cn.fenvaza.dudu.common.model;

import java.io.Serializable;

/**
 * 保养记录
 */
public class Model_maintenance_record implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String id = "";
	public String date = "";			// 保养日期 yyyy-MM-dd
	public String plan_mileage = "";	// 计划里程
	public String fact_mileage = "";	// 实际里程
	public String money = "";
	public String type = "";			// 0 首保  1 二保  2 常规
	public String remark = "";
	public String video_file = "";
	public String photo_file = "";
	public String add_person = "";
	public String mitem_id = "";		// 保养项目id，逗号分隔（提交用）
	public String item = "";			// 保养项目名称，逗号分隔（读取用）

	public String getDate() {
		return date;
	}
}
