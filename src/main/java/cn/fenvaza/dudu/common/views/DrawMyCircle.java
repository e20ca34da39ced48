/*
 * Draws a circle centred in the view, with four square handles at its top, left, bottom and right,
 * and lets the user drag a handle to change the radius. The constructor reads the starting radius
 * and colours from the DrawCircleView styleable. onMeasure sizes the view from the radius under
 * AT_MOST, and onDraw works out the centre again from the measured size on every draw. onTouch
 * picks a handle on ACTION_DOWN through getTouchPosition and stores it in mTounchPosition.
 * delTounchMove then turns later move events into a new radius, until ACTION_UP sets the stored
 * position back to the centre value. The hit tests and drag limits use the centre saved by the
 * last onDraw, so a touch before the first draw sees a centre of 0.
 */
package cn.fenvaza.dudu.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.fenvaza.ldd.R;

/**
 * 仅作为一个画圈，可拉伸的圈的技术演示，使用时一定要测试。
 */

public class DrawMyCircle extends View implements View.OnTouchListener {


    /**
     * Log tag used by all the Log.e calls below.
     */
    static final String tag = "DrawMyCircle";

    /**
     * 触摸区域的位置
     */
    static final int TOUNCH_IN_CIRCLE_TOP = 0;
    /**
     * Zone codes returned by getTouchPosition. CENTER (4) means no handle was hit, and it is also
     * the idle value set again on ACTION_UP.
     */
    static final int TOUNCH_IN_CIRCLE_LEFT = 1;
    static final int TOUNCH_IN_CIRCLE_BOTTOM = 2;
    static final int TOUNCH_IN_CIRCLE_RIGHT = 3;
    static final int TOUNCH_IN_CIRCLE_CENTER = 4;
    /**
     * 当前触摸的位置
     */
    int mTounchPosition;

    Rect mBound;

    /**
     * 控件属性
     * 圆圈颜色，触点颜色，背景颜色，总之用到的颜色都给了
     */
    int mCircleColor;
    int mCircleCenterColor;
    int mCircleBackground;

    /**
     * 圆的半径，默认值为100
     */

    int mCircleRadius = 100;


    /**
     * 画笔设置，圆（含外接矩阵和背景矩阵）
     */

    Paint mPaint;
    /**
     * mPaintRect fills the handles in a fixed blue, not an attribute colour.
     */
    Paint mPaintRect;
    Paint mPaintBack;

    /**
     * 圆心坐标
     */
    float mCenterX;
    /**
     * Centre in pixels. Only onDraw writes it, and touch handling reads it.
     */
    float mCenterY;



    /**
     * 触摸的范围（大于这个范围不响应）
     */
    int mTounchRange = 40;

    /**
     * 触点的范围范围（超过这个范围就不画了）
     */
    int mTounchShowRange = 20;

    Path mPath;

    Context mContext;

    /**
     * 重写三个构造方法
     */

    public DrawMyCircle(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        /**
         *  得到属性配置的实例类
         */
        mContext = context;

        // The attributes are resolved through the theme, so styles and defStyleAttr apply. The
        // array must be recycled after reading, which is done below the loop.
        TypedArray mTypedArray = context.getTheme().obtainStyledAttributes(attrs,

                R.styleable.DrawCircleView, defStyleAttr, 0);

        /**
         * 获取自定义属性的值
         */

        int n = mTypedArray.getIndexCount();



        for(int i =0;i<n;i++)

        {

            // getIndex returns a position within the DrawCircleView styleable, so the cases choose
            // a field by that position: 0 radius, 1 circle colour, 2 centre colour, 3 background.
            // Attributes left out of the XML are not in this list, so their fields keep their
            // initial values (radius 100, colours 0).
            int attr = mTypedArray.getIndex(i);

            switch (attr)

            {

                case 0:
                {

                    //如果未配置采用16sp（默认值）

                    mCircleRadius =

                            mTypedArray.getDimensionPixelSize(attr, (int) TypedValue.applyDimension

                                    (TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));

                    break;

                }

                case 1:
                {

                    mCircleColor = mTypedArray.getColor(attr, Color.BLACK);

                    break;

                }

                case 2:
                {

                    mCircleCenterColor = mTypedArray.getColor(attr, Color.BLUE);

                    break;

                }

                case 3:
                {

                    mCircleBackground = mTypedArray.getColor(attr, Color.YELLOW);

                    break;

                }

            }

        }



        mTypedArray.recycle();



        /**
         * 初始化画笔
         */
        mPaint = new Paint();
        mPaintRect = new Paint();
        mPaintBack = new Paint();
        mPath = new Path();

        // The colours are copied into the paints once, here. Changing a colour field later does
        // not change what is drawn.
        mPaint.setColor(mCircleColor);
        mPaintRect.setColor(Color.BLUE);
        mPaintBack.setColor(mCircleBackground);

        mPaint.setAntiAlias(true);
        // mPaint keeps Paint's default FILL style, so drawCircle draws a filled disc. The stroke
        // width only matters for stroked drawing.
        mPaint.setStrokeWidth(10f);
        mPaintRect.setAntiAlias(true);
        mPaintBack.setAntiAlias(true);

        // The view registers itself as its own touch listener, so onTouch sees every event first.
        setOnTouchListener(this);
    }



