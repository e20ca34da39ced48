/*
 * Two text lists, item and item_str, each created empty with the object.
 */
package cn.fenvaza.dudu.common.model;

import java.util.ArrayList;

public class Model_getMaintenanceItemList {
	public ArrayList<String> item = new ArrayList<String>();
	public ArrayList<String> item_str = new ArrayList<String>();
}
