/*
 * Runs as a background Android service that finds a bound car through the share SDK's device scan,
 * connects to it, sends queued progress records and reports each stage to the UI through
 * broadcasts. onCreate sets up the SDK with the bound car's devNo as its SSID, then registers the
 * broadcast receiver and the SDK listeners. A scan-request broadcast starts a scan, and
 * onScanResult connects to any device whose SSID matches a car. In backstage mode, a
 * wifi-connected change sends the rows still marked "等待发送". Send results update the progress
 * database and restart a five-second quiet timer on the handler; when it fires, the scan stops,
 * completion is broadcast and the service stops itself.
 */
package cn.fenvaza.dudu.lenovo.receivers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import cn.fenvaza.dudu.common.model.Model_car;
import cn.fenvaza.dudu.common.model.Model_progress;
import cn.fenvaza.dudu.common.protocol.Protocol_hicarRec;
import cn.fenvaza.dudu.dbhelper.ProgressDBHelper;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;

import com.lenovo.channel.IShareReceiveListener;
import com.lenovo.channel.IShareSendListener;
import com.lenovo.channel.IUserListener;
import com.lenovo.channel.ShareRecord;
import com.lenovo.channel.exception.TransmitException;
import com.lenovo.content.base.ContentType;
import com.lenovo.discovery.Device;
import com.lenovo.discovery.INetworkStatusListener;
import com.lenovo.sharesdk.ShareWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CarSendService extends Service implements
		Protocol_hicarRec.Protocol_hicarRecDelegate {
	/**
	 * Built with the no-argument constructor, so it uses the looper of the thread that constructs
	 * the service. SDK callbacks post here, so stopping and toasts happen on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case send_complete:
				// 每个结果都重新计时：最后一个结果 5 秒后无新发送才停止，只留一个停止消息
				removeMessages(send_stop);
				sendEmptyMessageDelayed(send_stop, final_countDonw * 1000);
				break;

			// Ends the session: after stopSelf, onDestroy destroys the SDK instance and
			// unregisters the receiver.
			case send_stop:
				ShareWrapper.getInstance().stopScan();
				Intent intent = new Intent(ATCAR_CONNECT_SEND_COMPLETE);
				sendBroadcast(intent);
				CarSendService.this.stopSelf();
				break;
			// The protocol delegate callbacks post here, so each Toast is made on the handler's
			// looper thread.
			case msg_hicarrec_success:
				Toast.makeText(CarSendService.this, "保存网络队列成功", Toast.LENGTH_SHORT).show();
				break;
			case msg_hicarrec_fail:
				Toast.makeText(CarSendService.this, "保存网络队列失败", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};
	private WifiManager manger;

	private IntentFilter filter;

	public static final String WIFI_STATE_CHANGED = "android.net.wifi.WIFI_STATE_CHANGED";
	/**
	 * Actions broadcast by sendMessageToFrag as the scan, connect and send stages advance; the UI
	 * listens for these strings.
	 */
	public static final String ATCAR_CONNECT_STAUTE_CHANGGE = "com.lennvo.carsend.connect";
	public static final String ATCAR_FIND_CAR = "com.lennvo.carsend.find";
	public static final String ATCAR_CONNECT_CAR = "com.lennvo.carsend.toconnect";
	public static final String ATCAR_CONNECT_START = "com.lennvo.carsend.connect.start";
	public static final String ATCAR_INIT_COMPLETE = "com.lennvo.carsend.connect.init.complete";
	public static final String ATCAR_CONNECT_CAR_SUCCESS = "com.lennvo.carsend.connect.success";
	public static final String ATCAR_CONNECT_CAR_FAIL = "com.lennvo.carsend.connect.fail";
	public static final String ATCAR_CONNECT_SEND_COMPLETE = "com.lennvo.carsend.connect.complete";

	/**
	 * ATCAR_SEND_BACKSTAGE and ATCAR_REFRESH_NETWORKLINE equal the literal actions registered in
	 * setReceive.
	 */
	public static final String ATCAR_SEND_ACTION = "com.lennvo.carsend.action";
	public static final String ATCAR_SEND_PROGRESS_ID = "com.lennvo.carsend.progress.id";
	public static final String ATCAR_SEND_PROGRESS_TOTAL = "com.lennvo.carsend.progress.total";
	public static final String ATCAR_SEND_PROGRESS_COMPLETE = "com.lennvo.carsend.progress.complete";
	public static final String ATCAR_SEND_PROGRESS = "com.lennvo.carsend.progress";
	public static final String ATCAR_REFRESH_NETWORKLINE = "com.lennvo.carsend.networkline";
	public static final String ATCAR_SEND_BACKSTAGE = "com.lennvo.carsend.backstage";

	private ConnectivityManager connectMgr;
	private NetworkInfo wifiNetInfo;
	private boolean flag;
	/**
	 * One-shot flags, so ATCAR_FIND_CAR and ATCAR_CONNECT_CAR are broadcast at most once per
	 * service instance.
	 */
	private Boolean isFirst = false;
	private Boolean isConnect = false;
	private Boolean isCountDown = false;
	/**
	 * Seconds of quiet after the latest send result before send_stop runs.
	 */
	private final int final_countDonw = 5;
	WifiManager mWifiManager;
	/**
	 * Cleared by each scan request and set when success is broadcast, so success is announced once
	 * per scan.
	 */
	private Boolean reConnect = false;
	private ProgressDBHelper mProgressDBHelper;
	/**
	 * Set by the backstage broadcast; while true, every wifi-connected change starts another send
	 * of the waiting rows.
	 */
	private Boolean isSendBackStage = false;
	public static final String tag = "CarSendService";
	private List<Model_progress> sendLists;
	/**
	 * Makes sure ATCAR_CONNECT_START is broadcast only for the first transfer that starts.
	 */
	private Boolean isStart = true;
	/**
	 * Set together with the success broadcast; stopScanCountDown reads it to decide whether to
	 * give up.
	 */
	private Boolean isFindAp = false;

	static final int send_complete = 0;
	static final int send_stop = 1;
	static final int msg_hicarrec_success = 2;
	static final int msg_hicarrec_fail = 3;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("CarSendService", "oncreate");
		// initSdk must create the SDK instance before initSdkListener calls getInstance on it.
		initSdk();
		setReceive();
		initSdkListener();
		connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		mProgressDBHelper = new ProgressDBHelper(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start request re-broadcasts init complete, so a UI that starts the service again
		// is told it is ready.
		sendMessageToFrag(ATCAR_INIT_COMPLETE);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private void initSdk() {
		ShareWrapper.dataCollection(this);
		String nickname = Build.MODEL;
		int icon = 3;
		String atCarSsid = null;
		// Keeps the last car whose isBand is "1". With cars A("1"), B("0") and C("1"), C's devNo
		// is used; with no bound car, null is passed to setSSID.
		for (Model_car car : UserInfo.getInstance().array_cars) {
			if (car.isBand.equals("1")) {
				atCarSsid = car.devNo;
			}
		}
		ShareWrapper.setSSID(atCarSsid);
		ShareWrapper.createInstance(getApplicationContext(), nickname, icon,
				true);
		ShareWrapper.getInstance().setLocalUser("oooooooo", 9, "abcdefg");

	}

	private void initSdkListener() {
		ShareWrapper.getInstance().addNetworkStatusListener(mNewworkListener);
		ShareWrapper.getInstance().addUserListener(mUserListener);
		ShareWrapper.getInstance().addSendListener(mSendCallback);
		ShareWrapper.getInstance().addReceiveListener(mDownLoadCallback);
	}

	private INetworkStatusListener mNewworkListener = new INetworkStatusListener() {

		@Override
		public void onServerStatusChanged(boolean ready) {
		}

		@Override
		public void onScanResult(List<Device> devices) {
			// Each device is compared with every car's devNo, not only the bound one. connectTo is
			// called only while the SDK reports no connection.
			if (!isFirst) {
				sendMessageToFrag(ATCAR_FIND_CAR);
				isFirst = true;
			}
			for (Device device : devices) {
				for (Model_car car : UserInfo.getInstance().array_cars) {
					if (car.devNo.equals(device.getSSID())) {
						if (!ShareWrapper.getInstance().isConnected()) {
							ShareWrapper.getInstance().connectTo(device);
							if (!isConnect) {
								sendMessageToFrag(ATCAR_CONNECT_CAR);
								isConnect = true;
							}
						}
					}
				}
			}
		}

		@Override
		public void onScanFailed() {
			// A failed scan reports failure to the UI but leaves the service running.
			sendMessageToFrag(ATCAR_CONNECT_CAR_FAIL);
		}

		@Override
		public void onClientStatusChanged(boolean connected) {
		}
	};

	private IUserListener mUserListener = new IUserListener() {

		@Override
		public void onRemoteUserChanged(UserEventType arg0, com.lenovo.channel.UserInfo arg1) {
		}

		@Override
		public void onLocalUserChanged(UserEventType arg0, com.lenovo.channel.UserInfo arg1) {
		}
	};

	private IShareSendListener mSendCallback = new IShareSendListener() {

		@Override
		public void onStarted(ShareRecord record, long timestamp) {
			// A new transfer cancels any pending send_stop, so the quiet timer cannot stop the
			// service mid-send.
			isCountDown = false;
			handler.removeMessages(send_stop);
			if (isStart) {
				Log.e("zzzz", "在开始");
				sendMessageToFrag(ATCAR_CONNECT_START);
				isStart = false;
			}
		}

		@Override
		public void onSent(Collection<ShareRecord> records) {
			for (ShareRecord record : records) {
				Log.e("zzzz", "status " + record.getStatus());
				Log.e("zzzz", "error  " + record.getError());
			}
		}

		@Override
		public void onResult(ShareRecord record, boolean ok,
				TransmitException error) {
			if (ok) {
				// The item id is the key into the progress table; on failure, every row with that
				// key is updated.
				mProgressDBHelper.setCompleted(record.getItem().getId());
			} else {
				// 发送失败的记录标为"发送失败"，可重发
				for (Model_progress p : mProgressDBHelper.getByKey(record.getItem().getId())) {
					p.setStatus("发送失败");
					mProgressDBHelper.mModelProgressDao.update(p);
				}
			}
			// Every result, success or not, restarts the quiet timer through send_complete.
			handler.sendEmptyMessage(send_complete);
		}

		@Override
		public void onProgress(ShareRecord record, long total, long completed) {
			Log.e("zzzz", "在发送  " + String.valueOf(total) + "/"
					+ String.valueOf(completed));
			// Reaching total also restarts the timer, but only for FILE or APP items and for
			// records that are not ITEM type. For example, a FILE at 1048576/1048576 posts
			// send_complete, while a PHOTO item waits for onResult. Because send_complete first
			// removes any pending stop, these extra posts are harmless.
			if (total == completed) {
				Log.e("zzzz", "发送完成");
				if (record.getRecordType() == ShareRecord.RecordType.ITEM) {
					if (record.getItem().getContentType() == ContentType.FILE
							|| record.getItem().getContentType() == ContentType.APP) {
						handler.sendEmptyMessage(send_complete);
					}

				} else {
					handler.sendEmptyMessage(send_complete);
				}
			}
		}

	};

	private IShareReceiveListener mDownLoadCallback = new IShareReceiveListener() {

		@Override
		public void onResult(ShareRecord record, boolean ok,
				TransmitException error, boolean isReceiving) {
		}

		@Override
		public void onReceived(Collection<ShareRecord> records) {
		}

		@Override
		public void onProgress(ShareRecord record, long total, long completed) {
		}
	};

	private void sendMessageToFrag(String action) {
		Intent it = new Intent(action);
		sendBroadcast(it);
	}

	private void setReceive() {
		filter = new IntentFilter();
		// Connectivity changes drive the connect-success and backstage-send logic in the receiver
		// below.
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("progressfragment.start");
		filter.addAction("com.lennvo.carsend.backstage");
		filter.addAction("com.lennvo.carsend.networkline");
		registerReceiver(CarSendBroadcastReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("CarSendService", "onDestroy");
		// The SDK instance is destroyed before the receiver is unregistered.
		if (ShareWrapper.getInstance() != null) {
			ShareWrapper.getInstance().destroyInstance();
		}
		unregisterReceiver(CarSendBroadcastReceiver);
	}

	/**
	 * Turns progress rows into SDK share records. It skips rows without an _id or fileName, rows
	 * already "发送成功", and types other than 0, 1 and 2. Type 0 maps to MUSIC, 1 to VIDEO and 2 to
	 * PHOTO, each keyed by its _id as a string. For example, rows {_id 4, type 1, "等待发送"}, {_id 5,
	 * type 2, "发送成功"} and {_id 6, type 7} give the single pair (VIDEO, "4"). A null status throws
	 * inside the try, and then the whole batch returns null.
	 */
	private List<ShareRecord.ItemShareRecord> loadContent(Context context,
			List<Model_progress> datas) {
		if (datas == null)
			return null;

		List<Pair<ContentType, String>> items = null;
		try {

			items = new ArrayList<Pair<ContentType, String>>();
			for (Model_progress record : datas) {
				if (record.get_id() == null)
					continue;

				Pair<ContentType, String> item = null;
				if (record.getFileName() == null)
					continue;

				switch (record.getType()) {
				case 0:
					if (record.getStatus().equals("发送成功")) {
						continue;
					} else {
						item = new Pair<ContentType, String>(ContentType.MUSIC,
								"" + record.get_id());
					}
					break;
				case 1:
					if (record.getStatus().equals("发送成功")) {
						continue;
					} else {
						item = new Pair<ContentType, String>(ContentType.VIDEO,
								"" + record.get_id());
					}
					break;
				case 2:
					if (record.getStatus().equals("发送成功")) {
						continue;
					} else {
						item = new Pair<ContentType, String>(ContentType.PHOTO,
								"" + record.get_id());
					}
					break;
				default:
					continue;
				}
				items.add(item);
			}
			return ShareWrapper.getInstance().createShareRecords(items);
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * The queue is re-read from the database on each call, so rows marked "发送失败" by onResult are
	 * not picked up again here. A null result from loadContent is passed straight to sendItems.
	 */
	private void sendInBackStart() {
		sendLists = mProgressDBHelper.getByStatus("等待发送");
		List<ShareRecord.ItemShareRecord> item = loadContent(this, sendLists);
		ShareWrapper.getInstance().sendItems(item, null);
	}

	/**
	 * Polls isCountDown about once a second; after final_countDonw ticks, it clears the flag and
	 * posts send_stop.
	 */
	private class countDownThread implements Runnable {
		@Override
		public void run() {
			int countdown = 0;
			while (isCountDown) {
				countdown++;
				try {
					Log.e("zzzz", String.valueOf(countdown));
					Thread.sleep(1000);
					if (countdown == final_countDonw) {
						isCountDown = false;
						countdown = 0;
						handler.sendEmptyMessage(send_stop);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private BroadcastReceiver CarSendBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				// NetworkInfo is a snapshot, so fetch the current wifi state
				wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Success is announced only when wifi and the SDK both report connected.
				if (wifiNetInfo.isConnected()) {
					if (!reConnect) {
						if (ShareWrapper.getInstance().isConnected()) {
							sendMessageToFrag(ATCAR_CONNECT_CAR_SUCCESS);
							reConnect = true;
							isFindAp = true;
						}
					}
					if (isSendBackStage) {
						sendInBackStart();
					}
				}
			} else if (intent.getAction().equals("progressfragment.start")) {
				// A scan request re-arms the success broadcast and turns wifi off before scanning.
				// It also schedules a 60-second check; each request adds another check, and
				// earlier ones still run.
				if (ShareWrapper.getInstance() != null) {
					Log.e("zzzz", "startscan");
					reConnect = false;
					if (mWifiManager.isWifiEnabled()) {
						mWifiManager.setWifiEnabled(false);
					}
					ShareWrapper.getInstance().startScan(false);
					handler.postDelayed(new stopScanCountDown(), 60000);
				}
			} else if (intent.getAction().equals("com.lennvo.carsend.backstage")) {
				if (ShareWrapper.getInstance() != null) {
					if (mWifiManager.isWifiEnabled()) {
						mWifiManager.setWifiEnabled(false);
					}
					ShareWrapper.getInstance().startScan(false);
					isSendBackStage = true;
				}
			} else if (intent.getAction().equals("com.lennvo.carsend.networkline")) {
				// Counts the rows waiting to send and uploads that count when a network is
				// available.
				List<Model_progress> listInDb = mProgressDBHelper
						.getByStatus("等待发送");
				if (listInDb != null) {
					refreshFileCount(String.valueOf(listInDb.size()));
				}
			}
		}
	};

	/**
	 * After 60 seconds without a reported connection, it stops the scan, reports failure, turns
	 * wifi back on and stops the service. If a connection was found, it does nothing.
	 */
	private class stopScanCountDown implements Runnable {
		@Override
		public void run() {
			if (!isFindAp) {
				if (ShareWrapper.getInstance() != null) {
					ShareWrapper.getInstance().stopScan();
					sendMessageToFrag(ATCAR_CONNECT_CAR_FAIL);
				}
				if (!mWifiManager.isWifiEnabled()) {
					mWifiManager.setWifiEnabled(true);
				}
				CarSendService.this.stopSelf();
			}
		}
	}

	/**
	 * The upload goes through Protocol_hicarRec with this service as delegate, and its outcome
	 * arrives through hicarRecSuccess or hicarRecFail.
	 */
	private void refreshFileCount(String count) {
		if (getConnectNetState()) {
			Protocol_hicarRec _protocol = new Protocol_hicarRec()
					.setDelete(this);
			_protocol.setData(count);
			Network _network = new Network();
			_network.send(_protocol, 1);
		}
	}

	@Override
	public void hicarRecSuccess() {
		handler.sendEmptyMessage(msg_hicarrec_success);
	}

	@Override
	public void hicarRecFail(String failedMsg) {
		handler.sendEmptyMessage(msg_hicarrec_fail);
	}
	
	/**
	 * Returns true when the active network is available and, for wifi or mobile, that type is
	 * CONNECTED. Other network types count once they are available. For example, an active wifi
	 * network in CONNECTING gives false, and a connected mobile network gives true. Any exception
	 * gives false.
	 */
	public boolean getConnectNetState() {
		boolean isConnected = false;

		try {
			ConnectivityManager manager = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			if (networkinfo != null) {
				if (networkinfo.isAvailable()) {
					if (networkinfo.getType() == manager.TYPE_WIFI) {
						NetworkInfo.State mWifi = manager.getNetworkInfo(
								manager.TYPE_WIFI).getState();
						if (NetworkInfo.State.CONNECTED != mWifi) {
							return isConnected;
						}
					} else if (networkinfo.getType() == manager.TYPE_MOBILE) {
						NetworkInfo.State state = manager.getNetworkInfo(
								manager.TYPE_MOBILE).getState();
						if (NetworkInfo.State.CONNECTED != state) {
							return isConnected;
						}
					}

					isConnected = true;
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
		return isConnected;
	}

}
