/*
 * Shows trip records one day at a time. A ViewPager with an effectively endless page count lets
 * the user swipe by day, and the left and right buttons also step the date. The selected date
 * lives in the static cur_date as "yyyy-MM-dd". setAllTime shifts it by one day when given -1 or
 * 1, then labels the side buttons with the neighbouring days and the centre text with the full
 * date. Each FragmentTrip page gets its date from the adapter and can report a date back through
 * getMyTripCurDate, which may replace cur_date.
 */
package cn.fenvaza.dudu.common.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvaza.dudu.common.fragment.FragmentTrip;
import cn.fenvaza.dudu.sina.sso.UMShare;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.ldd.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Activity_getMyTrip extends FragmentActivity implements View.OnClickListener, FragmentTrip.FragmentTripDelegate, ViewPager.OnPageChangeListener {

	public ViewPager vp_trip;
	ImageView iv_back, iv_share;
	Button btn_left, btn_right;
	TextView tv_center;

	/**
	 * Static, so the value is shared by every instance and outlives a closed screen; getCurDate
	 * and the adapter read it from here.
	 */
	static String cur_date = "";
	String right_date = "";
	String local_date = "";
	/**
	 * 从网络返回的日期，最近一次出行记录的日期
	 */
	public String dateFromWeb = "";

	/**
	 * Set together with AfterDateFromWeb to the days either side of the date shown, but only while
	 * local_date is still empty.
	 */
	public String preDateFromWeb = "";

	public String AfterDateFromWeb = "";
	private Boolean isToday = true;
	/**
	 * Set when a button press moves the pager onto page 0 or page 2.
	 */
	boolean bLeft = false, bRight = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_my_trip);

		findView();
		setListener();
		init();
	}

	private void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
		tv_center = (TextView) findViewById(R.id.tv_center);
		vp_trip = (ViewPager) findViewById(R.id.vp_trip);
		initViewPager();
	}

	private void setListener() {
		iv_back.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	void init() {
		// The caller's date becomes the starting day, and setAllTime(0) labels it without
		// shifting.
		cur_date = getIntent().getStringExtra("date");
		MyLog.e("cur_date", "cur_date   :" + cur_date);
		setAllTime(0);
	}

	public void initViewPager() {
		MyAdapt adapt = new MyAdapt(getSupportFragmentManager());
		// mIndexPosition is static and shared across instances, so it is reset before a fresh
		// adapter is attached.
		mIndexPosition = 0;
		vp_trip.setAdapter(adapt);
		vp_trip.setOnPageChangeListener(this);
		// Starting in the middle of the huge page range leaves thousands of pages to swipe in
		// either direction.
		vp_trip.setCurrentItem(5000);
		// The initial selection is not a swipe, so the fallback to today stays enabled.
		isToday = true;
	}

	public void setAllTime(int index) {

		MyLog.e("setAllTime", "" + index);

		// An empty date leaves every label as it is.
		if (!cur_date.equals("")) {
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
			Date date = null;
			try {
				date = myFormatter.parse(cur_date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			// For -1, the old day becomes the right label, the day before becomes current, and the
			// one before that becomes the left label. 1 mirrors this forward, and 0 keeps the day
			// and labels both neighbours.
			if (index < 0) {
				right_date = cur_date;
				// Characters 8 to 10 of "yyyy-MM-dd" are the day of month, which every button
				// label uses.
				btn_right.setText(cur_date.subSequence(8, 10) + "日");
				// Calendar arithmetic rolls over month and year ends, so stepping back from the
				// first of a month gives the last day of the previous month.
				cal.add(Calendar.DAY_OF_MONTH, -1);
				cur_date = myFormatter.format(cal.getTime());
				cal.add(Calendar.DAY_OF_MONTH, -1);
				String left_date = myFormatter.format(cal.getTime());
				btn_left.setText(left_date.subSequence(8, 10) + "日");
			} else if (index > 0) {
				btn_left.setText(cur_date.subSequence(8, 10) + "日");
				cal.add(Calendar.DAY_OF_MONTH, 1);
				cur_date = myFormatter.format(cal.getTime());
				cal.add(Calendar.DAY_OF_MONTH, 1);
				right_date = myFormatter.format(cal.getTime());
				btn_right.setText(right_date.subSequence(8, 10) + "日");

				String timeString = myFormatter.format(new Date());
				timeString.compareTo(right_date);

			} else {
				cal.add(Calendar.DAY_OF_MONTH, 1);
				right_date = myFormatter.format(cal.getTime());
				btn_right.setText(right_date.subSequence(8, 10) + "日");
				if (local_date.equalsIgnoreCase(""))
				{
					AfterDateFromWeb = right_date;
				}

				// After the +1 for the right day, -2 lands on the day before the original one.
				cal.add(Calendar.DAY_OF_MONTH, -2);
				String left_date = myFormatter.format(cal.getTime());
				btn_left.setText(left_date.subSequence(8, 10) + "日");
				if (local_date.equalsIgnoreCase(""))
				{
					preDateFromWeb = left_date;
				}
			}
			// Builds the centre text from the year, month and day parts of cur_date, with a unit
			// character after each.
			tv_center.setText(cur_date.subSequence(0, 4) + "年" + cur_date.subSequence(5, 7)
					+ "月" + cur_date.subSequence(8, 10) + "日");
		}
	}


	public String getCurDate() {
		return cur_date;
	}

	public String getRightDate() {
		return right_date;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_share:
			UMShare.takeScrToShare(this, "嘟嘟车心", "嘟嘟分享");
			break;
		case R.id.btn_left:
			setAllTime(-1);
			int currentItem = vp_trip.getCurrentItem();
			MyLog.e("btn_left", "currentItem :  " + currentItem);
			// The date is shifted first; the page index then drops by one, or jumps to 2 when
			// already at 0.
			if (currentItem == 0) {
				MyLog.e("btn_left", "111111111111111");
				setCountPager(2);
			} else {
				MyLog.e("btn_left", "2222222222222222");
				if (currentItem - 1 == 0) {
					bLeft = true;
				}
				setCountPager(currentItem - 1);
			}

			break;
		case R.id.btn_right:
			setAllTime(1);

			int currentItem1 = vp_trip.getCurrentItem();
			MyLog.e("btn_right", "currentItem1 :  " + currentItem1);

			// Mirrors the left button: the date moves forward, then the page index rises by one,
			// or wraps to 0 from 2.
			if (currentItem1 == 2) {
				MyLog.e("btn_right", "111111111111111");
				setCountPager(0);

			} else {
				MyLog.e("btn_right", "2222222222222222");

				if (currentItem1 + 1 == 2) {
					bRight = true;

				}
				setCountPager(currentItem1 + 1);
			}
			break;
		}
	}

	/**
	 * Called by a page with the date it loaded. local_date captures the date shown before this
	 * call, so the empty checks below mean nothing was shown yet.
	 */
	@Override
	public void getMyTripCurDate(String date) {

		local_date = getCurDate();

		if (local_date.equalsIgnoreCase(""))
		{
			dateFromWeb = date;
		}

		if (!date.equalsIgnoreCase("")) {
			cur_date = date;
			setAllTime(0);
		} else {

			// An empty date falls back to today only while no date is shown and until the user has
			// swiped. After a swipe, the shown date stays as it is.
			if (isToday && local_date.equals(""))
			{
				// 如果没有退出此界面，则默认选中本地时间
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Date today = new Date();
				cur_date = df.format(today);
				setAllTime(0);
			}
		}
	}

	class MyAdapt extends FragmentStatePagerAdapter {
		private ArrayList<FragmentTrip> viewPager;

		public MyAdapt(FragmentManager fm) {
			super(fm);
		}

		public void setData(ArrayList<FragmentTrip> viewPager) {
			this.viewPager = viewPager;
		}

		/**
		 * Builds a fresh page each time. A page left of mIndexPosition gets the day before
		 * cur_date, the page at it gets cur_date, and one to the right gets the day after; with no
		 * current date, every page gets an empty date.
		 */
		@Override
		public Fragment getItem(int position) {
			MyLog.e("MyAdapt", "arg0 : " + position + "_" + mIndexPosition);
			FragmentTrip frag = new FragmentTrip();
			frag.postion = position;
			frag.setDelegate(Activity_getMyTrip.this);
			if (position < mIndexPosition) {
				// 获取此页面前一天的日期
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				try {
					if (!getCurDate().equals("")) {
						// The previous day is taken as exactly 24 hours, in milliseconds, before
						// midnight of cur_date.
						long dif = df.parse(getCurDate()).getTime() - 3600 * 24 * 1000;
						Date date = new Date();
						date.setTime(dif);
						frag.setDate(df.format(date), true);
					} else {
						frag.setDate("", true);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

			} else if (position == mIndexPosition) {
				if (!getCurDate().equals("")) {
					frag.setDate(getCurDate(), true);
				} else {
					frag.setDate("", true);
				}
			} else {
				// 获取此页面后一天的日期
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				try {
					if (!getCurDate().equals("")) {
						Date dd = df.parse(getCurDate());
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(dd);
						calendar.add(Calendar.DATE, 1);
						frag.setDate(df.format(calendar.getTime()), true);
					} else {
						frag.setDate("", true);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			return frag;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		/**
		 * POSITION_NONE makes the pager treat every existing page as gone when the adapter is
		 * notified, so pages are rebuilt with current dates.
		 */
		@Override
		public int getItemPosition(Object object) {

			return POSITION_NONE;
		}

		/**
		 * The largest int gives a page range with no practical end.
		 */
		@Override
		public int getCount() {

			return Integer.MAX_VALUE;
		}
	}

	boolean isDragging;
	int direction;
	public static final int mCount = 3;
	boolean canChange;

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public static int mIndexPosition;

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Compares the new index with the last recorded one. A lower index shifts back a day, a higher
	 * one shifts forward, and an equal one only refreshes the labels; for example, a swipe from
	 * 5000 to 5001 calls setAllTime(1).
	 */
	@Override
	public void onPageSelected(int indexPosition) {
		isToday = false;//如果向左或者向右滑动了，则不再更新选中数据
		MyLog.e("onPageSelected indexPosition", indexPosition + "");
		int index = 0;
		if (mIndexPosition > indexPosition) {// 向左滑动
			index = -1;
		} else if (mIndexPosition < indexPosition) {// 向右滑动
			index = 1;
		}
		setAllTime(index);
		mIndexPosition = indexPosition;
		MyLog.e("onPageSelected", "end");
	}

	/**
	 * mIndexPosition is set before the page changes, so onPageSelected sees equal indices and
	 * calls setAllTime(0), leaving the date the button already shifted.
	 */
	public void setCountPager(int count) {
		MyLog.e("setCountPager", "count: " + count);
		mIndexPosition = count;
		vp_trip.setCurrentItem(count);
	}


}
