/*
 * Builds every page and its dot once in the constructor from UserInfo.adverList, falling back to
 * the built-in drawables when that list is empty. A ViewPager shows the pages through an adapter
 * that reuses the prebuilt ImageViews, and its page listener moves the focused dot. mRoll advances
 * one page and reposts itself. It is posted on attach and removed on detach, so rolling runs only
 * while the view is in a window.
 */
package cn.fenvaza.dudu.common.views;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.fenvaza.dudu.common.activity.Activity_webview;
import cn.fenvaza.dudu.common.model.Model_adver;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 首页轮播广告. Pages through the banner ads in UserInfo.adverList (filled at start-up), or the
 * three built-in pictures when there are none, moving on every 4 s and wrapping round. A dot per
 * page marks the current one. Tapping an ad with a link opens the link in Activity_webview.
 */
public class RollerAdvertising extends FrameLayout {

	private static final int INTERVAL = 4000;
	private static final int[] DEFAULT_IMAGES = { R.drawable.adver_1, R.drawable.adver_2, R.drawable.adver_3 };

	private final ViewPager mPager;
	private final LinearLayout mDots;
	/**
	 * Holds every page view; the adapter adds and removes these same instances rather than
	 * creating new ones.
	 */
	private final ArrayList<ImageView> mPages = new ArrayList<ImageView>();

	private final Runnable mRoll = new Runnable() {
		@Override
		public void run() {
			// Modulo wraps the last page back to the first, e.g. with 3 pages, page 2 goes to 0.
			mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mPages.size());
			// Reposting keeps the roll going, one step per interval.
			postDelayed(this, INTERVAL);
		}
	};

	public RollerAdvertising(Context context, AttributeSet attrs) {
		super(context, attrs);
		final ArrayList<Model_adver> ads = UserInfo.getInstance().adverList;
		// The list is read only here, so ads added to it later show only in a newly built view.
		int count = ads.isEmpty() ? DEFAULT_IMAGES.length : ads.size();
		mDots = new LinearLayout(context);
		for (int i = 0; i < count; i++) {
			ImageView page = new ImageView(context);
			page.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (ads.isEmpty()) {
				page.setImageResource(DEFAULT_IMAGES[i]);
			} else {
				// Loads the image from the ad's filepath into the page.
				ImageLoader.getInstance().displayImage(ads.get(i).filepath, page);
				final String link = ads.get(i).linkurl;
				// Ads without a link get no click listener.
				if (!TextUtils.isEmpty(link)) {
					page.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getContext(), Activity_webview.class);
							intent.putExtra("url", link);
							intent.putExtra("name", "官网活动");
							getContext().startActivity(intent);
						}
					});
				}
			}
			mPages.add(page);
			ImageView dot = new ImageView(context);
			// The first dot starts focused to match the pager's initial page 0.
			dot.setImageResource(i == 0 ? R.drawable.dot_focused : R.drawable.dot_normal);
			// Padding is in raw pixels, not dp.
			dot.setPadding(5, 5, 5, 5);
			mDots.addView(dot);
		}
		mPager = new ViewPager(context);
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The page is attached when the pager needs it and returned as its own key, which
				// isViewFromObject matches.
				container.addView(mPages.get(position));
				return mPages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only the dot at the selected position is focused; every other dot is reset.
				for (int i = 0; i < mDots.getChildCount(); i++) {
					((ImageView) mDots.getChildAt(i)).setImageResource(i == position ? R.drawable.dot_focused
							: R.drawable.dot_normal);
				}
			}
		});
		addView(mPager);
		// The dots sit over the pager, centred at its bottom.
		addView(mDots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Each attach starts a fresh roll after one interval.
		postDelayed(mRoll, INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removed before detaching so the runnable stops reposting itself while the view is out of
		// the window.
		removeCallbacks(mRoll);
		super.onDetachedFromWindow();
	}
}
