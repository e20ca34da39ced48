/*
 * Turns vertical drags at either end of its content into pull-to-refresh gestures by moving one
 * value, the header's top margin. At rest the margin is minus the header height; raising it
 * reveals the header, and lowering it further shifts the whole column up to reveal the footer
 * below the content. onInterceptTouchEvent decides whether a drag is a pull and sets mPullState.
 * onTouchEvent moves the margin and starts a refresh on release. mRefreshing then blocks new pulls
 * until onHeaderRefreshComplete or onFooterRefreshComplete resets it.
 */
package cn.fenvaza.dudu.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenvaza.ldd.R;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * 下拉刷新、上拉加载更多. A vertical layout around one list (or scroll view) child: a header sits
 * above it, hidden by a negative top margin, and a footer below it. Pulling down at the top of the
 * list shows the header, pulling up at the bottom shows the footer; letting go once it is fully out
 * starts a refresh and calls the listener, and the matching ...RefreshComplete() hides it again.
 */
public class PullView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullView view);
	}

	/**
	 * Records which end is pulled during the current gesture; it is reset to PULL_NONE on release.
	 */
	private static final int PULL_NONE = 0, PULL_DOWN = 1, PULL_UP = 2;

	private View mHeaderView, mFooterView;
	private View mContentView;
	private int mHeaderHeight, mFooterHeight;
	private int mPullState = PULL_NONE;
	private boolean mRefreshing = false;
	/**
	 * Raw screen coordinates: mDownX and mDownY come from touch-down for the slop test, and mLastY
	 * from the previous move for each margin step.
	 */
	private int mLastY, mDownX, mDownY;
	private final int mTouchSlop;
	private boolean mHeaderFresh = true;
	private boolean mEmptyFootFreshable = false;
	/** Set by compatSwipeMenuListView: sideways drags are then left to the list. */
	private boolean mSwipeList = false;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Inflated with this as parent only to get layout params, then measured alone for its
		// natural height.
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		mHeaderHeight = measureHeight(mHeaderView);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// A negative margin of its own height hides the header above the top edge.
		lp.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, lp);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Starts at 1 to skip the header. The first list or scroll view child becomes the content,
		// unless compatSwipeMenuListView replaces it later.
		for (int i = 1; i < getChildCount() && mContentView == null; i++) {
			if (getChildAt(i) instanceof AdapterView || getChildAt(i) instanceof ScrollView) {
				mContentView = getChildAt(i);
			}
		}
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterHeight = measureHeight(mFooterView);
		// Added last, so it sits just below the content and shows only when the header margin
		// drops below minus the header height.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	private int measureHeight(View v) {
		// UNSPECIFIED lets the view take its wrapped height before any layout pass.
		v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return v.getMeasuredHeight();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/** false turns pull-down refresh off. */
	public void setHeaderFresh(boolean enable) {
		mHeaderFresh = enable;
	}

	/** true lets pull-up work while the list is empty too. */
	public void setEmptyFootFreshable(boolean enable) {
		mEmptyFootFreshable = enable;
	}

	public void compatSwipeMenuListView(SwipeMenuListView listView) {
		mContentView = listView;
		mSwipeList = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Raw coordinates stay steady while the margin moves this view under the finger.
		int y = (int) ev.getRawY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = mDownY = y;
			mDownX = (int) ev.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = y - mDownY;
			// Ignores drags during a refresh and drags shorter than the touch slop; with a swipe
			// list it also ignores drags more sideways than vertical.
			if (mRefreshing || Math.abs(dy) < mTouchSlop
					|| (mSwipeList && Math.abs(ev.getRawX() - mDownX) > Math.abs(dy))) {
				return false;
			}
			// A down pull needs header refresh enabled, a listener, and the content at its top; an
			// up pull needs a listener and the content at its bottom.
			if (dy > 0 && mHeaderFresh && mOnHeaderRefreshListener != null && isContentAtTop()) {
				mPullState = PULL_DOWN;
			} else if (dy < 0 && mOnFooterRefreshListener != null && isContentAtBottom()) {
				mPullState = PULL_UP;
			} else {
				return false;
			}
			// Later moves step the margin from here, so the slop distance doesn't cause a jump.
			mLastY = y;
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getRawY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// 拉动距离减半，有阻尼感
			int margin = getHeaderMargin() + (y - mLastY) / 2;
			mLastY = y;
			if (mPullState == PULL_DOWN) {
				// The floor at minus the header height keeps a pull back upward from revealing the
				// footer; e.g. header 60, margin -60, finger 40 px down gives -40.
				setHeaderMargin(Math.max(margin, -mHeaderHeight));
				showState(mHeaderView, margin >= 0 ? "松开刷新" : "下拉刷新", margin >= 0, false);
			} else if (mPullState == PULL_UP) {
				setHeaderMargin(Math.min(margin, -mHeaderHeight));
				// The footer is fully out once the margin is a whole footer height below rest,
				// e.g. header 60 and footer 50 give -110.
				boolean out = margin <= -mHeaderHeight - mFooterHeight;
				showState(mFooterView, out ? "松开加载" : "上拉加载更多", out, false);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int m = getHeaderMargin();
			// Released past the threshold, the header is held at 0, or the footer fully out, while
			// the listener loads.
			if (mPullState == PULL_DOWN && m >= 0) {
				mRefreshing = true;
				setHeaderMargin(0);
				showState(mHeaderView, "正在刷新...", false, true);
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else if (mPullState == PULL_UP && m <= -mHeaderHeight - mFooterHeight) {
				mRefreshing = true;
				setHeaderMargin(-mHeaderHeight - mFooterHeight);
				showState(mFooterView, "正在加载...", false, true);
				mOnFooterRefreshListener.onFooterRefresh(this);
			} else if (!mRefreshing) {
				setHeaderMargin(-mHeaderHeight);
			}
			mPullState = PULL_NONE;
			return true;
		}
		return true;
	}

	public void onHeaderRefreshComplete() {
		refreshComplete(mHeaderView, "下拉刷新");
	}

	public void onFooterRefreshComplete() {
		refreshComplete(mFooterView, "上拉加载更多");
	}

	private void refreshComplete(View v, String text) {
		// Clearing this lets onInterceptTouchEvent start pulls again; the margin returns to rest
		// after either end.
		mRefreshing = false;
		setHeaderMargin(-mHeaderHeight);
		showState(v, text, false, false);
	}

	private void showState(View v, String text, boolean ready, boolean refreshing) {
		((TextView) v.findViewById(R.id.pull_to_refresh_text)).setText(text);
		View arrow = v.findViewById(R.id.pull_to_refresh_image);
		arrow.setVisibility(refreshing ? GONE : VISIBLE);
		// The arrow flips 180 degrees once letting go would refresh; the spinner replaces it while
		// refreshing.
		arrow.setRotation(ready ? 180 : 0);
		v.findViewById(R.id.pull_to_refresh_progress).setVisibility(refreshing ? VISIBLE : GONE);
	}

	private int getHeaderMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderMargin(int margin) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.topMargin = margin;
		// Setting the params again requests a new layout, so the move shows on screen.
		mHeaderView.setLayoutParams(lp);
	}

	private boolean isContentAtTop() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View first = list.getChildAt(0);
			// An empty list counts as at the top. Otherwise the first item must be visible, with
			// its top not above the top padding.
			return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
		}
		return mContentView == null || mContentView.getScrollY() == 0;
	}

	private boolean isContentAtBottom() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			int count = list.getCount();
			// An empty list counts as at the bottom only after setEmptyFootFreshable(true).
			if (count == 0) {
				return mEmptyFootFreshable;
			}
			View last = list.getChildAt(list.getChildCount() - 1);
			// The last visible item must be the final one and end within the bottom padding.
			return list.getLastVisiblePosition() == count - 1 && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		// A scroll view is at its bottom once its scroll offset plus its own height reaches its
		// child's height.
		return mContentView == null || mContentView.getScrollY() + mContentView.getHeight()
				>= ((ScrollView) mContentView).getChildAt(0).getHeight();
	}
}
