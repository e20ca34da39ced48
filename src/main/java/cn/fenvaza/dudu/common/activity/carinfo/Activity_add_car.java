/*
 * First step of a car-adding flow. It loads brands from the local vehicle_dict.db, sorts them by
 * the first letter of their pinyin and lists them beside a letter sidebar. Tapping a brand opens a
 * half-width popup listing that brand's series, which getType reads into array_series. Tapping a
 * series stores brand, logo and series in the ADD_CAR_SAVEXML preferences, which the later steps
 * read, then starts Activity_add_car_year. A rightward fling longer than fling_max_distance closes
 * the popup. The gesture detector is built in onResume, so popup touches depend on onResume having
 * run first.
 */
package cn.fenvaza.dudu.common.activity.carinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenvaza.dudu.common.activity.MainActivity;
import cn.fenvaza.dudu.common.model.Model_brand;
import cn.fenvaza.dudu.common.views.sortlistview.CharacterParser;
import cn.fenvaza.dudu.common.views.sortlistview.PinyinComparator;
import cn.fenvaza.dudu.common.views.sortlistview.SideBar;
import cn.fenvaza.dudu.common.views.sortlistview.SortAdapter;
import cn.fenvaza.dudu.common.views.sortlistview.SortModel;
import cn.fenvaza.dudu.tools.DatabaseContext;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.Tools;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Activity_add_car extends Activity implements View.OnClickListener {
	private ListView add_car_list;
	private SideBar add_car_sideBar;
	private TextView add_car_dialog;
	private SortAdapter adapter;
	private CharacterParser characterParser;
	/**
	 * Full pinyin-sorted brand list; filterData builds filtered views from it.
	 */
	private List<SortModel> SourceDateList;
	private PinyinComparator pinyinComparator;
	private RelativeLayout rl_title;
	private ImageView iv_back;
	private TextView tv_skip;
	/**
	 * Filled once by getBrand during initViews and never cleared.
	 */
	ArrayList<Model_brand> array_brand = new ArrayList<Model_brand>();
	/**
	 * Reused for every popup; getType clears and refills it, and the popup's SeriesAdapter holds
	 * this same list.
	 */
	ArrayList<String> array_series = new ArrayList<String>();
	int screenWidth;
	int screenHeight;
	int fling_max_distance;
	/**
	 * At most one series popup exists at a time; it is dismissed and nulled before a new one opens
	 * and on a long right fling.
	 */
	private PopupWindow pop;
	private GestureDetector mGestureDetector;
	/**
	 * The brand name and logo picked from the list are kept here until a series tap saves all
	 * three values together.
	 */
	String selectBrand;
	String selectSeries;
	String selectBrand_logo;
	/**
	 * Name of the preferences file shared by every step of the flow; the key constants below name
	 * its entries.
	 */
	public static final String ADD_CAR_SAVEXML = "add_car_save_step";
	public static final String ADD_CAR_SAVEXML_BRAND = "add_car_save_brand";
	public static final String ADD_CAR_SAVEXML_BRAND_LOGO = "add_car_save_brand_logo";
	public static final String ADD_CAR_SAVEXML_SERIES = "add_car_save_series";
	public static final String ADD_CAR_SAVEXML_YEAR = "add_car_save_year";
	public static final String ADD_CAR_SAVEXML_DISPLACEMENT = "add_car_save_displacement";
	public static final String ADD_CAR_SAVEXML_TRANSMISSION = "add_car_save_transmission";
	public static final String ADD_CAR_SAVEXML_FROM = "add_car_save_from";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_car);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();

		// Width drives both the popup width and the fling threshold; e.g. a 1080-pixel screen
		// gives a 540-pixel popup and a threshold of 1080/2 - 180 = 360 pixels.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// 右滑超过该距离时关闭车系弹窗
		fling_max_distance = screenWidth / 2 - 180;
		// Recreated on every resume; the popup rows and the popup's list forward their touches to
		// it.
		mGestureDetector = new GestureDetector(this, onGestureListener);
	}

	/**
	 * getBrand must run before filledData, because it fills array_brand, the list that filledData
	 * converts.
	 */
	private void initViews() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		add_car_sideBar = (SideBar) findViewById(R.id.add_car_sidebar);
		add_car_dialog = (TextView) findViewById(R.id.add_car_dialog);
		add_car_sideBar.setTextView(add_car_dialog);
		// 设置右侧触摸监听
		add_car_sideBar
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = adapter.getPositionForSection(s
								.charAt(0));
						// A -1 from the adapter means no brand has that letter, so the list stays
						// where it is.
						if (position != -1) {
							add_car_list.setSelection(position);
						}
					}
				});

		add_car_list = (ListView) findViewById(R.id.add_car_list);
		add_car_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Name and logo are captured now so the later series tap can save them together
				// with the series.
				selectBrand = ((SortModel) adapter.getItem(position)).getName();
				selectBrand_logo = ((SortModel) adapter.getItem(position))
						.getLogo();
				// Closes any popup from an earlier tap so the new brand's popup replaces it.
				if (pop != null) {
					pop.dismiss();
					pop = null;
				}
				showSeriesPop(((SortModel) adapter.getItem(position)).getName());
			}
		});

		getBrand();

		SourceDateList = filledData(array_brand);
		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		add_car_list.setAdapter(adapter);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		rl_title = (RelativeLayout) findViewById(R.id.rl_add_car_title);
		tv_skip = (TextView) findViewById(R.id.tv_skip);
		tv_skip.setOnClickListener(this);
		// The skip button is shown only when the launching intent's "from" extra equals "vertify".
		if (getIntent().getStringExtra("from") != null && getIntent().getStringExtra("from").equals("vertify")) {
			tv_skip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param date
	 * @return
	 */
	private List<SortModel> filledData(List<Model_brand> date) {
		// Each brand becomes a SortModel whose sort letter is the uppercase first pinyin letter,
		// or "#" when that is not A–Z; e.g. pinyin starting with "b" gives "B", and pinyin
		// starting with a digit gives "#".
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date.get(i).brand);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date.get(i).brand);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			sortModel.setLogo(date.get(i).logo);
			mSortList.add(sortModel);
		}
		return mSortList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter shows the whole source list, so the sort below reorders
			// SourceDateList itself.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// A brand matches when the filter text appears anywhere in its name or starts its
				// pinyin.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	/**
	 * Reads distinct brand and logo-URL pairs, so a brand stored with two different logos yields
	 * two entries. Each logo is reduced to a file name by Tools.getFileNameFromUrl and stays null
	 * when the column is null.
	 */
	void getBrand() {
		DatabaseContext mcontext = new DatabaseContext(this);
		SQLiteDatabase sqliteDB = mcontext.openOrCreateDatabase("vehicle_dict.db",
				Context.MODE_PRIVATE, null);
		Cursor cursor = sqliteDB.query(true, "vehicle_brand_dict", new String[] {
				"dvn_brand","DVN_BRAND_LOGO"  }, null, null, null,
		 null,  null, null);
		MyLog
				.e("sqliteDB", "sqliteDB size  " + String.valueOf(cursor.getCount()));
		// The count check keeps an empty result from entering the do-while loop, which then ends
		// once moveToNext passes the last row.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			boolean firstGet = true;
			do {
				if (firstGet) {
					int brand_index = cursor.getColumnIndexOrThrow("dvn_brand");
					int logo_index = cursor.getColumnIndexOrThrow("DVN_BRAND_LOGO");
					Model_brand model = new Model_brand();
					model.brand = cursor.getString(brand_index);
					if (cursor.getString(logo_index)!=null) {
						model.logo = Tools.getFileNameFromUrl(cursor.getString(logo_index));
					}
					
					array_brand.add(model);
					firstGet = false;
				} else {
					int brand_index = cursor.getColumnIndexOrThrow("dvn_brand");
					int logo_index = cursor.getColumnIndexOrThrow("DVN_BRAND_LOGO");
					Model_brand item = new Model_brand();
					item.brand = cursor.getString(brand_index);
					if (cursor.getString(logo_index)!=null) {
						item.logo = Tools.getFileNameFromUrl(cursor.getString(logo_index));
					}
					array_brand.add(item);
				} // end else
				cursor.moveToNext();
			} while (!cursor.isAfterLast());
		} // end if

		cursor.close();
		sqliteDB.close();
	}

	/**
	 * Fills array_series with the distinct series of one brand; the brand is bound through the ?
	 * placeholder instead of being pasted into the SQL.
	 */
	void getType(String brand) {
		DatabaseContext mcontext = new DatabaseContext(this);
		SQLiteDatabase sqliteDB = mcontext.openOrCreateDatabase("vehicle_dict.db",
				Context.MODE_PRIVATE, null);
		String where = " dvn_brand = ?";
		Cursor cursor = sqliteDB.query(true, "vehicle_brand_dict",
				new String[] { "dvn_series" }, where, new String[] { brand }, null, null, null,
				null);
		MyLog
				.e("sqliteDB", "sqliteDB size  " + String.valueOf(cursor.getCount()));
		// Clearing here is what replaces the previous brand's series in the popup, since the
		// adapter shares this list.
		if (array_series.size() > 0) {
			array_series.clear();
		}

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			boolean firstGet = true;
			do {
				if (firstGet) {
					int type_index = cursor.getColumnIndexOrThrow("dvn_series");
					array_series.add(cursor.getString(type_index));
					firstGet = false;
				} else {
					int type_index = cursor.getColumnIndexOrThrow("dvn_series");
					array_series.add(cursor.getString(type_index));
				} // end else
				cursor.moveToNext();
			} while (!cursor.isAfterLast());
		} // end if

		cursor.close();
		sqliteDB.close();
	}

	/**
	 * Presents the series strings held in mData; getView inflates a new row on every call and does
	 * not use convertView.
	 */
	private class SeriesAdapter extends BaseAdapter {

		List<String> mData;

		public SeriesAdapter(List<String> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = LayoutInflater.from(Activity_add_car.this).inflate(
					R.layout.item_add_car_series, null);
			TextView tv_series = (TextView) v.findViewById(R.id.tv_series);
			tv_series.setText(mData.get(position));
			// Down, move and up events are forwarded to the gesture detector so a right swipe that
			// starts on a row can close the popup; returning false lets the click listener below
			// still fire.
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setPressed(true);
						mGestureDetector.onTouchEvent(event);
						break;
					case MotionEvent.ACTION_UP:
						v.setPressed(false);
						Log.i("cat", "CCCCCCCCCCCCCCCC");
						mGestureDetector.onTouchEvent(event);
						break;
					case MotionEvent.ACTION_MOVE:
						// 手指没结束是，监听手势
						mGestureDetector.onTouchEvent(event);
						break;

					default:
						break;
					}
					return false;
				}
			});

			// A series tap saves all three choices before opening the year step and closing this
			// screen.
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					selectSeries = mData.get(position);
					saveStep(selectBrand, selectBrand_logo, selectSeries);
					Intent intent = new Intent();
					intent.setClass(Activity_add_car.this,
							Activity_add_car_year.class);
					startActivity(intent);
					finish();
				}
			});

			return v;
		}
	}

	/**
	 * Only onFling acts; every other callback returns false or does nothing.
	 */
	GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent arg0) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2,
				float arg3) {
			Log.e("scroll", "screenwidth  " + String.valueOf(screenWidth));

			if (e2 != null && e1 != null) {
				Log.e("scroll", "event0  " + String.valueOf(e1.getX()));
				Log.e("scroll", "event1  " + String.valueOf(e2.getX()));
				// A positive difference means a rightward fling; e.g. from x=100 to x=500 is 400,
				// which is above a 360 threshold, so the popup closes.
				if ((e2.getX() - e1.getX()) > fling_max_distance) {
					if (pop != null) {
						pop.dismiss();
						pop = null;
					}
					// Returning true reports the fling as handled.
					return true;
				}

			}

			return false;
		}

		@Override
		public void onLongPress(MotionEvent arg0) {

		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			// 返回false触发下一级ontouch事件
			// 返回true意味着自己处理
			return false;
		}

		@Override
		public void onShowPress(MotionEvent arg0) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		// Back just finishes this screen; skip leaves the flow and opens MainActivity instead.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.tv_skip:
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 设置车系显示窗口
	 * 
	 * @param brand
	 */
	private void showSeriesPop(String brand) {
		// The popup is half the screen wide and as tall as its parent.
		View v = LayoutInflater.from(this).inflate(
				R.layout.layout__add_car_series, null);
		pop = new PopupWindow(v, screenWidth / 2, ViewGroup.LayoutParams.MATCH_PARENT);
		ListView list = (ListView) v.findViewById(R.id.add_car_serises);
		// getType must fill array_series before the adapter is created, or the popup shows the
		// previous brand's series.
		getType(brand);
		SeriesAdapter adapter = new SeriesAdapter(array_series);
		list.setAdapter(adapter);
		// Returns the detector's result, so a fling the detector handles consumes the event and
		// the list does not treat it as its own.
		list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return mGestureDetector.onTouchEvent(event);
			}
		});

		pop.setAnimationStyle(R.style.addcarserisespop_anim);
		pop.setBackgroundDrawable(null);
		// A non-focusable popup leaves focus with the activity window.
		pop.setFocusable(false);
		pop.showAsDropDown(rl_title, rl_title.getWidth(), 0);
	}

	/**
	 * 保存填写信息
	 * @param brand
	 * @param brand_logo
	 * @param series
	 */
	private void saveStep(String brand, String brand_logo, String series) {
		// Writes the three choices in a single commit, which is synchronous, so the values are
		// stored before the next step starts.
		SharedPreferences pref = getSharedPreferences(ADD_CAR_SAVEXML,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(ADD_CAR_SAVEXML_BRAND, brand);
		editor.putString(ADD_CAR_SAVEXML_BRAND_LOGO, brand_logo);
		editor.putString(ADD_CAR_SAVEXML_SERIES, series);
		editor.commit();
	}
}
