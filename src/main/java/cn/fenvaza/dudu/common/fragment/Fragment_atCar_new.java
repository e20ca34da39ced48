/*
 * Manages files queued for sending to a car unit and shows their send history. Records live in
 * ProgressDBHelper: each Model_progress is one file keyed by its path, and each Model_atcar_time
 * is a batch whose file ids are joined by commas. loadRecord rebuilds the list from both and maps
 * each row by file id. startSend drives a chain of steps through the send service, the broadcast
 * receiver and the ShareWrapper listener, and updates from that listener reach the screen through
 * handler.
 */
package cn.fenvaza.dudu.common.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fenvaza.dudu.common.activity.atcar.Activity_atcar_music;
import cn.fenvaza.dudu.common.activity.atcar.Activity_atcar_picture;
import cn.fenvaza.dudu.common.activity.atcar.Activity_atcar_video;
import cn.fenvaza.dudu.common.activity.atcar.filemanage.FileManagerIntents;
import cn.fenvaza.dudu.common.model.Model_atcar_time;
import cn.fenvaza.dudu.common.model.Model_progress;
import cn.fenvaza.dudu.dbhelper.ProgressDBHelper;
import cn.fenvaza.dudu.lenovo.receivers.CarSendService;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.ldd.R;

import com.lenovo.channel.IShareSendListener;
import com.lenovo.channel.ShareRecord;
import com.lenovo.channel.exception.TransmitException;
import com.lenovo.content.base.ContentType;
import com.lenovo.sharesdk.ShareWrapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 车机（主界面第二个标签）：音乐、图片、视频、文件四个管理入口，下面是按发送批次（Model_atcar_time）
 * 分组的发送记录（Model_progress）。收到 "start_send" 或点“发送到车机”后连接车机并发送等待中的文件，
 * 显示连接状态和每个文件的进度；发送失败的文件可点“重发”再排入等待发送。
 */
public class Fragment_atCar_new extends mYBaseFragment implements View.OnClickListener {
	static final int REQUEST_PICK_FILE = 1;
	/**
	 * Status text saved with each record; startSend and sendWaiting pick records by STATUS_WAIT,
	 * and a row offers resend only when its status equals STATUS_FAIL.
	 */
	static final String STATUS_WAIT = "等待发送";
	static final String STATUS_FAIL = "发送失败";
	static final int msg_progress = 0;
	static final int msg_result = 1;

