package com.selverel.makeup.base.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal slider drawn in its own coordinates. Touches are mapped into them through
 * inverseTransformation.
 */
public class SliderDrawable extends Drawable implements View.OnTouchListener {
    Rect position;/** Size of the slider, read from a rect **/
    int slidingValue;/** Amount of actual sliding location, check if it belongs to sliding area**/
    int height;
    int width;
    Path triangle;
    Path filledTriangle;
    int smallYOffset = 10;/** Vertical offset of the slider.**/
    boolean shouldInvalidate = true;
    public boolean downTouch = false;/**  Indicates whether slider is pressed or not.**/
    Rect slidingArea;/** Area of sliding **/
    Matrix transformation;/**Matrix between sliding value and coordinate system in current slider  **/
    Matrix inverseTransformation;/**invert Matrix between sliding value and coordinate system in current slider  **/
    int maxSlide;
    int minSlide;
    
    public SliderDrawable() {
        super();
        position = new Rect(0, 0, 0, 0);
        slidingValue = 0;
        height = 0;
        width = 0;
        slidingArea = new Rect(0, 0, 0, 0);
        transformation = new Matrix();
        inverseTransformation = new Matrix();
        maxSlide = 0;
        minSlide = 0;
    }
    
    /** Update the matrix after changing the scaling of a view **/
    public void updateMatrix(Matrix m) {
        transformation.set(m);
        // If m cannot be inverted, invert() returns false and inverseTransformation keeps its old
        // value.
        transformation.invert(inverseTransformation);
    }
    
    /** 
     * Init a slider with a given rect to indicate how big it is. 
     * The slider starts in the middle.
     */
    public void init(Rect rect) {
        position.set(rect);
        position.offset(0, smallYOffset);
        slidingValue = position.left;
        height = rect.bottom - rect.top;
        width = rect.right - rect.left;
        // Example: a rect 200 wide and 60 tall gives a band from top-20 to top+20, moved down by
        // smallYOffset. That makes maxSlide 200 and the start value 100.
        slidingArea = new Rect(rect.left, rect.top - height / 3, rect.right, rect.top + height / 3);
        slidingArea.offset(0, smallYOffset);
        maxSlide = slidingArea.right - slidingArea.left;
        slidingValue = (maxSlide - minSlide) / 2;
    }
    
    @Override
    public void draw(Canvas c) {
        Paint knobPaint = new Paint();
        knobPaint.setAntiAlias(true);
        if (downTouch) {
            /** Choose a color based on is it pressed or not **/
            knobPaint.setColor(0xff757575);
        } else knobPaint.setColor(0xff888888);
        Paint highLight = new Paint();
        highLight.setAntiAlias(true);
        
        /** Two colors for the slider**/
        highLight.setColor(0xff000095);/** For the first half**/
        Paint gray = new Paint();
        gray.setAntiAlias(true);
        gray.setColor(0xff959595);
        
        final float h = slidingArea.bottom - slidingArea.top;
        
        // A quarter of the height. For a height of 60 it is 15: the knob
        // radius is 15, the track is 10 tall, and the end caps have a radius of 5.
        final int quarterHeight = (int) (height * 0.25f);
        Rect pointRect = new Rect(slidingValue + slidingArea.left, slidingArea.top + quarterHeight,
        		slidingArea.right,
                slidingArea.bottom - quarterHeight);
        
        // The unfilled right part and its cap are drawn first, then the filled left part. The knob
        // is drawn last so it sits on top.
        c.drawRect(pointRect, gray);
        c.drawCircle(slidingArea.right, position.top, quarterHeight / 3, gray);
        pointRect = new Rect(slidingArea.left, slidingArea.top + quarterHeight, slidingValue + slidingArea.left,
                slidingArea.bottom - quarterHeight);
        c.drawRect(pointRect, highLight);
        c.drawCircle(slidingArea.left, position.top, quarterHeight / 3, highLight);
        // Each of the three shading strips is moved down by (int) smallH. For a quarterHeight of 15
        // that is 1.
        final float smallH = quarterHeight / 8.0f;
        
        /** To fill the shadow effects of the slider**/
        Paint shadePaint = new Paint();
        shadePaint.setColor(0xff858585);
        pointRect = new Rect(slidingValue + slidingArea.left, slidingArea.top + quarterHeight,
        		slidingArea.right,
                (int) (slidingArea.bottom - quarterHeight - smallH * 2));
        c.drawRect(pointRect, shadePaint);
        pointRect.offset(0, (int) smallH);
        shadePaint.setColor(0xff909090);
        c.drawRect(pointRect, shadePaint);
        pointRect.offset(0, (int) smallH);
        shadePaint.setColor(0xffa0a0a0);
        c.drawRect(pointRect, shadePaint);
        shadePaint.setColor(0xff0000a0);
        pointRect = new Rect(slidingArea.left, slidingArea.top + quarterHeight, slidingValue + slidingArea.left,
                (int) (slidingArea.bottom - quarterHeight - smallH * 2));
        c.drawRect(pointRect, shadePaint);
        pointRect.offset(0, (int) smallH);
        shadePaint.setColor(0xff000095);
        c.drawRect(pointRect, shadePaint);
        pointRect.offset(0, (int) smallH);
        shadePaint.setColor(0xff000085);
        c.drawRect(pointRect, shadePaint);
      
        c.drawCircle(slidingValue + slidingArea.left, position.top, quarterHeight, knobPaint);
        // Set only at creation, so the first draw requests one more redraw. onTouch requests its
        // own.
        if (shouldInvalidate) {
            invalidateSelf();
            shouldInvalidate = false;
        }
    }
    
    /**Get slide value divided by 100 **/
	public float getPercentageSlide(){
		// Not scaled to the width. A value of 50 gives 0.5 whatever the slider size.
		return (float)(slidingValue) / 100.f;
	}

    /**Get slide value in the range -255 to 255 **/
    public int getSlideValue(){
    	int maxValue = 255;
        // The product is cast to int before doubling. For a width of 200: 0 gives -255, 100 gives
        // -1 (127*2-255), and 200 gives 255.
        return (int) ((float) maxValue * ((float) slidingValue / (float)(position.right - position.left)) ) * 2 -255;
    }
    
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
    public void init(){}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float[] input = { event.getX(), event.getY() };
        inverseTransformation.mapPoints(input);
        Paint recPaint = new Paint();
        recPaint.setAntiAlias(true);
        int potentialTouch = (int) (input[0] - position.left);
        int movegStep = potentialTouch - slidingValue;
        // A press more than 50 units away from the knob moves it halfway there. From 100, a press
        // at 200 moves it to 150. Dragging then follows the finger.
        if (Math.abs(movegStep) > 50 && event.getAction() == MotionEvent.ACTION_DOWN) {
            slidingValue += movegStep / 2;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            slidingValue = potentialTouch;
        }
        // Clamped to [minSlide, maxSlide] after every event. The touch is always consumed.
        if (slidingValue < minSlide) {
            slidingValue = minSlide;
        }
        if (slidingValue > maxSlide) {
            slidingValue = maxSlide;
        }
        invalidateSelf();
        return true;

    }
}
