/*
 * Carries one traffic-violation query result: a record count, the total fine as text, the total
 * points as an int, a status string and the list of detail records. The string fields start empty,
 * but details has no default and stays null until setDetails is called, so check for null before
 * iterating it.
 */
package cn.fenvaza.dudu.common.model;

import java.util.List;

/**
 * 违章查询结果：条数、总罚款、总扣分、更新状态和明细
 */
public class ModelViolationSearch {
	private int count;
	private String total_money = "";
	private int total_score;
	private String status = "";
	private List<ModelViolationSearchDetail> details;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getTotal_money() {
		return total_money;
	}

	public void setTotal_money(String total_money) {
		this.total_money = total_money;
	}

	public int getTotal_score() {
		return total_score;
	}

	public void setTotal_score(int total_score) {
		this.total_score = total_score;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<ModelViolationSearchDetail> getDetails() {
		return details;
	}

	public void setDetails(List<ModelViolationSearchDetail> details) {
		this.details = details;
	}
}
