/*
 * Serializable record of one bookkeeping entry; all six text fields start as empty strings, so
 * none is null at creation.
 */
package cn.fenvaza.dudu.common.model;

import java.io.Serializable;

public class ModelBookKeep implements Serializable {

	/**
	 * 序列化
	 */
	public static final long serialVersionUID = 1L;
	public ModelBookKeep() {

	}
	public String id="";
	public String type="";
	public String title="";
	public String cost="";
	public String remarks="";
	public String date="";

}
