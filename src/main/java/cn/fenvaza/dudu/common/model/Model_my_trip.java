package cn.fenvaza.dudu.common.model;

/**
 * Per-trip detail with every metric held as a string. total_cost and per_cost are only stored
 * here; nothing in this class computes them.
 */
public class Model_my_trip {

	public Model_my_trip() {

	}
	
	public String ignition_time;      //点火时间
	public String flameout_time;      //熄火时间
	public String begin_position;       // 起点位置
	public String end_position;        //终点位置
	public String drive_score;      //行车评分
	public String avg_speed;                   //平均车速
	public String oil_consume;        //耗油量
	public String per_oil_consume;    //百公里油耗
	public String gold_amount;    //行驶金币
	public String total_cost;         //每次行程费用：（耗油量*油价）
	public String per_cost;           //每公里花费：（耗油量*油价）/里程数
	public String over_speed_count;       //超速次数
	public String speed_up_count;     //急加次数
	public String speed_down_count;   //急减次数
	public String turn_count;         //急转弯
	public String run_mileage;        //里程
	public String run_duration;       //时长
	public String over_idle_count;           //怠速次数 
	public String over_idle_duration;  //怠速时长 
	public String synthetical_analyse;       //综合评分
	public String road_condition;         //车况描述
	public String engine_system;        //动力系统分析
	public String brake_system;       //制动系统分析
	public String gear_system;        //传动系统分析
	/**
	 * Text such as "68", so parse it to a number before comparing percentages.
	 */
	public String win_percent;       //激败所有用户百分比（int）	展示如：“68”
	/**
	 * The grade is a string, so compare it with "1" through "4", not with ints.
	 */
	public String vel_condi_grade;    //整车状况级别：1~优秀；2~良好；3~一般；4~有待改善
	public String vel_condi_score;     //整车状况得分
	
	//行程列表使用
	public boolean bShow = false;

}
