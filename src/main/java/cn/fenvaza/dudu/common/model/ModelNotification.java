/*
 * Serializable notification entry whose text fields start as empty strings and whose read flag
 * starts false.
 */
package cn.fenvaza.dudu.common.model;

import java.io.Serializable;

/**
 * 首页-通知对话框内的信息
 *
 */
public class ModelNotification implements Serializable {

	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;
	public ModelNotification() {

	}
	
	public String id="";
	public String title="";
	public String content="";  //最新通知
	public String time="";  
	public String type="";  //1:维护信息 2:普通通知 3:故障诊断信息
	public String type_desp="";
	public String url = "";

	/**
	 * Starts unread, and nothing in this class changes it; a caller must set it when the notice is
	 * viewed.
	 */
	public boolean bRead = false;
}
