/*
 * Hosts a four-tab bar and a side-menu button. The tabs swap music, picture, video and progress
 * fragments into one container. initUI builds the tabs from img_tab and makes sure the music
 * fragment is present. After that, every tab change runs initChildFragment, which replaces the
 * container's content through the fragment manager this fragment belongs to. The menu button opens
 * the side menu, or the login screen when there is no login token. A scan listener passes device
 * lists to a Handler, which connects through ShareWrapper when exactly one device is found.
 */
package cn.fenvaza.dudu.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.fenvaza.dudu.common.activity.Activity_login;
import cn.fenvaza.dudu.common.views.SlidingMenu;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import com.lenovo.discovery.AbstractClientListener;
import com.lenovo.discovery.Device;
import com.lenovo.discovery.INetworkStatusListener;
import com.lenovo.sharesdk.ShareWrapper;

import java.util.List;

public class Fragment_atCar extends Fragment implements TabHost.OnTabChangeListener, View.OnClickListener {
	private View layout;
	/**
	 * Four drawables give four tabs, tagged "tag0" to "tag3" in initUI, and onTabChanged relies on
	 * those tags.
	 */
	private int[] img_tab = { R.drawable.selector_tab1,R.drawable.selector_tab2,R.drawable.selector_tab3,R.drawable.selector_tab4};
	private TabHost mTabHost;
	/**
	 * Looked up from the host activity's layout in initUI, so it is null until onCreateView has
	 * run.
	 */
	public SlidingMenu mMenu;
	/**
	 * Music, picture and video fragments are created on first selection and reused after that,
	 * while progressFragment is recreated on every selection.
	 */
	Fragment_music musicFragment;
	Fragment_picture pictureFragment;
	VideoFragment videoFragment;
	ProgressFragment progressFragment;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MyLog.e("onCreateView Fragment_atCar", "onCreateView Fragment_atCar");

		layout = inflater.inflate(R.layout.activiyt_at_car, null);
		initUI();
		// Must come after initUI, which assigns mMenu.
		mMenu.canopen=true;
		MyLog.e("onCreateView", "1");
		return layout;
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Only scan results are forwarded, as message what=1 carrying the device list, so the connect
	 * logic runs on the Handler's thread.
	 */
	private INetworkStatusListener mApClientListener = new AbstractClientListener() {

		@Override
		public void onScanFailed() {
		}

		@Override
		public void onClientStatusChanged(boolean connected) {
		}

		@Override
		public void onScanResult(List<Device> devlist) {

			mHandler.sendMessage(mHandler.obtainMessage(1, devlist));
		}
	};

