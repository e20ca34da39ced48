/*
 * Shows a customer's recommendation data in three tabs, all filled from one fetch through
 * Protocol_getCustomerRecommendInfo. onCreate builds three Fragment_recommend instances once and
 * starts the fetch. The success callback appends results to the shared lists and posts to handler.
 * On the first load, handler builds the pager adapter. On a refresh, it pushes the new values into
 * the fragments that already exist. A refresh begins in onRefresh, which clears the stored data
 * and sets isFresh so that handler takes the refresh branch.
 */
package cn.fenvaza.dudu.common.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.fenvaza.dudu.common.fragment.Fragment_recommend;
import cn.fenvaza.dudu.common.model.Model_recommendMoneyInfo;
import cn.fenvaza.dudu.common.model.Model_recommendUserInfo;
import cn.fenvaza.dudu.common.protocol.Protocol_getCustomerRecommendInfo;
import cn.fenvaza.dudu.common.views.PagerSlidingTabStrip;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

public class Activity_recommend extends BaseActivity implements Protocol_getCustomerRecommendInfo.Protocol_getCustomerRecommendInfoDelegate, Fragment_recommend.onRefreshFragMentListener
{
	/**
	 * Bundle keys for the values each tab's fragment receives as arguments.
	 */
	public static final String recommend_moneyinfo = "recommend_moneyinfo";
	public static final String recommend_userinfo = "recommend_userinfo";
	public static final String recommend_viewflipper_page = "recommend_viewflipper_page";
	public static final String recommend_code_flag = "recommend_code";

	final static int msg_getRecommendInfo_success = 0;
	final static int msg_getRecommendInfo_fail = 1;

	ImageView iv_back;

	private PagerSlidingTabStrip recomend_tab;
	private ViewPager recomend_pager;
	private MyPagerAdapter adapter;

	/**
	 * Filled once in onCreate and reused by the adapter. Indexes 0, 1 and 2 match the tab order.
	 */
	private ArrayList<Fragment_recommend> fragmentList = new ArrayList<Fragment_recommend>();
	// 当前有效的推荐
	private ArrayList<Model_recommendUserInfo> recommend_userinfo_list = new ArrayList<Model_recommendUserInfo>();
	// 历史推荐信息
	private ArrayList<Model_recommendUserInfo> recommend_userinfo_his_list = new ArrayList<Model_recommendUserInfo>();

	private Model_recommendMoneyInfo model_moneyinfo;

