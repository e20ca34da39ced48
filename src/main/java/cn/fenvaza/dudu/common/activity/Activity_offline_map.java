/*
 * Manages offline map packages through one MKOfflineMap instance, which reports download progress
 * back to this activity as its listener. Two fragments share a single container: one holds the
 * full and local city lists, the other the downloads. The two buttons swap which fragment is
 * visible. Progress callbacks copy each update into the matching list entries and refresh the
 * adapters. A connectivity receiver resumes or pauses the first element of the all-maps adapter's
 * queue as the network comes and goes. init must run before any callback, since it creates both
 * the map object and the fragments.
 */
package cn.fenvaza.dudu.common.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.fragment.Fragment_all_offline_map;
import cn.fenvaza.dudu.common.fragment.Fragment_download_offline_map;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.ldd.R;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;

public class Activity_offline_map extends FragmentActivity implements View.OnClickListener,MKOfflineMapListener  {
	
	/**
	 * Static, so it is shared by every instance of this activity and replaced by a fresh object on
	 * each init call.
	 */
	public static MKOfflineMap mOffline = null;
	private Button btn_all;
	private Button btn_download;
	
	private Fragment_all_offline_map all_offline_map;
	private Fragment_download_offline_map download_offline_map;
	
	/**
	 * Rebuilds the all-maps fragment's data and redraws its list; the fragment must already exist,
	 * which init ensures.
	 */
	public void refreshAllOfflineMap(){
		all_offline_map.InitData();		
		all_offline_map.lAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Called once a download reaches 100 percent, so the downloads fragment reloads its data and
	 * redraws.
	 */
	public void refreshDownloadOfflineMap(){
		download_offline_map.initData();
		download_offline_map.lAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_map);
		
		init();
	}
	
	private void init() {
		mOffline = new MKOfflineMap();
		// Passing this registers the activity as the MKOfflineMapListener, so onGetOfflineMapState
		// receives the download events.
		mOffline.init(this);
		
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		btn_all = (Button) findViewById(R.id.btn_all);
		btn_all.setOnClickListener(this);
		
		btn_download = (Button) findViewById(R.id.btn_download);
		btn_download.setOnClickListener(this);
		
		// Looking up by tag reuses fragments the manager has restored, so a recreated activity
		// does not stack a second pair into the container.
		all_offline_map = (Fragment_all_offline_map) getSupportFragmentManager().findFragmentByTag("all");
		download_offline_map = (Fragment_download_offline_map) getSupportFragmentManager().findFragmentByTag("download");
		// Both fragments are added together in one transaction, so the lookup for the "all" tag
		// decides for the pair.
		if (all_offline_map == null) {
			all_offline_map = new Fragment_all_offline_map();
			download_offline_map = new Fragment_download_offline_map();
		
			getSupportFragmentManager().beginTransaction().add(R.id.linear_fragment, all_offline_map,"all")
					.add(R.id.linear_fragment, download_offline_map,"download").commit();
		}
		
		// Registered here and unregistered in onDestroy; the two calls must stay paired, since
		// unregistering a receiver that was never registered throws.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);// 网络状态变化
		registerReceiver(mRecriver, filter);
		importMapFromSDCard();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRecriver);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
			
		case R.id.btn_all:
			// Shows the chosen fragment and hides the other in one transaction; the selected
			// button's text turns white and the other takes the muted color.
			getSupportFragmentManager().beginTransaction().show(all_offline_map).hide(download_offline_map).commit();
			
			btn_all.setTextColor(getResources().getColor(R.color.white));
			btn_download.setTextColor(getResources().getColor(R.color.umeng_socialize_text_share_content));	
			break;
			
		case R.id.btn_download:
			getSupportFragmentManager().beginTransaction().show(download_offline_map).hide(all_offline_map).commit();
			
			btn_all.setTextColor(getResources().getColor(R.color.umeng_socialize_text_share_content));
			btn_download.setTextColor(getResources().getColor(R.color.white));			
			break;

