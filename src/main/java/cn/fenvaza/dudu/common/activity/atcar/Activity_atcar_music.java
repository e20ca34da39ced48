/*
 * Lists the device's audio files that are larger than 100 KB in a checkable list, and queues the
 * checked ones in the send-progress database for transfer. onCreate binds the views and starts
 * initTask, which queries the media store on a background thread and then fills music_list and
 * attaches a new adapter on the main thread. A row click flips both the CheckBox and the model's
 * isSelect flag, and the adapter reads that flag back whenever it rebinds a row. The send button
 * stores the records not already in the database and starts CarSendService when ShareWrapper has
 * no instance. The receiver then waits for the connect-complete broadcast, broadcasts "start_send"
 * and closes the screen.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.model.Model_atcar_time;
import cn.fenvaza.dudu.common.model.Model_music;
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

public class Activity_atcar_music extends BaseActivity implements
		View.OnClickListener {

	ImageView iv_back;
	ListView lv_music;
	Button bt_send;

	/**
	 * Shared by the adapter, the row-click listener and saveSendListToDB; it is filled only in
	 * onPostExecute, on the main thread.
	 */
	ArrayList<Model_music> music_list = new ArrayList<Model_music>();
	/**
	 * A new helper is opened on each send and closed at the end of saveSendListToDB.
	 */
	ProgressDBHelper mProgressDBHelper;
	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_atcar_music);

		findView();

		// The list has no adapter and no rows until this task finishes, so there is nothing to
		// select before then.
		new initTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so the completion broadcast is only
		// handled while the screen is in front; one that arrives while paused is lost.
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
		lv_music = (ListView) findViewById(R.id.lv_music);
		bt_send = (Button) findViewById(R.id.bt_send);

		iv_back.setOnClickListener(this);
		bt_send.setOnClickListener(this);

		lv_music.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The model flag is flipped together with the CheckBox so the choice survives row
				// recycling, because getView resets the box from isSelect.
				if (position != -1) {
					CheckBox check = (CheckBox) view.findViewById(R.id.btn_check);
					if(check.isChecked()){
						check.setChecked(false);
						music_list.get(position).isSelect = false;
					}else{
						check.setChecked(true);
						music_list.get(position).isSelect = true;
					}
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.bt_send:
			saveSendListToDB();
			break;
		}
	}

	/**
	 * Duplicates are found by comparing _id with every stored row, and the whole table is read
	 * again for each selected item. Example: selecting ids 5 and 9 when 9 is already stored adds
	 * only 5, giving file_id "5," and exist_id "9,".
	 */
	private void saveSendListToDB() {
		mProgressDBHelper = new ProgressDBHelper(this);
		Model_atcar_time model_time = new Model_atcar_time();
		// The stamp has month, day, hours and minutes but no year.
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
		String atcar_time = df.format(new Date());
		model_time.setAtcarTime(atcar_time);
		String file_id = "";
		String exist_id = "";
		for (int i = 0; i < music_list.size(); i++) {
			Model_music model = music_list.get(i);
			if(model.isSelect){
			Model_progress progress = new Model_progress();
			progress.setStatus("等待发送");
			progress.setFileName(model.title);
			progress.setUrl(model.url);
			progress.set_id(model._id);
			// Type 0 here; the picture screen uses 2 for the same kind of record.
			progress.setType(0);
			progress.setSize(model.size);
			progress.setIsFloder(0);
			progress.setDownloadSize(0);
			progress.setSend(false);
			try {
				// An exception for one item is caught here, so that item is left out of both id
				// strings and the loop goes on to the next one.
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
		// The time record is written only when at least one new file was added. Otherwise the
		// toast tells apart "all selected already queued" from "nothing selected".
		if(!file_id.equals("")){
			mProgressDBHelper.addTime(model_time);
			// With no ShareWrapper instance, the service is started and the dialog stays up until
			// the receiver dismisses it. When an instance exists, nothing further happens and the
			// screen stays open.
			if (ShareWrapper.getInstance() == null) {
				showProgressDialog("启动发送服务");
				Intent it = new Intent();
				it.setClass(Activity_atcar_music.this, CarSendService.class);
				startService(it);
			}
		}else{
			if(!exist_id.equals("")){
				Toast.makeText(this, "要发送的文件已存在传送列表！", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "请先选择发送的音乐！", Toast.LENGTH_SHORT).show();
			}
		}
		mProgressDBHelper.close();
	}

	/**
	 * Reads music_list directly, so it reflects the list's current contents; the item id is simply
	 * the position.
	 */
	class AtcarMusicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return music_list.size();
		}

		@Override
		public Object getItem(int index) {
			return music_list.get(index);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflated views keep their holder in the tag, so recycled rows skip the findViewById
			// lookups.
			MusicViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(Activity_atcar_music.this)
						.inflate(R.layout.item_music_new, null);
				holder = new MusicViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_duration = (TextView) convertView
						.findViewById(R.id.tv_duration);
				holder.tv_size = (TextView) convertView
						.findViewById(R.id.tv_size);
				holder.btn_check = (CheckBox) convertView
						.findViewById(R.id.btn_check);

				convertView.setTag(holder);
			} else {
				holder = (MusicViewHolder) convertView.getTag();
			}

			holder.tv_name.setText(music_list.get(position).title);
			holder.tv_duration.setText(music_list.get(position).music_duration);
			holder.tv_size.setText(music_list.get(position).sizeMB);
			// This must be set on every bind, since a recycled row still shows the check state of
			// the item it held before.
			holder.btn_check.setChecked(music_list.get(position).isSelect);

			return convertView;
		}

	}

	class MusicViewHolder {
		public TextView tv_name;
		public TextView tv_duration;
		public TextView tv_size;
		public CheckBox btn_check;
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ends the wait started in saveSendListToDB: it closes the dialog, tells the sender to
			// begin, and leaves the screen.
			if (intent.getAction().equals(
					"com.lennvo.carsend.connect.init.complete")) {
				dissmissProgress();
				Intent atcar_intent = new Intent("start_send");
				sendBroadcast(atcar_intent);
				Activity_atcar_music.this.finish();
			}
		}
	};

	class initTask extends AsyncTask<Void, Void, Void> {

		private final ArrayList<Model_music> found = new ArrayList<Model_music>();

		@SuppressLint("InlinedApi")
		@Override
		protected Void doInBackground(Void... params) {
			ContentResolver cr = getContentResolver();
			// Rows come sorted by TITLE_KEY. They are collected off the main thread, and music_list
			// gets them, with the adapter, only after the loop finishes.
			final Cursor cursor = cr.query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
					null, MediaStore.Audio.Media.TITLE_KEY);
			// For an empty media store moveToFirst is false, so the loop is skipped and the list
			// stays empty.
			if (cursor.moveToFirst()) {
				do {
					String title = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.TITLE));
					String artist = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.ARTIST));
					String album = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.ALBUM));
					long size = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Audio.Media.SIZE));
					long duration = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Audio.Media.DURATION));
					String url = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.DATA));
					int _id = cursor.getInt(cursor
							.getColumnIndex(MediaStore.Audio.Media._ID));
					String name = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
					// Takes the last three characters of the display name, so "song.mp3" gives
					// "mp3" and a name shorter than three characters gives "".
					String suffix = (name != null && name.length() >= 3) ? name
							.substring(name.length() - 3, name.length()) : "";

					// The duration is in milliseconds: 215000 gives min 3 and sec 35, which
					// formats as "03:35".
					long min = (duration / 1000 / 60);
					long sec = (duration / 1000 % 60);

					String str_duration = String.format("%1$02d:%2$02d", min,
							sec);
					// The size is in bytes: 5242880 / 1024 / 1024 formats as "5.00MB".
					String str_size = String.format("%.2fMB",
							(float) size / 1024 / 1024);

					MyLog.e("name", name);

					Model_music model = new Model_music();
					model.title = title;
					model.name = name;
					model.duration = duration;
					model.music_duration = str_duration;
					model.size = size;
					model.sizeMB = str_size;
					model.url = url;
					model.downloadSize = 0;
					// Stored as a String so saveSendListToDB can match it with equals against the
					// stored progress ids.
					model._id = String.valueOf(_id);
					model.haveSend = false;

					if (model.haveSend) {
						model.downloadSize = model.size;
					}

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
			// Appended on the main thread, after the background loop has finished.
			music_list.addAll(found);
			AtcarMusicAdapter adapter = new AtcarMusicAdapter();
			lv_music.setAdapter(adapter);
		}

	}

}
