/*
 * Holds the summary of one trip: turn, speeding and speed-change counts, top speed and engine rev,
 * mileage, fuel use and cost, all as text that defaults to empty strings.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 一次行程的汇总
 */
public class Model_trace_summary {
	public String turn_count = "";
	public String max_speed = "";
	public String over_speed_count = "";
	public String max_enginerev = "";
	public String speed_down_count = "";
	public String run_mileage = "";
	public String speed_up_count = "";
	public String run_oil_consume = "";
	public String hot_duration = "";
	public String idle_oil_consume = "";
	public String per_oil_consume = "";
	public String avg_speed = "";
	public String over_idle_duration = "";
	public String oil_cost = "";
}