		default:
			break;
		}		
	}
	
	@Override
	public void onGetOfflineMapState(int type, int state) {
		switch (type) {
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
			// state is passed to getUpdateInfo to fetch the current progress element. A null
			// result, or lists the fragment has not built yet, ends the callback early.
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			
			if (update==null || all_offline_map==null || all_offline_map.allMapList==null || all_offline_map.localMapList==null) {
				return;
			}
			// Entries are matched by cityID, and only position, update flag, ratio and status are
			// copied, so the rest of each list element keeps its values.
			for (MKOLUpdateElement e:all_offline_map.allMapList) {
				if (e.cityID == update.cityID) {
					e.geoPt = update.geoPt;
					e.update = update.update;
					e.ratio = update.ratio;
					e.status = update.status;
				}
			}					
			for (MKOLUpdateElement e:all_offline_map.localMapList) {
				if (e.cityID == update.cityID) {
					e.geoPt = update.geoPt;
					e.update = update.update;
					e.ratio = update.ratio;
					e.status = update.status;	
					all_offline_map.lAdapter.notifyDataSetChanged();
					// A ratio of 100 means finished: the pending queue is emptied so the
					// connectivity receiver has nothing to resume, and the downloads fragment is
					// rebuilt.
					if(e.ratio == 100){
						all_offline_map.lAdapter.queue.clear();
						refreshDownloadOfflineMap();
					}
				}
			}
			break; 
		}
		case MKOfflineMap.TYPE_NEW_OFFLINE:
			MyLog.d("OfflineDemo", String.format("add offlinemap num:%d", state));
			break;
		case MKOfflineMap.TYPE_VER_UPDATE:
			break;
		default:
			break;
		}
	}
	
	
	public void importMapFromSDCard(){
		// importOfflineData returns how many packages it imported. A toast appears only when that
		// count is nonzero; for example, 3 gives a message naming 3 packages.
		int num = mOffline.importOfflineData();
		String msg = "";
		if (num != 0) {
			msg = String.format("成功导入 %d 个离线包，可以在地图管理查看", num);
		}
		if(!msg.equalsIgnoreCase("")){
			Toast.makeText(Activity_offline_map.this, msg, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	//监听网络状态变化
	BroadcastReceiver mRecriver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				// Only the head of the queue is resumed or paused, and only when the queue holds
				// at least one element; the adapter check skips events that arrive before the
				// fragment has built it.
				if(all_offline_map.lAdapter!=null){
					if(getConnectNetState()){
						if(all_offline_map.lAdapter.queue.size()>0){
							mOffline.start(all_offline_map.lAdapter.queue.get(0));
							Toast.makeText(Activity_offline_map.this, "已联网，继续下载", Toast.LENGTH_SHORT).show();
						}
					}else{
						if(all_offline_map.lAdapter.queue.size()>0){
							mOffline.pause(all_offline_map.lAdapter.queue.get(0));
							Toast.makeText(Activity_offline_map.this, "已断网，停止下载", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	};
	
	
	//检测网络连接
	public boolean getConnectNetState() {
		// Starts false, so any exception from the system service leaves the result as not
		// connected.
		boolean _isNetWorkState = false;
		try {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connManager.getActiveNetworkInfo();
			// No active network, or one the system marks unavailable, counts as offline.
			if (info == null || !info.isAvailable()) {
				return false;
			}
			// For wifi or mobile, that type's own state must also be CONNECTED; any other network
			// type passes once it is available.
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				NetworkInfo curWifi = connManager.getNetworkInfo(1);
				if (NetworkInfo.State.CONNECTED != curWifi.getState()) {
					return false;
				}
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				NetworkInfo net = connManager.getNetworkInfo(0);
				if (NetworkInfo.State.CONNECTED != net.getState()) {
					return false;
				}
			}
			_isNetWorkState = true;
		} catch (Exception e) {
			e.getStackTrace();
		}
		return _isNetWorkState;
	}
	
}
