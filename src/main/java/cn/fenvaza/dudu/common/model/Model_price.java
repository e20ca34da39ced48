/*
 * Holds whether one insurance coverage is chosen and its whole-number price; they default to false
 * and 0.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 保险的一个险种：是否投保和价格
 */
public class Model_price {
	public boolean has;
	public int price;
}
