/*
 * Shows one vehicle's driving records as an expandable list with one group per month, a second
 * page for flag-query summaries, and an edit mode for deleting single records. Month data comes
 * either from an ACache disk cache, read on an AsyncTask when the saved car id matches the active
 * car, or from the network protocols. Their delegate callbacks append to groupList and childList
 * and then post to the Handler, which updates the adapter. Every month's raw JSON is also kept in
 * CacheMap, and saveBeforeFinish writes it back with an index array when the user leaves. Footer
 * pulls load one older month from year_month and year_year; a header pull, the refresh broadcast
 * or a successful delete clear the lists and reload from the newest month.
 */
package cn.fenvaza.dudu.common.activity.driverrecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.fenvaza.dudu.common.model.Model_driver_record;
import cn.fenvaza.dudu.common.model.Model_driver_record_permonth;
import cn.fenvaza.dudu.common.protocol.Protocol_delRunRecord;
import cn.fenvaza.dudu.common.protocol.Protocol_getDriverRecord;
import cn.fenvaza.dudu.common.protocol.Protocol_getDriverRecordByFlag;
import cn.fenvaza.dudu.common.views.PullView;
import cn.fenvaza.dudu.common.views.pinnedheaderexpandablelistview.PinnedHeaderExpandableListView;
import cn.fenvaza.dudu.common.views.pinnedheaderexpandablelistview.StickyLayout;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.ACache;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.SharedPreferencesUtil;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list, pinned-header, pull-refresh and protocol delegate interfaces itself, so
 * this one instance is registered with each widget and each request it starts.
 */
