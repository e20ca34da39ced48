/*
 * Logging wrapper: d, info and verbose drop every message, and only e forwards to Log.e, skipping
 * the call when the tag or message is null.
 */
package cn.fenvaza.dudu.tools;

import android.util.Log;

/**
 * 
 * @desc   日志
 */
public class MyLog {
	// 不输出
	public static void d(String logTag, String logMessage){
	}
	
	// 不输出
	public static void info(String logTag, String logMessage){
	}
	
	// 不输出
	public static void verbose(String logTag, String logMessage){
	}
	
	public static void e(String logTag, String logMessage){
		if(logTag == null || logMessage ==null)
			return;
		else
			Log.e(logTag, logMessage);
	}
}
