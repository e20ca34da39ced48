/*
 * Draws the home-page driving score dial and sends taps to the hosting Fragment_homePage.
 * setCurProgress counts curProgress and str_score up to a target on a Handler task spaced interval
 * ms apart, calling postInvalidate on each step. onDraw draws two grey rings, a green arc of
 * curProgress / maxProgress, dots at both ends of the arc, and the score text with its labels.
 * setProgressNotInUiThread derives the step delay from the drive value before counting. setParent
 * must be called before a touch lands in a hit rectangle, because onTouch calls the parent
 * directly.
 */
package cn.fenvaza.dudu.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.fenvaza.dudu.common.fragment.Fragment_homePage;
import cn.fenvaza.dudu.tools.MyLog;

public class CircleProgressBar extends View implements View.OnTouchListener {
    private int maxProgress = 100;
    
    /**
     * Picks which quarter's offsets onDraw applies to the end dot; both setProgress methods set
     * it.
     */
    private int progress_state_index = 0;
    private int progress_drive_index = 0;
    
    
    private int progressStrokeWidth = 4; //設置線寬   
    
    private int outCircleWidth = 10; //外圍圓圈大小    
    private int outCircleColor = 0xffdde5f0; //外圍最大範圍弧顏色  
    
    private int inCircleWidth = 4; //內圓圈大小    
    private int inCircleColor = 0xffdde5f0; //內圓圈顏色
    
    private int outArcWidth = 10; //進度大小    
    private int outArcColor = 0xff2ec047; //進度顏色
    
    private int showTextWidth = 30; //文字寬度
    
    private int score = 0;//分數
    int radius = 0;
    
    int center_x;
    int center_y;
    
    /**
     * Checked after each counting step; while it is true, the count does not reschedule.
     */
    public boolean isStop = false;
    
    /**
     * Last target given to setCurProgress; the animated value is curProgress.
     */
    private int outProgress = 0;
    
	Handler _handler = new Handler();


