/*
 * Holds one accumulated usage row as nine text fields, all null until set; amounts stay as
 * unparsed text.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 流量累计使用
 *
 */
public class Model_TrafficLdd {

	public Model_TrafficLdd() {

	}
	
	public String OFFER_TYPE;
	public String OFFER_NAME;
	public String ACCU_NAME;
	public String UNIT_NAME;
	public String START_TIME;
	public String END_TIME;
	public String CUMULATION_ALREADY;
	public String CUMULATION_TOTAL;  //可视化数据
	public String CUMULATION_LEFT;  //剩余
}
