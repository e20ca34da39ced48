/*
 * Shows a list of file transfer records loaded from ProgressDBHelper and sends the unfinished ones
 * to a car unit through the ShareWrapper channel. The send button starts CarSendService,
 * broadcasts ATCAR_START_SEND to ask for a connection, or sends at once when already connected.
 * CarReceive turns the service's connection broadcasts into messages for refreshHanderHandler,
 * which updates tv_status. On connect success it also registers mSendCallback and runs
 * saveAndSendProgressThread. That task builds share items from a snapshot of lists, and
 * mSendCallback feeds transfer progress back into the list models and marks finished records in
 * the database.
 */
package cn.fenvaza.dudu.common.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvaza.dudu.common.adapter.ProgressAdapter;
import cn.fenvaza.dudu.common.model.Model_progress;
import cn.fenvaza.dudu.dbhelper.ProgressDBHelper;
import cn.fenvaza.dudu.lenovo.receivers.CarSendService;
import cn.fenvaza.dudu.tools.FileUtil;
import cn.fenvaza.dudu.tools.Tools;
import cn.fenvaza.dudu.tools.dialog.CommonDialog;
import cn.fenvaza.dudu.tools.dialog.OnInputDialogOk;
import cn.fenvaza.ldd.R;

import com.lenovo.channel.IShareSendListener;
import com.lenovo.channel.ShareRecord;
import com.lenovo.channel.exception.TransmitException;
import com.lenovo.content.base.ContentType;
import com.lenovo.sharesdk.ShareWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProgressFragment extends Fragment implements
		ProgressAdapter.ProgressAdapterDelegate {
	private List<Model_progress> lists;
	private ProgressAdapter progressAdapter;
	private Model_progress model;
	private View view;
	private CarReceive mReceive;
	private SharedPreferences sp;
	private int sendCount = 0;
	/**
	 * Reset to 0 each time the send button requests a connection; CarReceive only acts on a
	 * connect-success broadcast while this is not 1.
	 */
	private int receiveCount = 0;

	private ProgressDBHelper mProgressDBHelper;

	private static final int SELECT_RECEIVER = 34;

	/**
	 * Status message codes start at 1 because refreshHanderHandler uses code 0 for progress
	 * updates carrying an _ID/TOTAL/COMPLETE bundle.
	 */
	private static final int atcar_find = 1;
	private static final int atcar_to_connect = 2;
	private static final int atcar_connect_success = 3;
	private static final int atcar_connect_fail = 4;

	/**
	 * Static, so it always refers to the status view of the most recently created instance.
	 */
	private static TextView tv_status;
	private TextView btn_send;
	private static final String _ID = "_id";
	private static final String TOTAL = "total";
	private static final String COMPLETE = "complete";

	private ProgressDialog progDialog;

	/**
	 * Broadcast both by the send button and by CarReceive once the service reports its
	 * initialisation is complete.
	 */
	public static final String ATCAR_START_SEND = "progressfragment.start";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("DDDD", "onCreateView");
		view = inflater.inflate(R.layout.fragment_progress, null);
		// Mode 0 is a private preferences file; refreshView reads its "log" and "sendtext"
		// entries.
		sp = getActivity().getSharedPreferences("SP", 0);
		btn_send = (TextView) view.findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Tools.getUserInfoState(getActivity())) {

					// Three cases: no service instance yet, a service that is not connected, or a
					// live connection that can send immediately.
					if (ShareWrapper.getInstance() == null) {
						// 发送服务未启动：先启动，服务初始化完成后再搜索车机
						receiveCount = 0;
						new startCarSend().execute();
						tv_status.setText(R.string.atcar_status_02);
					} else if (!ShareWrapper.getInstance().isConnected()) {
						receiveCount = 0;
						Intent it = new Intent(ATCAR_START_SEND);
						getActivity().sendBroadcast(it);
						tv_status.setText(R.string.atcar_status_02);
					} else {
						// Already connected, so the connect-success path in CarReceive is skipped
						// and the send task runs directly.
						new saveAndSendProgressThread().execute();
					}

				}

			}
		});
		tv_status = (TextView) view.findViewById(R.id.tv_status);
		if (ShareWrapper.getInstance() != null) {
			if (ShareWrapper.getInstance().isConnected()) {
				tv_status.setText(R.string.atcar_status_05);
			}
		}
		tv_status.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// indexOf(...) == 0 means the status text starts with the waiting-for-connection
				// text; only then does a tap open system settings.
				if (tv_status.getText().toString().indexOf("等待连接到车机") == 0) {
					// API levels below 10 open the general settings screen, and later ones open
					// the wireless settings screen.
					if (Build.VERSION.SDK_INT < 10) {
						startActivity(new Intent("android.settings.SETTINGS"));
					} else {
						startActivity(new Intent(
								"android.settings.WIRELESS_SETTINGS"));
					}
				}

			}
		});
		ListView lv_progress = (ListView) view.findViewById(R.id.lv_progress);
		// loadDataFromDb and refreshView refill this same list object in place, then call
		// notifyDataSetChanged on the adapter built here.
		lists = new ArrayList<Model_progress>();
		progressAdapter = new ProgressAdapter(lists);
		progressAdapter.setParent(getActivity());
		progressAdapter.setDelegate(this);
		lv_progress.setAdapter(progressAdapter);

		lv_progress
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, final int arg2, long arg3) {
						CommonDialog dialog = new CommonDialog(getActivity(), R.style.MyDialog);
						final Model_progress progress = lists
								.get(arg2);

						dialog.show();
						dialog.setTitle("进度");

						dialog.setMessage("确认从进度列表记录中移除发送文件"
								+ lists.get(arg2).getFileName() + "?");

						dialog.setOnInputDialogOk(new OnInputDialogOk() {

							@Override
							public void setOnInputDialogOk(String mile) {
										// Removes the row at the long-pressed position, then
										// deletes the database record with the same _id. This
										// assumes getByKey returns at least one row.
										lists.remove(arg2);
										progressAdapter.notifyDataSetChanged();
										List<Model_progress> matchModel = mProgressDBHelper
											.getByKey(progress.get_id());

										mProgressDBHelper.deleted(matchModel.get(0));
							}

						});

						return false;
					}
				});

		// Drops a receiver left from an earlier onCreateView on this instance, so only one
		// CarReceive stays registered.
		if (mReceive != null) {
			getActivity().unregisterReceiver(mReceive);
		}
		mReceive = new CarReceive();
		// One receiver instance is registered under each filter, and onReceive tells the actions
		// apart.
		IntentFilter car_find_filter = new IntentFilter("com.lennvo.carsend.find");
		getActivity().registerReceiver(mReceive, car_find_filter);

		IntentFilter car_toconnect_filter = new IntentFilter("com.lennvo.carsend.toconnect");
		getActivity().registerReceiver(mReceive, car_toconnect_filter);

		IntentFilter car_success_filter = new IntentFilter("com.lennvo.carsend.connect.success");
		getActivity().registerReceiver(mReceive, car_success_filter);

		IntentFilter car_fail_filter = new IntentFilter("com.lennvo.carsend.connect.fail");
		getActivity().registerReceiver(mReceive, car_fail_filter);
		getActivity().registerReceiver(mReceive, new IntentFilter(CarSendService.ATCAR_INIT_COMPLETE));

		if (ShareWrapper.getInstance() != null) {
			// Removing before adding keeps the listener from being registered twice when the
			// service already exists. Otherwise it is registered on connect success.
			ShareWrapper.getInstance().removeSendListener(mSendCallback);
			ShareWrapper.getInstance().addSendListener(mSendCallback);
		}

		mProgressDBHelper = new ProgressDBHelper(getActivity());

		return view;
	}

	@Override
	public void onResume() {
		// Reloads the list from the database every time the fragment resumes.
		new loadDataFromDb().execute();

		super.onResume();
	}

	/**
	 * Writes each record as a serialized object into progress.txt under FileUtil.tmpFolderPath, in
	 * reverse order; readArrayList inserts each one at the front, which restores the original
	 * order. Example: [A,B,C] is written C,B,A and read back as [C], then [B,C], then [A,B,C]. Any
	 * exception is printed and ignored.
	 */
	public static void saveArrayList(List<Model_progress> datas) {
		try {
			File folder = new File(FileUtil.tmpFolderPath);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			String path = FileUtil.tmpFolderPath + "progress.txt";

			File f = new File(path);
			FileOutputStream fos = new FileOutputStream(f);
			try {
				ObjectOutputStream os = new ObjectOutputStream(fos);
				for (int i = datas.size() - 1; i >= 0; i--) {
					Model_progress data = datas.get(i);
					os.writeObject(data);
				}
				os.close();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	


	
	/**
	 * Prepends the stored records to the given list (or a new list when it is null) and returns
	 * that list. A missing file leaves it unchanged, and a failure returns whatever was read so
	 * far.
	 */
	public static List<Model_progress> readArrayList(List<Model_progress> result) {
		if (result == null) {
			result = new ArrayList<Model_progress>();
		}

		try {
			File folder = new File(FileUtil.tmpFolderPath);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			String path = FileUtil.tmpFolderPath + "progress.txt";

			File f = new File(path);
			if (f.exists()) {
				FileInputStream fis = new FileInputStream(f);
				try {
					ObjectInputStream os = new ObjectInputStream(fis);

					// Reads objects until the underlying file stream reports no more bytes
					// available.
					while (fis.available() > 0) {
						Model_progress data = (Model_progress) os.readObject();
						result.add(0, data);
					}
					os.close();
				} finally {
					fis.close();
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
	}

	private void refreshView() {
		try {
			lists.removeAll(lists);
			// readArrayList returns the same non-null list it was given, so lists keeps its
			// identity for the adapter.
			lists = readArrayList(lists);
			progressAdapter.notifyDataSetChanged();

			tv_status.setText(sp.getString("log", ""));
			tv_status.invalidate();

			btn_send.setText(sp.getString("sendtext", "快速发送"));
		} catch (Exception e) {
		}
	}

	private class CarReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Progress broadcasts are applied straight to the models; the other actions go through
			// refreshHanderHandler.
			if (intent.getAction().equals("com.lennvo.carsend.action")) {

				Bundle bundle = intent.getBundleExtra("com.lennvo.carsend.progress");
				String id = bundle.getString("com.lennvo.carsend.progress.id");
				Long total = bundle.getLong("com.lennvo.carsend.progress.total");
				Long complete = bundle.getLong("com.lennvo.carsend.progress.complete");
				
				onRefresh(id,total,complete);

			} else if (intent.getAction().equals("com.lennvo.carsend.connect")) {
				// nothing to do for this action
			} else if (intent.getAction().equals("com.lennvo.carsend.find")) {
				refreshHanderHandler.sendEmptyMessage(atcar_find);
			} else if (intent.getAction().equals("com.lennvo.carsend.toconnect")) {
				refreshHanderHandler.sendEmptyMessage(atcar_to_connect);
			} else if (intent.getAction().equals("com.lennvo.carsend.connect.success")) {
				// Only the first connect success after each send request is acted on. After that
				// receiveCount stays at 1 until the send button asks for a connection again.
				if (receiveCount != 1) {
					receiveCount++;
					Log.e("CarSend", String.valueOf(receiveCount));
					refreshHanderHandler
							.sendEmptyMessage(atcar_connect_success);
				}

			} else if (intent.getAction().equals("com.lennvo.carsend.connect.fail")) {
				refreshHanderHandler.sendEmptyMessage(atcar_connect_fail);
			} else if (intent.getAction().equals(CarSendService.ATCAR_INIT_COMPLETE)) {
				// Once the service finishes initialising, asks it to start searching for the car
				// in the same way the send button does.
				getActivity().sendBroadcast(new Intent(ATCAR_START_SEND));
			}
		}
	}

	/**
	 * Returns null for null input or on any exception, including when no ShareWrapper instance
	 * exists. Records without an id or file name are skipped. Records already marked as sent are
	 * skipped too, and so are types other than 0, 1 and 2. Example: a pending type-1 record with
	 * id 5 and a sent type-2 record give one pair, (VIDEO, "5").
	 */
	private List<ShareRecord.ItemShareRecord> loadContent(Context context,
			List<Model_progress> datas) {
		List<ShareRecord.ItemShareRecord> createShareRecords = null;
		if (datas == null) {
			return createShareRecords;
		}

		try {
			List<Pair<ContentType, String>> items = new ArrayList<Pair<ContentType, String>>();
			for (Model_progress record : datas) {
				if (record.get_id() == null) {
					continue;
				}
				if (record.getFileName() == null){
					continue;
				}

				switch (record.getType()) {
				case 0:// 音频
					if (!record.getStatus().equals("发送成功")) {
						items.add(new Pair<ContentType, String>(
								ContentType.MUSIC, record.get_id() + ""));
					}

					break;
				case 1:// 视频
					if (!record.getStatus().equals("发送成功")) {
						items.add(new Pair<ContentType, String>(
								ContentType.VIDEO, record.get_id() + ""));
					}
					break;
				case 2:// 图片
					if (!record.getStatus().equals("发送成功")) {
						items.add(new Pair<ContentType, String>(
								ContentType.PHOTO, record.get_id() + ""));
					}
					break;
				}
			}
			final ShareWrapper shareClient = ShareWrapper.getInstance();
			createShareRecords = shareClient.createShareRecords(items);
		} catch (Exception e) {

		}

		return createShareRecords;
	}

	private Handler refreshHanderHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Code 0 carries a progress bundle posted by mSendCallback; every other code only sets
			// a status string, and connect success also starts sending.
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();

				String id = bundle.getString(_ID);
				Long total = bundle.getLong(TOTAL);
				Long complete = bundle.getLong(COMPLETE);

				onRefresh(id, total, complete);
				break;

			case atcar_find:
				tv_status.setText(R.string.atcar_status_03);
				break;
			case atcar_to_connect:
				tv_status.setText(R.string.atcar_status_04);
				break;
			case atcar_connect_success:
				tv_status.setText(R.string.atcar_status_05);
				// 服务是在本页之后启动的，连接后再登记发送进度监听
				ShareWrapper.getInstance().removeSendListener(mSendCallback);
				ShareWrapper.getInstance().addSendListener(mSendCallback);
				new saveAndSendProgressThread().execute();
				break;
			case atcar_connect_fail:
				tv_status.setText(R.string.atcar_status_06);
				break;
			}

		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Updates the first model whose id matches the record's item id, ignoring case. The downloaded
	 * size is always set, but the progress call needs a positive model size. When isCompleted is
	 * true, the model's own size is used for both total and completed.
	 */
	private void onProgress(ShareRecord record, long total, long completed,
			Boolean isCompleted) {

		assert record != null;

		for (Model_progress model : lists) {
			if (model.get_id().equalsIgnoreCase(record.getItem().getId())) {
				model.setDownloadSize(completed);

				if (model.getSize() > 0) {
					if (isCompleted == false) {
						model.onProgress(total, completed);
					} else {
						model.onProgress(model.getSize(), model.getSize());
					}
				}
				break;
			}
		}
	}

	/**
	 * Same lookup as onProgress, but it always passes the reported total and completed values.
	 * Models with size 0 or less are left untouched.
	 */
	private void onRefresh(String id, long total, long completed) {
		for (Model_progress model : lists) {
			if (model.get_id().equalsIgnoreCase(id)) {
				if (model.getSize() > 0) {
					model.setDownloadSize(completed);
					model.onProgress(total, completed);
				}
				break;
			}
		}
	}

	private IShareSendListener mSendCallback = new IShareSendListener() {
		public void onSent(Collection<ShareRecord> records) {
		}

		public void onStarted(ShareRecord record, long total) {
		}

		// Music and video items update their model directly here and again through message 0;
		// photos are updated only through the message.
		public void onProgress(ShareRecord record, long total, long completed) {
			if (record.getItem().getContentType() == ContentType.MUSIC
					|| record.getItem().getContentType() == ContentType.VIDEO) {
				ProgressFragment.this.onProgress(record, total, completed, false);
			}

			ShareRecord changge = record;
			Long Total = total;
			Long Complete = completed;

			Message msg = refreshHanderHandler.obtainMessage(0);
			Bundle bundle = new Bundle();
			bundle.putString(_ID, changge.getItem().getId());
			bundle.putLong(TOTAL, Total);
			bundle.putLong(COMPLETE, Complete);
			msg.setData(bundle);
			refreshHanderHandler.sendMessage(msg);
		}

		public void onResult(ShareRecord record, boolean succeeded,
				TransmitException error) {
			if (succeeded)
				mProgressDBHelper.setCompleted(record.getItem().getId());
		}
	};

	private class startCarSend extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {

			// Starts CarSendService; the service's ATCAR_INIT_COMPLETE broadcast then triggers the
			// connection request through CarReceive.
			Intent intent = new Intent("com.lenovo.carsend");
			intent.setClass(getActivity(), CarSendService.class);
			getActivity().startService(intent);

			return null;
		}
	}

	private class saveAndSendProgressThread extends AsyncTask<Void, Void, Void> {
		private List<Model_progress> snapshot;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// The copy is taken on the main thread, so the background step reads a fixed list
			// while the UI may still change lists.
			snapshot = new ArrayList<Model_progress>(lists);

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			sendCount += 1;

			Log.e("CarSend", String.valueOf(sendCount));

			List<ShareRecord.ItemShareRecord> item = loadContent(getActivity()
					.getApplicationContext(), snapshot);
			// Sends only if the connection still holds when the background step runs; the item
			// list may be null when loadContent failed.
			if (ShareWrapper.getInstance().isConnected()) {
				ShareWrapper.getInstance().sendItems(item, null);
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mReceive);
		try {
			// ShareWrapper.getInstance() may be null here; the resulting exception is caught so
			// super.onDestroy still runs.
			ShareWrapper.getInstance().removeSendListener(mSendCallback);

		} catch (Exception e) {
		}

		super.onDestroy();
	}

	@Override
	public void dialogueCar(int index) {
		// Remembers the record at the index reported by the adapter's delegate callback.
		model = lists.get(index);
	}

	private class loadDataFromDb extends
			AsyncTask<Void, Void, List<Model_progress>> {

		@Override
		protected List<Model_progress> doInBackground(Void... arg0) {
			// The database query runs off the main thread, and the list is only changed in
			// onPostExecute on the main thread.
			List<Model_progress> result = mProgressDBHelper.getAllByDesc();
			return result;
		}

		@Override
		protected void onPostExecute(List<Model_progress> result) {
			super.onPostExecute(result);

			// Both branches end with the query result as the whole list contents; clear only runs
			// when there is something to remove.
			if (lists.size() > 0) {
				lists.clear();
				lists.addAll(result);
			} else {
				lists.addAll(result);
			}
			progressAdapter.notifyDataSetChanged();
		}
	}

	protected void showProgressDialog(String content) {
		if (progDialog == null)
			progDialog = new ProgressDialog(getActivity());
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		// Unlike OtherFragment's dialog, this one cannot be dismissed by the user, only through
		// dissmissProgressDialog.
		progDialog.setCancelable(false);
		progDialog.setMessage(content);
		if (!progDialog.isShowing()) {
			progDialog.show();
		}
	}

	protected void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}
}
