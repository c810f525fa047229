/*
 * Shows a set of photos as swipeable pages, one image per page, and returns the path of the chosen
 * one to the caller. init reads the intent extras and styles the fixed controls in formatViews.
 * loadPhotosToHSSV then lists either asset images or image files in a directory and adds a page
 * for each. Each page stores its path in its view tag, which the select and delete handlers read
 * back. Page changes from the scroll view keep the bubble indicator in step, and the activity
 * closes when no photos are left or the directory cannot be used.
 */
package com.selverel.makeup.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selverel.libs.drawable.ButtonDrawable;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.common.FlurryTracking;
import com.selverel.makeup.base.common.FontUtility;
import com.selverel.makeup.base.common.LayoutSizes;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.makeup.base.widgets.HorizontalSnapScrollView;
import com.selverel.makeup.base.widgets.ScrollBubbleView;
import com.selverel.math.NumberUtils;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.FilePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 *
 *  Intent parameters:
 *  	required:
 *  		INPUT_DIRECTORY, String: (absolute directory path, or asset directory for model photos)
 *  		IS_MODEL_PHOTOS, boolean.
 *
 *  	Output data:
 *  	SELECTED_FILE, set only when the user selects a photo.
 *  		It is either an absolute file path,
 *  		or "asset://relative/path" if it is an asset image.
 */
public class PhotoPickerActivity extends Activity implements HorizontalSnapScrollView.OnPageChangeListener
{
	/**
	 * Intent extra keys: the caller supplies the first two, and the third carries the result back.
	 */
	public static final String INPUT_DIRECTORY = "input_directory";
	public static final String IS_MODEL_PHOTOS = "is_model_photos";
	public static final String SELECTED_FILE = "selected_file";

	private static final String TAG = "PhotoPickerActivity";
	
	// max pixel count of each photo in mpa_hssv_scroll (HorizontalSnapScrollView)
	private int mMaxPhotoSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init() {
		setContentView(R.layout.activity_photo_picker);
		
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras; a missing IS_MODEL_PHOTOS reads as false and selects the
		// directory branch.
		boolean isModel = bundle.getBoolean(IS_MODEL_PHOTOS);
		String dirStr = bundle.getString(INPUT_DIRECTORY);
		
		// formatViews must run first, because loadPhotosToHSSV reads the select button's layout
		// size that formatViews sets.
		formatViews(isModel);
		loadPhotosToHSSV(dirStr, isModel);
	}

	private void formatViews(boolean isModel) {		
		int screenH = DeviceInfo.getScreenHeight();
		double ppc = DeviceInfo.ppc();
		// make the title take up between 0.75 and 1.5 centimeters.
		// hacky way without needing to know how big the buttons are
		int tvH = (int)NumberUtils.clamp(screenH * 0.1, 1.5*ppc, 0.75*ppc);
		// Example: with tvH 60 and ppc 50, btnH is max(36, 25) = 36, btnW is 108 and btnClosePad
		// is 60 * 0.2 = 12.
		int btnH = (int)Math.max(tvH * 0.6, 0.5*ppc);
		int btnW = btnH * 3;
		// The bubble strip height is bounded by 0.2 and 0.4 times ppc, in the same way as the
		// title height.
		int sbvH = (int)NumberUtils.clamp(screenH * 0.025, 0.4*ppc, 0.2*ppc);
		int btnClosePad = (int)(tvH * 0.2);
		
		
		
    	// title label
    	TextView tv = (TextView)findViewById(R.id.mpa_tv_title);
    	tv.getLayoutParams().height = tvH;
    	if (isModel) {
    		tv.setText(R.string.mpa_tv_model);
    	} else {
    		tv.setText(R.string.mpa_tv_myphoto);
    	}
    	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutSizes.textTitle);
    	tv.setTypeface(FontUtility.getHeroTypeFace());
    	
