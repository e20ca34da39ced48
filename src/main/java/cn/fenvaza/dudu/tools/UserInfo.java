/*
 * Holds the current user's login, profile, car, maintenance and advertisement data in one shared
 * instance that getInstance creates on first use, and other code reads and writes the public
 * fields directly. clear() resets the login and car data, while IsVisiter reads the visitor flag
 * through the static field.
 */
package cn.fenvaza.dudu.tools;

import cn.fenvaza.dudu.common.model.ModelCarInfo;
import cn.fenvaza.dudu.common.model.Model_adver;
import cn.fenvaza.dudu.common.model.Model_car;
import cn.fenvaza.dudu.common.model.Model_maintenance_item;

import java.util.ArrayList;

// 用户信息
public class UserInfo {
	
    /**
     * Stays null until the first getInstance call; IsVisiter reads it directly.
     */
    static UserInfo gUserInfo = null;
    
    public ArrayList<Model_adver> adverList = new ArrayList<Model_adver>();
    public String birthday;
    public String gold_coin;  //金币
    public String user_sex;
    public String isSign = "0";  //0未签到  1已签到  
    
    
    public boolean bVisiter = false; //游客
    
    public String username = "";
    public String password = "";
    public String nick_name = "";
    public String token = "";
    public String avatar_url = "";
    public ArrayList<Model_car> array_cars = new ArrayList<Model_car>();
    public String active_car_id = "";   //当前车辆ID
    public String active_car_card = "";  //当前车牌
    public int  new_message_count = 0;
    public ArrayList<Model_maintenance_item> array_model_maintenance_item = new ArrayList<Model_maintenance_item>();
    public String user_mobile = ""; //用户手机号
    public String user_id = ""; //用户ID
    public ArrayList<ModelCarInfo> array_cardetails = new ArrayList<ModelCarInfo>();  // 存储车系信息
    
    
    public String rest_city;
    public String conn_person;  //紧急联系人
    public String conn_tel;   //联系电话
    public String self_sign;   //个性签名
    public String qq_no;  //QQ号
    public String email;  //邮箱
    public String twitter_no;  // 微博账号
    
	/**
	 * Keeps username, avatar, birthday, visitor flag, advertisements, maintenance items and
	 * profile extras, so only password, token, identity and car data are reset.
	 */
	public void clear()
	{
		this.password = "";
		this.nick_name = "";
		this.token = "";
		this.array_cars.clear();
		this.active_car_id = "";
		this.active_car_card = "";
		this.new_message_count = 0;
		this.user_mobile = "";
		this.user_id = "";
		this.array_cardetails.clear();
	}
    
    /**
     * Creates the instance on the first call, and later calls return that same object.
     */
    public static  UserInfo getInstance()
    {
    	if( null == gUserInfo)
    	{
    		gUserInfo = new UserInfo();
    	}
    	return gUserInfo;
    }
    
    /**
     * getInstance must run first, or gUserInfo is null and this throws NullPointerException.
     */
    public static boolean IsVisiter()
    {
    	return gUserInfo.bVisiter;
    }
    
}