	/**
	 * Bound to the Looper of the thread that constructs the fragment, and it acts only on what=1.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				ShareWrapper sdk = ShareWrapper.getInstance();
				if (sdk.isConnected() == false) {

					// 判断是否有且只有一个设备，如果是的话则直接连接
					if (((List<Device>) msg.obj).size() == 1) {
						sdk.connectTo(((List<Device>) msg.obj).get(0));
						// The listener is removed after connecting, so later scan results do not
						// trigger another connect.
						sdk.removeNetworkStatusListener(mApClientListener);

					}
				}
				break;
			}
		}

	};

	private void initUI() {
		MyLog.e("initUI", "initUI");
		mMenu = (SlidingMenu) getActivity().findViewById(R.id.id_menu);

		ImageButton ib_left_menu = (ImageButton) layout
				.findViewById(R.id.ib_left_menu);
		ib_left_menu.setOnClickListener(this);

		mTabHost = (TabHost) layout.findViewById(android.R.id.tabhost);
		// setup() must run before addTab on a TabHost found by id rather than hosted by a
		// TabActivity.
		mTabHost.setup();
		mTabHost.setOnTabChangedListener(this);
		for (int i = 0; i < img_tab.length; i++) {
			View layout_tab = getActivity().getLayoutInflater().inflate(
					R.layout.item_tab, null);
			ImageView mImageView = (ImageView) layout_tab
					.findViewById(R.id.img_tab);
			mImageView.setImageResource(img_tab[i]);
			// The tag "tag"+i is what onTabChanged matches to pick the child fragment.
			mTabHost.addTab(mTabHost.newTabSpec("tag" + i)
					.setIndicator(layout_tab).setContent(new MyFactory()));
		}
		FragmentManager fm=getFragmentManager();
		// 添加第一个标签时 onTabChanged 已把 musicFragment 放入，沿用它，不再重复添加
		musicFragment = musicFragment != null ? musicFragment : (Fragment_music) fm.findFragmentByTag("10");
		FragmentTransaction ft=fm.beginTransaction();
		if (musicFragment==null) {
			musicFragment = new Fragment_music();
			if (!musicFragment.isAdded()) {
				ft.add(R.id.childfragment_car, new Fragment_music(),"10");

			}
		} else {
			if (!musicFragment.isAdded()) {
				ft.attach(musicFragment);
			}
		}
		// Allowing state loss lets the transaction commit even after the activity has saved its
		// state, but it can then be dropped on restore.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onTabChanged(String tabId) {
		MyLog.e("onTabChanged", "onTabChanged");

		// Any tag other than tag0 to tag2 falls through to 3, which among the created tabs is only
		// "tag3".
		if (tabId.equals("tag0"))
			initChildFragment(0);
		else if (tabId.equals("tag1"))
			initChildFragment(1);
		else if (tabId.equals("tag2"))
			initChildFragment(2);
		else
			initChildFragment(3);

	}

	private void initChildFragment(int childFragment) {
		MyLog.e("initChildFragment", "initChildFragment");
		// This is the manager this fragment belongs to, not its child manager.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		

		switch (childFragment) {
		case 0:
			if (musicFragment == null) {
				musicFragment = new Fragment_music();
			}
			// Tags "10" to "40" identify each child, and initUI looks up the music fragment by
			// "10".
			ft.replace(R.id.childfragment_car, musicFragment,"10");
			break;
		case 1:
			if (pictureFragment == null) {
				pictureFragment = new Fragment_picture();
			}
			ft.replace(R.id.childfragment_car, pictureFragment,"20");
			break;
		case 2:
			if (videoFragment == null) {
				videoFragment = new VideoFragment();
			}
			ft.replace(R.id.childfragment_car, videoFragment,"30");
			break;
		case 3:
			// Each time the progress tab is selected, the stored "log" is cleared and "sendtext"
			// is reset to its default text, and commit() writes these synchronously.
			SharedPreferences sp = getActivity().getSharedPreferences("SP", Context.MODE_PRIVATE);
	    	SharedPreferences.Editor mEdit1 = sp.edit();
	    	mEdit1.putString("log", "");
	    	mEdit1.putString("sendtext", "快速发送");
	    	mEdit1.commit();
			progressFragment = new ProgressFragment();
			ft.replace(R.id.childfragment_car, progressFragment,"40");
			break;
		default:
			break;
		}
		ft.commitAllowingStateLoss();
		// Highlights the selected tab's indicator; the transaction committed just above still
		// executes later.
		mTabHost.getCurrentTabView().setBackgroundColor(Color.WHITE);

	}

	/**
	 * Each tab needs a content view, but the real content is the fragment in childfragment_car, so
	 * an empty TextView is returned.
	 */
	class MyFactory implements TabHost.TabContentFactory {

		@Override
		public View createTabContent(String tag) {
			MyLog.e("MyFactory", "MyFactory");
			TextView mTextView = new TextView(getActivity());
			return mTextView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left_menu:
			// An empty token counts as logged out, so the button opens login instead of the menu.
			if (UserInfo.getInstance().token.equals("")) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), Activity_login.class);
				startActivity(intent);
			} else {
				mMenu.toggle();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
}
