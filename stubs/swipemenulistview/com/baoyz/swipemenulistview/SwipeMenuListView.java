// Stand-in for SwipeMenuListView: a ListView whose rows slide left to show a menu built by the SwipeMenuCreator.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * Each adapter row is wrapped in a Row holding the row and its menu buttons. A horizontal swipe
 * slides the row left over its menu; a touch anywhere else closes an open menu.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private final int touchSlop;
	private Row touchRow, openRow;
	private float downX, downY;
	/** 0 undecided, 1 swiping a row, 2 some other gesture. */
	private int state;
	private boolean swallow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		menuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = super.onInterceptTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			state = 0;
			swallow = false;
			View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touchRow = child instanceof Row ? (Row) child : null;
			// 点在已打开的菜单按钮之外：只关闭菜单
			if (openRow != null && (openRow != touchRow || downX < openRow.getWidth() - openRow.menuWidth)) {
				openRow.setOffset(0);
				openRow = null;
				swallow = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (decide(ev) == 1) {
				return true;
			}
			break;
		}
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (swallow) {
			swallow = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE && state == 0 && decide(ev) == 1) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (state == 1) {
			if (action == MotionEvent.ACTION_MOVE) {
				touchRow.setOffset(downX - ev.getX() + (touchRow == openRow ? touchRow.menuWidth : 0));
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// Only the drag distance decides here, with no fling check, unlike the library,
				// which also opens the menu after a quick fling even when the row has moved less
				// than half the menu width.
				boolean open = touchRow.offset > touchRow.menuWidth / 2;
				if (openRow != null && openRow != touchRow) {
					openRow.setOffset(0);
				}
				touchRow.setOffset(open ? touchRow.menuWidth : 0);
				openRow = open ? touchRow : null;
				state = 0;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private int decide(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
		if (state == 0 && touchRow != null && touchRow.menuWidth > 0 && dx > touchSlop && dx > dy) {
			state = 1;
		} else if (state == 0 && dy > touchSlop) {
			state = 2;
		}
		return state;
	}

	/** One list row: the adapter's view over its menu, which sits beyond the right edge until the row slides. */
	class Row extends FrameLayout {
		View content;
		final LinearLayout menuView;
		final SwipeMenu menu = new SwipeMenu();
		int position, menuWidth;
		float offset;

		Row(View content) {
			super(SwipeMenuListView.this.getContext());
			this.content = content;
			menuView = new LinearLayout(getContext());
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				TextView tv = new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setText(item.title);
				tv.setTextColor(item.titleColor);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
				if (item.backgroundRes != 0) {
					tv.setBackgroundResource(item.backgroundRes);
				}
				final int index = i;
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (menuItemClickListener == null || !menuItemClickListener.onMenuItemClick(position, menu, index)) {
							setOffset(0);
							openRow = null;
						}
					}
				});
				menuView.addView(tv, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
				menuWidth += item.width;
			}
			addView(menuView, new LayoutParams(menuWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
			addView(content);
			setOffset(0);
		}

		/**
		 * The row jumps straight to the new offset with no animation, unlike the library, which
		 * scrolls a menu smoothly open and shut.
		 */
		void setOffset(float d) {
			offset = Math.max(0, Math.min(menuWidth, d));
			content.setTranslationX(-offset);
			menuView.setTranslationX(menuWidth - offset);
		}
	}

	/** Wraps the caller's adapter so each row comes inside a Row. */
	class MenuAdapter implements WrapperListAdapter {
		final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row;
			if (convertView instanceof Row) {
				row = (Row) convertView;
				View v = adapter.getView(position, row.content, parent);
				if (v != row.content) {
					row.removeView(row.content);
					row.content = v;
					row.addView(v);
				}
				if (row == openRow) {
					openRow = null;
				}
				row.setOffset(0);
			} else {
				row = new Row(adapter.getView(position, null, parent));
			}
			row.position = position;
			return row;
		}

		@Override public ListAdapter getWrappedAdapter() { return adapter; }
		@Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
		@Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }
		@Override public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
		@Override public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }
		@Override public int getCount() { return adapter.getCount(); }
		@Override public Object getItem(int position) { return adapter.getItem(position); }
		@Override public long getItemId(int position) { return adapter.getItemId(position); }
		@Override public boolean hasStableIds() { return adapter.hasStableIds(); }
		@Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
		@Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
		@Override public boolean isEmpty() { return adapter.isEmpty(); }
	}
}
