/*
 * Holds one ring slice: label, amount, angles in degrees, colour and percentage.
 */
package cn.fenvaza.dudu.common.views;

public class Model_feeStat {
	public String value;
	public String type;
	public float startAngle;
	public float sweepAngle;
	public int color;
	public float percent;
}
