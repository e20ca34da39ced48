/*
 * Insurance input set whose constructor fills every field, so the three price lists and the
 * stop-cover object are never null at creation.
 */
package cn.fenvaza.dudu.common.model;

import java.util.ArrayList;

public class Model_byInsurance {
	public int car_id;
	public String first_register_time;
	public int seat_count;
	public long car_price;
	public ArrayList<Model_price> array_base;
	public ArrayList<Model_price> array_extra1;
	public ArrayList<Model_price> array_extra2;
	public Model_extra_stop extra_stop;
	
	public Model_byInsurance() {	
		// car_id starts at -1, unlike the other numbers, which start at 0.
		car_id = -1;
		first_register_time = "";
		seat_count = 0;
		car_price = 0;
		array_base = new ArrayList<Model_price>();
		array_extra1 = new ArrayList<Model_price>();
		array_extra2 = new ArrayList<Model_price>();
		extra_stop = new Model_extra_stop();
	}
}
