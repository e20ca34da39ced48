/*
 * Shows two tabs, video and pictures, and swaps the matching fragment into a container inside this
 * fragment through its child fragment manager. The inflated view and the fragment list are built
 * once and kept across onCreateView calls, so the tab setup and child instances survive view
 * re-creation.
 */
package cn.fenvaza.dudu.common.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.fenvaza.ldd.R;

import java.util.ArrayList;

public class Fragment_file extends Fragment implements TabHost.OnTabChangeListener {
	private View lyaout;
	private int[] img_tab = { R.drawable.selector_child_tab,
			R.drawable.selector_child_tab };
	/**
	 * Labels, img_tab and fragmentlist must stay in the same order, since tab i shows mName[i] and
	 * selects fragmentlist.get(i).
	 */
	private String[] mName = { "视频", "图片" };
	ArrayList<Fragment> fragmentlist = new ArrayList<Fragment>();

	/**
	 * Called only when the view is first inflated, so the list holds one VideoFragment at index 0
	 * and one Fragment_picture at index 1.
	 */
	void initFragLayout() {
		fragmentlist.add(new VideoFragment());
		fragmentlist.add(new Fragment_picture());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if (lyaout == null) {
			lyaout = inflater.inflate(R.layout.fragment_file, null);
			// The list must exist before initUI, because adding the first tab selects it and calls
			// onTabChanged, which reads the list.
			initFragLayout();
			initUI();
		} else {
			// 防止多次addView
			ViewGroup parent = (ViewGroup) lyaout.getParent();
			if (parent != null) {
				parent.removeView(lyaout);
			}
		}
		return lyaout;
	}

	private void initUI() {
		TabHost mTabHost = (TabHost) lyaout.findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mTabHost.setOnTabChangedListener(this);
		for (int i = 0; i < img_tab.length; i++) {
			View layout_tab = getActivity().getLayoutInflater().inflate(
					R.layout.item_tabtwo, null);
			TextView mTextView= (TextView) layout_tab
					.findViewById(R.id.tv_child_tab);
			mTextView.setText(mName[i]);
			ImageView mImageView = (ImageView) layout_tab
					.findViewById(R.id.img_child_tab);
			mImageView.setImageResource(img_tab[i]);
			mTabHost.addTab(mTabHost.newTabSpec("tag" + i)
					.setIndicator(layout_tab).setContent(new MyFactory()));
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// Only tag0 and tag1 are created, and they map to indices 0 and 1.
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
		// The child manager keeps the video and picture fragments nested inside this fragment.
		FragmentManager manager = this.getChildFragmentManager();
		FragmentTransaction ft =manager.beginTransaction();
	    ft.replace(R.id.child_fragment,fragmentlist.get(childFragment));
	    // A plain commit throws IllegalStateException if it runs after the host has saved its
	    // state.
	    ft.commit();
	}

	/**
	 * Placeholder content, since the visible tab content is the fragment in child_fragment.
	 */
	class MyFactory implements TabHost.TabContentFactory {

		@Override
		public View createTabContent(String tag) {

			TextView mTextView = new TextView(getActivity());
			return mTextView;
		}

	}
}