	private TextView tv_send_state, tv_record_empty;
	private LinearLayout ll_atcar_record;
	private ProgressDBHelper mProgressDBHelper;
	/** 正在显示的发送记录行，按文件 _id 查找 */
	private HashMap<String, View> rows = new HashMap<String, View>();
	/** 由本页启动了发送服务，初始化完成后接着发送 */
	private boolean startedService = false;
	/** 已让服务搜索车机，等待连接成功或失败，不再重复搜索 */
	private boolean connecting = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_at_car_new, container, false);
		tv_send_state = (TextView) view.findViewById(R.id.tv_send_state);
		tv_record_empty = (TextView) view.findViewById(R.id.tv_record_empty);
		ll_atcar_record = (LinearLayout) view.findViewById(R.id.ll_atcar_record);
		int[] buttons = { R.id.bt_music_manage, R.id.bt_picture_manage, R.id.bt_video_manage, R.id.bt_file_manage,
				R.id.bt_send };
		for (int id : buttons) {
			view.findViewById(id).setOnClickListener(this);
		}
		mProgressDBHelper = new ProgressDBHelper(getActivity());
		// The receiver hears both the "start_send" request and the send service's progress
		// broadcasts; it is registered here and unregistered in onDestroyView, so it is active
		// between the two.
		IntentFilter filter = new IntentFilter("start_send");
		filter.addAction(CarSendService.ATCAR_INIT_COMPLETE);
		filter.addAction(CarSendService.ATCAR_FIND_CAR);
		filter.addAction(CarSendService.ATCAR_CONNECT_CAR);
		filter.addAction(CarSendService.ATCAR_CONNECT_CAR_SUCCESS);
		filter.addAction(CarSendService.ATCAR_CONNECT_CAR_FAIL);
		filter.addAction(CarSendService.ATCAR_CONNECT_SEND_COMPLETE);
		getActivity().registerReceiver(mReceiver, filter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt from the database on each resume so the rows match the stored status.
		loadRecord();
	}

	/** 主界面切换标签用 show/hide，重新显示时刷新记录 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			loadRecord();
		}
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mReceiver);
		// The listener is only added in startSend when the share wrapper exists, so it is removed
		// under the same check.
		if (ShareWrapper.getInstance() != null) {
			ShareWrapper.getInstance().removeSendListener(mSendCallback);
		}
		mProgressDBHelper.close();
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_music_manage:
			startActivity(new Intent(getActivity(), Activity_atcar_music.class));
			break;
		case R.id.bt_picture_manage:
			startActivity(new Intent(getActivity(), Activity_atcar_picture.class));
			break;
		case R.id.bt_video_manage:
			startActivity(new Intent(getActivity(), Activity_atcar_video.class));
			break;
		case R.id.bt_file_manage:
			Intent intent = new Intent(FileManagerIntents.ACTION_PICK_FILE);
			intent.putExtra(FileManagerIntents.EXTRA_TITLE, "选择要发送的文件");
			intent.putExtra(FileManagerIntents.EXTRA_BUTTON_TEXT, "发送");
			// A device with no app for this pick action gets a toast instead of a crash.
			try {
				startActivityForResult(intent, REQUEST_PICK_FILE);
			} catch (ActivityNotFoundException e) {
				showToast("没有可用的文件管理器");
			}
			break;
		case R.id.bt_send:
			startSend();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_FILE && resultCode == Activity.RESULT_OK && data != null
				&& data.getData() != null) {
			File file = new File(data.getData().getPath());
			// A path already in the table is refused, since the path is the record's key.
			if (mProgressDBHelper.getByKey(file.getPath()).size() > 0) {
				showToast("要发送的文件已存在传送列表！");
				return;
			}
			// 文件以路径作为 _id，单独成一批
			Model_progress progress = new Model_progress();
			progress.setStatus(STATUS_WAIT);
			progress.setFileName(file.getName());
			progress.setUrl(file.getPath());
			progress.set_id(file.getPath());
			progress.setType(AppConstants.CARSEND_TYPE_FILE);
			progress.setSize(file.length());
			progress.setIsFloder(0);
			progress.setDownloadSize(0);
			progress.setSend(false);
			mProgressDBHelper.add(progress);
			// The batch's file list is the path plus a trailing comma, the same form the delete
			// step in recordRow edits.
			mProgressDBHelper.addTime(new Model_atcar_time(null, new SimpleDateFormat("MM-dd HH:mm").format(new Date()),
					file.getPath() + ","));
			loadRecord();
			startSend();
		}
	}

	/** 按批次（新的在前）列出发送记录；文件都已删掉的批次一并删除 */
	void loadRecord() {
		if (getActivity() == null) {
			return;
		}
		ll_atcar_record.removeAllViews();
		rows.clear();
		// 发送服务用自己的连接更新状态，丢掉本会话缓存的旧记录
		mProgressDBHelper.mDBUtil.getSession().clear();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Batches come newest first; a header is added only before a batch's first surviving file.
		for (Model_atcar_time time : mProgressDBHelper.getAllTimeByDesc()) {
			boolean hasFile = false;
			for (String id : time.getFileIds().split(",")) {
				// An empty id, from an empty list, a leading comma or two commas in a row, is
				// skipped instead of being looked up.
				List<Model_progress> list = id.equals("") ? null : mProgressDBHelper.getByKey(id);
				if (list == null || list.size() == 0) {
					continue;
				}
				if (!hasFile) {
					View header = inflater.inflate(R.layout.item_atcar_time, ll_atcar_record, false);
					((TextView) header.findViewById(R.id.atcar_item_time)).setText(time.getAtcarTime());
					ll_atcar_record.addView(header);
					hasFile = true;
				}
				// Only the first record for an id is shown; recordRow also stores the row in rows.
				ll_atcar_record.addView(recordRow(inflater, list.get(0), time));
			}
			// A batch whose files were all removed is deleted from the database during the loop.
			if (!hasFile) {
				mProgressDBHelper.deletedTime(time);
			}
		}
		// rows holds one entry per shown file, so it is empty exactly when no row was added.
		tv_record_empty.setVisibility(rows.size() == 0 ? View.VISIBLE : View.GONE);
	}

	View recordRow(LayoutInflater inflater, final Model_progress model, final Model_atcar_time time) {
		// Size is shown in megabytes with two decimals; for example, 5242880 bytes gives "5.00M".
		View row = inflater.inflate(R.layout.item_atcar, ll_atcar_record, false);
		((TextView) row.findViewById(R.id.item_atcar_name)).setText(model.getFileName());
		((TextView) row.findViewById(R.id.item_atcar_size)).setText(String.format("%.2fM",
				model.getSize() / 1024.0 / 1024.0));
		showProgress(row, model.getStatus(), model.getDownloadSize(), model.getSize());
		View resend = row.findViewById(R.id.item_atcar_resend);
		resend.setVisibility(STATUS_FAIL.equals(model.getStatus()) ? View.VISIBLE : View.GONE);
		resend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 重发：重新排入等待发送
				model.setStatus(STATUS_WAIT);
				// Progress is cleared so the bar starts at zero, and the record is saved before
				// loadRecord reads the table again.
				model.setDownloadSize(0);
				mProgressDBHelper.mModelProgressDao.update(model);
				loadRecord();
				startSend();
			}
		});
		row.findViewById(R.id.item_atcar_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity()).setTitle("进度")
						.setMessage("确认从进度列表记录中移除发送文件" + model.getFileName() + "?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Every record stored under this file id is deleted, not only the
								// one shown.
								for (Model_progress p : mProgressDBHelper.getByKey(model.get_id())) {
									mProgressDBHelper.deleted(p);
								}
								// To remove the id from the comma list, a comma is added in front
								// so every id sits between two commas, each ",id," becomes one
								// comma, and the added comma is cut off again. For example,
								// removing "b" from "a,b," goes ",a,b," then ",a," then "a,".
								time.setFileIds(("," + time.getFileIds()).replace("," + model.get_id() + ",", ",")
										.substring(1));
								mProgressDBHelper.mModelAtcarTimeDao.update(time);
								loadRecord();
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		rows.put(model.get_id(), row);
		return row;
	}

	/**
	 * The bar shows whole percent of total; for example, 512 of 2048 bytes gives 25, and a total
	 * of 0 gives 0 instead of dividing by zero.
	 */
	void showProgress(View row, String status, long completed, long total) {
		((TextView) row.findViewById(R.id.item_atcar_status)).setText(status);
		((ProgressBar) row.findViewById(R.id.item_atcar_progress)).setProgress(total > 0 ? (int) (completed * 100 / total) : 0);
	}

	/** 发送等待中的文件：服务未启动先启动；未连上车机先让服务搜索连接，连上后再发 */
	void startSend() {
		// With nothing waiting there is nothing to send, so neither the service nor the car is
		// touched.
		if (mProgressDBHelper.getByStatus(STATUS_WAIT).size() == 0) {
			showToast("没有等待发送的文件");
			return;
		}
		// Without a share wrapper, the service is started and this call ends; startedService makes
		// the ATCAR_INIT_COMPLETE broadcast call startSend again.
		if (ShareWrapper.getInstance() == null) {
			startedService = true;
			showProgressDialog("启动发送服务");
			getActivity().startService(new Intent(getActivity(), CarSendService.class));
			return;
		}
		// Removing first keeps repeated startSend calls from adding the same listener again.
		ShareWrapper.getInstance().removeSendListener(mSendCallback);
		ShareWrapper.getInstance().addSendListener(mSendCallback);
		if (ShareWrapper.getInstance().isConnected()) {
			sendWaiting();
		} else if (!connecting) {
			connecting = true;
			tv_send_state.setText(R.string.atcar_status_02);
			// The search request goes out as a broadcast with ProgressFragment's action, not as a
			// direct call.
			getActivity().sendBroadcast(new Intent(ProgressFragment.ATCAR_START_SEND));
		}
	}

	void sendWaiting() {
		tv_send_state.setText(R.string.atcar_status_05);
		List<Pair<ContentType, String>> items = new ArrayList<Pair<ContentType, String>>();
		for (Model_progress p : mProgressDBHelper.getByStatus(STATUS_WAIT)) {
			// Records are mapped to the SDK's content types by their stored type, and any other
			// type is sent as a plain file. Each item carries the record's _id, which the send
			// callbacks report back.
			ContentType type = ContentType.FILE;
			switch (p.getType()) {
			case AppConstants.CARSEND_TYPE_MUSIC:
				type = ContentType.MUSIC;
				break;
			case AppConstants.CARSEND_TYPE_VIDEO:
				type = ContentType.VIDEO;
				break;
			case AppConstants.CARSEND_TYPE_PICTURE:
				type = ContentType.PHOTO;
				break;
			}
			items.add(new Pair<ContentType, String>(type, p.get_id()));
		}
		final ShareWrapper share = ShareWrapper.getInstance();
		final List<Pair<ContentType, String>> sendItems = items;
		new Thread() {
			public void run() {
				// The send runs on a new thread, and the connection is checked again there, so a
				// link lost in the meantime sends nothing.
				if (share.isConnected()) {
					share.sendItems(share.createShareRecords(sendItems), null);
				}
			}
		}.start();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("start_send")) {
				startSend();
			} else if (action.equals(CarSendService.ATCAR_INIT_COMPLETE)) {
				// Only a start this fragment asked for continues into startSend, and the dialog
				// shown for it is closed first.
				if (startedService) {
					startedService = false;
					dissmissProgressDialog();
					startSend();
				}
			} else if (action.equals(CarSendService.ATCAR_FIND_CAR)) {
				tv_send_state.setText(R.string.atcar_status_03);
			} else if (action.equals(CarSendService.ATCAR_CONNECT_CAR)) {
				tv_send_state.setText(R.string.atcar_status_04);
			} else if (action.equals(CarSendService.ATCAR_CONNECT_CAR_SUCCESS)) {
				// Each final connection event clears connecting, so a later startSend may ask for
				// a new search.
				connecting = false;
				sendWaiting();
			} else if (action.equals(CarSendService.ATCAR_CONNECT_CAR_FAIL)) {
				connecting = false;
				tv_send_state.setText(R.string.atcar_status_06);
			} else if (action.equals(CarSendService.ATCAR_CONNECT_SEND_COMPLETE)) {
				connecting = false;
				tv_send_state.setText("发送完成");
				loadRecord();
			}
		}
	};

	/** SDK 回调不在主线程，转到这里更新对应的行 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Updates for files with no row on screen, for example after the list was rebuilt
			// without them, are dropped.
			View row = rows.get(msg.getData().getString("id"));
			if (row == null) {
				return;
			}
			long total = msg.getData().getLong("total"), completed = msg.getData().getLong("completed");
			if (msg.what == msg_progress) {
				showProgress(row, "正在发送", completed, total);
			} else {
				// 结果已由发送服务记入数据库（发送成功/发送失败）
				loadRecord();
			}
		}
	};

	/**
	 * Packs the file id and both byte counts into the message's data bundle for handler.
	 */
	void post(int what, String id, long total, long completed) {
		Message msg = handler.obtainMessage(what);
		msg.getData().putString("id", id);
		msg.getData().putLong("total", total);
		msg.getData().putLong("completed", completed);
		handler.sendMessage(msg);
	}

	private IShareSendListener mSendCallback = new IShareSendListener() {
		public void onStarted(ShareRecord record, long totalSize) {
		}

		public void onProgress(ShareRecord record, long total, long completed) {
			post(msg_progress, record.getItem().getId(), total, completed);
		}

		public void onResult(ShareRecord record, boolean ok, TransmitException error) {
			// For a result, the handler reloads the whole list from the database instead of
			// drawing these counts.
			post(msg_result, record.getItem().getId(), 1, ok ? 1 : 0);
		}

		public void onSent(Collection<ShareRecord> records) {
		}
	};
}
