/*
 * Looks for an assigned device id in system settings and, when storage permission exists, in a
 * file on external storage. If either source gives an id, both values go to
 * ReaperConfig.updateDeviceId. Otherwise, when the network is available and permissions are full,
 * a device id request task from the TaskFactory is queued on the one-thread pool.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.provider.Settings;

import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.util.CodecUtil;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.NetworkUtil;

/**
 * 从SD卡或者系统属性配置中读取被赋值的设备id
 */
public final class ReadAssignedDeviceIdTask implements Runnable {
	
	private TaskFactory configHolder;

	public ReadAssignedDeviceIdTask(TaskFactory configHolder) {
		this.configHolder = configHolder;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		String assignedDeviceIdFromSettings = null;
		String assignedDeviceIdFromSdcard = null;
		
		final ReaperConfig config = ReaperConfig.getInstance();
		// Settings.System.getString returns null when the key is absent, and null counts as no id
		// here.
		assignedDeviceIdFromSettings = Settings.System.getString(config.getContext().getContentResolver(),
				"ReaperAssignedDeviceId");
		Logger.debug("ReadAssignedDeviceIdTask",
				 "read device id from system settings: " + assignedDeviceIdFromSettings);
		
		// 检查是否存在SD卡权限，若存在则从特定位置读取assignedDeviceId
		final boolean hasStoragePermission = ReaperConfig.getInstance().hasStoragePermission();
		if ( !hasStoragePermission ) {
			Logger.debug("ReadAssignedDeviceIdTask",
					"have no external storage permission.");
		} else {
			byte[] deviceId = CodecUtil.readSdCardFile("/LenovoReaper/did");
			if ( deviceId != null ) {
				// The file's bytes are decoded with the platform default charset.
				assignedDeviceIdFromSdcard = new String(deviceId);
				Logger.debug("ReadAssignedDeviceIdTask",
						 "read device id from sd card: " + assignedDeviceIdFromSdcard);
			}
		}
		
		// 本地存在assignedDeviceId时使用本地保存的，否则在网络可用且权限完整时提交任务
		boolean booleanDeviceIdExist = false;
		// One source is enough, and the other is passed along as null.
		if ( assignedDeviceIdFromSettings != null || assignedDeviceIdFromSdcard != null ) {
			booleanDeviceIdExist = true;
			ReaperConfig.getInstance().updateDeviceId(assignedDeviceIdFromSettings, assignedDeviceIdFromSdcard);
		}
		
		// Without network or full permission, nothing is requested in this run.
		if ( !booleanDeviceIdExist && NetworkUtil.isNetworkAvailable() && ReaperConfig.getInstance().hasFullPermission() ) {
			TaskHandler.getInstance().postTask(2, configHolder.createDeviceIdRequestTask());
		}
	}
	
}
