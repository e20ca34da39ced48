/*
 * Holds referral reward figures (total, remaining and withdrawn amounts and counts) as strings
 * that default to empty, and can be serialized.
 */
package cn.fenvaza.dudu.common.model;

import java.io.Serializable;

/**
 * 推荐奖励的金额信息
 */
public class Model_recommendMoneyInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String total_money = "";
	public String total_count = "";
	public String surplus_money = "";
	public String surplus_count = "";
	public String surplus_cash = "";
	public String take_money = "";
	public String take_count = "";
	public String withdraws_cash = "";
}
