/*
 * Holds one reminder setting as three strings, all empty until filled.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 提醒设置：编号、名称、状态（"0"/"1"）
 */
public class Model_reminding {
	public String number = "";
	public String name = "";
	public String state = "";
}
