package com.selverel.makeup.base.common;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.selverel.math.MFRect;
import com.selverel.utils.AppKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * GeneralUtility (libBase) contains random utility functions that are applicable to all apps.
 */
public class GeneralUtility {

	/** Tag for logging */
	private static String TAG = "GeneralUtility";
	
	/**
	 * Load all the filenames from an asset folder
	 * @param assetFolder the asset folder to load (e.g. 'photos/sample')
	 * @return list of all filenames in the asset folder, null if failed to load 
	 */
    public static String[] loadFilenamesFromAssetFolder(String assetFolder) {
		LUri luri = new LUri(assetFolder);
		String[] list = null;
		try {
			list = luri.list();
		} catch (IOException e) {
			// A listing failure is rethrown unchecked, so null is returned only when list() itself
			// returns null.
			throw new RuntimeException("Could not load files from folder: "+assetFolder);
		}

		if (list == null) Log.e(TAG,"could not load "+assetFolder);
		return list;
    }

	/**
	 * Load all the filenames from an asset folder filtered by extension
	 * @param assetFolder the asset folder to load (e.g. 'photos/sample')
	 * @param extensions the extensions to filter in, in lower-case (file extensions are compared in lower-case), e.g: {"jpg", "jpeg"}
	 * @return list of all filenames in the asset folder, null if failed to load 
	 */
    public static String[] loadFilenamesFromAssetFolder(String assetFolder, String[] extensions) {
    	String[] list = loadFilenamesFromAssetFolder(assetFolder);
    	if (list == null) return null;
    	ArrayList<String> filteredList = new ArrayList<String>();
    	
    	for (String filename : list) {
    		boolean filter = false;
    		// A name with no dot gives index -1, so the whole name is compared as the extension.
    		// Only the file side is lower-cased, so extensions must be passed in lower case, e.g.
    		// "Photo.JPG" gives "jpg".
    		int dotIndex = filename.lastIndexOf(".");
    		String ext = filename.substring(dotIndex+1);
    		// Locale.US keeps the lower-casing independent of the device locale, e.g. 'I' still
    		// maps to 'i' under a Turkish locale.
    		ext = ext.toLowerCase(Locale.US);
    		for (String type : extensions) {
    			if (ext.equals(type)) {
    				filter = true;
    				break;
    			}
    		}
    		
    		if (filter) filteredList.add(filename);
    	}
    	
    	String[] newList = new String[filteredList.size()];
    	filteredList.toArray(newList);
		return newList;
    }    
    
	/**
	 * Load all the filepaths from an asset folder (returns full path)
	 * @param assetFolder the asset folder to load (e.g. 'photos/sample')
	 * @return list of all filepaths in the asset folder, null if failed to load 
	 */
    public static String[] loadFilepathsFromAssetFolder(String assetFolder) {
    	String[] list = loadFilenamesFromAssetFolder(assetFolder);
    	// A null listing stays null and the loop guard skips it, so callers must check for null.
    	String[] paths = (list == null) ? null : new String[list.length];
    	
		for (int i = 0;paths != null && i<paths.length;i++) {
			paths[i] = assetFolder+"/"+list[i];
		}
		
		return paths;
    }   
    
	/**
	 * Load all the filepaths from an asset folder filtered by extension (returns full path)
	 * @param assetFolder the asset folder to load (e.g. 'photos/sample')
	 * @param extensions the extensions to filter in, in lower-case (file extensions are compared in lower-case), e.g: {"jpg", "jpeg"}
	 * @return list of all filepaths in the asset folder, null if failed to load 
	 */
    public static String[] loadFilepathsFromAssetFolder(String assetFolder, String[] extensions) {
    	String[] list = loadFilenamesFromAssetFolder(assetFolder,extensions);
    	String[] paths = (list == null) ? null : new String[list.length];
    	
		for (int i = 0;paths != null && i<paths.length;i++) {
			paths[i] = assetFolder+"/"+list[i];
		}
    	
		return paths;
    }   
    
    /**
     * Check if a String array contains a specific value and returns its index (if found)
     * @param list the String array to check against
     * @param needle the String value that we're searching for in the list
     * @return the index of the String value in the string array, -1 if the array does not contain the value
     */
    public static int stringArrayContains(String[] list, String needle) {
    	int index = -1;
    	int count = 0;
    	// Returns the first match. Null entries in list never match, but a null needle or a null
    	// list throws.
    	for (String value : list) {
    		if (needle.equals(value)) {
    			index = count;
    			break;
    		}
    		count++;
    	}
    	
    	return index;
    }

    /**
     * Linear interpolation: the y value at x on the line through (x1,y1) and (x2,y2)
     * @param x  the x value to interpolate at
     * @param x1 x of the first point
     * @param y1 y of the first point
     * @param x2 x of the second point
     * @param y2 y of the second point
     * @return the interpolation
     */
    public static int interpolate(int x, int x1, int y1, int x2, int y2) {
    	// x1 must differ from x2. The cast to double before dividing avoids integer division, and
    	// the result is truncated toward zero: x=5 on (0,0)-(10,100) gives 50, and x=1 on
    	// (0,0)-(3,10) gives 3.33, returned as 3.
    	double value = y1+(double)(x-x1)/(x2-x1)*(y2-y1);
		return (int) value;
    }

