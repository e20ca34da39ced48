/*
 * Shows a password as a row of boxes fed by a hidden EditText that holds the real text. Every edit
 * runs the watcher, which calls refreshCells to copy the text into the boxes and then tells the
 * listener. setPassword and clearPassword write to the EditText, so they take the same path.
 * mVisible chooses between the real characters and the mask, and changing it redraws the boxes
 * without changing the text.
 */
package cn.fenvaza.dudu.common.views.gridpassword;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvaza.ldd.R;

/**
 * 格子密码输入框. A row of passwordLength boxes, one character each. Typing goes to a see-through
 * EditText laid over the boxes; each change is copied into the boxes, shown as typed or as the
 * passwordTransformation character.
 */
public class GridPasswordView extends FrameLayout implements PasswordView {

	public interface OnPasswordChangedListener {
		/** 输入内容改变 */
		void onTextChanged(String psw);

		/** 所有格子填满 */
		void onInputFinish(String psw);
	}

	private final TextView[] mCells;
	private final EditText mInput;
	private final String mTransformation;
	private boolean mVisible = false;
	private OnPasswordChangedListener mListener;

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridPasswordView);
		// This length also sets the EditText's limit and the length that counts as finished.
		int length = a.getInt(R.styleable.GridPasswordView_passwordLength, 6);
		int textColor = a.getColor(R.styleable.GridPasswordView_textColor, 0xff333333);
		float textSize = a.getDimension(R.styleable.GridPasswordView_textSize, 16 * dp);
		int lineColor = a.getColor(R.styleable.GridPasswordView_lineColor, 0xffaaaaaa);
		int lineWidth = a.getDimensionPixelSize(R.styleable.GridPasswordView_lineWidth, (int) dp);
		int gridColor = a.getColor(R.styleable.GridPasswordView_gridColor, 0xffffffff);
		String transformation = a.getString(R.styleable.GridPasswordView_passwordTransformation);
		int type = a.getInt(R.styleable.GridPasswordView_passwordType, 0);
		a.recycle();
		// The mask defaults to a filled circle when the attribute is absent.
		mTransformation = transformation == null ? "●" : transformation;

		GradientDrawable frame = new GradientDrawable();
		frame.setColor(gridColor);
		// The stroke draws the outer border; the row is padded by the same width so the cells sit
		// inside it.
		frame.setStroke(lineWidth, lineColor);
		LinearLayout row = new LinearLayout(context);
		row.setBackgroundDrawable(frame);
		row.setPadding(lineWidth, lineWidth, lineWidth, lineWidth);
		mCells = new TextView[length];
		for (int i = 0; i < length; i++) {
			// Dividers go only between cells, so n cells get n-1 dividers.
			if (i > 0) {
				View divider = new View(context);
				divider.setBackgroundColor(lineColor);
				row.addView(divider, new LinearLayout.LayoutParams(lineWidth, LayoutParams.MATCH_PARENT));
			}
			mCells[i] = new TextView(context);
			mCells[i].setGravity(Gravity.CENTER);
			mCells[i].setTextColor(textColor);
			mCells[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			// Zero width with weight 1 gives every cell an equal share.
			row.addView(mCells[i], new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Added after the row, so it lies on top and takes the taps and keyboard input.
		mInput = new EditText(context);
		mInput.setBackgroundColor(0);
		// Transparent background and text with no cursor leave only the cells visible.
		mInput.setTextColor(0);
		mInput.setCursorVisible(false);
		// Caps input at the cell count, so typed text never overruns the boxes.
		mInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
		mInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Cells update before the listener runs, so they already match what it receives.
				refreshCells();
				if (mListener != null) {
					mListener.onTextChanged(s.toString());
					// Fires on each change that leaves all cells filled, e.g. 6 of 6.
					if (s.length() == mCells.length) {
						mListener.onInputFinish(s.toString());
					}
				}
			}
		});
		addView(mInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The attribute is an index into PasswordType's constants, 0 by default.
		setPasswordType(PasswordType.values()[type]);
	}

	private void refreshCells() {
		String psw = getPassWord();
		for (int i = 0; i < mCells.length; i++) {
			// Cells beyond the text are empty; e.g. "12" in 6 cells with mVisible false shows two
			// masks, then four blanks.
			mCells[i].setText(i >= psw.length() ? "" : mVisible ? String.valueOf(psw.charAt(i)) : mTransformation);
		}
	}

	@Override
	public void clearPassword() {
		// Goes through the watcher, so the cells clear and the listener receives the empty string.
		mInput.setText("");
	}

	@Override
	public void setPasswordType(PasswordType passwordType) {
		// Changes only the input type and keyboard; what the cells show still depends on mVisible.
		switch (passwordType) {
		case NUMBER:
			mInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			break;
		case TEXT:
			mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		case TEXTVISIBLE:
			mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			break;
		case TEXTWEB:
			mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
			break;
		}
	}

	@Override
	public String getPassWord() {
		return mInput.getText().toString();
	}

	@Override
	public void setPassword(String password) {
		mInput.setText(password);
	}

	@Override
	public void setPasswordVisibility(boolean visible) {
		// Redraws the cells only; the text stays the same and the listener is not called.
		mVisible = visible;
		refreshCells();
	}

	@Override
	public void togglePasswordVisibility() {
		setPasswordVisibility(!mVisible);
	}

	@Override
	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		mListener = listener;
	}
}
