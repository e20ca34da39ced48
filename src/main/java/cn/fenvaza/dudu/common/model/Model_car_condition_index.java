/*
 * Collects a car's condition data: seven text fields, a list of per-type fault counts, and fault
 * rows grouped in a map by key.
 */
package cn.fenvaza.dudu.common.model;

import java.util.ArrayList;
import java.util.HashMap;

public class Model_car_condition_index {
	public String vel_carno;
	public String vel_brand;
	public String vel_model;
	public String obd_state; // 0 正常，1 异常
	public String vel_condi_score; // 车况评分
	public String link_url; // 维修链接
	public String last_gps_time; // 最后通信时间
	public ArrayList<Model_total> array_model_total = new ArrayList<Model_total>();
	public HashMap<String, ArrayList<Model_data>> map_model_data = new HashMap<String, ArrayList<Model_data>>();

	/**
	 * Empties only the list and the map, reusing both objects; the seven text fields keep their
	 * old values.
	 */
	public void clear() {
		array_model_total.clear();
		map_model_data.clear();
	}

	/**
	 * Both inner classes are non-static, so each instance is made through an outer object.
	 */
	public class Model_total {
		public String fault_type;
		public String fault_count;
	}

	public class Model_data {
		public String category; // 故障列表类别
		public String fault_code; // 故障码
		public String fault_information; // 故障信息
		public String fault_definition_en; // 故障码定义
		public String fault_definition_cn; // 故障码定义
		public String gps_time; // 故障生成时间
	}
}
