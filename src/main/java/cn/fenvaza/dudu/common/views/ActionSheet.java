/*
 * Shows a bottom action menu from a Fragment. Builder puts the cancel title, the other titles and
 * the outside-touch flag into arguments, hands the listener straight to the new fragment and adds
 * it through the FragmentManager. onCreateView builds the dimmed overlay and button column in
 * code, attaches it to the activity's decor view and returns null. A click or outside tap sets
 * isCancel and removes the fragment; onDestroyView then detaches the overlay and reports onDismiss
 * with that flag.
 */
package cn.fenvaza.dudu.common.views;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.fenvaza.ldd.R;

/**
 * 底部弹出的操作菜单. A Fragment that lays a dimmed layer over the activity with a column of
 * buttons at the bottom and a cancel button below them. Built and shown through createBuilder().
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	private static final String ARG_CANCEL_TITLE = "cancel_title";
	private static final String ARG_OTHER_TITLES = "other_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
	/**
	 * The cancel button's id; other buttons take 101, 102 and so on, so onClick recovers their
	 * index by subtracting 101.
	 */
	private static final int CANCEL_BUTTON_ID = 100;

	private ActionSheetListener mListener;
	private View mView;
	/**
	 * Guards dismiss so a repeated tap does not commit a second remove; show clears it.
	 */
	private boolean mDismissed = true;
	/**
	 * Passed to onDismiss; it stays true unless one of the other buttons was tapped.
	 */
	private boolean isCancel = true;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(fragmentManager);
	}

	private void show(FragmentManager manager) {
		mDismissed = false;
		manager.beginTransaction().add(this, "actionSheet").commit();
	}

	private void dismiss() {
		if (!mDismissed) {
			mDismissed = true;
			getFragmentManager().beginTransaction().remove(this).commit();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		// Pixels per dp, used to scale padding and margins; the cast truncates, so density 2.0
		// gives 2 (10 * dp is 20 px) and density 1.5 gives 1.
		int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		FrameLayout root = new FrameLayout(context);
		// A semi-transparent backdrop; because it is clickable, it absorbs taps so they never
		// reach the activity beneath, even when outside taps do not cancel.
		root.setBackgroundColor(0x88000000);
		root.setClickable(true);
		if (getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isCancel = true;
					dismiss();
				}
			});
		}
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(10 * dp, 10 * dp, 10 * dp, 10 * dp);
		// Being clickable, the panel consumes taps on its padding, so those taps never trigger the
		// backdrop's cancel listener.
		panel.setClickable(true);
		String[] titles = getArguments().getStringArray(ARG_OTHER_TITLES);
		// A null titles array gives a sheet with only the cancel button.
		for (int i = 0; titles != null && i < titles.length; i++) {
			Button bt = new Button(context);
			// Ids start just above the cancel id: the third title gets 103, which onClick maps
			// back to index 2.
			bt.setId(CANCEL_BUTTON_ID + i + 1);
			bt.setText(titles[i]);
			bt.setTextColor(0xff1e82ff);
			bt.setOnClickListener(this);
			// 按位置选上、中、下或单独的背景
			if (titles.length == 1) {
				// With three titles the buttons get top, middle and bottom backgrounds; with two,
				// top and bottom.
				bt.setBackgroundDrawable(background(R.drawable.actionsheet_single_normal, R.drawable.actionsheet_single_pressed));
			} else if (i == 0) {
				bt.setBackgroundDrawable(background(R.drawable.actionsheet_top_normal, R.drawable.actionsheet_top_pressed));
			} else if (i == titles.length - 1) {
				bt.setBackgroundDrawable(background(R.drawable.actionsheet_bottom_normal, R.drawable.actionsheet_bottom_pressed));
			} else {
				bt.setBackgroundDrawable(background(R.drawable.actionsheet_middle_normal, R.drawable.actionsheet_middle_pressed));
			}
			panel.addView(bt);
		}
		Button cancel = new Button(context);
		cancel.setId(CANCEL_BUTTON_ID);
		cancel.setText(getArguments().getString(ARG_CANCEL_TITLE));
		cancel.setTextColor(0xff000000);
		cancel.setBackgroundDrawable(background(R.drawable.actionsheet_single_normal, R.drawable.actionsheet_single_pressed));
		cancel.setOnClickListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = 10 * dp;
		panel.addView(cancel, lp);
		root.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		mView = root;
		((ViewGroup) getActivity().getWindow().getDecorView()).addView(mView);
		// The fragment has no view of its own; the overlay lives on the decor view, so
		// onDestroyView must remove it there.
		return null;
	}

	/**
	 * The pressed state goes in first because a StateListDrawable uses the first matching entry,
	 * and the empty state set matches every state.
	 */
	private StateListDrawable background(int normal, int pressed) {
		StateListDrawable d = new StateListDrawable();
		d.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(pressed));
		d.addState(new int[] {}, getResources().getDrawable(normal));
		return d;
	}

	@Override
	public void onDestroyView() {
		((ViewGroup) getActivity().getWindow().getDecorView()).removeView(mView);
		if (mListener != null) {
			mListener.onDismiss(this, isCancel);
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// With three titles, tapping id 102 sets isCancel to false and reports index 1; tapping
		// 100 reports only the dismissal.
		isCancel = v.getId() == CANCEL_BUTTON_ID;
		if (!isCancel && mListener != null) {
			mListener.onOtherButtonClick(this, v.getId() - CANCEL_BUTTON_ID - 1);
		}
		dismiss();
	}

	public static class Builder {
		private final FragmentManager mFragmentManager;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		public Builder(FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		/**
		 * The listener is set on the instance rather than in the arguments; show marks the sheet
		 * as live before adding it.
		 */
		public ActionSheet show() {
			Bundle bundle = new Bundle();
			bundle.putString(ARG_CANCEL_TITLE, mCancelButtonTitle);
			bundle.putStringArray(ARG_OTHER_TITLES, mOtherButtonTitles);
			bundle.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
			ActionSheet actionSheet = new ActionSheet();
			actionSheet.setArguments(bundle);
			actionSheet.mListener = mListener;
			actionSheet.show(mFragmentManager);
			return actionSheet;
		}
	}
}
