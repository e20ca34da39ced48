/*
 * Inflates the title bar layout into itself and keeps its five views: left image button, left
 * subtitle, title, right image button and right text button. The subtitle and both right buttons
 * start hidden. Other code reaches these views through the getters and visibility setters.
 */
package cn.fenvaza.dudu.example.parking.basic.activity.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenvaza.ldd.R;

/**
 * 标题栏 (layout titlebar_base): a left image button with an optional subtitle beside it, the
 * title in the middle, and on the right an image button and a text button. The right buttons and
 * the subtitle start hidden; setting one up through TitleImpl shows it.
 */
public class TitleBar extends RelativeLayout {

	private ImageView leftButton;
	private TextView leftSubTitle;
	private TextView titleText;
	private ImageView rightButtonFirst;
	private TextView rightButtonSecond;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true makes the inflated views children of this RelativeLayout.
		LayoutInflater.from(context).inflate(R.layout.titlebar_base, this, true);
		leftButton = (ImageView) findViewById(R.id.title_left_button);
		leftSubTitle = (TextView) findViewById(R.id.title_left_subtitle);
		titleText = (TextView) findViewById(R.id.title_text);
		rightButtonFirst = (ImageView) findViewById(R.id.title_right_button_first);
		rightButtonSecond = (TextView) findViewById(R.id.title_right_button_second);
		// Hidden at start so the bar shows only the left button and title until a caller turns the
		// others on.
		leftSubTitle.setVisibility(GONE);
		rightButtonFirst.setVisibility(GONE);
		rightButtonSecond.setVisibility(GONE);
	}

	public void hide() {
		// GONE also frees the bar's space in the parent layout.
		setVisibility(GONE);
	}

	public ImageView getLeftButton() {
		return leftButton;
	}

	public TextView getTitleText() {
		return titleText;
	}

	public ImageView getRightButtonFirst() {
		return rightButtonFirst;
	}

	public TextView getRightButtonSecond() {
		return rightButtonSecond;
	}

	public void setLeftButtonVisible(boolean flag) {
		// false gives GONE, not INVISIBLE, so the title area can use the freed space.
		leftButton.setVisibility(flag ? VISIBLE : GONE);
	}

	public void setLeftSubTitle(CharSequence text) {
		leftSubTitle.setText(text);
	}

	public void setLeftSubtTitleListener(View.OnClickListener listener) {
		leftSubTitle.setOnClickListener(listener);
	}

	public void setLeftSubtTitleVisible(boolean flag) {
		leftSubTitle.setVisibility(flag ? VISIBLE : GONE);
	}

	public void setRightButtonFirstVisible(boolean flag) {
		rightButtonFirst.setVisibility(flag ? VISIBLE : GONE);
	}

	public void setRightButtonSecondText(int resId) {
		rightButtonSecond.setText(resId);
	}

	public void setRightButtonSecondVisible(boolean flag) {
		rightButtonSecond.setVisibility(flag ? VISIBLE : GONE);
	}
}
