/*
 * Draws a ring gauge with a green arc that grows clockwise from the top, and the count with a 分
 * suffix in the middle. setStart(int) sets the target and opens the gate. A Handler task started
 * by setCurProgress() then raises curProgress by one every 10 ms and redraws. setClear() closes
 * the gate and queues a reset to zero on the same Handler.
 */
package cn.fenvaza.dudu.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆弧进度条.
 */
public class CarRunAllIndexProgressBar extends View {

	private int maxProgress = 100;
	private int curProgress = 0;
	/**
	 * Stroke width in pixels; onDraw also uses it for the ring insets and the centre.
	 */
	private int progressStoreWith = 4;
	
	
	/**
	 * Holds curProgress before each increment, so the text reads one step behind the arc.
	 */
	private String count = "0";

	int radius = 0;
	
	int center_x;
	int center_y;
	
    boolean bStart = false;
    /**
     * -1 means no target, since curProgress (at least 0) never satisfies curProgress <= -1.
     */
    int progress = -1;
    
	Handler _handler = new Handler();


	public CarRunAllIndexProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public String getCount(){
		return count;
	}
	
	public void setCurProgress() {
		
	    // The task posts itself again every 10 ms whether or not it advanced. With target 80, the
	    // last step shows "80" and leaves curProgress at 81, and after that the check fails on
	    // every tick.
	    _handler.postDelayed(new Runnable() {
            public void run() {
                if (curProgress <= progress && bStart ) {
                    count =""+curProgress ;
                	curProgress++ ;
                	invalidate();
                }
                _handler.postDelayed(this, 10);
            }
        }, 10);
		
		invalidate();
	}
	
	public void setClear() {
    	bStart = false;
    	// The reset is queued on the Handler, so it runs after any tick already queued rather than
    	// in the middle of one.
    	Runnable mMoveImage = new Runnable() {
            public void run() {
            	curProgress = 0;
            	count = "0";
            	progress = -1;
            }
        };
        _handler.postDelayed(mMoveImage, 0);
        
        invalidate();
	}
	public void setStart(int i) {
    	bStart = true;
    	progress = i;
    	
	}

	private RectF mOval1 = new RectF();
	private RectF mOval2 = new RectF();
	private Paint mPaint = new Paint();
	
	/**
	 * Restores stroke style, width and light colour on each frame, because onDraw ends with fill
	 * style and green paint.
	 */
	private void Paint1()
	{
		mPaint.setAntiAlias(true);// 設置畫筆為抗鋸齒
		mPaint.setColor(Color.rgb(232, 238, 246));// 設置畫筆顏色
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(progressStoreWith);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawColor(Color.TRANSPARENT);
		Paint1();
		
        // 计算圆心
        int width = getWidth();
        int height = getHeight();
        // A non-square view draws in a square the size of its smaller side, anchored top-left.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
            radius = min / 2 - progressStoreWith;
        }
        
        center_x = (width - progressStoreWith) / 2;
        center_y = (height - progressStoreWith) / 2;
        
        // Inset is half the stroke plus 4: for a side of 200, the outer ring spans 6 to 194.
        mOval1.left = progressStoreWith / 2 + 4;
        mOval1.top = progressStoreWith / 2 + 4;
        mOval1.right = width - progressStoreWith / 2 - 4;
        mOval1.bottom = height - progressStoreWith / 2 - 4;
        
        canvas.drawArc(mOval1, 0, 360, false, mPaint);
        
        //设置内圆背景颜色
        mPaint.setColor(Color.rgb(209,220,237));

        // The inner ring is inset by 30, spanning 30 to 170 for a side of 200.
        mOval2.top = progressStoreWith / 2 + 28;
        mOval2.left = progressStoreWith / 2 + 28;
        mOval2.right = width - progressStoreWith / 2 - 28;
        mOval2.bottom = height - progressStoreWith / 2 - 28;
        
        canvas.drawArc(mOval2, 0, 360, false, mPaint);
        
        mPaint.setColor(Color.rgb(46, 192, 71));
        canvas.drawArc(mOval1, -90, getAngle(curProgress), false, mPaint);
        
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(center_x, progressStoreWith / 2 + 4, 5, mPaint);
        
        // For height 300 the count is 100 px tall, with its baseline at 150 + 50 - 15 = 185.
        int txtHeight1 = height/3;
        mPaint.setTextSize(txtHeight1);
        int txtWith1 = (int) mPaint.measureText(count, 0, count.length());
        canvas.drawText(count, width/2 -txtWith1/2 - 5, height/2+txtHeight1/2 - 15, mPaint);
        
        mPaint.setTextSize(25);
        String str = "分";
        canvas.drawText(str,width/2 +txtHeight1/2 + 5, height/2+txtHeight1/2 - 15, mPaint);
        
        mPaint.setTextSize(width/3);
        
	}

	public float getAngle(int progress) {
		// The float cast avoids integer division: 25 gives 90 degrees, while 25 / 100 in ints is
		// 0.
		return (progress / (float) (maxProgress) * 360);
	}
	
}
