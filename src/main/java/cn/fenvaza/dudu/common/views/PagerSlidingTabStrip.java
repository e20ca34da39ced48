/*
 * Builds one tab per adapter page in a horizontal row and draws a sliding indicator under it.
 * setViewPager fills the row and installs a page listener. That listener stores the current page
 * and scroll fraction in mCurrent and mOffset, scrolls the strip, and invalidates. onDraw reads
 * those two fields to place the indicator between the current tab and the next. The pager must
 * already have its adapter, since the tab count and titles are read from it once.
 */
package cn.fenvaza.dudu.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvaza.ldd.R;

/**
 * 与 ViewPager 联动的标签栏. One tab per page, titled by the adapter's getPageTitle. A tap selects
 * the page; an indicator under the tabs follows the pager while it scrolls, above a thin underline
 * across the whole strip. Colours and sizes come from the psts* attributes.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout mTabs;
	private ViewPager mPager;
	private int mCurrent = 0;
	private float mOffset = 0;
	private final Paint mPaint = new Paint();
	private final int mIndicatorColor, mUnderlineColor, mIndicatorHeight, mUnderlineHeight, mTabPadding;
	private final boolean mShouldExpand;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport lets the tab row stretch to at least the strip's width, which weighted
		// tabs need in order to share the whole width.
		setFillViewport(true);
		// Ensures onDraw runs, since onDraw paints both the underline and the indicator.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// One dp in pixels, used to scale the default heights and padding below.
		float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		mIndicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, 0xff666666);
		mUnderlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, 0x1a000000);
		mIndicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, (int) (3 * dp));
		mUnderlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, (int) dp);
		mTabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, (int) (24 * dp));
		// true gives every tab an equal share of the width; false sizes each tab to its title.
		mShouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, true);
		a.recycle();
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// Drops tabs from any earlier call so repeated calls don't stack rows.
		mTabs.removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			// Copied to a final local so each click listener keeps its own index.
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			mTabs.addView(tab, mShouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Starts the indicator on the pager's current page before any scroll event arrives.
		mCurrent = pager.getCurrentItem();
		// Replaces any listener set earlier on the pager through this setter.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the page on the left of a drag, and positionOffset is its 0 to 1
				// fraction toward the next page.
				mCurrent = position;
				mOffset = positionOffset;
				View tab = mTabs.getChildAt(position);
				if (tab != null) {
					// Keeps the moving point about a third of the strip's width in from its left
					// edge; e.g. tab left 400, width 200, offset 0.5, strip 600 wide gives
					// scrollTo(400 + 100 - 200) = 300.
					scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - getWidth() / 3, 0);
				}
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				mCurrent = position;
				// A zero offset makes onDraw place the indicator exactly under the selected tab.
				mOffset = 0;
				invalidate();
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		mPaint.setColor(mUnderlineColor);
		// Uses the width of mTabs, not the strip, so the underline also spans tabs scrolled out of
		// view.
		canvas.drawRect(0, height - mUnderlineHeight, mTabs.getWidth(), height, mPaint);
		View tab = mTabs.getChildAt(mCurrent);
		// With no tab at mCurrent, e.g. before setViewPager, only the underline is drawn.
		if (tab == null) {
			return;
		}
		float left = tab.getLeft(), right = tab.getRight();
		View next = mTabs.getChildAt(mCurrent + 1);
		// Moves both edges toward the next tab by the offset; e.g. left 100, next left 300, offset
		// 0.25 gives 150.
		if (next != null && mOffset > 0) {
			left += mOffset * (next.getLeft() - left);
			right += mOffset * (next.getRight() - right);
		}
		mPaint.setColor(mIndicatorColor);
		canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
	}
}
