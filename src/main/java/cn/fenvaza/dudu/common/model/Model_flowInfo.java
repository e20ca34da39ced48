/*
 * SIM usage figures; the constructor sets each text field to empty and both traffic amounts to 0.
 */
package cn.fenvaza.dudu.common.model;

public class Model_flowInfo {
	
	/** 生效时间 */
	public String sim_active_time;

	/** 失效时间 */
	public String sim_valid_time;
	
	/** 总流量  */
	public float total_traffic;
	
	/** 剩余流量 */
	public float remain_traffic;
	
	/** 话费余额 */
	public String remain_phone_bill;
	
	/** 剩余时长 */
	public String remain_call_time;
	
	/** 剩余短信条数 */
	public String remain_sms;
	
	public Model_flowInfo() {

		sim_active_time = "";
		sim_valid_time = "";
		
		// Traffic amounts are floats starting at 0, while the other figures stay as text.
		total_traffic = 0;
		remain_traffic = 0;
		
		remain_phone_bill = "";
		remain_call_time = "";
		remain_sms = "";
	}
}
