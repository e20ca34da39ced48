/*
 * Base pager whose pages come from the subclass's getView(position); each page view is added to or
 * removed from the constructor's ViewPager and returned as its own key, which isViewFromObject
 * matches by identity.
 */
package cn.fenvaza.dudu.common.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class YPagerAdapter extends PagerAdapter {

	ViewPager pager;

	public YPagerAdapter(ViewPager pager) {
		super();
		this.pager = pager;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View pager = getView(position);
		this.pager.addView(pager);
		return pager;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		pager.removeView(getView(position));
	}

	public abstract View getView(int position);

	@Override
	public abstract int getCount();

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