	Paint paint;
    RectF outOval = new RectF();       
    RectF inOval = new RectF();
    RectF outArcOval = new RectF();
    RectF test_1 = new RectF();
    RectF rect_state_index = new RectF();
    RectF rect_score = new RectF();
    CircleProgressBarDelegate delegate;
    Fragment_homePage parent;
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // onTouch returns false, so the touch is not consumed.
        this.setOnTouchListener(this);
        paint = new Paint();
        paint.setAntiAlias(true);
    }
    
    public void setOnDelegate(CircleProgressBarDelegate delegate){
        this.delegate = delegate;
    }
    
    public void setParent(Fragment_homePage parent){
    	this.parent =parent;
    }
    
    public int getCurProgress() {
        return outProgress;
    }

    public void setCurProgress(final int progress) {
    	outProgress = progress ;
    	MyLog.e("setCurProgress", ""+progress);
    	// The chain stops once curProgress passes the target. With target 3, the ticks show 0, 1,
    	// 2, 3 and leave curProgress at 4, where the chain ends.
    	_handler.postDelayed(new Runnable() {
            public void run() {
                if (curProgress <= progress) {
                   	str_score = ""+curProgress ;
                   	curProgress++;
                	postInvalidate();     	
                	if(isStop == false){
                		_handler.postDelayed(this, interval);
                	}
                }
            }
        }, interval);

		// postInvalidate can be called off the UI thread.
		postInvalidate();
    }
    
	public void setInterval(int progress) {
		if(progress<=0){
			interval = 0;
		}else{
			interval = progress;
		}
	}
	private int curProgress = 0;
	private int interval = 0;
    boolean bStart = false;
	public void setClear() {
		bStart = false;
    	Runnable mMoveImage = new Runnable() {
            public void run() {
            	curProgress = 0;
            	str_score ="0";
            }
        };
        _handler.postDelayed(mMoveImage, 0);
       
        postInvalidate();
	}
	public void setStart() {
    	bStart = true;
	}
    String str_score = "0";
    @Override
    protected void onDraw(Canvas canvas) {    
        super.onDraw(canvas);       
        
          // 计算圆心       
        int width = getWidth();        
        int height = getHeight();   
        // For a 300×300 view: radius = 150 - 4 = 146, centre (148, 150).
        int min = Math.min(width, height);   
        radius = min / 2 - progressStrokeWidth;    
        
        center_x = (width - progressStrokeWidth) / 2;        
        center_y = (height - progressStrokeWidth) / 2 + progressStrokeWidth / 2;        
        
        
        paint.setColor(outCircleColor);
       
        canvas.drawColor(Color.TRANSPARENT);
        
        
        //畫最外圍圓弧
        paint.setStrokeWidth(outCircleWidth);        
        paint.setStyle(Paint.Style.STROKE);  
        outOval.left = center_x - radius;
        outOval.top = center_y - radius;
        outOval.right = center_x + radius;
        outOval.bottom = center_y + radius;
        
        // The grey ring sits 4 px inside the radius (142 here), with stroke 10.
        canvas.drawCircle(center_x, center_y, radius - progressStrokeWidth, paint);
        
        //畫淺色色圓弧
        paint.setColor(inCircleColor);
        
    	canvas.drawColor(Color.TRANSPARENT);
        
        
    	//設定要畫的圓型線寬
        paint.setStrokeWidth(inCircleWidth);        
        paint.setStyle(Paint.Style.STROKE);

        inOval.left = progressStrokeWidth / 2 + 28 ;
        inOval.top = progressStrokeWidth / 2 + 28;
        inOval.right = width - progressStrokeWidth / 2 - 28;
        inOval.bottom = height - progressStrokeWidth / 2 - 28;
        
        // The inner ring is at radius - 28, which is 118 here.
        canvas.drawCircle(center_x, center_y, radius - 28, paint);
        
        //顏色畫bar
        paint.setColor(outArcColor);
        paint.setStrokeWidth(outArcWidth);   
        
        // Inset by the stroke width, this oval also has radius 142, so the green arc covers the
        // grey ring.
        outArcOval.left = center_x - radius+progressStrokeWidth;
        outArcOval.top = center_y - radius+progressStrokeWidth;
        outArcOval.right = center_x + radius-progressStrokeWidth;
        outArcOval.bottom = center_y + radius-progressStrokeWidth;
        
        
        // curProgress 50 of 100 gives 180 degrees; a maxProgress of 0 makes the float division
        // infinite or NaN.
        float sweepAngle = (float) curProgress / maxProgress * 360;
        canvas.drawArc(outArcOval, -90, sweepAngle, false, paint);
        
        
        //畫圓上的小圓
        paint.setStyle(Paint.Style.FILL);
        float startX=(float) center_x;
        // Start dot at the top of the ring: y = 150 - 146 + 4 = 8 here.
        float startY=(float) (center_y-radius+progressStrokeWidth);
        canvas.drawCircle(startX, startY, 8, paint);

        float fEndX;
        float fEndy;
        // The end dot sits at angle -90 + sweep on a circle of radius `radius`, shifted by
        // stroke-based offsets chosen by progress_state_index; values below 0 or above 75 take the
        // last branch. With sweep 90 (cos 1, sin 0), the last branch gives x = 148 + 4 + 146 = 298
        // and y = 150 + 4 = 154.
        if(progress_state_index>=0 && progress_state_index<=25){
        	fEndX = (float) (center_x-progressStrokeWidth/2+radius * Math.cos(Math.PI / 180 *(-90+sweepAngle))); 
            fEndy = (float) (center_y+progressStrokeWidth+radius * Math.sin(Math.PI / 180 *(-90+sweepAngle)));
        }else if(progress_state_index>25 && progress_state_index<=50){
        	fEndX = (float) (center_x-progressStrokeWidth/2+radius * Math.cos(Math.PI / 180 *(-90+sweepAngle))); 
            fEndy = (float) (center_y-progressStrokeWidth/2+radius * Math.sin(Math.PI / 180 *(-90+sweepAngle)));
        }else if(progress_state_index>50 && progress_state_index<=75){
        	fEndX = (float) (center_x+progressStrokeWidth+radius * Math.cos(Math.PI / 180 *(-90+sweepAngle))); 
            fEndy = (float) (center_y-progressStrokeWidth/2+radius * Math.sin(Math.PI / 180 *(-90+sweepAngle)));
        }else{
        	fEndX = (float) (center_x+progressStrokeWidth+radius * Math.cos(Math.PI / 180 *(-90+sweepAngle))); 
            fEndy = (float) (center_y+progressStrokeWidth+radius * Math.sin(Math.PI / 180 *(-90+sweepAngle)));
        }
        
        canvas.drawCircle(fEndX, fEndy, 8, paint);
       
        
        //文字
        int txtHeight1 = height/4;
        paint.setTextSize(txtHeight1);
        int txtWith1 = (int) paint.measureText(str_score, 0, str_score.length());
        canvas.drawText(str_score, width/2 -txtWith1/2 -10, height/2+txtHeight1/2 + 10, paint);
        
        paint.setTextSize(25);
        String str_tip = "分";
        // The 分 suffix starts at the right edge of the score text.
        canvas.drawText(str_tip,width/2 +txtWith1/2, height/2+txtHeight1/2 + 10, paint);
        
        
        str_tip = "驾驶评分";
        txtWith1 = (int) paint.measureText(str_tip, 0, str_tip.length());
        paint.setTextSize(25);
        // The label sits above the score, with its baseline at 150 + 12 - 37 - 5 = 120 here.
        canvas.drawText(str_tip, width/2 - txtWith1 / 2 +5, height/2 + 12 -txtHeight1/2 - 5, paint);

    
    } 
    
    
    public int getMaxProgress() {        
    	return maxProgress;   
    }    
    
    public void setMaxProgress(int maxProgress) {        
    	// Changes the sweep denominator; takes effect on the next draw.
    	this.maxProgress = maxProgress;   
    
	}
    

    @Override
	public boolean onTouch(View v, MotionEvent event) {
    	switch (event.getAction()) {
	    	case MotionEvent.ACTION_DOWN: {
	    		// 取得觸碰的位置座標
	    		float x = event.getX();
	    		float y = event.getY();
	    		
    			// The first rectangle containing the point chooses the parent navigation; a point
    			// outside all three does nothing.
    			if(test_1.contains(x, y)){
    				MyLog.e("onTouch_1", "onTouch");
					parent.gotoLastTrack();
    			}else if(rect_state_index.contains(x,y)){
    				MyLog.e("onTouch_2", "onTouch");
    				parent.gotoCarStatusIndex();
    			}else if(rect_score.contains(x, y)){
    				parent.gotoCarRunAllIndex();
    			}
	    		
	    	}
   		}
		return false;
	}
    
	public void setProgress(int drive, int state, int score) {
		this.progress_drive_index = drive;
		this.progress_state_index = state;
		this.score = score;
		// The redraw picks up the new progress_state_index for the end-dot branch.
		postInvalidate();
	}
	
	public void setProgressNotInUiThread(int drive, int state, int score) {
		this.progress_drive_index = drive;
		this.progress_state_index = state;
		this.score = score;
		
		// 50 ms per drive point: drive 20 gives 1000 ms per step, about 21 s to count 0 to 20.
		interval = drive*50;
		setCurProgress(this.progress_drive_index);
	}
}
