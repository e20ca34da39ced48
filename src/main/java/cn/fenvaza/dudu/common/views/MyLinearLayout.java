/*
 * A LinearLayout that never intercepts its children's touches. If the static flag bRequest is set
 * when a gesture goes down, it stops its parent from intercepting the rest of that gesture and
 * then consumes the touch events it receives itself.
 */
package cn.fenvaza.dudu.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {
	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLinearLayout(Context context) {
		this(context, null);
	}

	boolean isrequestDisallow=false;
	/**
	 * Static, so setting it affects every instance; it is read only at ACTION_DOWN.
	 */
	public static boolean bRequest=false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {


		int action = ev.getActionMasked();
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			if (bRequest) {
				getParent().requestDisallowInterceptTouchEvent(true);
				isrequestDisallow=true;

			} else {
				isrequestDisallow=false;
			}


			break;
		case MotionEvent.ACTION_MOVE:
			if (isrequestDisallow) {

			} else {

			}
			break;
		case MotionEvent.ACTION_UP:

			break;
		default:
			break;
		}

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consumes events only for gestures that began while bRequest was set.
		return isrequestDisallow;
	}

}
