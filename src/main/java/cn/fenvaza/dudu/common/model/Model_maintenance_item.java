/*
 * Selectable item: selected starts false and the text fields start empty.
 */
package cn.fenvaza.dudu.common.model;

public class Model_maintenance_item {
	public Boolean selected = false;
	public String id = "";
	public String name = "";
	public String type = "";
}
