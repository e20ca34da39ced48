/*
 * Hosts a three-page ViewPager of FragmentTrip pages that opens on the middle page. The host
 * Activity_getMyTrip supplies dates and receives each page's date callback. Page changes are
 * reported to the host through setAllTime as -1, 0 or 1. Starting a drag on an edge page makes the
 * pager jump to the opposite edge, so swiping can continue past the ends. setParent must be called
 * before the pager builds pages, because getItem reads context.
 */
package cn.fenvaza.dudu.common.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvaza.dudu.common.activity.Activity_getMyTrip;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.ldd.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentVPTrips extends Fragment implements ViewPager.OnPageChangeListener{
	/**
	 * Static, so every instance shares it. It holds the index last set by setCountPager or
	 * initViewPager, and onPageSelected compares against it to find the swipe direction.
	 */
	public static int mIndexPosition;
	public ViewPager mMPager;

	public static final int mCount = 3;
	private View mInflate;
		
	/**
	 * 当前时间
	 */
	String cur_date="";
	
	/**第一次创建*/
	boolean bFirst = true;
	boolean isDragging;
	boolean canChange;
	Activity_getMyTrip context;
	
	/**
	 * 设置当前 Item
	 * @param count 需要跳转到的 item
	 */
	public void setCountPager(int count) {
		MyLog.e("setCountPager", "count: " + count);
		mIndexPosition = count;
		mMPager.setCurrentItem(count);
	}

	public void setParent(Activity_getMyTrip context) {
		this.context = context;
	}

	
	public void setDate(String date)
	{
		cur_date = date;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.e("FragmentVPTrips", "FragmentVPTrips");
		
		mInflate = inflater.inflate(R.layout.fragment_vp_trips, container,
				false);

		initViewPager();
		return mInflate;
	}

	public void initViewPager() {
		// 展示行程业务平台类
		mMPager = (ViewPager) mInflate.findViewById(R.id.vp_trip);
		FragmentManager fm = getChildFragmentManager();
		MyAdapt adapt = new MyAdapt(fm);
		mMPager.setAdapter(adapt);
		// 监听左右滑动事件接口
		mMPager.setOnPageChangeListener(this);
		// Set before setCurrentItem so that getItem treats page 1 as the page to load when it is
		// created.
		mIndexPosition = 1;
		mMPager.setCurrentItem(1);
	}

	class MyAdapt extends FragmentStatePagerAdapter {
		public MyAdapt(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			MyLog.e("MyAdapt", "arg0 : "+arg0+"_"+mIndexPosition);
			FragmentTrip frag = new FragmentTrip();
			
			MyLog.e("nnn","nnn :"+nnn);
			// Of the first three pages created, only the one at mIndexPosition fetches on
			// creation; every page created after that fetches when its view is made. The counter
			// belongs to the instance, so a new FragmentVPTrips starts again at zero.
			if(nnn<3)
			{
				nnn++;
				if(arg0 ==mIndexPosition)
				{
					frag.setDate(context.getCurDate(), true);
				}
				else {
					frag.setDate(context.getCurDate(), false);
					MyLog.e("MyAdapt", "MyAdapt: false");
				}
			}
			else {
				MyLog.e("MyAdapt", "MyAdapt: ddddddddddddddddddddddtrue");
				frag.setDate(context.getCurDate(), true);				
			}
			
			
			frag.setDelegate(context);
			
			return frag;
		}

		@Override
		public void destroyItem(View container, int position, Object object){
			super.destroyItem(container, position, object);
		}
		
		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page whenever
			// notifyDataSetChanged is called.
			return POSITION_NONE;
		}
	}

	int nnn=0;

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		switch(arg0) {    
		  case ViewPager.SCROLL_STATE_IDLE:  
		   isDragging = false;
		   Log.e("滑动状态", "IDL空闲");
		       break;  
		       case ViewPager.SCROLL_STATE_DRAGGING:  
		    isDragging = true;
		   Log.e("滑动状态", "DRAG拖拽");
			   // Dragging from page 0 jumps to page 2. From page 2 it jumps to page 0 only when
			   // today's yyyy-MM-dd is not after the host's right date; a plain string comparison
			   // works because the format is fixed-width and zero-padded.
			   if (mIndexPosition == 0) {
				setCountPager(2);
				} else if (mIndexPosition == 2) {
				SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
				String timeString = myFormatter.format(new Date());
				if (timeString.compareTo(context.getRightDate())<=0) {
				setCountPager(0);
				}
			}
		       break;  
		      case ViewPager.SCROLL_STATE_SETTLING:  
		    canChange = true;
		    isDragging = false;
		   Log.e("滑动状态", "SETTLING自动复位");
		       break;  
		     default:  
		       break;  
		    }
	}

	@Override
	public void onPageSelected(int indexPosition) {
	
		MyLog.e("indexPosition",indexPosition+"");
		
		// Example: with mIndexPosition 1, moving to page 0 gives -1 and moving to page 2 gives 1;
		// the same page gives 0. mIndexPosition is not updated here.
		int index =0;
		if (mIndexPosition > indexPosition) {
			index =-1;
		} else if (mIndexPosition < indexPosition) {
			index =1;
		}
		context.setAllTime(index);
	}
}
