/*
 * Stop coverage and day count, both set to 0 by the constructor.
 */
package cn.fenvaza.dudu.common.model;

public class Model_extra_stop {
	public int stop_coverage;
	public int stop_days;
	
	public Model_extra_stop() {
		stop_coverage = 0;
		stop_days = 0;
	}
}
