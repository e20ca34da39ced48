/*
 * Shows a car-condition score screen for one car. It asks the server for the car's condition
 * index, then shows either an OBD-abnormal panel or a score animation. During the animation a
 * timer steps through fault names read from a local dictionary database. The protocol fills the
 * static model_data in place, and its delegate callbacks post to handler, which shows the panel or
 * sets the animation rate and turns on the timer task's flag. Each timer tick posts to myHandler,
 * which shows the next fault name until the list runs out, then reveals the result list and caches
 * the score and model under the car id. Picking another car either restores the cached result or
 * resets and fetches again.
 */
package cn.fenvaza.dudu.common.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.adapter.AdaptCarStatusIndex;
import cn.fenvaza.dudu.common.model.Model_car_condition_index;
import cn.fenvaza.dudu.common.model.Model_obd;
import cn.fenvaza.dudu.common.protocol.Protocol_getCarConditionIndex;
import cn.fenvaza.dudu.common.views.CarStatusIndexProgressBar;
import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.dudu.sina.sso.UMShare;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.DatabaseContext;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityCarStatusIndex extends TitleBaseActivity implements
		Protocol_getCarConditionIndex.Protocol_getCarConditionIndexDelegate
{
	/**
	 * Message codes for handler; the timer task sends a literal 0 to myHandler instead.
	 */
	static final int msg_getCarConditionIndex_success = 0;
	static final int msg_getCarConditionIndex_fail = 1;
	static final int msg_getCarConditionIndex_run = 2;

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// timer is null when the network was down during init, and also after a disconnect
		// cancelled it.
		if(timer != null)
		{
			timer.cancel();
		}
		
	}
	/**
	 * Shared with both handlers and onActivityResult; task is set back to null only after a
	 * disconnect, and a new timer is built only in that case.
	 */
	protected myTimerTask task; 
    public Timer timer; 
    
	@ViewInject(R.id.carStatusIndexProgressBar1)
	private CarStatusIndexProgressBar mCarStatus;
	@ViewInject(R.id.tv_carStauteTime)
	private TextView tv_carStauteTime;
	@ViewInject(R.id.tv_car_no)
	private TextView tv_car_no;
	
	@ViewInject(R.id.lv_main)
	private ListView lv_main;
	@ViewInject(R.id.ll_bottom)
	private LinearLayout ll_bottom;
	@ViewInject(R.id.tv_item)
	private TextView tv_item;
	
	@ViewInject(R.id.rl_obd_normal)
	private RelativeLayout rl_obd_normal;
	@ViewInject(R.id.rl_obd_abnormal)
	private RelativeLayout rl_obd_abnormal;
	
	@ViewInject(R.id.rl_skip)
	private LinearLayout rl_skip;
	
	@ViewInject(R.id.rl_skip2)
	private LinearLayout rl_skip2;
	
	/**
	 * Both maps are keyed by car id and filled only when the fault-name sweep finishes;
	 * onActivityResult reads them to skip the network for a car already scanned.
	 */
	HashMap<String,Float> Score_cache = new HashMap<String, Float>();
	HashMap<String,Model_car_condition_index> Model_data_cache = new HashMap<String, Model_car_condition_index>();
	AdaptCarStatusIndex adapter;

	ArrayList<Model_obd> array_data_bd;//OBD故障字典数据
	/**
	 * Position of the next fault name to show; it is reset to 0 when another car is chosen.
	 */
	int n_index =0;
	int total_count =0;

	/**
	 * The protocol writes its results into this object, so handler reads the response from here
	 * after the success callback.
	 */
	public static Model_car_condition_index model_data;
	String car_id ="";
	float carScore =0;
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Sent by myTimerTask on every tick while its flag is true.
			case 0:
				// After the last fault name, clearing the flag stops the messages while the timer
				// keeps running. The cache stores this same model_data object.
				if(n_index>=array_data_bd.size())
				{
					task.myTimerFlag=false;
					adapter.notifyDataSetChanged();
					lv_main.setVisibility(View.VISIBLE);
					ll_bottom.setVisibility(View.GONE);
					Score_cache.put(car_id,carScore);
					Model_car_condition_index modelData=model_data;
					Model_data_cache.put(car_id, modelData);
				}else
				{
					// With a network, each tick shows one dictionary entry and moves on; without
					// one, each tick posts its own delayed check.
					if(getConnectNetState())
					{
						tv_item.setText(array_data_bd.get(n_index).ofd_name+" : "+array_data_bd.get(n_index).ofd_definition_cn);
						n_index++;
					}else 
					{
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run()
							{
								// The timer != null check means only the first check that still
								// finds no network cancels the timer and clears the progress bar.
								if(!getConnectNetState())
								{
									if(timer != null)
									{
										timer.cancel();
										task =null;
										timer = null;
										mCarStatus.setInterval(0);
										mCarStatus.setClear();
										Toast.makeText(ActivityCarStatusIndex.this, "网络连接断开", Toast.LENGTH_SHORT).show();
									}
								}
							}
						}, 3000);//三秒后没有网络，则取消定时器，并清空动画
					}
				}
				break;
			}
		}
	};

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case msg_getCarConditionIndex_fail:
				Toast.makeText(ActivityCarStatusIndex.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				Network.IsLoginOut((String) msg.obj,ActivityCarStatusIndex.this);
				
				
				break;
			case msg_getCarConditionIndex_success:
				// An abnormal OBD state shows the abnormal panel instead of starting the
				// animation, and rl_skip2 appears only if a last GPS time exists.
				if(model_data.obd_state!=null&&model_data.obd_state.equals("OBD异常"))
				{
					rl_obd_normal.setVisibility(View.GONE);
					rl_obd_abnormal.setVisibility(View.VISIBLE);
					if(!TextUtils.isEmpty(model_data.last_gps_time))
					{
							rl_skip2.setVisibility(View.VISIBLE);
					}else
					{
						rl_skip2.setVisibility(View.GONE);
					}
				}else
				{
					// A normal state goes straight to the run case through a new message.
					handler.sendEmptyMessage(msg_getCarConditionIndex_run);
				}
				break;
			case msg_getCarConditionIndex_run:
				rl_obd_normal.setVisibility(View.VISIBLE);
				rl_obd_abnormal.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(model_data.last_gps_time))
				{
					tv_carStauteTime.setText(getResources().getString(R.string.obt_time, model_data.last_gps_time));
				}
				// A null or empty score stays 0; any other text must parse as a float.
				float score=0f;
				if(model_data.vel_condi_score != null && !model_data.vel_condi_score.equals(""))
				{
					score=Float.valueOf(model_data.vel_condi_score);
				}
				carScore=score;
				int interval=0;
				// The interval stays 0 when the dictionary is empty or the score is 0. For
				// example, 200 entries and score 80 give (200*3.0)/80 = 7.5, which becomes 7.
				if(array_data_bd!=null&&array_data_bd.size()!=0){
					if(score!=0)
					{
						
						interval=(int) ((array_data_bd.size()*3.0)/score);
					}
				}
				MyLog.e("model_data.vel_condi_score", model_data.vel_condi_score+"_"+interval);
				mCarStatus.setInterval(interval);
				mCarStatus.setCurProgress((int)score);
				mCarStatus.setStart();
				
				// Turning the flag on starts the name sweep; this relies on task having been
				// created by initTimer.
				task.myTimerFlag = true;
				
				break;
			}
		}
	};
	/**
	 * The task starts with its flag false, so ticks every 3 ms send nothing until the run case
	 * turns it on.
	 */
	void initTimer()
	{
		task = new myTimerTask();//使用自定义的timerTask 
        timer = new Timer(); 
        //s调用定时器的schedule()方法，参数1为要定时执行的具体任务，参数2为开始延时（0表示立即执行），参数3为循环时间 
        timer.schedule(task, 0, 3);
	}
	private void init()
	{
		rl_skip.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(ActivityCarStatusIndex.this, Activity_webview.class);
				intent.putExtra("url", model_data.link_url);
				intent.putExtra("name", "连接教程");
				startActivity(intent);
			}
		});
		
		rl_skip2.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				handler.sendEmptyMessage(msg_getCarConditionIndex_run);
			}
		});
		
		
		// Created before the adapter is bound, so the adapter gets the list of this model_data.
		array_data_bd=new ArrayList<Model_obd>();
		model_data = new Model_car_condition_index();

		Intent intent = getIntent();
		String car_id = intent.getStringExtra("car_id");
		String car_no = intent.getStringExtra("car_no");
		// Both extras must be non-empty; otherwise the active car from UserInfo is used. The tag
		// holds the id that later requests and the detail screen read.
		if (car_id!=null&&car_no!=null&&!car_id.equals("") && !car_no.equals(""))
		{
			tv_car_no.setText(car_no);
			tv_car_no.setTag(car_id);
		} else
		{
			tv_car_no.setText(UserInfo.getInstance().active_car_card);
			tv_car_no.setTag(UserInfo.getInstance().active_car_id);
		}

		adapter = new AdaptCarStatusIndex();
		adapter.setParent(this);
		adapter.setArrayParks(model_data.array_model_total);
		lv_main.setAdapter(adapter);
		
		// The dictionary is read from a posted runnable, so getOBD runs on the main looper after
		// init returns.
		getCarConditionIndexByNet();
		if(getConnectNetState())
		{
			initTimer();
		    Runnable mMoveImage = new Runnable() {
				@Override
				public void run() {
					getOBD();
				}
			};
			myHandler.postDelayed(mMoveImage, 0);
		}
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			// Request code 0 comes from the car picker opened by the ll_car_no click.
			switch (requestCode)
			{
			case 0:
				String id = data.getStringExtra("id");
				String card = data.getStringExtra("car_no");
				tv_car_no.setText(card);
				tv_car_no.setTag(id);
				// Stops the sweep for the previous car before n_index is reset.
				if(task != null)
				{
					task.myTimerFlag = false;
				}
				 n_index =0;
				 if(!Score_cache.containsKey(id))
				 {
					 // 新建对象，缓存里上一辆车的数据不被清掉
					 model_data = new Model_car_condition_index();
					 adapter.setArrayParks(model_data.array_model_total);
					 adapter.notifyDataSetChanged();
					 lv_main.setVisibility(View.INVISIBLE);
					 ll_bottom.setVisibility(View.VISIBLE);
					 mCarStatus.setInterval(0);
					 mCarStatus.setClear();
					 getCarConditionIndexByNet();
					 // The timer is rebuilt only if a disconnect cancelled it; otherwise the
					 // running timer and the already-loaded dictionary are reused.
					 if(task == null && getConnectNetState())
						{
						initTimer();
					    Runnable mMoveImage = new Runnable() {
							@Override
							public void run() {
								// Clearing first keeps a second read from adding duplicate
								// entries.
								array_data_bd.clear();
								getOBD();
							}
						};
						myHandler.postDelayed(mMoveImage, 0);
						}
				 }else
				 {
					 // Cache hit: the score and model are restored at once with no request and no
					 // animation.
					 float scroe =Score_cache.get(id);
					 mCarStatus.setProgress((int) scroe);
					 Model_car_condition_index modelData=Model_data_cache.get(id);
					 model_data=modelData;
					 if(!TextUtils.isEmpty(model_data.last_gps_time))
					 {
						 tv_carStauteTime.setText(getResources().getString(R.string.obt_time, model_data.last_gps_time));
					 }
					 adapter.setArrayParks(model_data.array_model_total);
					 rl_obd_normal.setVisibility(View.VISIBLE);
					 rl_obd_abnormal.setVisibility(View.GONE);
					 lv_main.setVisibility(View.VISIBLE);
					 ll_bottom.setVisibility(View.GONE);
					 adapter.notifyDataSetChanged();
				 }
				
				
				break;
			}
		}
	}

	/**
	 * 从本地车辆字典库读取OBD故障项
	 */
	void getOBD()
	{
		// Runs a distinct query over the two fault columns and appends each row to array_data_bd;
		// an empty table leaves the list unchanged.
		SQLiteDatabase sqliteDB = new DatabaseContext(this).openOrCreateDatabase("vehicle_dict.db", MODE_PRIVATE,
				null);
		
		Cursor cursor = sqliteDB.query(true, "obd_fault_dict", new String[] { "ofd_name,ofd_definition_cn" }, null, null, null, null,
				null, null);

		MyLog.e("sqliteDB","sqliteDB size  "+cursor.getCount());
		if (!(cursor.getCount() > 0))
		{
			
		}else
		{
			 cursor.moveToFirst();
			 int ofd_name_index = cursor.getColumnIndexOrThrow("ofd_name");
			 int ofd_definition_cn_index = cursor.getColumnIndexOrThrow("ofd_definition_cn");
			 do {
			    
				 Model_obd model=new Model_obd();
				 model.ofd_name=  cursor.getString(ofd_name_index);
				 model.ofd_definition_cn = cursor.getString(ofd_definition_cn_index);
				 array_data_bd.add(model);
			  cursor.moveToNext();
			} while (!cursor.isAfterLast());
			
		}
		
		cursor.close();
		sqliteDB.close();
	}

	public void getCarConditionIndexByNet()
	{
		if (getConnectNetState())
		{
			showProgressDialog("获取OBD状态中");
			// Cleared before the request because the protocol fills this same object.
			model_data.clear();

			String str_car_id = (String) tv_car_no.getTag();
			// car_id becomes the cache key used when the sweep finishes.
			car_id = str_car_id;
			Protocol_getCarConditionIndex _protocol = new Protocol_getCarConditionIndex()
					.setDelegate(this);
			_protocol.setData(model_data, str_car_id);
			new Network().send(_protocol, 1);
		} else
		{
			Toast.makeText(this, AppConstants.net_connect_tip,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void getCarConditionIndexSuccess()
	{
		// Both callbacks close the dialog and pass the result to handler, which updates the views.
		dissmissProgress();
		handler.sendEmptyMessage(msg_getCarConditionIndex_success);
	}

	@Override
	public void getCarConditionIndexFailed(String message)
	{
		dissmissProgress();
		Message msg = handler.obtainMessage(msg_getCarConditionIndex_fail);
		msg.obj = message;
		handler.sendMessage(msg);

	}
	

	/**
	 * Runs on the Timer thread and only posts a message, so all view changes happen in myHandler
	 * on the main thread.
	 */
	class myTimerTask extends TimerTask
	{
		/**
		 * 这个标记用来指示定时器是否发送消息, true表示发送, false表示不发送.
		 */
		public boolean myTimerFlag = false;
		@Override
		public void run()
		{
			if(myTimerFlag)
			{
				Message msg_listData = new Message();
				msg_listData.what = 0;
				Bundle bundle = new Bundle();
				msg_listData.setData(bundle);
				myHandler.sendMessage(msg_listData);
			}
		}

	}

	@Override
	public int setContentContainer()
	{
		return R.layout.activity_car_status_index;
	}

	@Override
	public void setInject()
	{
		// Views must be injected before init, which uses them straight away.
		ViewUtils.inject(this);
		init();
	}

	@Override
	public boolean initTitleBar()
	{
		setTitleText("车况指数");
		View.OnClickListener leftButtonOnClick = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		};
		setLeftButton(R.drawable.img_title_back, leftButtonOnClick);

		View.OnClickListener rightButtonOnClick = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				UMShare.takeScrToShare(ActivityCarStatusIndex.this,"嘟嘟车心","嘟嘟分享");
			}
		};
		return true;
	}

	@OnClick(value = { R.id.btn_detail, R.id.ll_car_no })
	public void itemOnClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_car_no:
			Intent intent = new Intent(this, Activity_change_car.class);
			intent.putExtra("id", (String) tv_car_no.getTag());
			intent.putExtra("car_no", tv_car_no.getText());
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_detail:
			
			Intent dieIntent=null;
			// The detection report opens only after the progress animation has stopped.
			if(mCarStatus.isStop())
			{
				 dieIntent = new Intent(this,
				Activity_detectionReport.class);
				dieIntent.putExtra("date", model_data.last_gps_time);
				dieIntent.putExtra("carNo", tv_car_no.getText());
				dieIntent.putExtra("carId", (String) tv_car_no.getTag());	
				startActivity(dieIntent);
			}else
			{
				showToast("正在检测中");
			}

			
			break;
		}
	}

}
