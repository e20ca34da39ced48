/*
 * Draws a circular progress gauge with text. It draws a pale full ring, a green arc from 12
 * o'clock sized by defaultProgress out of MaxProgress, a thin inner ring, and three centred lines
 * of text: the last cost (ShowNum plus a unit), a per-kilometre cost and the percentage beaten.
 * setDefaultProgress and setBeatMuch animate the arc by posting a Runnable on _handler that adds
 * one to defaultProgress and invalidates until the target is reached. The text setters store a
 * value and invalidate. All drawing shares one Paint, so onDraw resets it through setBGPaint
 * before each pass.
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

public class FeeProgressBar extends View
{
	private int MaxProgress = 100;
	private int defaultProgress = 0;
	private int ProgressStoreWith = 4 ;
    private String ShowNum = "0.0"; 
    private String PayWhat = "";
    private float BeatMuch = 0;
    
    public void setPayWhat(String payWhat)
    {
    	PayWhat = payWhat;
    	invalidate();
    }
    
    public void setBeatMuch(final float beatMuch)
    {
    	// A step that posts itself again every 1 ms and only raises defaultProgress. A target at
    	// or below the current value leaves the arc unchanged. Going from 0 to 30.5 takes 31 steps
    	// and stops at 31. BeatMuch appears in the text at once.
    	_handler.postDelayed(new Runnable() {
			public void run() 
			{
				if(defaultProgress < beatMuch)
				{
					defaultProgress ++;	
					invalidate();
					_handler.postDelayed(this, 1);
				}				
			}
		}, 1);
    	BeatMuch = beatMuch;
    	invalidate();
    }
    
	/**
	 * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
	 * creates the view.
	 */
	Handler _handler = new Handler()
	{
		
	};
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		setBGPaint();
		int width = this.getWidth();
		int height = this.getHeight();
		// A view that is not square is drawn in the top-left square whose side is the shorter
		// dimension. The text positions use the same side.
		if (width != height) 
		{
			mMin = Math.min(width, height);
			width = mMin ;
			height = mMin ;
		}
		
		// Insetting by half the stroke width keeps the stroke inside the square. A stroke of 4
		// gives an inset of 2.
		oval.left= ProgressStoreWith / 2;
		oval.top = ProgressStoreWith / 2;
		oval.right =  width - ProgressStoreWith / 2;
		oval.bottom = height - ProgressStoreWith / 2;
		// An angle of -90 is 12 o'clock, and a positive sweep goes clockwise.
		canvas.drawArc(oval, -90, 360, false, paint);
		setProgressPaint();
		canvas.drawArc(oval, -90, getAngle(defaultProgress), false, paint);
		paint.setColor(Color.rgb(209, 220, 237));
		
		// The inner ring is inset 28 px further and uses the same stroke style and width.
		oval2.left= ProgressStoreWith / 2 + 28;
		oval2.top = ProgressStoreWith / 2 + 28;
		oval2.right =  width - ProgressStoreWith / 2  - 28 ;
		oval2.bottom = height - ProgressStoreWith / 2 - 28;
		canvas.drawArc(oval2, -90, 360, false, paint);
		
		paint.setTextSize(16);
	    // The switch to FILL for the text carries over into the next onDraw, which is why
	    // setBGPaint sets STROKE again first.
	    paint.setStyle(Paint.Style.FILL);
	    paint.setColor(Color.rgb(103,140,195));
	    String text = "最近一次花费";
	    int text1Width = (int)paint.measureText(text, 0, text.length());
	    canvas.drawText("最近一次花费", width /2 - text1Width /2, height /5 + 20, paint); 
		
	    int txtheight = height /4;
		paint.setTextSize(txtheight);
		paint.setColor(Color.rgb(46, 192, 71));
		int text2Wdith = (int)paint.measureText(ShowNum, 0, ShowNum.length());  
		// The baseline sits half a text height below the middle, raised by 25 px. The unit follows
		// straight after the number's measured width, on the same baseline.
		canvas.drawText(ShowNum, width /2 - text2Wdith /2, height / 2 + txtheight /2 - 25, paint); 
	    paint.setTextSize(20);
	    String text1 = "元"; 
	    canvas.drawText(text1, width /2 + text2Wdith /2, height / 2 + txtheight /2 - 25, paint); 
	    
	    paint.setTextSize(16);
	    paint.setColor(Color.rgb(103,140,195));
	    String payText = "每公里花费" + PayWhat;
	    int payLent = (int)paint.measureText(payText, 0, payText.length());  
	    canvas.drawText(payText, width / 2 - payLent /2, height / 2 + txtheight /2  + 15, paint);
	    
	    String beatText = "打败了" + BeatMuch +"%的人";
	    int beatlent = (int)paint.measureText(beatText, 0, beatText.length());  
	    canvas.drawText(beatText, width / 2 - beatlent /2, height / 2 + txtheight /2  + 15 + 25, paint);
	}
	
	void setProgressPaint() 
	{
		paint.setColor(Color.rgb(46, 192, 71));
	}
	
	public void setShowNum(String num)
	{
		ShowNum = num;
		invalidate();
	}
	
    
    
    public float getAngle(int i)
	{
		// The float cast avoids integer division: progress 25 of 100 gives 90 degrees. A
		// MaxProgress of 0 gives an infinite angle, or NaN at progress 0.
		return ((float) i / MaxProgress * 360);
	}

	Paint paint = new Paint();
	RectF oval = new RectF();
	RectF oval2 = new RectF();
	private int mMin;

    void setBGPaint() 
    {
		paint.setAntiAlias(true);
        paint.setColor(Color.rgb(232, 238, 246));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ProgressStoreWith);
	}
    
    public void setMaxProgress(int maxProgress)
    {
    	// Does not redraw. The new maximum is used from the next onDraw.
    	MaxProgress = maxProgress ;
    }
    
    public int getMaxProgress()
    {
    	return MaxProgress;
    }
    
    public void setDefaultProgress(final int pro)
    {
    	// Steps the same way as setBeatMuch, but every 2 ms and without changing any text.
    	_handler.postDelayed(new Runnable() {
			public void run() {
				if(defaultProgress < pro)
				{
					defaultProgress ++;	
					invalidate();
					_handler.postDelayed(this, 2);
				}				
			}
		}, 2);		
    }

	public FeeProgressBar(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	public int getProgressStoreWith() {
		return ProgressStoreWith;
	}

	public void setProgressStoreWith(int progressStoreWith) 
	{
		ProgressStoreWith = progressStoreWith;
	}
	
	 /**
	  * Sets the progress at once, without animation. postInvalidate lets the redraw be requested
	  * from a thread other than the UI thread.
	  */
	 private void setNoInUiThreadProgress(int progress) 
	 {
	     this.defaultProgress = progress;
	     this.postInvalidate();
	 }
}