    	// X button
    	ImageButton close = (ImageButton)findViewById(R.id.mpa_btn_close);
    	// The close button is a square as tall as the title bar.
    	close.getLayoutParams().width = tvH;
    	close.getLayoutParams().height = tvH;
    	close.setPadding(btnClosePad, btnClosePad, btnClosePad, btnClosePad);
		ButtonDrawable bgDr = new ButtonDrawable();
		bgDr.toColor = getResources().getColor(R.color.background_light_gray);
    	close.setBackgroundDrawable(bgDr);
    	close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result is set here, so the caller gets the default cancelled result.
				finish();
			}});
    	
    	// select button
    	Button select = (Button)findViewById(R.id.mpa_btn_select);
    	select.getLayoutParams().width = btnW;
    	select.getLayoutParams().height = btnH;
    	select.setGravity(Gravity.CENTER);
    	select.setPadding(0, 0, 0, 0);
    	select.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutSizes.textMainMenu);
    	select.setTypeface(FontUtility.getHeroTypeFace());
    	select.setBackgroundDrawable(getButtonDrawable(btnW, btnH));
    	select.setOnClickListener(new OnClickListener() {
    		@Override
			public void onClick(View v) {
    			HorizontalSnapScrollView hssv = (HorizontalSnapScrollView)findViewById(R.id.mpa_hssv_scroll);
    			FrameLayout page = (FrameLayout)hssv.getCurrentPage();
    			String filePath = page.getTag().toString();
    			Intent result = new Intent();
    			result.putExtra(SELECTED_FILE, filePath);
    			setResult(Activity.RESULT_OK, result);
    			// Only model photos are tracked, and only by their base name.
    			if (filePath != null && filePath.startsWith("asset://")) {
    				String modelStr = FilePaths.getBaseName(filePath);
                    FlurryTracking.modelSelected(modelStr);
    			}
    			finish();
    		}});
    	
    	// ScrollBubbleView at the bottom
    	ScrollBubbleView sbv = (ScrollBubbleView)findViewById(R.id.mpa_sbv_page);
    	sbv.getLayoutParams().height = sbvH;
    	sbv.setBubbleColor(getResources().getColor(R.color.background_light_gray), getResources().getColor(R.color.background_dark_gray));
    	
	}
	
    private void loadPhotosToHSSV(String dirStr, boolean isModel) {
    	// The thumbnail pixel limit is stored before any page is built, since every page's
    	// drawable is given it.
    	mMaxPhotoSize = MemoryManager.getPixelCountForPhotoThumb();
    	String[] imageFilepaths;
    	
    	if (isModel) {
			AssetManager am = AppKeys.getContext().getAssets();
			String[] allFilenames;
			
			try {
				// An unreadable asset directory throws instead of closing the picker quietly.
				allFilenames = am.list(dirStr);
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(dirStr + " cannot be found in asset directory");
			}
			
			ArrayList<String> tempArray = new ArrayList<String>();
			for (String filename : allFilenames) {
				if (FilePaths.isImageFile(filename)) {
					tempArray.add("asset://" + dirStr + "/" + filename);
				}
			}
			
			imageFilepaths = tempArray.toArray(new String[tempArray.size()]);
    	} else { // my photos
    		File dir = new File(dirStr);
    		if (!dir.isDirectory()) {
    			Log.e(TAG, dirStr + " is not a directory. Exiting.");
    			// finish() does not stop this method, so the return is needed to skip building
    			// pages; onCreate still runs to its end.
    			finish();
    			return;
    		}
    		File[] imageFiles = dir.listFiles(new FilePaths.ImageFilter());
    		// listFiles can return null on an I/O error, so both that and an empty listing close
    		// the picker.
    		if (imageFiles == null || imageFiles.length == 0) {
    			Log.e(TAG, "Could not find any image files. Exiting.");
    			finish();
    			return;
    		}
    		
    		imageFilepaths = new String[imageFiles.length];
    		for (int i = 0; i < imageFiles.length; i++) {
    			imageFilepaths[i] = imageFiles[i].getPath();
    		}
    	}
    	
		// add pages to HSSV
		int border = 5;
		// Page sizes come from the select button as sized in formatViews. The delete button is
		// three quarters of its height, for example 27 pixels when btnH is 36.
		Button select = (Button)findViewById(R.id.mpa_btn_select);
		int width = select.getLayoutParams().width;
		int btnH = select.getLayoutParams().height;
    	FrameLayout curPage = null;
    	HorizontalSnapScrollView hssv = (HorizontalSnapScrollView)findViewById(R.id.mpa_hssv_scroll);
    	// This activity receives page changes so it can keep the bubble indicator current.
    	hssv.setOnPageChangeListener(this);
    	
    	for (String filePath : imageFilepaths) {
    		curPage = getPhotoPage(filePath, mMaxPhotoSize, border, isModel, (int)(btnH * 0.75));
    		hssv.addPage(curPage);
    	}

    	// format scroll bubble view and display the leftmost page
    	ScrollBubbleView sbv = (ScrollBubbleView)findViewById(R.id.mpa_sbv_page);
    	// The bubble count is set once here and again on every page change, which covers pages
    	// removed by delete.
    	sbv.setNumberOfBubbles(hssv.getNumberOfPages());
    	hssv.smoothScrollToBeginning();
    }
    
    
    private Drawable getButtonDrawable(int w, int h) {
		// The corner radius is a fifth of the shorter side; a 108 by 36 button gets 7.2, which is
		// cut to 7 for the overlay.
		float radius = Math.min(w, h) * 0.2f;

		float[] outerRadii = new float[8];
		// RoundRectShape takes eight values, an x and a y radius for each of the four corners, so
		// all of them are set alike.
		for (int i = 0; i < outerRadii.length; i++) outerRadii[i] = radius;
		ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
		shape.getPaint().setColor(getResources().getColor(R.color.background_gray));
		
		ButtonDrawable overlayDr = new ButtonDrawable();
		overlayDr.setBorderRadius((int)radius);
		overlayDr.toColor = getResources().getColor(R.color.background_light_gray);
		// The gray rounded shape sits under a ButtonDrawable overlay with matching corners.
		return ButtonDrawable.layer(shape, overlayDr);
    }
    
	// pass 0 for border when no border is desired
	private FrameLayout getPhotoPage(String filePath, int maxPixelCount, int border, boolean isModel, int btnH) {
		FrameLayout page = new FrameLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		page.setLayoutParams(params);
		// The tag is the only link from a page back to its file; the select and delete handlers
		// both read it.
		page.setTag(filePath);
		
		ImageView image = new ImageView(this);
		params = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		image.setLayoutParams(params);
		ReloadableBitmapDrawable rDrawable = new ReloadableBitmapDrawable(filePath);
		// The drawable gets the path and the pixel cap passed in from loadPhotosToHSSV.
		rDrawable.maxPixelCount = maxPixelCount;
		image.setImageDrawable(rDrawable);
		image.setPadding(border, border, border, border);
		page.addView(image);
		
		// Only the user's own photos get a delete button, so asset images cannot be removed from
		// here.
		if (!isModel) {
			// add delete button
			int pad = (int)(btnH * 0.2);
			int btnW = (int)(btnH * 2.5);
			Button delete = new Button(this);
			params = new FrameLayout.LayoutParams(btnW, btnH);
			params.gravity = Gravity.TOP | Gravity.RIGHT;	
			params.setMargins(pad, pad, pad, pad);
			delete.setLayoutParams(params);
			delete.setGravity(Gravity.CENTER);
			delete.setPadding(0, 0, 0, 0);
			delete.setTextColor(getResources().getColor(R.color.text_white));
			delete.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutSizes.textMainMenu);
			delete.setTypeface(FontUtility.getHeroTypeFace());
			delete.setBackgroundDrawable(getButtonDrawable(btnW, btnH));
			delete.setText(R.string.mpa_btn_delete);
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button's parent is the page it was added to, and that page's tag names
					// the file.
					FrameLayout page = (FrameLayout)v.getParent();
					HorizontalSnapScrollView hssv = (HorizontalSnapScrollView)findViewById(R.id.mpa_hssv_scroll);
					// The page leaves the scroll view before its files are deleted; its tag is
					// still read afterwards from the detached page.
					hssv.removePage(page);
					
					String filePath = page.getTag().toString();
					// deleteBaseNames returns how many files were removed, and that count is only
					// logged.
					int numDeleted = FilePaths.deleteBaseNames(filePath);
					Log.d(TAG, "Number of files deleted: " + numDeleted);
					
					// Deleting the last photo closes the picker without setting a result.
					if (hssv.getNumberOfPages() == 0) {
						Log.d(TAG, "No more images. Exiting.");
						finish();
					}
				}});
			page.addView(delete);
		}
		return page;
	}
	
	@Override
	public void onPageChange(HorizontalSnapScrollView caller, int newPageIndex) {
		int numBubbles = caller.getNumberOfPages();
		ScrollBubbleView sbv = (ScrollBubbleView)findViewById(R.id.mpa_sbv_page);
		// The count is reset each time because delete can shrink the page list.
		sbv.setNumberOfBubbles(numBubbles);
		sbv.setCurrentIndex(newPageIndex);
	}
}