    //Java中使用此构造方法(new)

    public DrawMyCircle(Context context)

    {

        this(context, null);

    }

    //系统自动调用的构造方法

    public DrawMyCircle(Context context, AttributeSet attrs)

    {
        this(context, attrs, 0);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        /**
         * 宽高测量模式
         */
        int widthMode=MeasureSpec.getMode(widthMeasureSpec);
        int widthSize=MeasureSpec.getSize(widthMeasureSpec);
        int heightMode=MeasureSpec.getMode(heightMeasureSpec);
        int heightSize=MeasureSpec.getSize(heightMeasureSpec);

        /**
         * 如果宽度采用的模式为"精确值"则直接取值
         * 如果为at_most，则动态设置宽度为"圆的直径+内外边距"
         */
        int width=0;
        int height=0;
        // Only EXACTLY and AT_MOST are handled, so under UNSPECIFIED the width and height stay 0.
        // With radius 100 and padding 10 on each side, AT_MOST gives 10+10+200 = 220, even when
        // that is more than the size offered.
        switch (widthMode)
        {

            case MeasureSpec.EXACTLY:
            {

                width=widthSize;

                break;

            }

            case MeasureSpec.AT_MOST:
            {

                width=getPaddingLeft()+getPaddingRight()+(mCircleRadius*2);

                break;

            }
        }

        switch (heightMode)
        {

            case MeasureSpec.EXACTLY:
            {

                height=heightSize;

                break;

            }

            case MeasureSpec.AT_MOST:
            {

                height=getPaddingTop()+getPaddingBottom()+ (mCircleRadius*2);

                break;

            }
        }

        setMeasuredDimension(width, height);


    }

    @Override
    protected void onDraw(Canvas canvas) {

        /**
         * 画圈
         */
        super.onDraw(canvas);
        // This is integer division and ignores padding. A measured width of 221 gives a centre x
        // of 110.
        mCenterX = getMeasuredWidth()/2;
        mCenterY = getMeasuredHeight()/2;
        canvas.drawCircle(mCenterX,mCenterY, mCircleRadius, mPaint);

        /**
         * 画四个触点（上、左、下、右）
         */


        canvas.drawRect(mCenterX-mTounchShowRange,mCenterY-mCircleRadius-mTounchShowRange
                ,mCenterX+mTounchShowRange,mCenterY-mCircleRadius+mTounchShowRange,mPaintRect);

        // Each handle is a square of side 2*mTounchShowRange (40 px), centred on a point of the
        // circle. The call above drew the top one; this call and the next two draw left, bottom
        // and right.
        canvas.drawRect(mCenterX-mCircleRadius-mTounchShowRange,mCenterY-mTounchShowRange
                ,mCenterX-mCircleRadius+mTounchShowRange,mCenterY+mTounchShowRange,mPaintRect);

        canvas.drawRect(mCenterX-mTounchShowRange,mCenterY+mCircleRadius-mTounchShowRange
                ,mCenterX+mTounchShowRange,mCenterY+mCircleRadius+mTounchShowRange,mPaintRect);

        canvas.drawRect(mCenterX+mCircleRadius-mTounchShowRange,mCenterY-mTounchShowRange
                ,mCenterX+mCircleRadius+mTounchShowRange,mCenterY+mTounchShowRange,mPaintRect);





    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        /**
         * 判断是否触摸
         * 判断各方向触点是否被触摸
         */
        int action = event.getAction();
        // Only ACTION_DOWN picks a handle. Later events in the same gesture reuse the stored
        // mTounchPosition.
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:{

                //判断触摸位置
                mTounchPosition = getTouchPosition(event.getX(), event.getY());

                Log.e(tag,"mTounchPosition "+mTounchPosition);
                break;

            }

        }

        //判断如果不是触摸的中心就进行改变
        if(mTounchPosition!=TOUNCH_IN_CIRCLE_CENTER) {

            // This runs for every event while a handle is held, including ACTION_DOWN itself (no
            // radius change) and ACTION_UP. The handle test above runs before delTounchMove resets
            // the position on ACTION_UP, so that last event still returns true.
            delTounchMove(event,action);

            //要重新画界面，不只是重新画圈圈，触点也要重新画
            invalidate();

            // Returning true consumes the event, so the rest of the drag keeps arriving here.
            return true;
        }




