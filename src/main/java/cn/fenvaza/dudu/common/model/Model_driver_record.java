/*
 * Serializable trip record of fifteen text fields, null until set; the begin and end positions
 * each appear under two names.
 */
package cn.fenvaza.dudu.common.model;

import java.io.Serializable;

public class Model_driver_record implements Serializable {
	public String id;
	public String ignition_time;
	public String flameout_time;
	public String begin_position;
	public String begin_pos;
	public String end_position;
	public String end_pos;
	public String drive_score;
	public String run_mileage;
	public String run_duration;
	public String per_oil_consume;
	public String vel_id;
	public String gold_amount;
	public String total_cost;
	public String run_remark;
}
