/*
 * Draws a full background ring, a coloured arc for the share stored by setPercentage, and the
 * rounded percentage as text. All of these are sized from the smaller side of the view.
 * setPercentage clamps the value and invalidates so that onDraw repaints.
 */
package cn.fenvaza.dudu.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.fenvaza.ldd.R;

/**
 * 百分比圆环. A grey ring with an arc from 12 o'clock covering the given share, and the share as a
 * whole percentage in the middle. Ring colour and width come from CircleStrokeColor and
 * CircleStrokeWidth.
 */
public class PercentageCircle extends View {

	private float mPercentage = 0;
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public PercentageCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PercentageCircle);
		float stroke = a.getDimension(R.styleable.PercentageCircle_CircleStrokeWidth,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
		// The arc and the text share this colour; the ring keeps a fixed light colour.
		mArcPaint.setColor(a.getColor(R.styleable.PercentageCircle_CircleStrokeColor, 0xff2ec047));
		a.recycle();
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(stroke);
		mRingPaint.setColor(0xffdde5f0);
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeWidth(stroke);
		mTextPaint.setColor(mArcPaint.getColor());
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** @param percentage 0 to 1; values outside are clamped. */
	public void setPercentage(float percentage) {
		// e.g. 1.3 becomes 1 and -0.2 becomes 0, so the arc never goes past a full turn.
		mPercentage = Math.max(0, Math.min(1, percentage));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = mRingPaint.getStrokeWidth() / 2;
		// Uses a square of the smaller side, centred in the view by left and top.
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
		// Inset by half the stroke so the stroke stays inside the square.
		mOval.set(left + half, top + half, left + size - half, top + size - half);
		canvas.drawArc(mOval, 0, 360, false, mRingPaint);
		// drawArc puts 0 degrees at 3 o'clock, so -90 starts at 12 and sweeps clockwise.
		canvas.drawArc(mOval, -90, 360 * mPercentage, false, mArcPaint);
		// The text height is a fifth of the circle's size.
		mTextPaint.setTextSize(size / 5);
		// Math.round gives a whole percent, e.g. 0.456 shows 46%; moving the baseline by half of
		// ascent plus descent centres the glyphs vertically.
		canvas.drawText(Math.round(mPercentage * 100) + "%", getWidth() / 2f,
				getHeight() / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
	}
}
