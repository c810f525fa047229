/*
 * Draws a string along a Path built inside the arc region held in ArcDrawable's arcBound, with
 * coordinates relative to the arc's centre. onArcBoundsChange picks the text size, measures mText
 * into mTextBound and rebuilds mPath, and draw only turns padding and alignment into offsets along
 * that path. Orientation, text and size settings therefore show in draw only after
 * onArcBoundsChange runs again. RADIAL runs along the centre angle from outer to inner radius,
 * CIRCULAR follows the arc at mid radius, and HORIZONTAL runs along the start-angle edge.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.selverel.makeup.base.common.FontUtility;

public class TextDrawable extends ArcDrawable{
	/**
	 * Alignment values; setAlignment accepts only 0 to 2.
	 */
	final static public int LEFT = 0;
	final static public int RIGHT = 1;
	final static public int CENTER = 2;
	
	/**
	 * Orientation values; setOrientation accepts only 0 to 2.
	 */
	final static public int RADIAL = 0;
	final static public int CIRCULAR = 1;
	final static public int HORIZONTAL = 2;
	
	
	private final String TAG = TextDrawable.class.getSimpleName();
	
	Path mPath = new Path();
	Paint mPaint = new Paint();
	/**
	 * Bounds of mText at the current paint size, measured in onArcBoundsChange and used by draw to
	 * place the text.
	 */
	Rect mTextBound;
	RectF mOvalRect;
	
	
	int mOrientation;
	int mAlignment;
	
	/**
	 * mTestText is the sample string that sets the auto-fitted size, so different texts in equal
	 * arcs get the same size.
	 */
	String mText, mTestText;
	/**
	 * A text size of 0 or -1 means fit to the arc. At most one of the two paddings is set at a
	 * time; -1 marks it unset.
	 */
	float  mTextSize, mTextPadding, mTextPaddingPercent;
	
	public TextDrawable(){
		super();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mOvalRect = new RectF();
		mTextBound = new Rect();
				
		setOrientation(RADIAL);
		setAlignment(LEFT);

		setText("Add Text!");
		setTextColor(Color.BLACK);
		setTestText("Add Text!");
		// With both paddings at -1, draw falls back to 10% of the arc length.
		setTextPadding(-1.f);
	}
	
	public void setOrientation(int orientation){
		if (orientation > 2 || orientation < 0)
			throw new RuntimeException("Illegal orientation.");
		this.mOrientation = orientation;
	}
	
	public void setAlignment(int align){
		if (align > 2 || align < 0)
			throw new RuntimeException("Illegal alignment");
		this.mAlignment = align;
	}
	
	public void setText(String text){
		this.mText = text;
	}
	
	public void setTypeface(Typeface tf){
		this.mPaint.setTypeface(tf);
	}
	
	public void setTextColor(int color){
		this.mPaint.setColor(color);
	}
	
	public void setTestText(String text){
		this.mTestText = text;
	}
	
	public void setTextSize(float size){
		// Any negative becomes -1. Only sizes above 0 are used as given, and the field starts at
		// 0, so the default is auto-fit.
		this.mTextSize = size < 0 ? -1 : size;	
	}
	
	/**
	 * Clears the percentage so draw uses this absolute value.
	 */
	public void setTextPadding(float pad){
		this.mTextPadding = pad;
		this.mTextPaddingPercent = -1.f;
	}
	
	/**
	 * Clamps to 0..1 and clears the absolute padding. A percentage of 0.25 on an arc 200 long
	 * gives a padding of 50.
	 */
	public void setTextPaddingPercent(float percent){
		if (percent < 0)
			percent = 0;
		else if (percent > 1)
			percent = 1;
		this.mTextPaddingPercent = percent;
		this.mTextPadding = -1.f;
	}
	
	
	
	
	@Override
	public void draw(Canvas canvas) {
		// Percentage padding wins over absolute padding, which wins over the 10% default. An arc
		// length of 200 gives a default padding of 20.
		float pad = (float)(arcBound.getArcLength() * 0.1);
		float hOffset = 0, vOffset = 0;
		
		if (mTextPaddingPercent >= 0)
			pad = (float)(arcBound.getArcLength() * mTextPaddingPercent);
		else if (mTextPadding >= 0)
			pad = mTextPadding;
		
		if (mOrientation == RADIAL){
			// Moves the baseline down by half the text height so the glyphs straddle the path.
			vOffset = mTextBound.height()/2;
			
			// Example with arc length 200, text width 80 and padding 20: LEFT gives an offset of
			// 20, RIGHT 100, CENTER 60. CENTER ignores padding.
			if (mAlignment == LEFT)
				hOffset = pad;
			else if (mAlignment == RIGHT)
				hOffset = (float)(arcBound.getArcLength() - mTextBound.width()) - pad;
			else
				hOffset = (float)(arcBound.getArcLength() - mTextBound.width()) / 2.f;
			
			
		}
		else if(mOrientation == CIRCULAR){
			vOffset = (float)mTextBound.height()/2.f;
			// Arc angle times (rEnd minus text height) serves as the usable length for alignment
			// here.
			double length = arcBound.getArcAngle() * (arcBound.rEnd - mTextBound.height());
			
			if (mAlignment == LEFT)
				hOffset = pad;
			else if (mAlignment == RIGHT)
				hOffset = (float)(length - mTextBound.width()) - pad;
			else
				hOffset = (float)(length - mTextBound.width()) / 2.f;
			
			
		}
		else if(mOrientation == HORIZONTAL){
			// A negative vOffset lifts the text off the edge path by the padding.
			vOffset = -pad;
			
			if (mAlignment == LEFT)
				hOffset = pad;
			else if (mAlignment == RIGHT)
				hOffset = (float)(arcBound.getArcLength() - mTextBound.width()) - pad;
			else
				hOffset = (float)(arcBound.getArcLength() - mTextBound.width()) / 2.f;
			
			
		}
		
		canvas.drawTextOnPath(mText, mPath, hOffset, vOffset, mPaint);
	}
	
	@Override
	public void onArcBoundsChange(){
		double angleStart = arcBound.angleStart;
		double angleEnd = arcBound.angleEnd;
		double rStart = arcBound.rStart;
		double rEnd = arcBound.rEnd;
		
		// Clears the previous path so each bounds change builds it from scratch.
		mPath.rewind();
		if (mOrientation == RADIAL){
			// RADIAL text fits within half the chord in height and the arc length in width.
			float maxH = (float)(arcBound.getArcChord() * 0.5);
			float maxW = (float)(arcBound.getArcLength());
			
			if (mTextSize > 0)
				mPaint.setTextSize(mTextSize);
			else{
				float size = FontUtility.getTextSizeFor(mTestText, mPaint, maxW, maxH);
				mPaint.setTextSize(size);				
			}
			// Measured after the size is set, so draw's offsets match the drawn size.
			mPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
							
			double centerAngle = arcBound.getCenterAngle();
			
			// The path runs inward from the outer radius along the centre angle.
			mPath.moveTo((float)(Math.cos(centerAngle) * rEnd), (float)(Math.sin(centerAngle) * rEnd));
			mPath.lineTo((float)(Math.cos(centerAngle) * rStart), (float)(Math.sin(centerAngle) * rStart));
			
			
		}
		else if(mOrientation == CIRCULAR){
			// CIRCULAR swaps the roles: height is capped by the arc length and width by the chord,
			// each at 80%.
			float maxH = (float)(arcBound.getArcLength() * 0.80f);
			float maxW = (float)(arcBound.getArcChord() * 0.80f);
			
			if (mTextSize > 0)
				mPaint.setTextSize(mTextSize);
			else{
				float size = FontUtility.getTextSizeFor(mTestText, mPaint, maxW, maxH);
				mPaint.setTextSize(size);				
			}
			mPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
			
			// Mid radius: with rStart 100 and rEnd 200 the path runs at 150.
			double centerRadius = rEnd - ((rEnd - rStart) / 2);
			
			mPath.moveTo((float)(Math.cos(angleStart) * centerRadius), (float)(Math.sin(angleStart) * centerRadius));
							
			// Makes a circle of radius centerRadius around the origin: left and top are -r, right
			// and bottom are r.
			mOvalRect.left = (float)(Math.cos(Math.PI) * centerRadius);
			mOvalRect.top = (float)(Math.sin(Math.PI * 1.5) * centerRadius);
			mOvalRect.right = (float)(Math.cos(0.0) * centerRadius);
			mOvalRect.bottom = (float)(Math.sin(Math.PI * 0.5) * centerRadius);
			
			float rotateAngle = (float)(Math.toDegrees(angleStart));
			// getArcAngle is in radians; this converts it to the degrees addArc expects.
			float arcAngle = (float)(arcBound.getArcAngle() * Math.toDegrees(1));
							
			mPath.addArc(mOvalRect, rotateAngle, arcAngle);
		}
		else if(mOrientation == HORIZONTAL){
			// HORIZONTAL height is capped at half the vertical extent sin(angle)*rEnd.
			float maxH = (float)(Math.sin(arcBound.getArcAngle()) * rEnd) * 0.5f;
			float maxW = (float)(arcBound.getArcLength());
			
			if (mTextSize > 0)
				mPaint.setTextSize(mTextSize);
			else{
				float size = FontUtility.getTextSizeFor(mTestText, mPaint, maxW, maxH);
				mPaint.setTextSize(size);				
			}
			mPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
			
			// The path runs along the start-angle edge from the outer radius inward.
			mPath.moveTo((float)(Math.cos(angleStart) * rEnd), (float)(Math.sin(angleStart) * rEnd));
			mPath.lineTo((float)(Math.cos(angleStart) * rStart), (float)(Math.sin(angleStart) * rStart));
		}//end if else HORIZONTAL
		
		
	}
	

}
