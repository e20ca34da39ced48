/*
 * Draws a header view, supplied once by OnHeaderUpdateListener, over the top rows of an expandable
 * list, and refills it for the group of the first visible row. setOnHeaderUpdateListener and
 * onScroll both run refreshHeader, which fills, measures and lays out the header and computes
 * mHeaderTop. dispatchDraw then paints the header after the rows, shifted by that offset. When the
 * row of the following group comes within the header's height of the top, the offset turns
 * negative so the header slides up. If enabled, a gesture that starts on the header toggles the
 * header's group instead of reaching the rows.
 */
package cn.fenvaza.dudu.common.views.pinnedheaderexpandablelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 分组标题悬停的 ExpandableListView. The header view from OnHeaderUpdateListener is drawn over the
 * top of the list and filled, on every scroll, for the group of the first visible row. When the
 * next group's row reaches it, it is pushed up out of the way.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface OnHeaderUpdateListener {
		/** 返回悬停的标题 view，只调用一次 */
		View getPinnedHeader();

		/** 用第 firstVisibleGroupPos 组的数据填写标题，没有可见分组时为 -1 */
		void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
	}

	private OnHeaderUpdateListener mHeaderUpdateListener;
	private View mHeaderView;
	/**
	 * Vertical draw offset of the header: 0, or negative while the next group's row pushes it up.
	 */
	private int mHeaderTop = 0;
	/**
	 * Group shown in the header as last computed by refreshHeader; -1 before the first refresh.
	 */
	private int mHeaderGroup = -1;
	private OnGroupClickListener mGroupClickListener;
	private boolean mHeaderClickable;
	/**
	 * Whether the current gesture began on the header; fixed at ACTION_DOWN for all later events
	 * of that gesture.
	 */
	private boolean mHeaderTouched;

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list listens to its own scroll; a later setOnScrollListener call would replace this
		// and stop header refreshes.
		setOnScrollListener(this);
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		mHeaderUpdateListener = listener;
		// The header is taken from the listener only here, so mHeaderView is non-null only once a
		// listener is set, which refreshHeader relies on.
		mHeaderView = listener.getPinnedHeader();
		requestLayout();
		refreshHeader();
	}

	/**
	 * @param isHeaderGroupClickable whether a tap on the pinned header counts as a tap on its
	 *            group; if not, touches on the header go to the rows beneath it
	 */
	public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener, boolean isHeaderGroupClickable) {
		mGroupClickListener = onGroupClickListener;
		mHeaderClickable = isHeaderGroupClickable;
		// The one-argument call goes to the base class, so taps on ordinary group rows reach the
		// same listener; the field copy serves header taps in dispatchTouchEvent.
		setOnGroupClickListener(onGroupClickListener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The header is drawn after the rows so it covers them, and not at all while the list has
		// no rows.
		if (mHeaderView != null && getChildCount() > 0) {
			canvas.save();
			canvas.translate(0, mHeaderTop);
			drawChild(canvas, mHeaderView, getDrawingTime());
			canvas.restore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The header's visible part ends at mHeaderTop + height, e.g. height 48 and offset -20
		// means only y < 28 counts as on the header.
		boolean onHeader = mHeaderClickable && mHeaderView != null && getChildCount() > 0 && mHeaderGroup >= 0
				&& ev.getY() < mHeaderTop + mHeaderView.getHeight();
		// Decided once per gesture, so a finger that moves off the header keeps its events out of
		// the rows.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mHeaderTouched = onHeader;
		}
		if (!mHeaderTouched) {
			return super.dispatchTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP && onHeader) {
			long packed = getPackedPositionForGroup(mHeaderGroup);
			// A listener that returns true handles the tap itself; otherwise the group toggles
			// like a tapped group row, and setSelection scrolls its row to the top.
			if (mGroupClickListener == null || !mGroupClickListener.onGroupClick(this, mHeaderView, mHeaderGroup, packed)) {
				if (isGroupExpanded(mHeaderGroup)) {
					collapseGroup(mHeaderGroup);
				} else {
					expandGroup(mHeaderGroup);
				}
				setSelection(getFlatListPosition(packed));
			}
		}
		// Every event of a header gesture is consumed, so rows beneath never see it.
		return true;
	}

	private void refreshHeader() {
		if (mHeaderView == null) {
			return;
		}
		int first = getFirstVisiblePosition();
		mHeaderGroup = getPackedPositionGroup(getExpandableListPosition(first));
		mHeaderUpdateListener.updatePinnedHeader(mHeaderView, mHeaderGroup);
		// Exact list width, height unspecified, so the header takes the height its content asks
		// for.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
		// 下一组的标题行顶到悬停标题时，把它往上推
		mHeaderTop = 0;
		// getChildAt gives null when the next group's row is off screen, which leaves the offset
		// at 0. Example: header 60 high, next row top at 40, so mHeaderTop = 40 - 60 = -20.
		int next = getFlatListPosition(getPackedPositionForGroup(mHeaderGroup + 1));
		View nextView = getChildAt(next - first);
		if (mHeaderGroup >= 0 && nextView != null && nextView.getTop() < mHeaderView.getHeight()) {
			mHeaderTop = nextView.getTop() - mHeaderView.getHeight();
		}
		// Needed because the header is painted only in dispatchDraw, not as a real child.
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		refreshHeader();
	}
}
