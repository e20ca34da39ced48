/*
 * Lists the device's videos in a checkable list and queues the chosen ones for sending. initTask
 * loads the videos off the UI thread into video_list, which the adapter, the row click handler and
 * saveSendListToDB all share through each Video's isSelect flag. Pressing send writes each newly
 * selected video to ProgressDBHelper as a pending record, plus one timestamp row that lists their
 * ids. If ShareWrapper has no instance yet, the send service is started under a progress dialog,
 * and mReceiver later closes the dialog, broadcasts "start_send" and finishes the activity.
 */
package cn.fenvaza.dudu.common.activity.atcar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import cn.fenvaza.dudu.common.model.Model_progress;
import cn.fenvaza.dudu.common.model.Video;
import cn.fenvaza.dudu.common.provider.VideoProvider;
import cn.fenvaza.dudu.dbhelper.ProgressDBHelper;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.lenovo.receivers.CarSendService;
import cn.fenvaza.ldd.R;

import com.lenovo.sharesdk.ShareWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Activity_atcar_video extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled once by initTask; each Video's isSelect flag is the only record of the user's
	 * selection and survives row recycling.
	 */
	ArrayList<Video> video_list = new ArrayList<Video>();
	ListView lv_video;
	ImageView iv_back;
	Button bt_send;
	ProgressDBHelper  mProgressDBHelper;
	Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_atcar_video);
		
		findView();
		// The list stays empty and has no adapter until this task's onPostExecute runs.
		new initTask().execute();
		
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Registered only between onResume and onPause, so an init-complete broadcast sent while
		// paused is not received.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lennvo.carsend.connect.init.complete");
		registerReceiver(mReceiver, filter);
	}
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.lennvo.carsend.connect.init.complete")){
				// Dismisses the dialog opened in saveSendListToDB once the started service reports
				// that its connection is ready.
				dissmissProgress();
    			Intent atcar_intent=new Intent("start_send");
    			sendBroadcast(atcar_intent);
    			finish();
			}
		}
		
	};

	private void findView() {
		iv_back = (ImageView)findViewById(R.id.iv_back);
		lv_video = (ListView)findViewById(R.id.lv_video);
		bt_send = (Button)findViewById(R.id.bt_send);
		
		iv_back.setOnClickListener(this);
		bt_send.setOnClickListener(this);
		
		lv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				if(position==-1){
					return;
				}
				// Flips both the visible checkbox and the model flag; getView restores the
				// checkbox from the flag when a recycled row is redrawn.
				CheckBox check = (CheckBox) v.findViewById(R.id.btn_check);
				if(check.isChecked()){
					check.setChecked(false);
					video_list.get(position).isSelect = false;
				}
				else{
					check.setChecked(true);
					video_list.get(position).isSelect = true;
				}
				
			}
			
		});
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:finish();break;
		case R.id.bt_send:{
			saveSendListToDB();
			break;
		}
		}
		
	}
	private void saveSendListToDB() {
		// A new helper is opened on every send press and closed at the end of this method.
		mProgressDBHelper = new ProgressDBHelper(Activity_atcar_video.this);
		
		Model_atcar_time model_time = new Model_atcar_time();
    	// Produces e.g. "03-07 14:05", with no year or seconds.
    	SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
    	String atcar_time = df.format(new Date());
    	model_time.setAtcarTime(atcar_time);		
		
		String file_id = "";
		String exist_id = "";
		for(int i=0;i<video_list.size();i++){
			Video model = video_list.get(i);
			if(model.isSelect){
				Model_progress progress = new Model_progress();
				progress.setStatus("等待发送");
				progress.setFileName(model.getDisplayName());
				progress.setUrl(model.getPath());
				progress.set_id(String.valueOf(model.getId()));
				progress.setType(1);
				progress.setSize(model.getSize());
				progress.setDownloadSize(0L);
				progress.setIsFloder(0);
				progress.setSend(false);
				
				try{
					// The table is re-read for each selected video, so rows added earlier in this
					// loop also count when later ids are checked.
					List<Model_progress> dblist = mProgressDBHelper.getAll();
					if(dblist.size()>0){
						Boolean isExist = false;
						for(Model_progress db_progress:dblist){
							// Duplicates are matched by media id only; a matching id goes to
							// exist_id and is not inserted again.
							if(db_progress.get_id().equals(progress.get_id())){
								isExist = true;
							}
						}
						
						if(!isExist){
							mProgressDBHelper.add(progress);
							// Ids build up with a trailing comma, e.g. ids 12 and 15 give
							// "12,15,".
							file_id+=progress.get_id()+",";
						}
						else
							exist_id+=progress.get_id()+",";
					}
					else{
						mProgressDBHelper.add(progress);
						file_id+=progress.get_id()+",";
					}
						
				}catch(Exception e){
					
				}
			}
		}
		model_time.setFileIds(file_id);
		// The timestamp row is written only if at least one new record was added. The service is
		// started only when ShareWrapper has no instance; otherwise the records are just stored.
		if(!file_id.equals("")){
			mProgressDBHelper.addTime(model_time);
			if(ShareWrapper.getInstance()==null){
				showProgressDialog("启动发送服务");
    			Intent it = new Intent();
    			it.setClass(Activity_atcar_video.this, CarSendService.class);
    			startService(it);
			}
		}
		else if(!exist_id.equals(""))
			Toast.makeText(Activity_atcar_video.this, "要发送的文件已存在传送列表！", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(Activity_atcar_video.this, "请先选择发送的视频！", Toast.LENGTH_SHORT).show();
		mProgressDBHelper.close();
		
	}
	
	/**
	 * Queries VideoProvider in the background; the list is only touched in onPostExecute, on the
	 * UI thread.
	 */
	class initTask extends AsyncTask<Void, Void, Void>{

		private List<Video> found;

		@Override
		protected Void doInBackground(Void... params) {
			VideoProvider mVideoProvider = new VideoProvider(Activity_atcar_video.this);
			found = mVideoProvider.getList();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Items are appended, so running this task a second time would add duplicate rows.
			video_list.addAll(found);
			AtcarVideoAdapter adapter = new AtcarVideoAdapter();
			lv_video.setAdapter(adapter);
		}
		
		
	}

	class AtcarVideoAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return video_list.size();
		}

		@Override
		public Object getItem(int position) {
			return video_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, not media ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoViewHolder holder;
			if(convertView==null){
				convertView  = LayoutInflater.from(Activity_atcar_video.this).inflate(R.layout.item_video_new, null);
				
				holder = new VideoViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
				holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
				holder.btn_check = (CheckBox) convertView.findViewById(R.id.btn_check);
				
				convertView.setTag(holder);
			}
			else{
				holder = (VideoViewHolder) convertView.getTag();
			}
			
			holder.tv_name.setText(video_list.get(position).getDisplayName());
			
			Long duration = video_list.get(position).getDuration();
			// Duration is in milliseconds, e.g. 125000 gives 2 min 5 s, shown as "02:05".
			long min = (duration/1000) / 60;
			long sec =(duration/1000) % 60;
			String str_duration = String.format("%1$02d:%2$02d", min,sec);
			holder.tv_duration.setText(str_duration);
			// Bytes are converted to megabytes, e.g. 3145728 is shown as "3.00MB".
			holder.tv_size.setText(String.format("%.2fMB", video_list.get(position).getSize()/1024F/1024F));
			holder.btn_check.setChecked(video_list.get(position).isSelect);
			return convertView;
		}
		
	}
	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById.
	 */
	class VideoViewHolder{
		public TextView tv_name;
		public TextView tv_duration;
		public TextView tv_size;
		public CheckBox btn_check;
	}
}
