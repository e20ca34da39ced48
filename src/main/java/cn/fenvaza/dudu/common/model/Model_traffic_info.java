package cn.fenvaza.dudu.common.model;

/**
 * 路况上报
 */
public class Model_traffic_info {
	public String report_time = "";
	public String roadc_type = "";	// 1 执法  2 施工  3 堵车  4 事故
	public String position = "";
	public float longitude;
	public float latitude;
}
