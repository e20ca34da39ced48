package cn.fenvaza.dudu.common.model;

/**
 * 工况数据及指标
 *
 */
public class Model_gps_abnormal {

	public Model_gps_abnormal() {

	}
	
	/**
	 * All indicators are strings and null by default; parse them before comparing or summing.
	 */
	public String avg_speed;     //平均速度
	public String run_mileage;   //行驶里程
	public String oil_consume;   //百公里油耗
	public String speed_up_count;        //急加速次数
	public String speed_down_count;      //急减速次数
	public String turn_count;            //急转弯次数
	public String run_duration;          //行驶时长
}
