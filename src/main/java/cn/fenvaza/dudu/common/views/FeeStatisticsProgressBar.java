/*
 * Draws a ring chart of cost shares and lets the user pick a slice by touching it. setValue stores
 * percentages out of 100 along with matching cost entries. setLength then builds array_feeStat,
 * the slice list with the chosen slice first and centred at the bottom of the ring. onDraw paints
 * the backdrop rings, the slices and the total text, and records the slice ring bounds in oval2.
 * onTouch passes the touch to pointInArc, which uses oval2 to find the touched slice, and
 * refreshNew rotates the list so that slice leads, recentres it and reports it through the
 * delegate.
 */
package cn.fenvaza.dudu.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import cn.fenvaza.dudu.common.model.Model_cost_summary.Model_cost;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;
import java.util.List;

public class FeeStatisticsProgressBar extends View
														implements OnTouchListener {

	/**
	 * Receives the title, value and percentage of the slice that refreshNew or refresh has just
	 * moved to the front.
	 */
	public interface feeStatisticsProgressBarInterface {
		public void onClickFeeStatistics(String title, String value,
				float percent);
	}


	feeStatisticsProgressBarInterface delegate;

	public void setFeeStatisticsProgressBarInterface(
			feeStatisticsProgressBarInterface delegate) {
		this.delegate = delegate;
	}

	/**
	 * Progress total that getAngle maps onto a full 360 degrees.
	 */
	private int maxProgress = 100;

	private int progress = 0;

	private int progressStrokeWidth = 40;

	/**
	 * Holds a colour resource id, not a colour value; onDraw resolves it through
	 * getResources().getColor for the inner ring.
	 */
	int innerCircleColor = R.color.fee_static_yuanneicolor;

	/**
	 * Slices in drawing order, with entry 0 the selected slice; onDraw and pointInArc both walk
	 * this list, so hit indices match drawing positions.
	 */
	ArrayList<Model_feeStat> array_feeStat = new ArrayList<Model_feeStat>();

	ArrayList<Integer> array_color = new ArrayList<Integer>();

	ArrayList<Model_cost> array_Model_cost = new ArrayList<Model_cost>();

	int cur_index = 0;

	public FeeStatisticsProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnTouchListener(this);
	}

	String money = "";

	public void setMoney(String money) {
		this.money = money;
		invalidate();
	}

	/**
	 * Slice percentages out of 100, indexed like array_Model_cost; setValue appends to whatever is
	 * already held, and cleanView empties it.
	 */
	ArrayList<Float> array_value = new ArrayList<Float>();
	long color_value_s = 0xffa9d86e;
	long color_value_e = 0xfff8a20f;

	/**
	 * Colours here are fixed by position in array_value, running from the start colour at index 0
	 * toward the end colour.
	 */
	public void setValue(float[] value, ArrayList<Model_cost> array_Model_cost) {
		for (int i = 0; i < value.length; i++) {
			this.array_value.add(value[i]);
		}
		this.array_Model_cost = array_Model_cost;
		if (array_value.size() > 0) {
			// Each channel steps by its difference between the two colours divided by the slice count.
			// With 4 slices, slice i gets the start colour plus i quarters of that difference.
			for (int i = 0; i < array_value.size(); i++) {
				array_color.add(sliceColor(i, array_value.size()));
			}
		}
	}

	/**
	 * Interpolates each ARGB channel with integer arithmetic, so fractions are dropped; callers
	 * pass i below n, so the result never quite reaches the end colour.
	 */
	private int sliceColor(int i, int n) {
		int s = (int) color_value_s;
		int e = (int) color_value_e;
		return Color.argb(
				Color.alpha(s) + (Color.alpha(e) - Color.alpha(s)) * i / n,
				Color.red(s) + (Color.red(e) - Color.red(s)) * i / n,
				Color.green(s) + (Color.green(e) - Color.green(s)) * i / n,
				Color.blue(s) + (Color.blue(e) - Color.blue(s)) * i / n);
	}

	boolean bClean = false;

	/**
	 * Rebuilds array_feeStat with the slice at index first, in the start colour, followed
	 * clockwise by the rest in their original order; index must be valid for both array_value and
	 * array_Model_cost.
	 */
	public void setLength(int index, boolean isClick) {
		if (array_value.size() == 0) {
			return;
		}
		array_feeStat.clear();
		Model_feeStat item = new Model_feeStat();
		float degree = array_value.get(index);
		// A 20 percent slice sweeps 72 degrees and starts at 90 - 36 = 54, so its middle sits at
		// 90 degrees, the bottom of the ring in drawArc's clockwise angles.
		item.startAngle = (360 * degree / 100) / 2;
		item.startAngle = 90 - (item.startAngle);
		item.sweepAngle = (360 * degree / 100);
		item.percent = array_value.get(index);
		item.color = (int) color_value_s;
		item.type = array_Model_cost.get(index).title;
		item.value = array_Model_cost.get(index).value;
		array_feeStat.add(item);
		int count = 1;
		for (int i = 0; i < array_value.size(); i++) {
			if (i != index) {
				float bb = array_value.get(i);
				bb = (360 * bb / 100);
				Model_feeStat item1 = new Model_feeStat();
				// Each following slice starts where the one before it ends, so angles grow past
				// 360 instead of wrapping; pointInArc allows for this by also testing shifted
				// ranges.
				item1.startAngle = array_feeStat.get(count - 1).startAngle
						+ array_feeStat.get(count - 1).sweepAngle;
				item1.sweepAngle = bb;
				item1.percent = array_value.get(i);
				// The colour step is the slice's position in the new list, not its index in
				// array_value, so the gradient follows drawing order.
				item1.color = sliceColor(array_feeStat.size(), array_value.size());
				// Title and value are copied only when both lists have the same length; otherwise
				// they stay null.
				if (array_value.size() == array_Model_cost.size()) {
					item1.type = array_Model_cost.get(i).title;
					item1.value = array_Model_cost.get(i).value;
				}
				array_feeStat.add(item1);
				count++;
			}
		}
		postInvalidate();
	}

	/**
	 * Moves the slice at position to the front of array_feeStat in place, keeping the cyclic order
	 * of the others, then shifts the angles so the chosen slice is centred at 90 degrees again.
	 */
	public void refreshNew(int position) {
		List<Model_feeStat> array_curFeestat = new ArrayList<Model_feeStat>(
				array_feeStat);
		float diff = 0;
		Model_feeStat curModel = array_feeStat.get(position);
		if (position > 0) {
			diff = array_feeStat.get(position).startAngle;
			float bb = curModel.percent;
			bb = (360 * bb / 100);
			// diff is how far the slice must turn back: a 20 percent slice starting at 198 has bb
			// 72 and a target start of 54, so diff is 144 and every later slice loses 144 degrees.
			diff = diff - (90 - bb / 2);
			curModel.startAngle = 90 - (bb / 2);

			// Dropping the first position entries and appending them from the snapshot rotates the
			// list; the snapshot holds references to the same objects, so the slices themselves
			// are not copied.
			for (int model_index = 0; model_index < position; model_index++) {
				array_feeStat.remove(0);
			}

			for (int model_index = 0; model_index < position; model_index++) {
				array_feeStat.add(array_curFeestat.get(model_index));
			}

			// Starts at 1 because the selected slice, now at index 0, already has its start set;
			// shifted angles may become negative, which pointInArc also handles.
			for (int i = 1; i < array_feeStat.size(); i++) {
				Model_feeStat index = array_feeStat.get(i);
				index.startAngle = index.startAngle - diff;
			}
		}

		// Runs for position 0 too, so the delegate must be set before any touch reaches this
		// method.
		delegate.onClickFeeStatistics(curModel.type, curModel.value,
				curModel.percent);
		postInvalidate();
	}

	/**
	 * Puts the slice at position first, centred at 90 degrees, then the others in ascending index
	 * order, each starting where the previous one ends and wrapped once if above 360; the rebuilt
	 * list replaces array_feeStat.
	 */
	public void refresh(int position) {
		ArrayList<Model_feeStat> array_test = new ArrayList<Model_feeStat>();

		Model_feeStat item = array_feeStat.get(position);
		float degree = item.percent;
		item.startAngle = 360 * degree / 100;
		item.startAngle = 90 - (item.startAngle / 2);
		item.sweepAngle = (360 * degree / 100);
		array_test.add(item);
		int count = 1;
		for (int i = 0; i < array_feeStat.size(); i++) {

			if (i != position) {

				Model_feeStat item1 = array_feeStat.get(i);
				float bb = item1.percent;
				bb = (360 * bb / 100);
				MyLog.e("sss", i + "_" + count + "_" + array_test.size());
				item1.startAngle = array_test.get(count - 1).startAngle
						+ array_test.get(count - 1).sweepAngle;
				if (item1.startAngle > 360) {
					item1.startAngle = item1.startAngle - 360;
				}
				item1.sweepAngle = bb;
				array_test.add(item1);
				count++;
			}
		}
		array_feeStat.clear();
		array_feeStat = array_test;
		delegate.onClickFeeStatistics(item.type, item.value, item.percent);
		postInvalidate();
	}

	/**
	 * Empties the slices so onDraw paints only the backdrop rings, and shows a total of 0.
	 */
	public void cleanView() {
		array_value.clear();
		array_feeStat.clear();
		money = "0";

		postInvalidate();
	}

	RectF oval = new RectF();
	RectF oval2 = new RectF();
	RectF oval3 = new RectF();
	RectF oval4 = new RectF();

	Paint paint = new Paint();
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only the shorter side is used, so the chart is a square anchored at the top-left corner.
		int centreY = getWidth();
		int centreX = getHeight();

		int max = Math.min(centreY, centreX);
		centreY=max;
		centreX=max;
		paint.setAntiAlias(true);
		canvas.drawColor(Color.TRANSPARENT);

		 paint.setColor(Color.WHITE);
		paint.setStrokeWidth(progressStrokeWidth);
		paint.setStyle(Paint.Style.STROKE);

		oval.left = progressStrokeWidth / 2;
		oval.top = progressStrokeWidth / 2;
		oval.right = centreY - progressStrokeWidth / 2;
		oval.bottom = centreX - progressStrokeWidth / 2;

		// Full white ring that sits behind everything; the -90 start angle begins it at the top.
		canvas.drawArc(oval, -90, 360, false, paint);

		paint.setColor(getResources().getColor(innerCircleColor));
		paint.setStrokeWidth(progressStrokeWidth + 52);

		// Inset by 29 pixels and drawn with a much wider stroke, this ring gives the band its
		// inner colour.
		oval3.left = progressStrokeWidth / 2 + 29;
		oval3.top = progressStrokeWidth / 2 + 29;
		oval3.right = centreY - progressStrokeWidth / 2 - 29;
		oval3.bottom = centreX - progressStrokeWidth / 2 - 29;

		canvas.drawArc(oval3, -90, 360, false, paint);

		paint.setColor(Color.WHITE);
		canvas.drawColor(Color.TRANSPARENT);
		paint.setStrokeWidth(progressStrokeWidth + 52);
		paint.setStyle(Paint.Style.STROKE);

		// Slices are drawn on oval2, and pointInArc reads its bounds, so touches are only located
		// correctly after a first draw.
		oval2.left = progressStrokeWidth / 2 + 28;
		oval2.top = progressStrokeWidth / 2 + 28;
		oval2.right = centreY - progressStrokeWidth / 2 - 28;
		oval2.bottom = centreX - progressStrokeWidth / 2 - 28;

		oval4.left = progressStrokeWidth / 2 + 30;
		oval4.top = progressStrokeWidth / 2 + 30;
		oval4.right = centreY - progressStrokeWidth / 2 - 30;
		oval4.bottom = centreX - progressStrokeWidth / 2 - 30;

		MyLog.e("array_feeStat.size()", array_feeStat.size() + "_");
		float scalend = 0;
		for (int index = 0; index < array_feeStat.size(); index++) {
			Model_feeStat item = array_feeStat.get(index);
			paint.setColor(item.color);
			// The selected slice is drawn 52 pixels wider than the base stroke and the others 40,
			// so it stands out; when other slices exist it is inset 2 degrees at each end to leave
			// gaps.
			if (index == 0) {
				paint.setStrokeWidth(progressStrokeWidth + 52);
				if (array_feeStat.size()==1) {
					canvas.drawArc(oval2, item.startAngle, item.sweepAngle, false,
							paint);
				}else {
					canvas.drawArc(oval2, item.startAngle+2, item.sweepAngle-4, false,
							paint);
				}
			} else {
				paint.setStrokeWidth(progressStrokeWidth + 40);
				if (index == array_feeStat.size() - 1 && array_feeStat.size()>1)
				{
					// trim the last arc so it does not overlap the first one
					Model_feeStat item_first = array_feeStat.get(0);
					float ss=item.startAngle+item.sweepAngle;
			
					// The last slice is cut by however far it runs past the first slice's start. The
					// first start is compared as its value plus 360. Example: the first
					// starts at 54 and the last ends at 420, so 6 degrees are cut.
					scalend=(ss-(360+item_first.startAngle));
					if (scalend<0) {
						scalend=0;
					}
				}
				// scalend stays 0 until the last slice, so only that slice is shortened.
				canvas.drawArc(oval2, item.startAngle, item.sweepAngle-scalend,
						false, paint);
			}
			MyLog.e(
					"model",
					item.startAngle + "_" + item.sweepAngle + "_" + item.color);
		}
		paint.setStrokeWidth(1);

		String str_title = "总计";
		// Both text lines are centred horizontally on the square, with the title 60 pixels above
		// the amount.
		int totalH = centreX / 10;
		paint.setTextSize(50F);
		paint.setColor(getResources().getColor(R.color.feestatistics_text_hui));
		int txtWidth = (int) paint.measureText(str_title, 0, str_title.length());
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(str_title, centreY / 2 - txtWidth / 2, centreX / 2
				+ totalH / 2 - 60, paint);
		String str_cost = String.valueOf(money) + "元";
		paint.setStrokeWidth(1);
		paint.setTextSize(40F);

		float MoneytxtWidth = paint.measureText(str_cost, 0, str_cost.length());
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(str_cost, centreY / 2 - MoneytxtWidth / 2, centreX / 2
				+ totalH / 2, paint);
	}

	/**
	 * Scales a progress value against maxProgress: 25 out of 100 gives 90 degrees.
	 */
	public float getAngle(int degree) {
		return (float) degree / maxProgress * 360.0f;
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	/**
	 * postInvalidate queues the redraw, so unlike setProgress this may be called from a worker
	 * thread.
	 */
	public void setProgressNotInUiThread(int progress) {
		this.progress = progress;
		this.postInvalidate();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			float x = event.getX();
			float y = event.getY();
			int pointInCircle = pointInArc(x, y);
			if (pointInCircle != -1) {

				MyLog.e("onTouch", "onTouch " + pointInCircle);

				refreshNew(pointInCircle);

			}
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}

	/**
	 * Returns the index in array_feeStat of the slice under the point, or -1 when the point is off
	 * the ring or matches no slice range.
	 */
	int pointInArc(float x, float y) {
		MyLog.e("pointInArc", oval2.left + "_" + oval2.top + "_"
				+ oval2.right + "_" + oval2.bottom);
		float radius = oval2.width() / 2;
		float circle_x = oval2.centerX();
		float circle_y = oval2.centerY();
		float distance = (float) Math.sqrt((circle_x - x) * (circle_x - x)
				+ (circle_y - y) * (circle_y - y));

		MyLog.e("x,y", x + "_" + y + "_" + circle_x + "_" + circle_y);
		MyLog.e("pointInArc", "_" + distance + "_" + radius + "_"
				+ (radius - (progressStrokeWidth + 52)));
		// Accepts points up to 20 pixels beyond oval2's radius and inward as far as the inner edge
		// of the wide selected stroke.
		if (distance > (20 + radius)
				|| distance < (radius - (progressStrokeWidth + 52))) {
			return -1;
		} else {
			// The asin of the vertical share gives 0 to 90 degrees; the branches below place it in
			// the right quadrant, measured clockwise from three o'clock with y pointing down.
			float angle = Math.abs((y - circle_y) / distance);
			angle = (float) Math.asin(angle);
			angle = (float) (180 * angle / Math.PI);

			// A touch straight above the centre has y above circle_y and x not right of it, so it
			// becomes 180 + 90 = 270; results run from -90 to 270.
			if (y > circle_y) {
				if (x < circle_x)
				{
					angle = 180 - Math.abs(angle);
				} else {
					angle = Math.abs(angle);
				}
			} else {
				if (x > circle_x) {
					angle = -Math.abs(angle);
				} else {
					angle = 180 + Math.abs(angle);
				}
			}

			MyLog.e("angle", "angle " + "" + angle);
			for (int i = 0; i < array_feeStat.size(); i++) {
				Model_feeStat feeStat = array_feeStat.get(i);
				// After rotation a slice's angles may lie below 0 or above 360, so each range is
				// also tried shifted by one full turn either way, and the first match wins.
				if (((angle >= feeStat.startAngle) && (angle <= (feeStat.startAngle + feeStat.sweepAngle)))
						|| ((angle >= (feeStat.startAngle + 360))
								&& (angle <= ((feeStat.startAngle + feeStat.sweepAngle + 360)))
								|| ((angle >= (feeStat.startAngle - 360))
										&& (angle <= ((feeStat.startAngle
												+ feeStat.sweepAngle - 360)))))) {
					return i;
				}
			}
			return -1;
		}
	}
}
