/*
 * One bill entry: text fields start empty, while count and total_cost start at 0.
 */
package cn.fenvaza.dudu.common.model;

public class Model_bill {

	public Model_bill() {

	}

	public String id="";
	public String generate_time="";
	public String serial_number = "";
	public String title ="";
	public int count = 0;
	public int total_cost = 0;
}
