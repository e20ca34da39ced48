/*
 * Serializable package record of twelve text fields with no defaults, so each field stays null
 * until a caller assigns it.
 */
package cn.fenvaza.dudu.common.model;

import java.io.Serializable;

public class Model_Package_rec implements Serializable {
	public String originalPrice;
	public String discountPrice;
	public String packageDesp;
	public String payTime;
	public String beginDate;
	public String endDate;
	public String callAmount;
	public String smsAmount;
	public String fluxAmount;
	public String id;
	public String name;
	public String validDays;

}
