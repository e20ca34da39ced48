/*
 * One line of a report detail: five text fields, all starting empty.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 云诊断报告明细
 *
 */
public class Model_carExamReport {

	public Model_carExamReport() {

	}
	
	public String name = "";
	public String value_exam = "";
	public String result = "";
	public String value_reference = "";
	public String unit = "";
}
