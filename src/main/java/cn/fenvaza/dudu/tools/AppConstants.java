/*
 * Holds app-wide values: visitor credentials, dictionary database paths, send-type codes, MIME
 * top-level types, prompt texts, the latest location, a log switch and image cache sizes. Only the
 * fields marked final are constants; the prompt, location, log and cache fields are plain statics
 * that any class can overwrite and others then read. The location fields start at 0 or an empty
 * string until something assigns them.
 */
package cn.fenvaza.dudu.tools;

import android.annotation.SuppressLint;

@SuppressLint("SdCardPath")
public class AppConstants {
	public static final String visitor_name  = "test_32e22fa4f6bd";              // 游客的用户名			
	public static final String visitor_password = "<VISITOR_PASSWORD>";

	// 本地数据库：
	public static final String DB_RES_ZIPNAME = "vehicle_dict.db.zip";				// 压缩文件的名字
	/**
	 * DB_RES_ZIPNAME is this name plus ".zip".
	 */
	public static final String DB_RES_NAME = "vehicle_dict.db";						// 字典数据库文件名字
	public static final String DB_RES_DIR = "/data/data/cn.fenvaza.ldd/databases";	// 安装到本地后的 数据库路径
	/**
	 * Must equal DB_RES_DIR + "/" + DB_RES_NAME; change all three together.
	 */
	public static final String DB_RES_FILE_PATH = "/data/data/cn.fenvaza.ldd/databases/vehicle_dict.db";
	
	//消息发送类型
	public static final int CARSEND_TYPE_MUSIC = 0;
	/**
	 * Send-type codes run consecutively from 0 (music) to 5 (apk).
	 */
	public static final int CARSEND_TYPE_VIDEO = 1;
	public static final int CARSEND_TYPE_PICTURE = 2;
	public static final int CARSEND_TYPE_FILE = 3;
	public static final int CARSEND_TYPE_FLODER = 4;
	public static final int CARSEND_TYPE_APK = 5;
	
	/**
	 * A separate database file from the dictionary named by DB_RES_NAME.
	 */
	public static final String DB_NAME = "vegicle_manager.db";
	/**
	 * These are MIME top-level types, the part before the slash, so "image" matches "image/jpeg"
	 * and "image/png".
	 */
	public static final String FILE_MIME_TYPE_MUSIC = "audio";
	public static final String FILE_MIME_TYPE_VIDEO = "video";
	public static final String FILE_MIME_TYPE_PICTURE = "image";
	public static final String FILE_MIME_TYPE_TEXT = "text";
	public static final String FILE_MIME_TYPE_APPLICATION = "application";
	
	// 提示：
    public static  String net_connect_tip = "当前网络连接失败，请检查网络";								// 网络状态
    public static  String visiter_tip = "请先注册用户后，再进行功能操作";									// 没有登陆，为游客
    public static  String  relogin = "请重新登陆";
    public static  String  relogin2 = "请重新登录";
    
    // 定位数据
    public static double lon = 0;    	// 经度
    public static double lat = 0;    		// 纬度
    public static float direction = 0; 		// 车头朝向
    public static float speed = 0;			// 速度
    public static String province ="";		// 省份
    public static String city = "";			// 城市
    public static String address = "";		// 详细地址
    
    // 调试
    public static boolean LOG_ENABLE= true;    // 日志开启与否
    
    // 图片缓存
    public static int IMG_CACHE_SIZE = 30;								// 图片缓存个数
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes (50 MiB), which still fits in an int.
     */
    public static int IMG_DISK_CACHE_SIZE = 50 * 1024 * 1024;			// 磁盘缓存     
   
    
}
