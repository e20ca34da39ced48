/*
 * Holds overall driving totals such as mileage, trip count, fuel use, cost and score, all as text.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 行驶记录总览
 */
public class Model_totalrunrec {
	public String totalMileage = "";
	public String runMileage = "";
	public String driveCount = "";
	public String perOilConsume = "";
	public String totalCost = "";
	public String driveScore = "";
	public String modifyFlag = "";
}
