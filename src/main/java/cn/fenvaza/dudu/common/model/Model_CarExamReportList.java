/*
 * One report list entry whose five text fields all start as empty strings.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 云诊断报告条目
 *
 */
public class Model_CarExamReportList {

	public Model_CarExamReportList() {

	}
	
	public String type = "";
	public String date = "";
	public String car_id = "";
	public String car_card = "";
	public String brand_logo = "";
}
