/*
 * Lists the device's images that are larger than 100 KB in a grid and queues the selected ones in
 * the send-progress database, following the same flow as the music screen. initTask reads the
 * media store in the background, then fills picture_list and builds a PictureGridAdapter, which
 * tracks selections through chiceState. The send button first checks that something is selected
 * and then writes records of type 2 not already stored. It may start CarSendService, after which
 * the receiver waits for the connect-complete broadcast before broadcasting "start_send" and
 * finishing.
 */
package cn.fenvaza.dudu.common.activity.atcar;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.adapter.PictureGridAdapter;
import cn.fenvaza.dudu.common.model.Model_atcar_time;
import cn.fenvaza.dudu.common.model.Model_image;
import cn.fenvaza.dudu.common.model.Model_progress;
import cn.fenvaza.dudu.dbhelper.ProgressDBHelper;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.lenovo.receivers.CarSendService;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.ldd.R;

import com.lenovo.sharesdk.ShareWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Activity_atcar_picture extends BaseActivity implements
		View.OnClickListener {

	ImageView iv_back;
	GridView gv_picture;
	Button bt_send;

	/**
	 * Created only in onPostExecute; the grid click listener is attached at the same moment, so it
	 * never sees a null adapter.
	 */
	PictureGridAdapter adapter;

	ProgressDBHelper mProgressDBHelper;
	Handler mHandler = new Handler();

	ArrayList<Model_image> picture_list = new ArrayList<Model_image>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_atcar_picture);

		findView();

		new initTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lennvo.carsend.connect.init.complete");
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	private void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		gv_picture = (GridView) findViewById(R.id.gv_picture);
		bt_send = (Button) findViewById(R.id.bt_send);

		iv_back.setOnClickListener(this);
		bt_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.bt_send:
			selectPictureToSend();
			break;
		}
	}

	/**
	 * Stops at the first checked image; only the presence of a selection matters here.
	 */
	private void selectPictureToSend() {
		
		boolean blnImage = false;
		
		for (Model_image image : picture_list) {
			if(image.check){
				blnImage = true;
				break;
			}
		}
		if(!blnImage){
			Toast.makeText(this, "请先选择发送的图片！", Toast.LENGTH_SHORT).show();
		}else{
			saveSendListToDB();
		}
	}
	
	private void saveSendListToDB() {
		mProgressDBHelper = new ProgressDBHelper(this);
		Model_atcar_time model_time = new Model_atcar_time();
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
		String atcar_time = df.format(new Date());
		model_time.setAtcarTime(atcar_time);
		String file_id = "";
		String exist_id = "";
		for (int i = 0; i < picture_list.size(); i++) {
			Model_image model = picture_list.get(i);
			if(model.check){
			Model_progress progress = new Model_progress();
			progress.setStatus("等待发送");
			progress.setFileName(model.title);
			progress.setUrl(model.path);
			// The int id is turned into a String so it can be compared with equals against the
			// stored ids.
			progress.set_id(model.id+"");
			progress.setType(2);
			progress.setSize(model.size);
			progress.setIsFloder(0);
			progress.setDownloadSize(0);
			progress.setSend(false);
			try {
				List<Model_progress> dblist = mProgressDBHelper.getAll();
				if (dblist.size() > 0) {
					Boolean isExist = false;
					for (Model_progress db_progress : dblist) {
						if (db_progress.get_id().equals(progress.get_id())) {
							isExist = true;
						}
					}
					if (!isExist) {
						mProgressDBHelper.add(progress);
						file_id += progress.get_id() + ",";
					} else {
						exist_id += progress.get_id() + ",";
					}
				} else {
					mProgressDBHelper.add(progress);
					file_id += progress.get_id() + ",";
				}
			} catch (Exception e) {
			}
			}
		}
		model_time.setFileIds(file_id);
		// The time record and the service start happen only when at least one new image was added.
		if(!file_id.equals("")){
			mProgressDBHelper.addTime(model_time);
			if (ShareWrapper.getInstance() == null) {
				showProgressDialog("启动发送服务");
				Intent it = new Intent();
				it.setClass(Activity_atcar_picture.this, CarSendService.class);
				startService(it);
			}
		}else{
			if(!exist_id.equals("")){
				Toast.makeText(this, "要发送的文件已存在传送列表！", Toast.LENGTH_SHORT).show();
			}else{
				// Because selectPictureToSend guarantees a checked image, this message is shown
				// only when every checked image failed inside the try.
				Toast.makeText(this, "请先选择发送的图片！", Toast.LENGTH_SHORT).show();
			}
		}
		mProgressDBHelper.close();
		
	}

	class initTask extends AsyncTask<Void, Void, Void> {

		private final ArrayList<Model_image> found = new ArrayList<Model_image>();

		@SuppressLint("InlinedApi")
		@Override
		protected Void doInBackground(Void... params) {
			ContentResolver cr = getContentResolver();
			// No sort order is given, so rows come in the provider's default order.
			final Cursor cursor = cr.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					null, null, null, null);
			if (cursor.moveToFirst()) {
				do {

					// getColumnIndexOrThrow throws for a missing column instead of returning -1.
					int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
					String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
					String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
					String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
					long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
					
					Model_image model = new Model_image();
					model.id = id;
					model.title = title;
					model.path = path;
					model.displayName = displayName;
					model.mimeType = mimeType;
					model.size = size;
					
					// only files larger than 100 KB are listed
					if (model.size > 1024 * 100) {
						found.add(model);
					}

					MyLog.e("title", title);
				} while (cursor.moveToNext());
			}

			cursor.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			picture_list.addAll(found);
			adapter = new PictureGridAdapter(picture_list, Activity_atcar_picture.this);
			gv_picture.setAdapter(adapter);
			// Selection state lives in the adapter; chiceState gets both the position and the
			// clicked view.
			gv_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					adapter.chiceState(position, view);
				}
			});
		}

	}
	
	/**
	 * Registered only between onResume and onPause; it closes the dialog opened in
	 * saveSendListToDB before finishing.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.lennvo.carsend.connect.init.complete")) {
				dissmissProgress();
				Intent atcar_intent = new Intent("start_send");
				sendBroadcast(atcar_intent);
				Activity_atcar_picture.this.finish();
			}
		}
	};

}
