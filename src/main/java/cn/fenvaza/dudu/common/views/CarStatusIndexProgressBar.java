/*
 * Draws the same ring gauge, but its counting task is a field, so it can be cancelled, and its
 * speed can be set. setStart() opens the gate, and setCurProgress(int) sets the target and
 * schedules runCircle, which raises curProgress once every interval ms. isStop() reports isEnd,
 * which is set once a tick can no longer advance. setProgress(int) jumps straight to a value, and
 * setClear() cancels runCircle and queues a reset to zero.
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
public class CarStatusIndexProgressBar extends View {

	private int maxProgress = 100;
	private int curProgress = 0;
	private int targerProgress = 100;
	private int progressStoreWith = 4;
	
	
	private String count = "0";
	/**
	 * Delay in ms between steps; setInterval turns values of 0 or below into 0, so steps are
	 * posted with no delay.
	 */
	private int interval = 0;
	/**
	 * Set by runCircle on a tick that does not advance and by setProgress; setClear clears it.
	 */
	private Boolean isEnd = false;

	int radius = 0;
	
	int center_x;
	int center_y;
	
    boolean bStart = false;
    
	Handler _handler = new Handler();


	public CarStatusIndexProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setCurProgress(int progress) {
		targerProgress = progress;
		// runCircle keeps rescheduling itself, so after this call it ticks until setProgress or
		// setClear removes it.
		_handler.postDelayed(runCircle, interval);
		
		invalidate();
	}
	
	/**
	 * This sets the drawn arc and the count text directly and stops a running animation, so the
	 * ring rests at this value and isStop() is true.
	 */
	public void setProgress(int progress) {
		_handler.removeCallbacks(runCircle);
		curProgress = progress;
		count = "" + progress;
		isEnd = true;
		invalidate();
	}
	
	public void setInterval(int progress) {
		if(progress<=0){
			interval = 0;
		}else{
			interval = progress;
		}
	}
	
	public void setClear() {
		bStart = false;
		isEnd = false;
    	// The reset is queued on the Handler. The removeCallbacks below cancels only runCircle, so
    	// this reset still runs.
    	Runnable mMoveImage = new Runnable() {
            public void run() {
            	curProgress = 0;
            	count = "0";
            }
        };
        
        
        
        _handler.postDelayed(mMoveImage, 0);
        _handler.removeCallbacks(runCircle);
        invalidate();
	}
	public void setStart() {
    	bStart = true;
	}
	Runnable runCircle = new Runnable() {
        public void run() {
            // With target 60, the tick at 60 shows "60" and moves curProgress to 61, and the next
            // tick sets isEnd. Ticks that run before setStart also take the else branch, so
            // isStop() can be true before any counting.
            if (curProgress <= targerProgress && bStart ) {
                count =""+curProgress ;
            	curProgress++ ;
            	invalidate();
            }else{
            	isEnd = true;
            }
            // Posts again in both branches, so counting resumes if setCurProgress later raises the
            // target.
            _handler.postDelayed(this, interval);
            }
    };
	private RectF mOval1 = new RectF();
	private RectF mOval2 = new RectF();
	private Paint mPaint = new Paint();
	
	/**
	 * Resets the stroke paint each frame, because onDraw leaves it in fill style and green.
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
        // A non-square view draws in the square of its smaller side.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
            radius = min / 2 - progressStoreWith;
        }
        
        center_x = (width - progressStoreWith) / 2;
        center_y = (height - progressStoreWith) / 2;
        
        // Inset is half the stroke plus 4: 6 to 194 for a side of 200.
        mOval1.left = progressStoreWith / 2 + 4;
        mOval1.top = progressStoreWith / 2 + 4;
        mOval1.right = width - progressStoreWith / 2 - 4;
        mOval1.bottom = height - progressStoreWith / 2 - 4;
        
        canvas.drawArc(mOval1, 0, 360, false, mPaint);

        //设置内圆背景色
        mPaint.setColor(Color.rgb(209,220,237));
        mOval2.top = progressStoreWith / 2 + 28;
        mOval2.left = progressStoreWith / 2 + 28;
        mOval2.right = width - progressStoreWith / 2 - 28;
        mOval2.bottom = height - progressStoreWith / 2 - 28;
        
        canvas.drawArc(mOval2, 0, 360, false, mPaint);
        
        
        mPaint.setColor(Color.rgb(46, 192, 71));
        // The sweep starts at -90 degrees, the top of the ring, and runs clockwise.
        canvas.drawArc(mOval1, -90, getAngle(curProgress), false, mPaint);
        
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(center_x, progressStoreWith / 2 + 4, 5, mPaint);
        
        int txtHeight1 = height/3;
        mPaint.setTextSize(txtHeight1);
        int txtWith1 = (int) mPaint.measureText(count, 0, count.length());
        canvas.drawText(count, width/2 -txtWith1/2 - 5, height/2+txtHeight1/2 - 15, mPaint);
        
        mPaint.setTextSize(25);
        String str = "分";
        // The suffix starts 45 px right of the centre plus half the text size.
        canvas.drawText(str,width/2 +txtHeight1/2 + 45, height/2+txtHeight1/2 - 15, mPaint);
        
        mPaint.setTextSize(width/3);
        
	}

	public float getAngle(int progress) {
		// Float division: 25 gives 90 degrees, whereas the integer quotient would be 0.
		return (progress / (float) (maxProgress) * 360);
	}
	public Boolean isStop(){
		return isEnd;//返回是否结束
	}
	
}
