/*
 * Insurance result holder; it has no constructor, so its lists and extra_stop start null until a
 * caller assigns them.
 */
package cn.fenvaza.dudu.common.model;

import java.util.ArrayList;

public class Model_calcInsurance {
	public ArrayList<Model_price> array_base;  //基础险
	public ArrayList<Model_price> array_extra1;  //附属险
	public ArrayList<Model_price> array_extra2;  //附属险
	public Model_extra_stop extra_stop;   //附加停车险
	public int insurance_total;  //保险费合计
	public int business_total;  //商业险费合计
}
