/*
 * Holds the picture's placement in one Matrix. fit sets it to a centred fit whenever a bitmap is
 * set or the size changes, and records that scale as mFitScale. Gestures then post-scale or
 * post-translate the matrix, and apply re-centres or clamps it before it is shown. The scale stays
 * uniform, so the X scale entry stands for both axes.
 */
package cn.fenvaza.dudu.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放图片. The picture starts fitted to the view and centred. Pinch zooms between that size and
 * four times it, a drag moves a zoomed picture, a double tap switches between fitted and twice the
 * fitted size, and a single tap is a click.
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private final Matrix mMatrix = new Matrix();
	/**
	 * The scale at which the whole picture fits; the zoom limits are multiples of it.
	 */
	private float mFitScale = 1f;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				// Clamps each step so the result stays between fit and four times fit; e.g. fit
				// 0.5 and current 1.8 allow a factor of at most 2.0 / 1.8 ≈ 1.11.
				float factor = Math.max(mFitScale / scale, Math.min(MAX_ZOOM * mFitScale / scale, detector.getScaleFactor()));
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				mMatrix.postTranslate(-dx, -dy);
				apply();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1.01 margin absorbs rounding, so a picture at fit counts as unzoomed and
				// goes to twice fit; anything larger returns to fit.
				float target = getScale() > mFitScale * 1.01f ? mFitScale : mFitScale * 2;
				mMatrix.postScale(target / getScale(), target / getScale(), e.getX(), e.getY());
				apply();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	public void setImage(Bitmap bitmap) {
		setImageBitmap(bitmap);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private void fit() {
		// Needs both a drawable and a laid-out size; whichever of the two triggers comes later
		// does the work.
		if (getDrawable() == null || getWidth() == 0) {
			return;
		}
		RectF src = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		mMatrix.setRectToRect(src, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		mFitScale = getScale();
		setImageMatrix(mMatrix);
	}

	private float getScale() {
		float[] v = new float[9];
		mMatrix.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	/** Keeps the picture centred along a side where it is smaller than the view, and the view covered where it is larger. */
	private void apply() {
		// The picture's bounds mapped through the matrix into view coordinates.
		RectF r = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		mMatrix.mapRect(r);
		float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
				: Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
		float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
				: Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		// Pans, taps and double taps are skipped while a pinch is running.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		// Claims every event so the detectors see the whole gesture stream.
		return true;
	}
}
