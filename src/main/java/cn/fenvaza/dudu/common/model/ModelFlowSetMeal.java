/*
 * Describes one data plan offer as five text values set together by the constructor; getters and
 * setters read or replace each value directly, with no parsing or checks.
 */
package cn.fenvaza.dudu.common.model;

public class ModelFlowSetMeal {
	
	public String setMealName; //套餐名
	public String flowNUm;//流量数
	public String validity;//有效期
	/**
	 * Prices and amounts are kept as text, so any arithmetic or sorting needs parsing by the
	 * caller.
	 */
	public String originalPrice;//原价
	public String preferentialPrice;//优惠价
	/**
	 * Takes the values in field order; there is no no-argument constructor, so every instance is
	 * built with all five, and nulls are stored as given.
	 */
	public ModelFlowSetMeal(String setMealName, String flowNUm,
			String validity, String originalPrice, String preferentialPrice) {
		this.setMealName = setMealName;
		this.flowNUm = flowNUm;
		this.validity = validity;
		this.originalPrice = originalPrice;
		this.preferentialPrice = preferentialPrice;
	}
	public String getSetMealName() {
		return setMealName;
	}
	public void setSetMealName(String setMealName) {
		this.setMealName = setMealName;
	}
	public String getFlowNUm() {
		return flowNUm;
	}
	public void setFlowNUm(String flowNUm) {
		this.flowNUm = flowNUm;
	}
	public String getValidity() {
		return validity;
	}
	public void setValidity(String validity) {
		this.validity = validity;
	}
	public String getOriginalPrice() {
		return originalPrice;
	}
	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}
	public String getPreferentialPrice() {
		return preferentialPrice;
	}
	public void setPreferentialPrice(String preferentialPrice) {
		this.preferentialPrice = preferentialPrice;
	}

}