public class Activity_driving_record extends BaseActivity implements
		ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener,
		PinnedHeaderExpandableListView.OnHeaderUpdateListener,
		StickyLayout.OnGiveUpTouchEventListener,
		PullView.OnFooterRefreshListener, PullView.OnHeaderRefreshListener,
		Protocol_getDriverRecord.Protocol_getDriverRecordDelegate,
		Protocol_getDriverRecordByFlag.Protocol_getDriverRecordByFlagDelegate,
		Protocol_delRunRecord.Protocol_delRunRecordDelegate {

	/**
	 * Message codes sent from the delegate callbacks to the handler, one success and one failure
	 * code per request type; they must stay distinct because handleMessage dispatches on them.
	 */
	static final int get_driverRecordSuccess = 0,
			get_driverRecordFail = 1,
			get_driverRecordByFlagSuccess = 2,
			get_driverRecordByFlagFail = 3,
			del_driverRecordSuccess = 4,
			del_driverRecordFail = 5;

	private PinnedHeaderExpandableListView expandableListView;
	/**
	 * Index i of groupList and index i of childList describe the same month; the adapter reads
	 * both by groupPosition, so childList must have an entry for every group or childList.get
	 * throws.
	 */
	public ArrayList<Model_driver_record_permonth> groupList = new ArrayList();
	public ArrayList<List<Model_driver_record>> childList = new ArrayList<List<Model_driver_record>>();
	/**
	 * Summaries from the flag query shown on the second flipper page; replaced as a whole on each
	 * successful reply.
	 */
	public ArrayList<Model_driver_record_permonth> queryList = new ArrayList();
	private PullView mPullView;
	private MyexpandableListAdapter adapter;
	/**
	 * Month and year of the last month loaded; getDriverRecordByNet asks for the month before
	 * them, and null or empty means start from the newest.
	 */
	private String year_month, year_year;
	/** Keyed "year-month", with the month unpadded, so the keys are ordered by their numbers. */
	TreeMap<String, JSONObject> CacheMap = new TreeMap<String, JSONObject>(new Comparator<String>() {
		@Override
		public int compare(String lhs, String rhs) {
			// Example: "2015-9" against "2015-10" gives years equal, then 9 - 10 = -1, so
			// September sorts before October; plain string order would put "10" first.
			String[] l = lhs.split("-"), r = rhs.split("-");
			int year = Integer.parseInt(l[0]) - Integer.parseInt(r[0]);
			return year != 0 ? year : Integer.parseInt(l[1]) - Integer.parseInt(r[1]);
		}
	});

	public static final String DRIVER_RECORD_ITEM = "driver_record_item";

	int delGroupPosition = 0;
	int delChildPosition = 0;

	/**
	 * Created without a Looper argument while the activity is constructed, so handleMessage runs
	 * on the main thread; the delegate callbacks change views only through these messages.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case get_driverRecordSuccess:
				// The first reply creates the adapter; later replies only notify it, because the
				// adapter reads the shared lists directly rather than copies.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					adapter = new MyexpandableListAdapter(
							Activity_driving_record.this);
					expandableListView.setAdapter(adapter);
				}

				// Expands every group, including months just appended by paging, so all records
				// stay visible.
				int count = groupList.size();
				for (int position = 0; position < count; position++)
					expandableListView.expandGroup(position);

				expandableListView
						.setOnHeaderUpdateListener(Activity_driving_record.this);
				// 去掉点击group的功能
				expandableListView.setOnGroupClickListener(
						new ExpandableListView.OnGroupClickListener() {
							@Override
							public boolean onGroupClick(
									ExpandableListView parent, View v,
									int groupPosition, long id) {
								// Returning true consumes the click, so the list never collapses a
								// group.
								return true;
							}
						}, false);

				// The same success message answers both footer paging and header refresh, so both
				// pull indicators are completed.
				mPullView.onFooterRefreshComplete();
				mPullView.onHeaderRefreshComplete();
				break;
			case get_driverRecordFail:
				String error = (String) msg.obj;
				showToast(error);

				mPullView.onFooterRefreshComplete();
				mPullView.onHeaderRefreshComplete();

				Network.IsLoginOut(error, Activity_driving_record.this);
				break;
			case get_driverRecordByFlagSuccess:
				queryadapter.notifyDataSetChanged();
				break;
			case get_driverRecordByFlagFail:
				String query_error = (String) msg.obj;
				showToast(query_error);
				Network.IsLoginOut(query_error, Activity_driving_record.this);
				break;
			// A successful delete leaves edit mode and reloads everything from the newest month
			// instead of removing the row locally.
			case del_driverRecordSuccess:
				pop_delete.dismiss();
				isEdit = false;
				tv_cancel.setVisibility(View.GONE);
				iv_manage.setVisibility(View.VISIBLE);
				String del_msg = (String) msg.obj;
				showToast(del_msg);
				getNewestDriverRecordByNet();

				break;
			// The popup is closed and the title-bar buttons are restored, and the error text is
			// shown.
			case del_driverRecordFail:
				pop_delete.dismiss();
				tv_cancel.setVisibility(View.GONE);
				iv_manage.setVisibility(View.VISIBLE);
				String del_error = (String) msg.obj;
				showToast(del_error);
				Network.IsLoginOut(del_error, Activity_driving_record.this);
				break;
			}
		}
	};

	ImageView iv_back, iv_manage;
	TextView tv_cancel;
	PopupWindow pop_manage;
	PopupWindow pop_delete;
	ViewFlipper record_viewFlipper;
	Typeface typeFace;
	private ListView query_list;
	private quertAdapter queryadapter;
	public static final String REFRESH_UI = "refresh";
	/**
	 * Read by getChildView on each bind: true shifts the row content right by moveDistance and
	 * shows the delete button.
	 */
	Boolean isEdit = false;
	/**
	 * Starts at 0 and is set in onCreate to initMoveDistance (50 dp) converted to pixels;
	 * delBtMoveDistacne is likewise converted in place from 20 dp.
	 */
	int moveDistance = 0;
	int delBtMoveDistacne = 20;
	Boolean isClickCancel = false;
	int initMoveDistance = 50;
	/**
	 * Group count after the last load; updatePinnedHeader uses count - 1 as the group index when
	 * the list reports -1.
	 */
	int cancheGroupSize = 0;

	/**
	 * Set by saveBeforeFinish; while true, readDriverJsonObject still parses but adds nothing to
	 * the lists, so a cache read still running after the user leaves stops filling them.
	 */
	Boolean mIsBack = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views are bound and the query adapter attached before any listener or data load can
		// reach them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driving_record);
		expandableListView = (PinnedHeaderExpandableListView) findViewById(R.id.expandablelist);
		mPullView = (PullView) findViewById(R.id.pullView);
		query_list = (ListView) findViewById(R.id.query_list);
		queryadapter = new quertAdapter();
		query_list.setAdapter(queryadapter);

		expandableListView.setOnChildClickListener(this);
		// Until the first load, returning false leaves the default expand and collapse; both load
		// paths later replace this listener with one that consumes clicks.
		expandableListView.setOnGroupClickListener(
				new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return false;
					}
				}, false);

		// /设置监听
		mPullView.setOnFooterRefreshListener(this);
		mPullView.setOnHeaderRefreshListener(this);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				saveBeforeFinish();
				finish();
			}
		});
		iv_manage = (ImageView) findViewById(R.id.iv_manage);
		iv_manage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pop_manage != null) {
					pop_manage.dismiss();
				} else {
					showPop();
				}

			}
		});
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isEdit = false;
				isClickCancel = true;
				if (adapter != null)
					adapter.notifyDataSetChanged();
				tv_cancel.setVisibility(View.GONE);
				iv_manage.setVisibility(View.VISIBLE);
			}
		});

		// Loaded once from assets and applied to the score text of every child row.
		typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/COMMERCE BLACK CONDENSED SSI BOLD CONDENSED.TTF");
		record_viewFlipper = (ViewFlipper) findViewById(R.id.record_viewFlipper);
		// Page 0 is the month list and page 1 the query list; the manage popup switches between
		// them.
		record_viewFlipper.setDisplayedChild(0);

		// Example: at density 2.0, 50 dp becomes (int)(50 * 2.0 + 0.5) = 100 px.
		moveDistance = dip2px(Activity_driving_record.this, initMoveDistance);

		delBtMoveDistacne = dip2px(Activity_driving_record.this,
				delBtMoveDistacne);

		// 注册广播，更新页面
		IntentFilter refresh_filter = new IntentFilter(REFRESH_UI);
		// Paired with unregisterReceiver in onDestroy; Android reports a leaked receiver if an
		// activity is destroyed while one is still registered.
		registerReceiver(mReceiver, refresh_filter);
		mAcache = ACache.get(Activity_driving_record.this);
		// Runs last so that the views, the receiver and mAcache all exist before data can arrive.
		getDataFromCache();
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Clearing the paging fields and reloading makes the list start again from the newest
			// month.
			if (action.equals(REFRESH_UI)) {
				year_month = null;
				year_year = null;
				getNewestDriverRecordByNet();
			}
		}
	};
	/**
	 * DRIVERRECORD_CACHE_KEY names the index array; the two ITEM keys are the field names inside
	 * each index entry; the preference key holds the car id saved with the last cache.
	 */
	public static final String DRIVERRECORD_CACHE_KEY = "driverrecord_cache_key";
	public static final String DRIVERRECORD_CACHE_ITEM_KEY = "driverrecord_cache_item_key";
	public static final String DRIVERRECORD_CACHE_ITEM_MONTH = "driverrecord_cache_item_month";
	public static final String DRIVERERCORD_PREFERENCE_KEY = "driverrecord_preference_key";
	ACache mAcache;

	// /从缓存读取数据
	void getDataFromCache() {
		// Car id written by saveBeforeFinish when the cache was last saved.
		String SharedCar_id = SharedPreferencesUtil.getInstance().getString(
				DRIVERERCORD_PREFERENCE_KEY, "");
		// /判断前后两次保存的车辆id是否相同，相同读取缓存，不相同或者首次加载，请求接口
		if (UserInfo.getInstance().active_car_id.equals(SharedCar_id)) {
			JSONArray CacheArray = mAcache.getAsJSONArray(DRIVERRECORD_CACHE_KEY);
			// /获取保存在应用内的json数组,如果数组为空或者什么都没取到，请求接口
			if ((null == CacheArray) || (CacheArray.length() <= 0)) {
				getDriverRecordByNet();
			}else {
				// /异步读取缓存
				new ObtainDataAsync().execute(CacheArray);
			}
		} else {
			getDriverRecordByNet();
		}
	}

	// / 读缓存异步线程
	class ObtainDataAsync extends AsyncTask<JSONArray, Void, Boolean> {

		/**
		 * Shows the progress dialog before the background read; onPostExecute always dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("加载行车记录中");
		}

		@Override
		protected Boolean doInBackground(JSONArray... params) {
			// Each index entry names one cached month; entries whose stored object is absent are
			// skipped, and a malformed entry is logged while the loop goes on to the next.
			JSONArray CacheArray = params[0];
			Boolean HasCache = false;
			for (int i = 0; i < CacheArray.length(); i++) {
				try {
					JSONObject CacheArrayObject = CacheArray.getJSONObject(i);
					JSONObject DriverCacheObject = mAcache
							.getAsJSONObject(CacheArrayObject
									.getString(DRIVERRECORD_CACHE_ITEM_KEY));
					if (DriverCacheObject != null) {
						// / 从"年-月"中取出年份
						String yearAndMonth = CacheArrayObject
								.getString(DRIVERRECORD_CACHE_ITEM_MONTH);
						// Takes the year only when at least four characters precede the dash, e.g.
						// "2016-3" gives dot = 4 and year_year "2016"; since the index lists
						// newest first, the oldest month's year is left behind for paging.
						int dot = yearAndMonth.indexOf("-");
						if (dot > 3) {
							year_year = yearAndMonth.substring(0, dot);
						}
						// Putting the JSON back into CacheMap means the next save keeps this month
						// even if it isn't fetched again.
						CacheMap.put(CacheArrayObject
								.getString(DRIVERRECORD_CACHE_ITEM_MONTH),
								DriverCacheObject);
						// Runs on the background thread and appends to groupList and childList;
						// the adapter is created only in onPostExecute, after the loop.
						readDriverJsonObject(DriverCacheObject);
						HasCache = true;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// True once any index entry resolved to a stored object, whether or not
			// readDriverJsonObject could parse it.
			return HasCache;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dissmissProgress();
			// With no usable cache entry the result is false and the first page is fetched from
			// the network instead.
			if (result) {
				adapter = new MyexpandableListAdapter(
						Activity_driving_record.this);
				expandableListView.setAdapter(adapter);

				int count = groupList.size();
				// Records the cached group count for the pinned-header fallback.
				cancheGroupSize = count;
				for (int position = 0; position < count; position++)
					expandableListView.expandGroup(position);

				expandableListView
						.setOnHeaderUpdateListener(Activity_driving_record.this);
				// 去掉点击group的功能
				expandableListView.setOnGroupClickListener(
						new ExpandableListView.OnGroupClickListener() {
							@Override
							public boolean onGroupClick(
									ExpandableListView parent, View v,
									int groupPosition, long id) {
								return true;
							}
						}, false);
			} else {
				getDriverRecordByNet();
			}
		}

	}

	/***
	 * 展示管理页面
	 */
	private void showPop() {
		// The popup is kept in pop_manage and the dismiss listener sets it back to null, so the
		// iv_manage click dismisses it when it is open and builds a new one otherwise.
		View view = LayoutInflater.from(Activity_driving_record.this).inflate(
				R.layout.layout_driverrecord_manage, null);

		pop_manage = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// A background is set alongside setOutsideTouchable so that touches outside the popup can
		// dismiss it.
		pop_manage.setBackgroundDrawable(new BitmapDrawable());
		pop_manage.setOutsideTouchable(true);
		pop_manage.setTouchable(true);
		pop_manage.setFocusable(true);

		pop_manage.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (pop_manage != null) {
					pop_manage = null;
				}

			}
		});

		LinearLayout ll_query_byweek = (LinearLayout) view
				.findViewById(R.id.ll_query_byweek);
		// 按照周查询
		ll_query_byweek.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag string is passed to the protocol unchanged; page 1 is shown at once and
				// shows the previous queryList until the reply arrives.
				getDriverRecordByFlagByNet("2");
				record_viewFlipper.setDisplayedChild(1);
				pop_manage.dismiss();
			}
		});
		// 按照月份查询
		LinearLayout ll_query_bymonth = (LinearLayout) view
				.findViewById(R.id.ll_query_bymonth);
		ll_query_bymonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDriverRecordByFlagByNet("3");
				record_viewFlipper.setDisplayedChild(1);
				pop_manage.dismiss();
			}
		});
		// 全部查询
		LinearLayout ll_query_all = (LinearLayout) view
				.findViewById(R.id.ll_query_all);
		ll_query_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to the month list without reloading it.
				record_viewFlipper.setDisplayedChild(0);
				pop_manage.dismiss();
			}
		});
		// 记录管理
		LinearLayout ll_manage_record = (LinearLayout) view
				.findViewById(R.id.ll_manage_record);
		ll_manage_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Visitors get a toast instead of edit mode; edit mode forces page 0 because the
				// delete buttons live on the month list.
				if (!UserInfo.IsVisiter()) {
					record_viewFlipper.setDisplayedChild(0);
					isEdit = true;
					if (adapter != null)
						adapter.notifyDataSetChanged();
					iv_manage.setVisibility(View.GONE);
					tv_cancel.setVisibility(View.VISIBLE);
				} else {
					showToast(getResources().getString(
							R.string.tip_visiter_register));
				}
				// Dismissed in both branches, which also clears pop_manage through the dismiss
				// listener.
				pop_manage.dismiss();
			}
		});

		pop_manage.showAsDropDown(iv_manage, 0, 0);

	}

	/**
	 * The ids and positions are captured as finals when the popup is built, so confirming deletes
	 * the record that was tapped even if its row view is later recycled. The popup stays open
	 * during the request; the handler closes it on either reply.
	 */
	private void showDeletePop(final String car_id, final String record_id,
			final int groupposition, final int childposition) {
		View view = LayoutInflater.from(Activity_driving_record.this).inflate(
				R.layout.layout_driver_delete_record, null);

		pop_delete = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		pop_delete.setBackgroundDrawable(new BitmapDrawable());
		pop_delete.setOutsideTouchable(true);
		pop_delete.setTouchable(true);
		pop_delete.setFocusable(true);

		pop_delete.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (pop_delete != null) {
					pop_delete = null;
				}
			}
		});
		Button bt_record_cancel = (Button) view
				.findViewById(R.id.bt_record_cancel);
		Button bt_record_sure = (Button) view
				.findViewById(R.id.bt_record_sure);
		bt_record_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop_delete.dismiss();
			}
		});
		bt_record_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delGroupPosition = groupposition;
				delChildPosition = childposition;
				delDriverRecordByNet(car_id, record_id);
			}
		});
		// Centered over the activity's root layout rather than anchored to the tapped row.
		pop_delete.showAtLocation(
				(View) findViewById(R.id.layout_activity_driver_record),
				Gravity.CENTER, 0, 0);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		return false;
	}

	/**
	 * Returning false leaves default handling; opening a record's details is done by the click
	 * listener on the row content in getChildView.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		return false;
	}

	@Override
	public View getPinnedHeader() {
		// Uses the same layout as a group row so the pinned header matches the groups;
		// updatePinnedHeader fills it in.
		View headerView = getLayoutInflater().inflate(
				R.layout.item_driver_record_group, null);
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		return headerView;
	}

	@Override
	public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {

		// When the list reports -1, the last group by cancheGroupSize is used instead.
		if (firstVisibleGroupPos == -1) {
			firstVisibleGroupPos = cancheGroupSize - 1;
		}
		// With no groups the header keeps whatever text it already had.
		if (groupList.size() > 0) {

			Model_driver_record_permonth firstgroup = (Model_driver_record_permonth) adapter
					.getGroup(firstVisibleGroupPos);

			TextView driver_record_month = (TextView) headerView
					.findViewById(R.id.driver_record_month);
			TextView driver_mileage_permonth = (TextView) headerView
					.findViewById(R.id.driver_mileage_permonth);
			TextView driver_duration_permonth = (TextView) headerView
					.findViewById(R.id.driver_duration_permonth);
			TextView driver_oil_consume_permonth = (TextView) headerView
					.findViewById(R.id.driver_oil_consume_permonth);

			driver_record_month.setText(firstgroup.year_month + "月");
			driver_mileage_permonth.setText(firstgroup.run_mileage + "KM");
			// run_duration is whole seconds as text; e.g. 3725 gives h = 3725 / 60 / 60 = 1 and m
			// = 62 % 60 = 2, shown as 1'2''.
			int duration = Integer.valueOf(firstgroup.run_duration);
			int h = duration / 60 / 60;
			int m = duration / 60 % 60;
			driver_duration_permonth.setText(String.valueOf(h)
					+ "'" + String.valueOf(m)
					+ "''");
			driver_oil_consume_permonth.setText(firstgroup.per_oil_consume
					+ "L/100KM");
		}
	}

	/**
	 * 按月分组的行车记录列表
	 */
	class MyexpandableListAdapter extends BaseExpandableListAdapter {

		/**
		 * Created once per adapter and reused for every row inflation.
		 */
		private LayoutInflater inflater;

		private Context context;

		public MyexpandableListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public long getCombinedChildId(long groupId, long childId) {
			return super.getCombinedChildId(groupId, childId);
		}

		/**
		 * 获取分组的个数
		 */
		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		/**
		 * 获取指定分组中的子选项的个数
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			// Requires a childList entry at every group index; see the rule on the list fields.
			return childList.get(groupPosition).size();
		}

		/**
		 * 获取指定的分组数据
		 */
		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		/**
		 * 获取指定分组中的指定子选项数据
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}

		/**
		 * 获取指定分组的ID, 这个ID必须是唯一的
		 */
		@Override
		public long getGroupId(int groupPosition) {
			// Ids are the positions themselves; getCombinedChildId delegates to the base class to
			// merge the group and child ids.
			return groupPosition;
		}

		/**
		 * 获取子选项的ID, 这个ID必须是唯一的
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * 获取显示指定分组的视图
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Holder pattern: the text views are looked up once per inflated row and kept in its
			// tag for reuse.
			final GroupHolder groupHolder;

			if (convertView == null) {
				groupHolder = new GroupHolder();
				convertView = inflater.inflate(
						R.layout.item_driver_record_group, null);
				groupHolder.driver_record_month = (TextView) convertView
						.findViewById(R.id.driver_record_month);
				groupHolder.driver_mileage_permonth = (TextView) convertView
						.findViewById(R.id.driver_mileage_permonth);
				groupHolder.driver_duration_permonth = (TextView) convertView
						.findViewById(R.id.driver_duration_permonth);
				groupHolder.driver_oil_consume_permonth = (TextView) convertView
						.findViewById(R.id.driver_oil_consume_permonth);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			groupHolder.driver_record_month
					.setText(((Model_driver_record_permonth) getGroup(
							groupPosition)).year_month
							+ "月");

			groupHolder.driver_mileage_permonth
					.setText(((Model_driver_record_permonth) getGroup(
							groupPosition)).run_mileage
							+ "KM");
			// Integer.valueOf throws NumberFormatException unless run_duration is plain digits, so
			// the month summary must carry whole seconds.
			int duration = Integer
					.valueOf(((Model_driver_record_permonth) getGroup(
							groupPosition)).run_duration);
			int h = duration / 60 / 60;
			int m = duration / 60 % 60;
			groupHolder.driver_duration_permonth.setText(String.valueOf(h)
					+ "'" + String.valueOf(m)
					+ "''");
			groupHolder.driver_oil_consume_permonth
					.setText(((Model_driver_record_permonth) getGroup(
							groupPosition)).per_oil_consume
							+ "L/100KM");
			return convertView;
		}

		/**
		 * 获取显示指定组中的指定子选项的视图
		 */
		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			Boolean canChild = false;
			ChildHolder childHolder;

			// New rows are inflated and their views cached in a ChildHolder; recycled rows read it
			// back from the tag.
			if (convertView == null) {
				childHolder = new ChildHolder();
				convertView = inflater.inflate(
						R.layout.item_driver_record_child, null);
				childHolder.driver_ignition_time = (TextView) convertView
						.findViewById(R.id.driver_ignition_time);
				childHolder.driver_remark = (TextView) convertView
						.findViewById(R.id.driver_remark);
				childHolder.driver_score = (TextView) convertView
						.findViewById(R.id.driver_score);
				childHolder.driver_duration = (TextView) convertView
						.findViewById(R.id.driver_duration);
				childHolder.driver_cost = (TextView) convertView
						.findViewById(R.id.driver_cost);
				childHolder.driver_mileage = (TextView) convertView
						.findViewById(R.id.driver_mileage);
				childHolder.driver_oil = (TextView) convertView
						.findViewById(R.id.driver_oil);
				childHolder.driver_begin_position = (TextView) convertView
						.findViewById(R.id.driver_begin_position);
				childHolder.driver_end_position = (TextView) convertView
						.findViewById(R.id.driver_end_position);
				childHolder.rl_item_content = (RelativeLayout) convertView
						.findViewById(R.id.rl_item_content);
				childHolder.driver_record_delete = (ImageButton) convertView
						.findViewById(R.id.driver_record_delete);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) convertView.getTag();
				canChild = true;
			}
			childHolder.driver_ignition_time
					.setText(((Model_driver_record) getChild(groupPosition,
							childPosition)).ignition_time);
			childHolder.driver_remark
					.setText(((Model_driver_record) getChild(groupPosition,
							childPosition)).run_remark);
			childHolder.driver_score.setTypeface(typeFace);
			childHolder.driver_score
					.setText(((Model_driver_record) getChild(groupPosition,
							childPosition)).drive_score);
			childHolder.driver_duration
					.setText(timeSecondChange(((Model_driver_record) getChild(
							groupPosition, childPosition)).run_duration));
			childHolder.driver_cost
					.setText(((Model_driver_record) getChild(groupPosition,
							childPosition)).total_cost
							+ "  元");
			childHolder.driver_mileage
					.setText(((Model_driver_record) getChild(groupPosition,
							childPosition)).run_mileage
							+ "  KM");
			childHolder.driver_oil
					.setText(((Model_driver_record) getChild(groupPosition,
							childPosition)).per_oil_consume
							+ "  L/100KM");
			// Prefers begin_pos when it is non-null and non-empty, otherwise shortens
			// begin_position with editAddress; the end address follows the same rule.
			if ((((Model_driver_record) getChild(groupPosition,
					childPosition)).begin_pos != null)
					&& (!((Model_driver_record) getChild(groupPosition,
							childPosition)).begin_pos.equals(""))) {
				childHolder.driver_begin_position
						.setText(((Model_driver_record) getChild(groupPosition,
								childPosition)).begin_pos);
			} else {
				String begin = ((Model_driver_record) getChild(groupPosition,
						childPosition)).begin_position;
				childHolder.driver_begin_position
						.setText(editAddress(begin));
			}
			if ((((Model_driver_record) getChild(groupPosition, childPosition)).end_pos != null)
					&& (!((Model_driver_record) getChild(groupPosition,
							childPosition)).end_pos.equals(""))) {
				childHolder.driver_end_position
						.setText(((Model_driver_record) getChild(groupPosition,
								childPosition)).end_pos);
			} else {
				String end = ((Model_driver_record) getChild(groupPosition,
						childPosition)).end_position;
				childHolder.driver_end_position
						.setText(editAddress(end));
			}

			// Listeners are set again on every bind because rows are recycled, so each one
			// captures the positions currently shown.
			childHolder.rl_item_content
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									Activity_driving_record.this,
									Activity_driving_record_detail.class);
							// The detail screen reads the tapped record from this extra under
							// DRIVER_RECORD_ITEM.
							intent.putExtra(
									DRIVER_RECORD_ITEM,
									childList.get(groupPosition).get(
											childPosition));
							startActivity(intent);
						}
					});

			childHolder.driver_record_delete
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showDeletePop(
									childList.get(groupPosition)
											.get(childPosition).vel_id,
									childList.get(groupPosition)
											.get(childPosition).id,
									groupPosition, childPosition);
						}
					});

			// Both branches set X and visibility explicitly because a recycled row keeps the
			// offset and button state from its last bind.
			if (isEdit) {
				Log.e("Activity_driving_record",
						"isedit  " + String.valueOf(moveDistance));
				ViewHelper.setX(childHolder.rl_item_content, moveDistance);
				childHolder.driver_record_delete.setVisibility(View.VISIBLE);
			} else {
				Log.e("Activity_driving_record",
						"noedit  " + String.valueOf(moveDistance));
				ViewHelper.setX(childHolder.rl_item_content, 0);
				childHolder.driver_record_delete.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;

		}

		public boolean hasStableIds() {
			return true;
		}
	}

	class ChildHolder {
		TextView driver_ignition_time, driver_remark, driver_score,
				driver_duration, driver_cost, driver_mileage, driver_oil,
				driver_end_position, driver_begin_position;
		RelativeLayout rl_item_delete, rl_item_content;
		ImageButton driver_record_delete;
	}

	class GroupHolder {
		TextView driver_record_month, driver_mileage_permonth,
				driver_duration_permonth, driver_oil_consume_permonth;
	}

	/**
	 * Binds queryList rows, reusing GroupHolder with the ids from item_record_query.
	 */
	class quertAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return queryList.size();
		}

		@Override
		public Object getItem(int position) {
			return queryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup ViewGroup) {
			GroupHolder groupHolder;
			if (convertView == null) {
				groupHolder = new GroupHolder();
				convertView = LayoutInflater
						.from(Activity_driving_record.this).inflate(
								R.layout.item_record_query, null);
				groupHolder.driver_record_month = (TextView) convertView
						.findViewById(R.id.record_query_month);
				groupHolder.driver_mileage_permonth = (TextView) convertView
						.findViewById(R.id.record_query_mileage);
				groupHolder.driver_duration_permonth = (TextView) convertView
						.findViewById(R.id.record_query_duration);
				groupHolder.driver_oil_consume_permonth = (TextView) convertView
						.findViewById(R.id.record_query_oil);
				convertView.setTag(groupHolder);

			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			// The month is shown exactly as returned, with no suffix, unlike the month list.
			groupHolder.driver_record_month
					.setText(queryList.get(position).year_month);
			groupHolder.driver_mileage_permonth
					.setText(queryList.get(position).run_mileage + "公里");
			int duration = Integer
					.valueOf(queryList.get(position).run_duration);
			int h = duration / 60 / 60;
			int m = duration / 60 % 60;
			groupHolder.driver_duration_permonth.setText(String.valueOf(h)
					+ "'" + String.valueOf(m)
					+ "''");
			groupHolder.driver_oil_consume_permonth
					.setText(queryList.get(position).per_oil_consume
							+ "L/100KM");
			return convertView;
		}

	}

	@Override
	public boolean giveUpTouchEvent(MotionEvent event) {
		// Returns true only when the first row is at the top and not scrolled off, so the sticky
		// layout may take the gesture; otherwise the list keeps it.
		if (expandableListView.getFirstVisiblePosition() == 0) {
			View view = expandableListView.getChildAt(0);
			if (view != null && view.getTop() >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A footer pull loads the month before the oldest one shown.
	 */
	@Override
	public void onFooterRefresh(PullView view) {
		getDriverRecordByNet();

	}

	public void getDriverRecordByNet() {
		if (getConnectNetState()) {
			showProgressDialog(R.string.driverrecord_tip1);
			Protocol_getDriverRecord _protocol = new Protocol_getDriverRecord()
					.setDelete(this);
			// Example: year_year "2016" and year_month "1" give year_year "2015" and a request for
			// "2015-12"; year_month "5" requests "2016-4". The reply then overwrites both fields.
			if (null != year_month && !year_month.equals("") && null != year_year && !year_year.equals("")) {
				if (year_month.equals("1")) {
					year_year = String.valueOf(Integer.parseInt(year_year) - 1);
					_protocol.setData(year_year + "-" + "12", "0");
				} else {
					_protocol.setData(year_year + "-"
							+ (String.valueOf(Integer.parseInt(year_month) - 1)), "0");
				}
			} else {
				// Without a position, only "0" is sent, the same request
				// getNewestDriverRecordByNet makes.
				_protocol.setData("0");
			}
			new Network().send(_protocol, 1);
		} else {
			// Offline, only the footer indicator is completed and nothing is loaded.
			mPullView.onFooterRefreshComplete();
			showToast(AppConstants.net_connect_tip);
		}

	}

	/**
	 * Clears both lists and the months kept for the cache before sending, and tells the adapter, so
	 * the reply replaces everything shown. Without a connection the lists are left as they were and
	 * the header pull is completed.
	 */
	public void getNewestDriverRecordByNet() {
		if (getConnectNetState()) {
			groupList.clear();
			childList.clear();
			CacheMap.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			showProgressDialog(R.string.driverrecord_tip1);
			Protocol_getDriverRecord _protocol = new Protocol_getDriverRecord()
					.setDelete(this);
			// The paging fields aren't reset here; the reply's month and year overwrite them.
			_protocol.setData("0");

			new Network().send(_protocol, 1);
		} else {
			mPullView.onHeaderRefreshComplete();
			showToast(AppConstants.net_connect_tip);
		}

	}

	public void delDriverRecordByNet(String car_id, String record_id) {
		if (getConnectNetState()) {
			showProgressDialog(
					R.string.driverrecord_tip6);
			Protocol_delRunRecord _protocol = new Protocol_delRunRecord().setDelete(this);
			_protocol.setData(car_id, record_id);
			new Network().send(_protocol, 1);
		} else {
			// Offline, a toast is shown and the delete popup stays open.
			showToast(AppConstants.net_connect_tip);
		}
	}

	public void getDriverRecordByFlagByNet(String flag) {
		if (getConnectNetState()) {
			showProgressDialog(R.string.driverrecord_tip1);
			Protocol_getDriverRecordByFlag _protocol = new Protocol_getDriverRecordByFlag()
					.setDelete(this);
			// The flag is forwarded as given from showPop.
			_protocol.setData(flag);
			new Network().send(_protocol, 1);
		} else {
			showToast(AppConstants.net_connect_tip);
		}
	}

	public String timeSecondChange(String second) {
		String s = null;
		// parseInt throws on non-numeric input. Example: 3725 gives h = 1 and m = 2, shown as
		// "01:02"; 40000 gives h = 11 and m = 6, shown as "11:06".
		if (Integer.parseInt(second) < 60) {
			s = "不足一分钟";
		} else {
			int duration = Integer.valueOf(second);
			int h = duration / 60 / 60;
			int m = duration / 60 % 60;

			if ((h < 10) && (m < 10)) {
				s = "0" + String.valueOf(h) + ":0" + String.valueOf(m);
			} else if ((h < 10) && (m >= 10)) {
				s = "0" + String.valueOf(h) + ":" + String.valueOf(m);
			} else if ((h >= 10) && (m < 10)) {
				s = String.valueOf(h) + ":" + "0" + String.valueOf(m);
			} else {
				s = String.valueOf(h) + ":" + String.valueOf(m);
			}

		}

		return s;
	}

	/**
	 * deal 地址信息格式
	 * 
	 * @param address
	 * @return string
	 */
	public String editAddress(String address) {
		String finaladdress = null;
		// Without "省" proindex is -1 and the cut starts at 0, keeping the whole address.
		int proindex = address.indexOf("省");
		// Example with "A省B市C附近": proindex = 1, addressCutPro = "B市C附近", distanceindex = 5, so
		// substring(0, 5 - 1 - 1 = 3) gives "B市C".
		String addressCutPro = address.substring(proindex + 1, address.length());
		int distanceindex = address.indexOf("附近");
		// The result is null unless "附近" occurs after index 2. The end index is measured in the
		// full address, so the part cut before "省" is taken off it.
		if (distanceindex > 2) {
			finaladdress = addressCutPro.substring(0, distanceindex - proindex - 1);
		}
		return finaladdress;
	}

	@Override
	public void getDriverRecordSuccess(
			ArrayList<Model_driver_record_permonth> group_result,
			ArrayList<List<Model_driver_record>> child_result,
			String month,
			String year, JSONObject object) {
		dissmissProgress();

		// Appends rather than replaces, so each footer page adds an older month below the ones
		// shown; a full reload clears the lists first.
		for (int m = 0; m < group_result.size(); m++) {
			groupList.add(group_result.get(m));
		}

		// Stored so updatePinnedHeader has a fallback index.
		cancheGroupSize = groupList.size();
		for (int n = 0; n < child_result.size(); n++) {
			childList.add(child_result.get(n));
		}

		year_month = month;
		year_year = year;

		// Keeps the raw reply for saveBeforeFinish; the comparator parses the numbers, so padded
		// and unpadded months sort the same.
		CacheMap.put(year + "-" + month, object);

		// List changes above are done here, and the adapter is notified through the handler.
		handler.sendEmptyMessage(get_driverRecordSuccess);

	}

	@Override
	public void getDriverRecordFailed(String message) {
		dissmissProgress();

		Message msg = handler.obtainMessage(get_driverRecordFail);
		msg.obj = message;
		handler.sendMessage(msg);
	}

	@Override
	public void getDriverRecordByFlagSuccess(
			ArrayList<Model_driver_record_permonth> query_result) {
		dissmissProgress();

		// Replaces the previous query result rather than adding to it.
		if (queryList.size() > 0) {
			queryList.clear();
		}
		queryList.addAll(query_result);
		handler.sendEmptyMessage(get_driverRecordByFlagSuccess);

	}

	@Override
	public void getDriverRecordByFlagFailed(String message) {
		dissmissProgress();

		Message msg = handler.obtainMessage(get_driverRecordByFlagFail);
		msg.obj = message;
		handler.sendMessage(msg);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest; e.g. 20 dp at density 1.5 gives 30.5,
		// so 30 px.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void delRunRecordSuccess(String message) {
		dissmissProgress();

		// The server's message text is passed on and shown as a toast by the handler.
		Message msg = handler.obtainMessage(del_driverRecordSuccess);
		msg.obj = message;
		handler.sendMessage(msg);
	}

	@Override
	public void delRunRecordFailed(String message) {
		dissmissProgress();

		Message msg = handler.obtainMessage(del_driverRecordFail);
		msg.obj = message;
		handler.sendMessage(msg);
	}

	/**
	 * Parses one stored month reply in the same shape the network returns; only replies with code
	 * 0 are read. Parsing stops at the first missing or mistyped field, and anything appended
	 * before that point stays in the lists.
	 */
	void readDriverJsonObject(JSONObject driverObject) {
		try {
			int _code = driverObject.getInt("code");
			if (_code == 0) {
				JSONObject array_joResult = driverObject
						.getJSONObject("data");
				JSONObject _joresult_driverpermonth = array_joResult
						.getJSONObject("driveRecordsAllCost");
				Model_driver_record_permonth permmonth = new Model_driver_record_permonth();

				permmonth.per_oil_consume = _joresult_driverpermonth
						.getString("per_oil_consume");
				permmonth.total_cost = _joresult_driverpermonth
						.getString("total_cost");
				permmonth.run_mileage = _joresult_driverpermonth
						.getString("run_mileage");
				permmonth.run_duration = _joresult_driverpermonth
						.getString("run_duration");
				permmonth.year_month = _joresult_driverpermonth
						.getString("the_month");

				// Overwritten for each month parsed; with the index read newest first, the oldest
				// month is what remains for paging.
				year_month = _joresult_driverpermonth
						.getString("the_month");

				// The summary is appended before the records are parsed.
				if (!mIsBack) {
					groupList.add(permmonth);
				}
				JSONArray _joresult_driver = array_joResult
						.getJSONArray("driveRecords");
				if (_joresult_driver != null) {

					ArrayList<Model_driver_record> recordlist = new ArrayList<Model_driver_record>();
					for (int i = 0; i < _joresult_driver.length(); i++) {
						JSONObject _joresult_record = _joresult_driver
								.getJSONObject(i);
						Model_driver_record driverrecord = new Model_driver_record();
						driverrecord.per_oil_consume = _joresult_record
								.getString("per_oil_consume");
						driverrecord.flameout_time = _joresult_record
								.getString("flameout_time");
						driverrecord.ignition_time = _joresult_record
								.getString("ignition_time");
						driverrecord.total_cost = _joresult_record
								.getString("total_cost");
						driverrecord.begin_position = _joresult_record
								.getString("begin_position");
						driverrecord.vel_id = _joresult_record
								.getString("vel_id");
						driverrecord.end_position = _joresult_record
								.getString("end_position");
						driverrecord.gold_amount = _joresult_record
								.getString("gold_amount");
						driverrecord.run_mileage = _joresult_record
								.getString("run_mileage");
						driverrecord.run_duration = _joresult_record
								.getString("run_duration");
						driverrecord.drive_score = _joresult_record
								.getString("drive_score");
						driverrecord.id = _joresult_record.getString("id");
						driverrecord.run_remark = _joresult_record
								.getString("run_remark");
						driverrecord.begin_pos = _joresult_record
								.getString("begin_pos");
						driverrecord.end_pos = _joresult_record
								.getString("end_pos");
						recordlist.add(driverrecord);
					}
					if (!mIsBack) {
						childList.add(recordlist);
					}

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// / 保存缓存
	void saveBeforeFinish() {
		// Each month is stored under "DRIVER" plus its key with a lifetime of 24 * 60 * 60 = 86400
		// seconds, and the index array records the pairing for ObtainDataAsync to read back.
		Object[] key = CacheMap.keySet().toArray();
		JSONArray SaveCacheArray = new JSONArray();
		// Walks the TreeMap's keys from last to first, so the index lists months newest first and
		// the reader parses them in that order.
		for (int i = key.length - 1; i >= 0; i--) {
			String month = (String) key[i];
			JSONObject dotCacheMap = CacheMap.get(month);
			// 存进缓存中，设置过期时间
			mAcache.put("DRIVER" + month, dotCacheMap, 24 * 60 * 60);
			JSONObject SaveCacheItem = new JSONObject();

			try {
				SaveCacheItem.put(DRIVERRECORD_CACHE_ITEM_KEY, "DRIVER" + month);
				SaveCacheItem.put(DRIVERRECORD_CACHE_ITEM_MONTH, month);
				SaveCacheArray.put(SaveCacheItem);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		mAcache.put(DRIVERRECORD_CACHE_KEY, SaveCacheArray);
		// The active car id is saved with the cache, so getDataFromCache only uses it for the same
		// car.
		SharedPreferencesUtil.getInstance().putString(
				DRIVERERCORD_PREFERENCE_KEY, UserInfo.getInstance().active_car_id);
		// From here on, a cache read still in progress stops adding to the lists.
		mIsBack = true;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means a held key saves only once; the event is consumed and finish
		// is called directly.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			saveBeforeFinish();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onHeaderRefresh(PullView view) {
		// A header pull discards everything shown and reloads from the newest month.
		getNewestDriverRecordByNet();
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
