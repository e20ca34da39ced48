package cn.fenvaza.dudu.common.views.pinnedheaderexpandablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Vertical layout of a header above a list. Only its listener interface is used: the list's owner
 * says through it when the list is at its top and the header may take the gesture.
 */
public class StickyLayout extends LinearLayout {

	public interface OnGiveUpTouchEventListener {
		/** true when the content is at its top and the gesture may move the header. */
		boolean giveUpTouchEvent(MotionEvent event);
	}

	public StickyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}
}