        // A press away from every handle returns false, which leaves the event to the view's own
        // touch handling.
        return false;
    }

    /**
     * 判断触点是否被触摸
     */

    private int getTouchPosition(float tounchX, float tounchY)
    {

        // Each hit zone is a square of half-size mTounchRange (40) around a handle point, with
        // strict bounds. The zones are tested top, left, bottom, right, and the first match wins.
        // Example: with centre (110,110) and radius 100, the top zone is 70<x<150 and -30<y<50.
        // With a radius below 40 the zones overlap, and the earlier test takes the point.
        int position=TOUNCH_IN_CIRCLE_CENTER;

        /**
         * 判断上下左右
         */

        if(((mCenterX-mTounchRange)<tounchX)&&(tounchX<(mCenterX+mTounchRange))
                &&((mCenterY-mCircleRadius-mTounchRange)<tounchY)&&(tounchY<(mCenterY-mCircleRadius+mTounchRange)))
        {

            position=TOUNCH_IN_CIRCLE_TOP;

        }

        else if(((mCenterX-mCircleRadius-mTounchRange)<tounchX)&&(tounchX<(mCenterX-mCircleRadius+mTounchRange))
                &&((mCenterY-mTounchRange)<tounchY)&&(tounchY<(mCenterY+mTounchRange)))
        {

            position=TOUNCH_IN_CIRCLE_LEFT;

        }

        else if(((mCenterX-mTounchRange)<tounchX)&&(tounchX<(mCenterX+mTounchRange))
                &&((mCenterY+mCircleRadius-mTounchRange)<tounchY)&&(tounchY<(mCenterY+mCircleRadius+mTounchRange)))
        {

            position=TOUNCH_IN_CIRCLE_BOTTOM;

        }

        else if(((mCenterX+mCircleRadius-mTounchRange)<tounchX)&&(tounchX<(mCenterX+mCircleRadius+mTounchRange))
                &&((mCenterY-mTounchRange)<tounchY)&&(tounchY<(mCenterY+mTounchRange)))
        {

            position=TOUNCH_IN_CIRCLE_RIGHT;

        }


        return position;

    }

    /**
     * 改变半径
     */

    private void delTounchMove(MotionEvent event,int action)
    {
        Log.e(tag,"action "+action);
        switch(action)
        {

            case MotionEvent.ACTION_MOVE:

            {
                switch (mTounchPosition)
                {
                    case TOUNCH_IN_CIRCLE_TOP:
                    {
                        Log.e(tag,"TOUNCH_IN_CIRCLE_TOP");
                        // The finger must be above the centre by less than mCenterX, which keeps
                        // the radius below half the width. Example: with centre (110,110), y=40
                        // gives radius 70. At y=-5 the test fails and the radius stays as it was.
                        if(event.getY()>(mCenterY-mCenterX)&&event.getY()<mCenterY)
                        {
                            // The cast truncates, so a finger less than one pixel from the centre
                            // gives a radius of 0.
                            mCircleRadius = (int)(mCenterY-event.getY());
                        }


                        break;
                    }

                    case TOUNCH_IN_CIRCLE_LEFT:
                    {
                        Log.e(tag,"TOUNCH_IN_CIRCLE_LEFT");
                        // The same limit, measured horizontally: x between 0 and the centre gives
                        // a radius below mCenterX.
                        if(event.getX()>0&&event.getX()<mCenterX)
                        {
                            mCircleRadius = (int)(mCenterX-event.getX());
                        }
                        break;
                    }

                    case TOUNCH_IN_CIRCLE_BOTTOM:
                    {
                        Log.e(tag,"TOUNCH_IN_CIRCLE_BOTTOM");
                        // The finger must be below the centre by less than mCenterX.
                        if(event.getY()>mCenterY&&event.getY()<(mCenterY+mCenterX))
                        {
                            mCircleRadius = (int)(event.getY()-mCenterY);
                        }

                        break;
                    }

                    case TOUNCH_IN_CIRCLE_RIGHT:
                    {
                        Log.e(tag,"TOUNCH_IN_CIRCLE_RIGHT");
                        // The upper bound 2*mCenterX is the measured width as rounded at the last
                        // draw.
                        if(event.getX()>mCenterX&&event.getX()<(2*mCenterX))
                        {
                            mCircleRadius = (int)(event.getX()-mCenterX);
                        }
                        break;
                    }

                }

                Log.e(tag,"mCircleRadius "+mCircleRadius);

                break;
            }

            case MotionEvent.ACTION_UP:{

                // Releasing the finger clears the handle, so the next gesture has to start on a
                // handle again.
                mTounchPosition = TOUNCH_IN_CIRCLE_CENTER;

                break;
            }

        }
    }

    public int getRadius()
    {
        return mCircleRadius;
    }

    public void setRadius(int radius)
    {
        // This only invalidates and does not measure again. Under wrap_content the view keeps the
        // size it got from the old radius.
        mCircleRadius = radius;
        invalidate();

    }

    public void clearRadius()
    {
        // Resets to 100 without calling invalidate, so the circle changes only on the next redraw.
        mCircleRadius = 100;
    }

    public int getMaxRadius()
    {
        // Half the width from the last onDraw, the bound the drag checks keep the radius under. It
        // is 0 before the first draw.
        return (int)mCenterX;
    }



}