	private String frag_recommend_code = "";
	/**
	 * True from onRefresh until that fetch ends. It picks which branch handler takes on success.
	 */
	private Boolean isFresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);

		recomend_tab = (PagerSlidingTabStrip) findViewById(R.id.recomend_tab);
		recomend_pager = (ViewPager) findViewById(R.id.recomend_pager);
		// With three pages, a limit of 2 keeps every page alive, whichever page is shown.
		recomend_pager.setOffscreenPageLimit(2);

		iv_back = (ImageView) this.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		Fragment_recommend fragment1 = new Fragment_recommend();
		Fragment_recommend fragment2 = new Fragment_recommend();
		Fragment_recommend fragment3 = new Fragment_recommend();

		fragmentList.add(fragment1);
		fragmentList.add(fragment2);
		fragmentList.add(fragment3);

		getCustomerRecommendInfo();
	}

	/**
	 * Maps the three tabs to the fragmentList entries and fills each fragment's arguments when the
	 * pager first asks for it.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter
	{

		private final String[] TITLES = { "有效推荐", "历史推荐", "活动详情" };

		public MyPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return TITLES[position];
		}

		@Override
		public int getCount()
		{
			return TITLES.length;
		}

		/**
		 * Returning POSITION_NONE makes notifyDataSetChanged rebuild all three pages instead of
		 * keeping the current ones.
		 */
		@Override
		public int getItemPosition(Object object)
		{
			return POSITION_NONE;
		}

		/**
		 * Tab index and page value differ: tab 0 gets page 0, tab 1 gets page 2 and tab 2 gets
		 * page 1. Only tab 0's fragment is given this activity as its refresh listener, and only
		 * tab 2 receives the recommend code. FragmentPagerAdapter calls this only when no fragment
		 * exists yet for a position, so later data must reach the fragments through handler.
		 */
		@Override
		public Fragment getItem(int index)
		{
			Fragment_recommend fragment = null;
			Bundle bundle = new Bundle();
			switch (index)
			{
				case 0:
					fragment = fragmentList.get(index);
					bundle.putInt(recommend_viewflipper_page, 0);// 首页
					bundle.putSerializable(recommend_userinfo, recommend_userinfo_list);
					bundle.putSerializable(recommend_moneyinfo, model_moneyinfo);
					fragment.setArguments(bundle);
					fragment.setOnRefreshFragMentListener(Activity_recommend.this);
					break;
				case 1:
					fragment = fragmentList.get(index);
					bundle.putInt(recommend_viewflipper_page, 2);// 历史
					bundle.putSerializable(recommend_userinfo, recommend_userinfo_his_list);
					bundle.putSerializable(recommend_moneyinfo, model_moneyinfo);
					fragment.setArguments(bundle);
					break;
				case 2:
					fragment = fragmentList.get(index);
					bundle.putInt(recommend_viewflipper_page, 1);// 活动详情
					bundle.putSerializable(recommend_userinfo, recommend_userinfo_list);
					bundle.putSerializable(recommend_moneyinfo, model_moneyinfo);
					bundle.putString(recommend_code_flag, frag_recommend_code);
					fragment.setArguments(bundle);
					break;
			}
			return fragment;
		}
	}

	/* 我的推荐信息 */
	public void getCustomerRecommendInfo()
	{
		if (getConnectNetState())
		{
			showProgressDialog(R.string.activity_recommend_tip7);
			Protocol_getCustomerRecommendInfo _protocol = new Protocol_getCustomerRecommendInfo();
			_protocol.setDelete(this);
			/* 开始生成回调 */
			Network network = new Network();
			network.send(_protocol, 1);
		}
		else
		{
			showToast(AppConstants.net_connect_tip);
		}
	}

	@Override
	public void getCustomerRecommendInfoSuccess(ArrayList<Model_recommendUserInfo> list, Model_recommendMoneyInfo moneyinfo,
			ArrayList<Model_recommendUserInfo> his_list, String recommend_code)
	{
		dissmissProgress();

		// Results are appended, not replaced, so the lists must be empty before each fetch.
		// onRefresh clears them for that reason.
		recommend_userinfo_list.addAll(list);
		model_moneyinfo = moneyinfo;
		recommend_userinfo_his_list.addAll(his_list);
		frag_recommend_code = recommend_code;
		handler.sendEmptyMessage(msg_getRecommendInfo_success);
	}

	@Override
	public void getCustomerRecommendInfoFailed(String errorMessage)
	{
		dissmissProgress();
		// The error text travels in msg.obj instead of a field, and handler reads it back from
		// there.
		Message msg = handler.obtainMessage(msg_getRecommendInfo_fail);
		msg.obj = errorMessage;
		handler.sendMessage(msg);
	}

	// 重新获取推荐信息。重新绑定数据。
	@Override
	public void onRefresh()
	{
		// The same list objects are emptied and refilled, so after a refresh they hold only the
		// new data.
		recommend_userinfo_list.clear();
		recommend_userinfo_his_list.clear();
		model_moneyinfo = null;
		frag_recommend_code = null;
		isFresh = true;
		getCustomerRecommendInfo();
	}

	Handler handler = new Handler()
	{

		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case msg_getRecommendInfo_success:
					// First load: the adapter and the tab strip are created only in this branch.
					if (!isFresh)
					{
						adapter = new MyPagerAdapter(getSupportFragmentManager());
						recomend_pager.setAdapter(adapter);
						recomend_tab.setViewPager(recomend_pager);
						// 如果推荐信息为空。显示第三页活动详情
						if (recommend_userinfo_list.size() < 1)
						{
							recomend_pager.setCurrentItem(2);
						}
					}
					else
					{
						// Fragment 2's existing arguments are updated in place, because getItem
						// does not run again for a fragment that already exists.
						Bundle detailArgs = fragmentList.get(2).getArguments();
						if (detailArgs != null)
						{
							detailArgs.putSerializable(recommend_moneyinfo, model_moneyinfo);
							detailArgs.putString(recommend_code_flag, frag_recommend_code);
						}
						adapter.notifyDataSetChanged();
						// 刷新成功后，重新为fragment对象赋值 moneymodel
						fragmentList.get(0).setMoney_model(model_moneyinfo);
						fragmentList.get(1).setMoney_model(model_moneyinfo);
						fragmentList.get(2).setMoney_model(model_moneyinfo);
						isFresh = false;
						// 如果推荐信息为空。显示第三页活动详情
						if (recommend_userinfo_list.size() < 1)
						{
							recomend_pager.setCurrentItem(2);
						}
					}
					break;

				case msg_getRecommendInfo_fail:
					isFresh = false;
					String errorMessage = (String) msg.obj;
					showToast(errorMessage);
					Network.IsLoginOut(errorMessage, Activity_recommend.this);
					break;
			}
		};
	};

}
