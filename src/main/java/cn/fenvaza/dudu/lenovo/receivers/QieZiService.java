/*
 * Runs a background send of queued media items to a nearby receiver found through ShareWrapper.
 * Each start command posts message 2 to the handler, which sets up the SDK and launches a worker
 * thread that runs sendItemsToDevice. That worker scans until a device SSID appears in the
 * preferences, waits for the connection, hands share records to the SDK, polls until progress
 * callbacks mark the records sent, then tears the SDK instance down. The "SP" preference file
 * carries state between these pieces: the scan listener writes scan_device_ssid, the worker reads
 * it, and log and sendtext are rewritten as the run advances. Progress callbacks update the list
 * loaded by prepareSendItems and save it back through ProgressFragment.
 */
package cn.fenvaza.dudu.lenovo.receivers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Pair;
import android.widget.Toast;

import cn.fenvaza.dudu.common.fragment.ProgressFragment;
import cn.fenvaza.dudu.common.model.Model_progress;
import cn.fenvaza.dudu.tools.FileUtil;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.RemoteFileStore;

import com.lenovo.channel.IShareSendListener;
import com.lenovo.channel.ShareRecord;
import com.lenovo.channel.exception.TransmitException;
import com.lenovo.content.base.ContentType;
import com.lenovo.discovery.AbstractClientListener;
import com.lenovo.discovery.Device;
import com.lenovo.discovery.INetworkStatusListener;
import com.lenovo.sharesdk.ShareWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class QieZiService extends Service {
	/**
	 * Queue loaded from ProgressFragment in prepareSendItems; onProgress matches callback records
	 * against it by id, so it must be loaded before any progress arrives.
	 */
	private List<Model_progress> lists;

	private SharedPreferences sp;

	private String ACTION = "com.zyj.fragment.log";
	private final IBinder myBinder = new LocalBinder();
	/**是否重新启动*/
	private volatile boolean isRestart = false;

	private boolean isShowLog = true;
	
	/**
	 * Set by every progress callback and cleared by waitingForSendFinish, which uses it to restart
	 * its idle count.
	 */
	private volatile boolean isProgress = false;
	

	private List<Model_progress> listProgress = new ArrayList<Model_progress>();

	@Override
	public IBinder onBind(Intent arg0) {
		return myBinder;
	}

	/**
	 * Binder for in-process binding; getService returns this service instance itself.
	 */
	public class LocalBinder extends Binder {
		QieZiService getService() {
			return QieZiService.this;
		}
	}

	/**
	 * 往本地保存log文件
	 *
	 * @param datas
	 */
	public static void saveLogList(List<Model_progress> datas) {
		// Overwrites log.txt under FileUtil.tmpFolderPath with the items serialized one by one
		// from the last index down to 0, so for [a, b, c] the stream holds c, b, a; any exception
		// is only printed.
		try {
			File folder = new File(FileUtil.tmpFolderPath);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			
			String path = FileUtil.tmpFolderPath+"log.txt";
			
			File f = new File(path);

			FileOutputStream fos = new FileOutputStream(f);
			try {
				ObjectOutputStream os = new ObjectOutputStream(fos);
				for (int k = datas.size()-1; k >= 0; k--) {
					Model_progress data = datas.get(k);
					os.writeObject(data);
				}
				os.close();
			} finally {
				// Closes the file stream even when serializing throws; on success os.close has
				// already run.
				fos.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Items whose progress reached total == completed in the current run; reset by doSendItems and
	 * compared with the record count in waitingForSendFinish.
	 */
	private volatile int sendCount = 0;
	@Override
	public void onCreate() {
		super.onCreate();
		sp = getSharedPreferences("SP", MODE_PRIVATE);
	}

	@Override
	public int onStartCommand(android.content.Intent intent, int flags,
							  int startId) {
		// Raising isRestart first makes any worker loop still polling give up at its next check;
		// the worker thread clears it before a fresh run.
		isRestart = true;
		if (listProgress != null) {
			listProgress.clear();
		} else {
			listProgress = new ArrayList<Model_progress>();
		}
		/**
		 * 如果目前已经在发送，就不在发送
		 */
		if (sp.getString("sendtext", "快速发送").equalsIgnoreCase("快速发送")) {
			mHandler.sendEmptyMessage(2);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 判断是否发送成功，发送成功，就改变对应的状态
	 */
	protected void onProgress(ShareRecord record, long total, long completed) {
		// Flags that data moved, then updates the first entry whose id matches the record item,
		// ignoring case; e.g. total 4096 and completed 4096 marks it 发送成功 and increments sendCount
		// at that callback. The list is saved after every matching update; a record with no
		// matching entry changes only isProgress.
		isProgress = true;
		for (Model_progress progress : lists) {
			if (progress.get_id().equalsIgnoreCase(record.getItem().getId())) {
				progress.setDownloadSize(completed);
				if (total == completed) {// 此时--------表示当前的项目【状态】为拷贝完成
					/**
					 * 未完成：表示发送不完整；完成：表示发送完整
					 */
					if (isShowLog)MyLog.e("QieZiService", "发送完成：" + record.getItem().getFileName());
					progress.setStatus("发送成功");
					sendCount++;
				}
				ProgressFragment.saveArrayList(lists);
				break;
			}
		}
	}

	private INetworkStatusListener mApClientListener = new AbstractClientListener() {


		@Override
		public void onClientStatusChanged(boolean enabled) {
			MyLog.e("QieZiService","onClientStatusChanged="+enabled);
		}

		@Override
		public void onScanResult(List<Device> addedDevices) {
			// Only a result of exactly one device with an SSID and a nickname other than
			// backgroud_send, the local user name set in initSDK, is stored as the target;
			// prepareSendItems polls scan_device_ssid to learn of it. More than two devices only
			// trigger a count toast.
			if (addedDevices.size() == 1
					&& addedDevices.get(0).getSSID() != null
					&& !addedDevices.get(0).getNickname().equalsIgnoreCase("backgroud_send")) {
				Editor mEdit1 = sp.edit();
				mEdit1.putString("scan_device_ssid",
						addedDevices.get(0).getSSID());
				mEdit1.putString("scan_device_name",
						addedDevices.get(0).getNickname());
				mEdit1.commit();
			} else if (addedDevices.size() > 2) {
				Message msg = new Message();
				msg.what = 7;
				msg.obj = addedDevices;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onScanFailed() {
			MyLog.e("QieZiService","onScanFailed");
		}
	};
	// 创建ShareWrapper实例(并获取此实例对象), 使用appKey进行初始化,获得许可。
	private boolean initSDK() {
		// Steps after createInstance are skipped if no instance exists; any exception returns
		// false, so the handler logs the failure and starts no worker. The local user name equals
		// the nickname the scan listener filters out, so other senders running this code are not
		// chosen as targets.
		try {
			ShareWrapper.dataCollection(QieZiService.this);
			ShareWrapper.createInstance(QieZiService.this,
					"backgroud_send", 1, true);
			if (ShareWrapper.getInstance() != null)
				ShareWrapper
						.getInstance()
						.setLocalUser("backgroud_send", 9,
								"abcdefg");// (只有使用同样的SDK编译出来的app才能进行文件传输)
			if (ShareWrapper.getInstance() != null)
				ShareWrapper.getInstance().setRemoteFileStore(
						new RemoteFileStore(QieZiService.this));
			if (ShareWrapper.getInstance() != null)
				ShareWrapper.getInstance()
						.addNetworkStatusListener(mApClientListener);// (接收连接到车机buffer监听)
			if (ShareWrapper.getInstance() != null)
				ShareWrapper.getInstance().addSendListener(mSendCallback);// (接收发送文件监听)
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Records handed to the SDK in the current run; their count against sendCount decides when
	 * waitingForSendFinish stops.
	 */
	private List<ShareRecord.ItemShareRecord> itemShareRecords = new ArrayList<ShareRecord.ItemShareRecord>();
	private IShareSendListener mSendCallback = new IShareSendListener() {

		@Override
		public void onSent(java.util.Collection<ShareRecord> records) {
			if (isShowLog)MyLog.e("QieZiService", "onSent=" + records);
		}

		@Override
		public void onStarted(ShareRecord record, long totalSize) {
			if (isShowLog)MyLog.e("QieZiService", "onStarted=" + record);
		}

		@Override
		public void onProgress(ShareRecord record, long totalSize,
							   long completedSize) {
			if (isShowLog)MyLog.e("QieZiService", "onProgress=" + record + ",total=" + totalSize
					+ ",completed=" + completedSize);
			// Forwards to the outer onProgress, which updates and saves the queue.
			QieZiService.this.onProgress(record, totalSize, completedSize);
		}

		@Override
		public void onResult(ShareRecord record, boolean succeeded,
							 TransmitException exception) {
			if (isShowLog)MyLog.e("QieZiService", "onResult=" + record + succeeded + exception);
		};
	};

	private static final int CLIENT_STATE_SCAN_SELECT_RECEIVER = 1;
	private static final int CLIENT_STATE_SEND_ITEMS = 2;
	private static final int CLIENT_STATE_STOP_SEND_ITEMS = 3;
	private static final int CLIENT_STATE_START_SCAN = 4;
	private static final int CLIENT_STATE_STOP_SCAN = 5;
	private static final int CLIENT_STATE_BACK_TO_READY = 6;
	private static final int CLIENT_STATE_SHOW_SCAN_RESULT = 7;

	/**
	 * Created while the service is constructed, so messages run on the main thread; the worker
	 * thread posts here to have connect, startScan and sendItems called on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case CLIENT_STATE_SCAN_SELECT_RECEIVER:// 连接到车机
					if (isShowLog)MyLog.e("QieZiService", "连接车机SSID=" + (String) msg.obj);
					if (ShareWrapper.getInstance() != null)
						ShareWrapper.getInstance().connect((String) msg.obj);
					break;
				case CLIENT_STATE_SEND_ITEMS:// 初始化发送
					// Setup runs before the worker starts, so both listeners are registered before
					// any scan begins.
					boolean isInitSDKSuccess = initSDK();
					if (!isInitSDKSuccess) {
						saveLog("初始化SDK失败");
						break;
					}
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Clears the cancel flag raised by onStartCommand and sets sendtext to
							// 停止发送, so later starts cancel this run instead of launching a second
							// worker.
							isRestart = false;
							saveSendingState("停止发送");
							sendItemsToDevice();
						}
					}).start();
					break;
				case CLIENT_STATE_STOP_SEND_ITEMS:// 发送文件
					// This case passes the posted share records to sendItems.
					if (isShowLog)MyLog.e("QieZiService", "发送文件：" + (List<ShareRecord.ItemShareRecord>) msg.obj);
					if (ShareWrapper.getInstance() != null)
						ShareWrapper.getInstance().sendItems(
								(List<ShareRecord.ItemShareRecord>) msg.obj, null);
					break;
				case CLIENT_STATE_START_SCAN:// 扫描车机
					ShareWrapper.getInstance();
					if (ShareWrapper.getInstance() != null)
						ShareWrapper.getInstance().startScan(true);
					break;
				case CLIENT_STATE_STOP_SCAN:
					ShareWrapper.getInstance();
					break;
				case CLIENT_STATE_BACK_TO_READY:// 重新初始化
					initSDK();
					break;
				case CLIENT_STATE_SHOW_SCAN_RESULT:// 显示扫描结果

					// Only the number of reported devices is shown to the user.
					List<Device> addedDevices = (java.util.List<Device>) msg.obj;
					String diviceName = "";
					for (Device divice : addedDevices) {
						diviceName += "|" + divice.getSSID() + "("
								+ divice.getNickname() + ")";
					}
					Toast.makeText(QieZiService.this, "友情提示：共搜索到" +
							addedDevices.size() + "个车机", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	/**
	 * 当点击发送的时候判断是否有要传递的文件，是否已经连接到车机
	 */
	private void sendItemsToDevice() {
		// isHaveSend holds prepareSendItems' code: 0 nothing queued, 2 no device or cancelled, 1
		// connect requested. Each stage can return early, and finally always waits on the send,
		// tears the SDK down, logs the outcome and restores sendtext to 快速发送. Example: queued
		// items but no device in the scan window give 2, so the log ends as 没有检测到车机.
		int isHaveSend = 0;
		boolean isConnect = false;
		try {
			saveLog("正在确认是否有文件需要传送");
			isHaveSend = prepareSendItems();
			if (isHaveSend == 0 || isHaveSend == 2) {
				return;
			}
			saveLog("等待连接到车机" + sp.getString("scan_device_ssid", ""));
			isConnect = waitingForConnect(sp.getString("scan_device_ssid", ""));
			if (!isConnect) {
				return;
			}
			saveLog("发送文件到车机");
			doSendItems();
		} catch (Exception e) {
			MyLog.e("QieZiService", "sendItemsToDevice: " + e);
			e.printStackTrace();
		}
		finally {
			waitingForSendFinish();
			if (isHaveSend == 0) {
				saveLog("检测没有文件需要传送");
			} else if (isHaveSend == 2) {
				saveLog("没有检测到车机");
			} else {
				if (!isConnect) {
					saveLog("连接到车机失败");
				} else {
					// An empty log marks a run that connected; per-item results live in the saved
					// list.
					saveLog("");
				}
			}
			saveSendingState("快速发送");
		}

	}

	private void saveLog(String string) {
		Editor mEdit1 = sp.edit();
		mEdit1.putString("log", string);
		mEdit1.commit();
	}

	private int prepareSendItems() {
		// Clears the previous target so the poll below only sees a device found by this scan.
		Editor mEdit1 = sp.edit();
		mEdit1.putString("scan_device_ssid", "");
		mEdit1.putString("scan_device_name", "");
		mEdit1.commit();
		isProgress = false;
		int scanCount = 0;
		lists = ProgressFragment.readArrayList(null);
		if (lists != null && lists.size() > 0) {
			boolean isHaveSend = false;
			for (Model_progress one : lists) {
				// One item still 等待发送 is enough to start a scan.
				if (one.getStatus().equalsIgnoreCase("等待发送")) {
					isHaveSend = true;
					break;
				}
			}

			if (isHaveSend) {
				saveLog("正在查找车机");
				if (isShowLog)MyLog.e("QieZiService", "开始扫描车机");
				mHandler.sendEmptyMessage(CLIENT_STATE_START_SCAN);
				// Polls every 500 ms; once the listener stores an SSID it asks the handler to
				// connect and returns 1. With no SSID, a pending cancel returns 2 at once;
				// otherwise the 39th empty poll stops the scan and returns 2 after 39 sleeps,
				// about 19.5 s. An interrupt skips one sleep and the loop goes on.
				while (true) {
					String scan_device_ssid = sp.getString("scan_device_ssid",
							"");
					String scan_device_name = sp.getString("scan_device_name",
							"");

					if (!scan_device_ssid.equalsIgnoreCase("")) {
						if (isShowLog)MyLog.e("QieZiService", "连接车机" + scan_device_name);
						Message msg = new Message();
						msg.what = CLIENT_STATE_SCAN_SELECT_RECEIVER;
						msg.obj = scan_device_ssid;
						mHandler.sendMessage(msg);
						break;
					} else {
						if (isRestart) {
							isRestart = false;
							return 2;
						}
						scanCount++;
						try {
							if (scanCount < 39)
								Thread.sleep(500);
							else {
								mHandler.sendEmptyMessage(CLIENT_STATE_STOP_SCAN);
								Thread.sleep(500);
								return 2;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				return 1;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	private String getCurrentConnectWifissid() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getSSID();
	}

	private boolean waitingForConnect(String newssid) {
		int connectCount = 0;
		// Polls isConnected every 500 ms; returns false after 240 sleeps, about 120 s, or at once
		// when a cancel is pending.
		while (!ShareWrapper.getInstance().isConnected()) {
			if (isShowLog)MyLog.e("QieZiService", "正在连接中"+":state="+ShareWrapper.getInstance().isConnected());
			if (isRestart) {
				isRestart = false;
				return false;
			}
			if (connectCount == 120 * 2) {
				return false;
			} else {
				connectCount++;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	private void doSendItems() {
		// Resets per-run state so waitingForSendFinish compares only against this batch.
		itemShareRecords.clear();
		sendCount = 0;
		if (ShareWrapper.getInstance() != null
				&& ShareWrapper.getInstance().isConnected()) {
			if (isShowLog)
				MyLog.e("QieZiService", "连接成功SSID=" + ShareWrapper.getInstance().getServerSsid());
			if (lists != null && lists.size() > 0) {
				List<Pair<ContentType, String>> items = new ArrayList<Pair<ContentType, String>>();
				// 等待发送的条目按类型（0 音乐 1 视频 2 图片）加入发送
				for (Model_progress one : lists) {
					// Any type other than 0 or 1 maps to PHOTO, e.g. type 5.
					if (one.getStatus().equalsIgnoreCase("等待发送"))
						items.add(new Pair<ContentType, String>(one.getType() == 0 ? ContentType.MUSIC
								: one.getType() == 1 ? ContentType.VIDEO : ContentType.PHOTO, one.get_id()));
				}
				if (ShareWrapper.getInstance() != null && items.size() > 0) {
					itemShareRecords = ShareWrapper.getInstance()
							.createShareRecords(items);
					// Sending is posted to the handler and happens on the main thread after this
					// method returns; waitingForSendFinish then polls for completion.
					Message msg = new Message();
					msg.what = CLIENT_STATE_STOP_SEND_ITEMS;
					msg.obj = itemShareRecords;
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	private void waitingForSendFinish() {
		int sendSleep = 0;
		while (true) {
			// Continues only while fewer records have finished than were handed over, e.g. 3
			// records and sendCount 2. Stops on cancel, on disconnection, or after 10 one-second
			// sleeps with no progress callback; each callback resets that count to 0.
			if (itemShareRecords != null && itemShareRecords.size() > 0 && itemShareRecords.size() > sendCount) {
				saveLog("等待发送文件...");
				if (isShowLog)
					MyLog.e("QieZiService", "正在发送");
				if (isRestart) {
					isRestart = false;
					break;
				}
				if (ShareWrapper.getInstance() != null
						&& ShareWrapper.getInstance().isConnected()) {
					if (isProgress) {
						isProgress = false;
						sendSleep = 0;
					}
					if (sendSleep == 10) {
						break;
					}
					sendSleep++;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					if (isShowLog)
						MyLog.e("QieZiService", "连接断开");
					break;
				}
			} else {
				break;
			}
		}
		// Runs at the end of every worker run: unregisters both listeners, stops scanning and
		// destroys the instance, so the next start creates it again in initSDK.
		if (ShareWrapper.getInstance() != null) {
			ShareWrapper.getInstance().removeSendListener(mSendCallback);
			ShareWrapper.getInstance().removeNetworkStatusListener(
					mApClientListener);
			ShareWrapper.getInstance().stopScan();
			ShareWrapper.destroyInstance();
		}
	}

	/**
	 * Stores the send button label, which onStartCommand reads to choose between starting and
	 * cancelling.
	 */
	private void saveSendingState(String string) {
		Editor mEdit1 = sp.edit();
		mEdit1.putString("sendtext", string);
		mEdit1.commit();
	}
}
