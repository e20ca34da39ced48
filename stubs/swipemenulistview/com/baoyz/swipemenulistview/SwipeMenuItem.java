// Stand-in for SwipeMenuListView's SwipeMenuItem: one button of a row's menu (width in px, title, colours, text size in sp).
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {
	int width;
	String title;
	int backgroundRes;
	int titleColor;
	int titleSize;

	public SwipeMenuItem(Context context) {
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBackground(int resId) {
		this.backgroundRes = resId;
	}

	public void setTitleColor(int color) {
		this.titleColor = color;
	}

	public void setTitleSize(int sp) {
		this.titleSize = sp;
	}
}
