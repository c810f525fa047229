package com.selverel.makeup.base.common;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.selverel.utils.AppKeys;

/**
 * FontUtility (libBase) contains all the font and text-sizing stuff that we use for our UI 
 */
public class FontUtility {

	/** Code Bold typeface */
    private static Typeface codeBold = null;
    
    /** Hero typeface */
    private static Typeface hero = null;
    
    /**
     * Return our custom Code Bold typeface
     * @return Code Bold typeface
     */
    public static Typeface getCodeBoldTypeFace() {
        // Loaded from assets on the first call and cached in the static field; a failed load
        // throws instead of caching null.
        if (codeBold == null) {
            final String fontName = "libs/Fonts/CodeBold.otf";
            final Typeface tf = Typeface.createFromAsset(AppKeys.getAssetManager(), fontName);
            if (tf == null) throw new RuntimeException("Could not load TypeFace from asset: "+fontName);
            codeBold = tf;
        }
        return codeBold;
    }
    
    /**
     * Return our custom Hero font typeface
     * @return Hero typeface
     */
    public static Typeface getHeroTypeFace() {
        // Same lazy load and cache as the Code Bold typeface.
        if (hero == null) {
            final String fontName = "libs/Fonts/Hero.otf";
            final Typeface tf = Typeface.createFromAsset(AppKeys.getAssetManager(), fontName);
            if (tf == null) throw new RuntimeException("Could not load TypeFace from asset: "+fontName);
            hero = tf;
        }
        return hero;
    }
    
    /**
     * This method should only be used in regards to the App title for a ui element 
     * using the Menu's width and mainMenuHeight as bounds
     * 
     * @param textPaint  a Paint object of the font that you want to use with a specified text size
     * @param maxWidth   the max width to fit text in
     * @param maxHeight  the max height to fit text in
     * @return textSize  the largest text size that fits within maxWidth and maxHeight
     */    
    public static float getTextSizeFor(Paint textPaint, float maxWidth, float maxHeight) {
    	// Measures a fixed sample string with a cap of 50 search steps, not the caller's own text.
    	return getTextSizeFor("Allergy Season", textPaint, maxWidth, maxHeight, 50);
    }
    
    /**
     * This method should only be used in regards to the App title for a ui element 
     * using the Menu's width and mainMenuHeight as bounds
     * 
     * @param text       string to display in the given textPaint
     * @param textPaint  a Paint object of the font that you want to use with a specified text size
     * @param maxWidth   the max width to fit text in
     * @param maxHeight  the max height to fit text in
     * @return textSize  the largest text size that fits within maxWidth and maxHeight
     */    
    public static float getTextSizeFor(String text, Paint textPaint, float maxWidth, float maxHeight) {
    	return getTextSizeFor(text, textPaint, maxWidth, maxHeight, 50);
    }

    /**
     * Binary-search algorithm to determine font size to fill up canvas
     * @param text       string to display in the given textPaint
     * @param textPaint  a Paint object of the font that you want to use with a specified text size
     * @param maxWidth   the max width to fit text in
     * @param maxHeight  the max height to fit text in
     * @param cap        number of search increments 
     * @return textSize  the largest text size that fits within maxWidth and maxHeight
     */
    public static float getTextSizeFor(String text, Paint textPaint, float maxWidth, float maxHeight, int cap) {
    	// Bisects the text size within [0, maxHeight]. Only the measured width is compared, so
    	// maxHeight limits the size but the text height is never checked.
    	float left = 0;             //low bound
    	float right = maxHeight;    //high bound
    	float text_size  = maxHeight * .5f;    //first guess, bisect
    	float r = 0.1f;    //precision
    	Rect textBound = new Rect();
    	for(int i = 0; i < cap; i++) {
    		textPaint.setTextSize(text_size);
    		textPaint.getTextBounds(text, 0, text.length(), textBound);
    		// An exact width match moves neither bound, so the size stays put until cap runs out.
    		if(textBound.width() > maxWidth) {
    			right = text_size;
    		}
    		else if(textBound.width() < maxWidth) {
    			left = text_size;
    		}
    		text_size = (right + left) *0.5f;
    		
    		// Stops once the bounds are within 0.1. From maxHeight 100 that takes ten halvings
    		// (100 / 1024 ≈ 0.098).
    		if (right-left < r) break;
    	}
    	// textPaint is left at the last size tried, which may differ from the returned size, so
    	// callers should set it again.
    	return text_size;
    }

   
 
}