    /**
     * Return how many pixels high the text would be in a given Paint (font size / height)
     * In a rendered body of text, this value would be the suggested line height
     * @param paint the text paint (has font size)
     * @return text height in pixels
     */
    public static int getTextHeight(Paint paint) {
    	final Paint.FontMetrics fm = paint.getFontMetrics();
    	// Android reports ascent as a negative offset above the baseline, so it is negated. The
    	// sum is truncated to int.
    	final float height = -fm.ascent + fm.descent;
    	return (int)(height);
    }
    /**
     * Return how many pixels up from the baseline the ascent portion of the text reaches.  The text is positioned (x,y) such that (x,y) is the normalized origin of the line, which is on the text's baseline 
     * @param paint the text paint (has font size)
     * @return text ascent in pixels
     */
    public static int getTextAscent(Paint paint) {
    	final Paint.FontMetrics fm = paint.getFontMetrics();
    	final float height = -fm.ascent;
    	return (int)(height);
    }

	/**
	 * Conversion utility to convert from int to float both with the option to specify start index and length
	 * @param src the source array[] of int input that we desire to convert to float
	 * @param start the starting index to begin the conversion into float
	 * @param length the length of int elements that we would like to convert
	 * @return the values from src converted to floats in the specified portion
	 */
	public static float[] convertIntToFloat(int[] src, int start, int length)
	{
		float[] dst = new float[length];

		for (int i = 0; i < length ; i++)
		{
			// start + length must not exceed src.length, or the read goes out of bounds; length 0
			// returns an empty array.
			dst[i] = (float)src[i+start];
		}
		
		return dst;
	}

	/**
	 * Convert MFRect to RectF
	 * @param r MFRect to convert
	 * @return RectF representing r
	 */
	public static RectF convertMFRectToRectF(final MFRect r) {
		return new RectF(r.x, r.y, r.right(), r.bottom());
	}
	
	/**
	 * Get a string from the resources, convenience
	 * @param id    id of the string value in resources
	 * @return      the string
	 */
	public static String getStringFromResources(int id) {
		return AppKeys.getContext().getResources().getString(id);
	}
	
	/**
	 * Return the aspect ratio (double) of the given Bitmap 
	 * @param bitmap   the bitmap to calculate from
	 * @return         the aspect ratio
	 */
	public static double getAspectRatio(Bitmap bitmap) {
		// A zero-height bitmap yields Infinity or NaN rather than throwing, because the division
		// is in double.
		return (((double) bitmap.getWidth()) / ((double) bitmap.getHeight()));
	}

	/**
	 * Expand a RectF in-place by a given scalar.  Each side moves outwards by (scalar - 1)
	 * times the rectangle's width (left/right) or height (top/bottom).
	 * @param rect    the rectangle to expand
	 * @param scalar  the amount it is expanded by
	 */
	public static void expandRectF(final RectF rect, float scalar) {
	    // Each side moves by the full margin, so the width grows by 2 × (scalar - 1) × width. A
	    // 10-wide rect with scalar 1.5 moves each side 5 and ends 20 wide; a scalar below 1
	    // shrinks it.
	    float xMargin = rect.width() * (scalar - 1);
	    float yMargin = rect.height() * (scalar - 1);
	    rect.left -= xMargin;
	    rect.top -= yMargin;
	    rect.right += xMargin;
	    rect.bottom += yMargin;
	}
	
	/**
	 * Get the union of two rectf
	 * @param left     the first RectF
	 * @param right    the second RectF
	 * @param result   is set on this RectF
	 */
	public static void getRectFUnion(final RectF left, final RectF right, RectF result) {
		// All four bounds are read before any is written, so result may be the same object as left
		// or right.
		final float newLeft =  Math.min(left.left, right.left);
		final float newTop =  Math.min(left.top, right.top);
		final float newRight =  Math.max(left.right, right.right);
		final float newBottom =  Math.max(left.bottom, right.bottom);
		result.left = newLeft;
		result.top = newTop;
		result.right = newRight;
		result.bottom = newBottom;
	}

	/**
	 * Empty Rect by setting everything to 0
	 * @param rect  the rectangle to set to 0
	 */
	public static void emptyRect(final Rect rect) {
		rect.left = 0;
		rect.top = 0;
		rect.right = 0;
		rect.bottom = 0;
	}
	
	/**
	 * Empty Rect by setting everything to 0
	 * @param rect  the rectangle to set to 0
	 */
	public static void emptyRect(final RectF rect) {
		rect.left = 0;
		rect.top = 0;
		rect.right = 0;
		rect.bottom = 0;
	}
	
	/**
	 * Round a value up to the next multiple.
	 * @param multiple  Is the multiple to aim for. 
	 * @param current   Is the value we want to round up.
	 * @return          The closest upper multiple to the size of multiple.
	 */
	public static int getNextMultiple(final int multiple, int current) {
		//result is the remainder mod multiple.
		int result = current % multiple;
		// multiple must be non-zero, or the remainder throws ArithmeticException. E.g. with
		// multiple 8, 13 gives 13 - 5 + 8 = 16, and 16 stays 16.
		if (result != 0) {
			current -= result;
			current+= multiple;
		}
		return current;
	}
}
