/*
 * Holds one referred user's name, mobile, discount price and purchase state, and can be
 * serialized.
 */
package cn.fenvaza.dudu.common.model;

import java.io.Serializable;

/**
 * 推荐的用户
 */
public class Model_recommendUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String customer_name = "";
	public String c_mobile = "";
	public String discount_price = "";
	public int purchase_state;		// 1 已购买
}
