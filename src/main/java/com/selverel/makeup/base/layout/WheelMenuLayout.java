/*
 * A custom FrameLayout drives a nested radial menu for makeup editing. A main wheel leads to eye,
 * lip and face wheels, and their entries open one of ten product color wheels together with an
 * intensity slider and, for four categories, a strip of placement thumbnails. init inflates the
 * layout, sizes every wheel from the screen width and DeviceInfo.ppc(), and builds the strips; it
 * must run before goToMenu, loadProducts or reset do anything. goToMenu alone decides what is
 * visible and records the active makeup category that the other handlers read. Product taps,
 * slider moves, placement changes and removals are turned into 1-based style and cell numbers and
 * sent to the Delegate, while mIntentisyArray keeps one intensity per category so each slider
 * value comes back when its menu reopens.
 */
package com.selverel.makeup.base.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selverel.haircolor.ColorData;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.common.FlurryTracking;
import com.selverel.makeup.base.common.FontUtility;
import com.selverel.makeup.base.common.LayoutSizes;
import com.selverel.makeup.base.data.ProductRecord;
import com.selverel.makeup.base.data.ProductUsageData;
import com.selverel.makeup.base.data.ProductsData;
import com.selverel.makeup.base.widgets.MakeupLabelView;
import com.selverel.makeup.base.widgets.placement.PlacementContainerView;
import com.selverel.makeup.base.widgets.placement.PlacementOptionView;
import com.selverel.makeup.base.widgets.wheelmenu.ArcDrawable;
import com.selverel.makeup.base.widgets.wheelmenu.ButtonDrawable;
import com.selverel.makeup.base.widgets.wheelmenu.ColorDrawable;
import com.selverel.makeup.base.widgets.wheelmenu.ImageArcDrawable;
import com.selverel.makeup.base.widgets.wheelmenu.LayerDrawable;
import com.selverel.makeup.base.widgets.wheelmenu.OverlayDrawable;
import com.selverel.makeup.base.widgets.wheelmenu.SwatchManager;
import com.selverel.makeup.base.widgets.wheelmenu.TextDrawable;
import com.selverel.makeup.base.widgets.wheelmenu.WheelDrawable;
import com.selverel.makeup.base.widgets.wheelmenu.WheelMenu;
import com.selverel.makeup.base.widgets.wheelmenu.WheelSlider;
import com.selverel.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the main and secondary wheels, as the slider listener and as the
 * delegate of every placement strip, so callbacks from all of them arrive on this one instance and
 * share its fields.
 */
public class WheelMenuLayout extends FrameLayout implements PlacementContainerView.Delegate, WheelMenu.OnClickListener, WheelSlider.WheelSliderListener
{
	private static final String TAG = WheelMenuLayout.class.getSimpleName(); 
	
    /**
     * Menu tree node. parent is the menu that goBack moves to, and a null parent (MAIN and NONE)
     * makes goBack return false. index is the position among siblings; goToMenu branches on the
     * constant itself and never reads index.
     */
    public enum EMenu
    {
    	MAIN(null, 0),
    	NONE(null, 1),
    	LOOKS(MAIN, 0),
    	EYES(MAIN, 1),
    	LIPS(MAIN, 2),
    	FACE(MAIN, 3),
    	HAIR(MAIN, 4),
    	SHADOWS(EYES, 0),
    	LINERS(EYES, 1),
    	MASCARA(EYES, 2),
    	BROWS(EYES, 3),
    	EYE_COLOR(EYES, 4),
    	LIPSTICK(LIPS, 0),
    	LIP_GLOSS(LIPS, 1),
    	LIP_LINER(LIPS, 2),
    	FOUNDATION(FACE, 0),
    	CONCEALER(FACE, 1),
    	BLUSH(FACE, 2),
    	HAIR_COLOR(HAIR, 0);
        
    	EMenu parent;
    	int index;
    	
        EMenu(EMenu parent, int index)
        {
            this.parent = parent;
        	this.index = index;
        }
    }

	/**
	 * Integer codes for hair length, with -1 meaning no hair; like HairColor, they are plain
	 * constants that nothing in this layout reads.
	 */
	public class HairLength
	{
		public static final int NOHAIR = -1;
		public static final int SHORT = 0;
		public static final int MEDIUM = 1;
		public static final int LONG = 2;
	}

	public class HairColor
	{
		public static final int NOCOLOR = -1;
		public static final int BLONDE = 0;	
		public static final int RED = 1;    
	    public static final int BROWN = 2;
	}
	
	/**
	 * Category codes double as array indices: 0 to 9 select a slot in mTertiaryWheels and
	 * mIntentisyArray, so they must stay contiguous and below NUM_TERTIARY_MENUS. LAST equals that
	 * count, and NOT_SUPPORTED (-1) marks that no product wheel is open.
	 */
	public class Makeup
	{
		public static final int NOT_SUPPORTED = -1;
		public static final int EYE_SHADOWS = 0;
		public static final int EYE_LINERS = 1;
		public static final int EYE_MASCARA = 2;
		public static final int EYE_BROWS = 3;
		
		public static final int LIP_LIPSTICKS = 4;
		public static final int LIP_LIPGLOSS = 5;
		public static final int LIP_LIPLINER = 6;
		
		public static final int FACE_FOUNDATION = 7;
		public static final int FACE_CONCEALER = 8;
		public static final int FACE_BLUSH = 9;
		public static final int LAST = 10;
	};
	
	
	public static final String HAIR_COLORS_DIR = "libs/HairColors";
	/**
	 * Sizes of the wheel arrays. NUM_TERTIARY_MENUS must match the number of Makeup categories,
	 * because setupTertiaryWheels fills one slot per category and every loop over mTertiaryWheels
	 * dereferences each slot.
	 */
	public final int NUM_SECONDARY_MENUS = 3;
	public final int NUM_TERTIARY_MENUS = 10;
	
	List<ColorData> mHairColors = null;
	boolean mInitialized = false;
	boolean mIsPremium = false;
	/**
	 * Stroke width in pixels, set to 2 dp in init and used for every wheel border, edge and
	 * highlight stroke. setEdgeWidth receives it cast to int, so any fractional pixel is dropped
	 * there.
	 */
	float mBorderWidth = 0;
	/**
	 * Makeup.NOT_SUPPORTED means no makeup menu is open.
	 */
	int mCurMakeupCategory = Makeup.NOT_SUPPORTED; // Defines current makeup category selected

    /**
     * Receives every user action. It must be set before the first goToMenu after init, because
     * goToMenu and the handlers call it directly. Category arguments are Makeup codes, and style
     * and cell numbers are 1-based.
     */
    public interface Delegate {
    	public void onWheelMenuChanged(WheelMenuLayout caller, WheelMenuLayout.EMenu menu);
		public void onResetFilterClicked(WheelMenuLayout caller, int category);
		public void onShadeFinderClicked(WheelMenuLayout caller, int category);
		public void onMakeupSelected(WheelMenuLayout caller, ProductsData product, int styleIndex, int cellIndex);
		public void onOptionChanged(WheelMenuLayout caller, int category, int newIndex, int oldIndex);
		public void onAmountChanged(WheelMenuLayout caller, int category, int styleIndex, int cellIndex, float amount);
    }
	
    public WheelMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * One-time setup; a second call only logs a warning and returns. The wheels are built before
	 * the options because setupOptions reads the width of the first product wheel for the strips'
	 * end padding, and every category's intensity starts at 50.
	 */
	public void init(boolean showEyeColor, boolean isPremium) {
		if (mInitialized)  {
			Log.w(TAG, "Already initialized.");
			return;
		}

		// Inflating into this view adds the wheel, label and container children that the setup
		// methods then look up by id.
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.layout_wheel_menu, this);

		mIsPremium = isPremium;
		mBorderWidth = DeviceInfo.dpToPixels(2);
		mIntentisyArray = new float[NUM_TERTIARY_MENUS];
		for (int i = 0; i < NUM_TERTIARY_MENUS ; i++) {
			mIntentisyArray[i] = 50;
		}
		setupWheels();
		setupOptions();
		// Set last, so goToMenu, which returns early while this is false, only runs once every
		// view and array exists.
		mInitialized = true;
	}
	
	Delegate delegate;
	
	public void setDelegate(Delegate del) {
		delegate = del;
	}
	
	/**
	 * Derives four sizes from the screen and hands them to the wheel builders. The order of calls
	 * does not matter between wheels, but all of them must finish before setupOptions.
	 */
	private void setupWheels() {
		int screenW = DeviceInfo.getScreenWidth();
		double ppc = DeviceInfo.ppc();
		
		// main wheel radius  
		int mainWheelRadius = (int)Math.min(0.5*screenW, 5*ppc);
		// All other sizes are fractions of the main radius, which is the smaller of half the
		// screen width and 5 × ppc. For example, screenW 1080 and ppc 100 give min(540, 500) =
		// 500, so small is 400, tiny 250 and start 175.
		int smallWheelRadius = (int)(0.8*mainWheelRadius);
		int tinyWheelRadius = (int)(0.5*mainWheelRadius);
		int startRadius = (int)(0.35*mainWheelRadius);

		float textSize = LayoutSizes.textMainMenu;
		
		// Each wheel gets its own pair of sizes. The back button is startRadius wide, and the
		// slider is tinyWheelRadius wide with startRadius as its start radius. The main wheel uses
		// smallWheelRadius, the secondary wheels use the full radius from startRadius, and the
		// product wheels use the full radius from tinyWheelRadius.
		setupBackWheel(startRadius, textSize);
		setupIntensityWheel(tinyWheelRadius, startRadius, textSize);
		setupMainWheel(smallWheelRadius, textSize);
		setupSecondaryWheels(mainWheelRadius, startRadius, textSize);
		setupTertiaryWheels(mainWheelRadius, tinyWheelRadius);
	}

	WheelMenu mBackWheel;
	WheelSlider mIntensityWheel;
	WheelMenu mMainWheel;
	WheelMenu[] mSecondaryWheels;
	WheelMenu[] mTertiaryWheels;
	LinearLayout mMakeupOptionContainer;
	MakeupLabelView mMakeupLabelView;
	PlacementContainerView mShadowPlacement;
	PlacementContainerView mEyeLinerPlacement;
	PlacementContainerView mMascaraPlacement;
	PlacementContainerView mBlushPlacement;
	
	/**
	 * Builds a non-rotating inner button with a back icon and label. Any tap on it calls goBack,
	 * whatever index the wheel reports.
	 */
	private void setupBackWheel(int radius, float textSize) {
		
		mBackWheel = (WheelMenu) findViewById(R.id.wheel_back);
		mBackWheel.getLayoutParams().width = radius;
		mBackWheel.getLayoutParams().height = radius;
		mBackWheel.setRotatable(false);
		mBackWheel.setIsInnerWheel(true);
		mBackWheel.setWheelColor(getResources().getColor(R.color.background_menu_opaque), getResources().getColor(R.color.background_gray));
		mBackWheel.setBorder(getResources().getColor(R.color.background_white), mBorderWidth);
		
		// Image + text
		Bitmap bmp;
		String assetName = "asset://Layout/wheelBack.png";
		try {
			// A missing or unreadable asset becomes an unchecked exception, so init fails at once
			// instead of drawing a wheel without an icon.
			bmp = BitmapUtils.decodeAssetWPC(assetName, Bitmap.Config.ARGB_8888, -1);
		} catch (IOException e) {
			throw new RuntimeException("Failed to load: "+assetName);
		}
		ImageArcDrawable iDrawable = new ImageArcDrawable(bmp);
		iDrawable.center = true;
		iDrawable.fitWithinArc = true;
		iDrawable.scaleImage = 0.5f;
		
		TextDrawable tDrawable = new TextDrawable();
		tDrawable.setOrientation(TextDrawable.HORIZONTAL);
		tDrawable.setAlignment(TextDrawable.RIGHT);
		tDrawable.setText(getResources().getString(R.string.makeup_back));
		tDrawable.setTextPaddingPercent(0.15f);
		tDrawable.setTextSize(textSize);
		tDrawable.setTypeface(FontUtility.getHeroTypeFace());
		tDrawable.setTextColor(getResources().getColor(R.color.text_black));
		
		// The icon and the text are layered into one drawable and set as the wheel's single image
		// option.
		LayerDrawable combinedDrawable = WheelDrawable.combineDrawables(iDrawable, tDrawable);
		mBackWheel.setImageOption(combinedDrawable, null);
		
		mBackWheel.setOnClickListener(new WheelMenu.OnClickListener() {
			@Override
			public void onClick(WheelMenu wheel, int index, Object id) {
				goBack();
			}
		});
		mBackWheel.fitArc(); // make sure to call fit arc after
	}

	/**
	 * Sizes and colors the intensity slider. Its value changes come back through onValueSelected
	 * on this instance.
	 */
	private void setupIntensityWheel(int radius, int startRadius, float textSize)
	{
		mIntensityWheel = (WheelSlider)findViewById(R.id.wheel_intensity); 
		mIntensityWheel.getLayoutParams().height = radius;
		mIntensityWheel.getLayoutParams().width = radius;
		mIntensityWheel.setBackgroundColor(getResources().getColor(R.color.background_menu_opaque));
		mIntensityWheel.setProgressColor(getResources().getColor(R.color.background_gray));
		mIntensityWheel.setStartRadius(startRadius);
		mIntensityWheel.setBorder(getResources().getColor(R.color.background_white), mBorderWidth);
		mIntensityWheel.setRange(100, 0);
		mIntensityWheel.setWheelSliderListener(this);

		// The slider supplies its own label drawable, so it is styled in place rather than
		// replaced.
		TextDrawable tDrawable = mIntensityWheel.getLabelDrawable();
		tDrawable.setText(getResources().getString(R.string.makeup_intensity));
		tDrawable.setOrientation(TextDrawable.CIRCULAR);
		tDrawable.setAlignment(TextDrawable.CENTER);
		tDrawable.setTextColor(getResources().getColor(R.color.text_black));
		tDrawable.setTypeface(FontUtility.getHeroTypeFace());
		tDrawable.setTextSize(textSize);
		tDrawable.setTextPaddingPercent(0.2f);
	}
	
	/**
	 * Only EYES, LIPS and FACE appear on this wheel. Each option's id is its EMenu constant, which
	 * onClick casts back and passes to goToMenu, so the ids must stay EMenu values.
	 */
	private void setupMainWheel(int radius, float textSize)
	{
		mMainWheel = (WheelMenu)findViewById(R.id.wheel_main_menu);
		mMainWheel.getLayoutParams().height = radius;
		mMainWheel.getLayoutParams().width = radius;
		mMainWheel.setRotatable(true);
		mMainWheel.setIsInnerWheel(false); 
		mMainWheel.setWheelColor(getResources().getColor(R.color.background_clear), getResources().getColor(R.color.highlight_gray));
		mMainWheel.setEdgeWidth((int)mBorderWidth, (int)mBorderWidth);
		mMainWheel.setBorder(getResources().getColor(R.color.background_white), mBorderWidth);
		mMainWheel.setShowHighlight(false);
		String options[] = new String[3];
		Object ids[] = new Object[3];
		int i = 0;
		options[i] = getResources().getString(R.string.makeup_eyes);
		ids[i] = EMenu.EYES;
		i++;
		options[i] = getResources().getString(R.string.makeup_lips);
		ids[i] = EMenu.LIPS;
		i++;
		options[i] = getResources().getString(R.string.makeup_face);
		ids[i] = EMenu.FACE;
		
		mMainWheel.setTextOptions(options, ids, FontUtility.getHeroTypeFace(), TextDrawable.RADIAL, getResources().getColor(R.color.text_black), textSize);
		// The arc is split into exactly as many segments as there are options, here three.
		mMainWheel.setArcLengthForSegments(options.length);
		mMainWheel.setOnClickListener(this);
	}
	
	/**
	 * Array slots 0, 1 and 2 are the eyes, lips and face wheels. goToMenu depends on that order
	 * when it shows EYES, LIPS or FACE.
	 */
	private void setupSecondaryWheels(int radius, int startRadius, float textSize)
	{
		mSecondaryWheels = new WheelMenu[NUM_SECONDARY_MENUS];
		mSecondaryWheels[0] = (WheelMenu) findViewById(R.id.wheel_eyes_menu);
		mSecondaryWheels[1] = (WheelMenu) findViewById(R.id.wheel_lips_menu);
		mSecondaryWheels[2] = (WheelMenu) findViewById(R.id.wheel_face_menu);
		
		for (WheelMenu secondaryWheelMenu : mSecondaryWheels) {
			secondaryWheelMenu.getLayoutParams().width = radius;
			secondaryWheelMenu.getLayoutParams().height = radius;
			secondaryWheelMenu.setRotatable(true);
			secondaryWheelMenu.setIsInnerWheel(false);
			secondaryWheelMenu.setOnClickListener(this);
			secondaryWheelMenu.setStartRadius(startRadius);
			secondaryWheelMenu.setWheelColor(getResources().getColor(R.color.background_clear), getResources().getColor(R.color.highlight_gray));
			secondaryWheelMenu.setEdgeWidth((int)mBorderWidth, (int)mBorderWidth);
			secondaryWheelMenu.setBorder(getResources().getColor(R.color.background_white), mBorderWidth);
			secondaryWheelMenu.setShowHighlight(false);
		}

		String eyeOptions[];
		String lipOptions[];
		String faceOptions[];
		Object eyeIds[];
		Object lipIds[];
		Object faceIds[];
		// Four eye entries are offered; EYE_COLOR has an EMenu constant but no option here, so
		// only a direct goToMenu call reaches it.
		eyeOptions = new String[4];
		eyeIds = new Object[4];
		eyeOptions[0] = getResources().getString(R.string.makeup_shadows);
		eyeIds[0] = EMenu.SHADOWS;
		eyeOptions[1] = getResources().getString(R.string.makeup_eyeliners);
		eyeIds[1] = EMenu.LINERS;
		eyeOptions[2] = getResources().getString(R.string.makeup_mascara);
		eyeIds[2] = EMenu.MASCARA;
		eyeOptions[3] = getResources().getString(R.string.makeup_brows);
		eyeIds[3] = EMenu.BROWS;
		mSecondaryWheels[0].setTextOptions(eyeOptions, eyeIds, FontUtility.getHeroTypeFace(), TextDrawable.RADIAL, getResources().getColor(R.color.text_black), textSize);
		mSecondaryWheels[0].setArcLengthForSegments(eyeOptions.length);

		lipOptions = new String[3];
		lipIds = new Object[3];
		lipOptions[0] = getResources().getString(R.string.makeup_lipstick);
		lipIds[0] = EMenu.LIPSTICK;
		lipOptions[1] = getResources().getString(R.string.makeup_Lipgloss);
		lipIds[1] = EMenu.LIP_GLOSS;
		lipOptions[2] = getResources().getString(R.string.makeup_lipliner);
		lipIds[2] = EMenu.LIP_LINER;
		mSecondaryWheels[1].setTextOptions(lipOptions, lipIds, FontUtility.getHeroTypeFace(), TextDrawable.RADIAL, getResources().getColor(R.color.text_black), textSize);
		mSecondaryWheels[1].setArcLengthForSegments(lipOptions.length);

		faceOptions = new String[3];
		faceIds = new Object[3];
		faceOptions[0] = getResources().getString(R.string.makeup_foundation);
		faceIds[0] = EMenu.FOUNDATION;
		faceOptions[1] = getResources().getString(R.string.makeup_concealer);
		faceIds[1] = EMenu.CONCEALER;
		faceOptions[2] = getResources().getString(R.string.makeup_blush);
		faceIds[2] = EMenu.BLUSH;
		mSecondaryWheels[2].setTextOptions(faceOptions, faceIds, FontUtility.getHeroTypeFace(), TextDrawable.RADIAL, getResources().getColor(R.color.text_black), textSize);
		mSecondaryWheels[2].setArcLengthForSegments(faceOptions.length);
	}


	/**
	 * Builds the ten product wheels, indexed by Makeup code. Here startRadius receives
	 * tinyWheelRadius from setupWheels. Their options and click listeners come later from
	 * loadProducts.
	 */
	private void setupTertiaryWheels(int radius, int startRadius)
	{
		mTertiaryWheels = new WheelMenu[NUM_TERTIARY_MENUS];
		mTertiaryWheels[Makeup.EYE_SHADOWS] = (WheelMenu) findViewById(R.id.wheel_color_shadows);
		mTertiaryWheels[Makeup.EYE_LINERS] = (WheelMenu) findViewById(R.id.wheel_color_liners);
		mTertiaryWheels[Makeup.EYE_MASCARA] = (WheelMenu) findViewById(R.id.wheel_color_mascara);
		mTertiaryWheels[Makeup.EYE_BROWS] = (WheelMenu) findViewById(R.id.wheel_color_brows);
		mTertiaryWheels[Makeup.LIP_LIPSTICKS] = (WheelMenu) findViewById(R.id.wheel_color_lipstick);
		mTertiaryWheels[Makeup.LIP_LIPGLOSS] = (WheelMenu) findViewById(R.id.wheel_color_lip_gloss);
		mTertiaryWheels[Makeup.LIP_LIPLINER] = (WheelMenu) findViewById(R.id.wheel_color_lip_liner);
		mTertiaryWheels[Makeup.FACE_FOUNDATION] = (WheelMenu) findViewById(R.id.wheel_color_foundation);
		mTertiaryWheels[Makeup.FACE_CONCEALER] = (WheelMenu) findViewById(R.id.wheel_color_concealer);
		mTertiaryWheels[Makeup.FACE_BLUSH] = (WheelMenu) findViewById(R.id.wheel_color_blush);
		
		// set reset drawable
		Bitmap bmp;
		// The reset icon is decoded once, and the loop wraps it in a new ImageArcDrawable for each
		// wheel.
		String assetName = "asset://Layout/wheelReset.png";
		try {
			bmp = BitmapUtils.decodeAssetWPC(assetName, Bitmap.Config.ARGB_8888, -1);
		} catch (IOException e) {
			throw new RuntimeException("Failed to load: "+assetName);
		}
		
		for (WheelMenu tertiaryWheelMenu : mTertiaryWheels) {
			tertiaryWheelMenu.getLayoutParams().width = radius;
			tertiaryWheelMenu.getLayoutParams().height = radius;
			tertiaryWheelMenu.setRotatable(true);
			tertiaryWheelMenu.setIsInnerWheel(false); 
			tertiaryWheelMenu.setStartRadius(startRadius);
			// Arc length is set for 8 segments, whatever number of products loadProducts later
			// adds.
			tertiaryWheelMenu.setArcLengthForSegments(8);
			tertiaryWheelMenu.setEdgeWidth((int)mBorderWidth, (int)mBorderWidth);
			tertiaryWheelMenu.setBorder(getResources().getColor(R.color.background_white), mBorderWidth);
			tertiaryWheelMenu.setHighlightFillColor(getResources().getColor(R.color.background_black));
			tertiaryWheelMenu.setHightlightStrokeWidth(mBorderWidth);
			
			ImageArcDrawable reset = new ImageArcDrawable(bmp);
			reset.center = true;
			reset.fitWithinArc = true;
			reset.scaleImage = 0.5f;
			tertiaryWheelMenu.setResetArc(reset);
		}
	}
	
	/**
	 * Builds the label and one placement strip each for shadows, liners, mascara and blush. The
	 * other six categories get no strip, and their handlers fall back to style and cell 1.
	 */
	private void setupOptions() {
		double ppc = DeviceInfo.ppc();

		int screenW = DeviceInfo.getScreenWidth();
		// Option height starts from a quarter of the screen width, passed with 1.5 × ppc and 3 ×
		// ppc to LayoutSizes.clampValue. Then 20% of it goes to the label and the rest to the
		// strip cells; for example, 300 gives a 60 px label and 240 px cells.
		int optionHeight = (int)LayoutSizes.clampValue(0.25*screenW, 1.5*ppc, 3*ppc);
		int labelHeight = (int)(0.2 * optionHeight);
		int cellHeight = optionHeight - labelHeight; 
		
		// cell padding
		int cellPadding = (int)(0.1*ppc);
		
		int presetCellSize = (int)(cellHeight*0.75);
		
		// set the pad using the reset wheel size
		int padSize = mTertiaryWheels[0].getLayoutParams().width;
		mMakeupLabelView = (MakeupLabelView) findViewById(R.id.wheel_label_makeup);
		mMakeupLabelView.getLayoutParams().height = labelHeight;
		mMakeupLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutSizes.textMainMenu);
		// The label's remove control sends the removal for the open category through
		// onRemoveMakeupClicked.
		mMakeupLabelView.setOnRemoveClickedListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				onRemoveMakeupClicked();
			}
		});
		 
		// Shadows 
		mShadowPlacement = new PlacementContainerView(getContext());
		mShadowPlacement.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
		// This category tag is what onOptionChanged reads to tell the delegate which strip
		// changed.
		mShadowPlacement.setProductCategory(Makeup.EYE_SHADOWS);
		// Options are added in order, and that order defines the 0-based option index the strip
		// reports. Handlers add one to it to form the style number.
		mShadowPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/eyeshadowplacement1.jpg", cellHeight, cellPadding);
		mShadowPlacement.addPlacementOption(2, "asset://libs/PlacementOptions/eyeshadowplacement2.jpg", cellHeight, cellPadding);
		mShadowPlacement.addPlacementOption(3, "asset://libs/PlacementOptions/eyeshadowplacement3.jpg", cellHeight, cellPadding);
		mShadowPlacement.addPlacementOption(2, "asset://libs/PlacementOptions/eyeshadowplacement4.jpg", cellHeight, cellPadding);
		// End padding equals the width of the first product wheel, the full main radius, so this
		// only works after setupWheels has run.
		mShadowPlacement.addEndPadding(padSize);
		mShadowPlacement.setDelegate(this);
		
		// Eye Liners 
		mEyeLinerPlacement = new PlacementContainerView(getContext());
		mEyeLinerPlacement.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
		mEyeLinerPlacement.setProductCategory(Makeup.EYE_LINERS);
		mEyeLinerPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/eyelinerplacement1.jpg", cellHeight, cellPadding);
		mEyeLinerPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/eyelinerplacement2.jpg", cellHeight, cellPadding);
		mEyeLinerPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/eyelinerplacement3.jpg", cellHeight, cellPadding);
		mEyeLinerPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/eyelinerplacement4.jpg", cellHeight, cellPadding);
		mEyeLinerPlacement.addEndPadding(padSize);
		mEyeLinerPlacement.setDelegate(this);
		
		// Mascara 
		mMascaraPlacement = new PlacementContainerView(getContext());
		mMascaraPlacement.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
		mMascaraPlacement.setProductCategory(Makeup.EYE_MASCARA);
		mMascaraPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/eyemascaraplacement1.jpg", cellHeight, cellPadding);
		mMascaraPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/eyemascaraplacement2.jpg", cellHeight, cellPadding);
		mMascaraPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/eyemascaraplacement3.jpg", cellHeight, cellPadding);
		mMascaraPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/eyemascaraplacement4.jpg", cellHeight, cellPadding);
		mMascaraPlacement.addEndPadding(padSize);
		mMascaraPlacement.setDelegate(this);
		
		
		// Blush 
		mBlushPlacement = new PlacementContainerView(getContext());
		mBlushPlacement.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
		mBlushPlacement.setProductCategory(Makeup.FACE_BLUSH); 
		mBlushPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/blushplacement1.jpg", cellHeight, cellPadding);
		mBlushPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/blushplacement2.jpg", cellHeight, cellPadding);
		mBlushPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/blushplacement3.jpg", cellHeight, cellPadding);
		mBlushPlacement.addPlacementOption(1, "asset://libs/PlacementOptions/blushplacement4.jpg", cellHeight, cellPadding);
		mBlushPlacement.addEndPadding(padSize);
		mBlushPlacement.setDelegate(this);
		
		// Strips are added to the container once. goToMenu toggles both the container and each
		// strip, hiding all four and then showing at most one.
		mMakeupOptionContainer = (LinearLayout) findViewById(R.id.wheel_container_makeup_option);
		
		mMakeupOptionContainer.addView(mShadowPlacement);
		mMakeupOptionContainer.addView(mEyeLinerPlacement);
		mMakeupOptionContainer.addView(mMascaraPlacement);
		mMakeupOptionContainer.addView(mBlushPlacement);
	}

	/**
	 * Sends a removal to the delegate as a ProductsData with ProductId -1 and the open category.
	 * For strip categories it first clears the current cell. For every category it removes the
	 * wheel selection and returns the slider and stored intensity to 50.
	 */
	private void onRemoveMakeupClicked() {
		// Nothing happens when no product menu is open.
		if (mCurMakeupCategory != Makeup.NOT_SUPPORTED) {
			PlacementOptionView pv = null;
			int styleIndex = 0;
			int cellIndex = 0;
			if (mCurMakeupCategory == Makeup.EYE_SHADOWS) {
				styleIndex = mShadowPlacement.getCurrentOptionIndex();
				cellIndex = mShadowPlacement.getCurrentCellIndex();
				pv = mShadowPlacement.getCurrentOption();
			} else if (mCurMakeupCategory == Makeup.EYE_LINERS) {
				styleIndex = mEyeLinerPlacement.getCurrentOptionIndex();
				cellIndex = mEyeLinerPlacement.getCurrentCellIndex();
				pv = mEyeLinerPlacement.getCurrentOption();
			} else if (mCurMakeupCategory == Makeup.EYE_MASCARA) {
				styleIndex = mMascaraPlacement.getCurrentOptionIndex();
				cellIndex = mMascaraPlacement.getCurrentCellIndex();
				pv = mMascaraPlacement.getCurrentOption();
			} 
			else if (mCurMakeupCategory == Makeup.FACE_BLUSH) { 
				styleIndex = mBlushPlacement.getCurrentOptionIndex();
				cellIndex = mBlushPlacement.getCurrentCellIndex();
				pv = mBlushPlacement.getCurrentOption();
			}
			// Strip indices are 0-based while the delegate expects 1-based numbers; for example,
			// option 0 and cell 2 are sent as style 1 and cell 3. Categories without a strip leave
			// both at 0 and send 1.
			styleIndex ++;
			cellIndex ++ ;
			ProductsData data = new ProductsData();
			data.ProductId = -1;
			data.category = mCurMakeupCategory;
			if (pv != null) {
				pv.clearCurrentCell();
			}
			// mCurMakeupCategory is between 0 and 9 here, since only goToMenu sets it and only to
			// Makeup codes.
			mTertiaryWheels[mCurMakeupCategory].removeSelection();
			mIntensityWheel.setValue(50);
			mIntentisyArray[mCurMakeupCategory] = 50;
			
			delegate.onMakeupSelected(this, data, styleIndex, cellIndex);
		}
	}
	
	/**
	 * Starts at NONE. A goToMenu with NONE after init falls into the default branch and hides the
	 * back button and slider.
	 */
	EMenu mCurMenu = EMenu.NONE;

	
	public EMenu getCurrentMenu()
	{
		return mCurMenu;
	}
	
	/**
	 * Returns false at MAIN or NONE, whose parent is null. Otherwise it shows the parent; for
	 * example, LIPSTICK goes to LIPS and LIPS goes to MAIN.
	 */
	public boolean goBack()
	{
		EMenu targetMenu = mCurMenu.parent;
		if(targetMenu == null) return false;
		goToMenu(targetMenu);
		return true;
	}
	
	/**
	 * Last intensity per Makeup category, indexed 0 to 9. It is filled with 50 in init, updated by
	 * product taps, slider moves and updateBasedOn, and pushed back to the slider by goToMenu.
	 */
	float[] mIntentisyArray; 
	
	/**
	 * Throws on null and does nothing before init. Each call starts from a blank screen, so the
	 * result depends only on the target menu and the stored intensities, not on what was showing
	 * before.
	 */
	public void goToMenu(EMenu menu)
	{
		if(menu == null ) throw new RuntimeException("Menu cannot be null!");
		if(!mInitialized) return;
		
		// Everything is hidden and the back button shown first. Each branch then shows only what
		// its menu needs, and MAIN, LOOKS and the default branch hide the back button again.
		mIntensityWheel.setVisibility(GONE); 
		
		mMainWheel.setVisibility(GONE); 
		
		for(WheelMenu wheel : mSecondaryWheels) {
			wheel.setVisibility(GONE);
		}

		for(WheelMenu wheel : mTertiaryWheels) {
			wheel.setVisibility(GONE); 
		}

		
		mMakeupOptionContainer.setVisibility(GONE);
		mShadowPlacement.setVisibility(GONE); 
		mEyeLinerPlacement.setVisibility(GONE); 
		mMascaraPlacement.setVisibility(GONE);
		mBlushPlacement.setVisibility(GONE);

		mBackWheel.setVisibility(VISIBLE); 
		
		// Cleared before the switch, so non-product menus leave no category active and the
		// handlers that check for NOT_SUPPORTED do nothing.
		mCurMakeupCategory = Makeup.NOT_SUPPORTED;
		
		switch (menu)
		{
		// LOOKS shows the same main wheel as MAIN but also logs an analytics event. HAIR,
		// EYE_COLOR and HAIR_COLOR leave only the back button visible.
		case MAIN:
			mMainWheel.setVisibility(VISIBLE);
			mBackWheel.setVisibility(GONE);
			break;
		case LOOKS:
			FlurryTracking.wheelMainMenuSelected(EMenu.LOOKS.name());
			mMainWheel.setVisibility(VISIBLE);
			mBackWheel.setVisibility(GONE);
			break;
		case EYES:
			FlurryTracking.wheelMainMenuSelected(EMenu.EYES.name());
			mSecondaryWheels[0].setVisibility(VISIBLE); 
			break;
		case LIPS:
			FlurryTracking.wheelMainMenuSelected(EMenu.LIPS.name());
			mSecondaryWheels[1].setVisibility(VISIBLE); 
			break;
		case FACE:
			FlurryTracking.wheelMainMenuSelected(EMenu.FACE.name());
			mSecondaryWheels[2].setVisibility(VISIBLE);
			break;
		case HAIR:    
			FlurryTracking.wheelMainMenuSelected(EMenu.HAIR.name());
			break;
		case SHADOWS:
			FlurryTracking.wheelMakeupMenuSelected(EMenu.SHADOWS.name());
			mCurMakeupCategory = Makeup.EYE_SHADOWS;
			// Each product menu sets its category, shows its own color wheel and the slider, and
			// shows the option container. Only shadows, liners, mascara and blush also show a
			// placement strip; brows and the lip and face menus other than blush show the
			// container without one.
			mTertiaryWheels[Makeup.EYE_SHADOWS].setVisibility(VISIBLE); 
			mIntensityWheel.setVisibility(VISIBLE);
			mShadowPlacement.setVisibility(VISIBLE);
			mMakeupOptionContainer.setVisibility(VISIBLE);
			mMakeupLabelView.setTextLabel(R.string.makeup_shadows);
			break;
		case LINERS:
			FlurryTracking.wheelMakeupMenuSelected(EMenu.LINERS.name());
			mCurMakeupCategory = Makeup.EYE_LINERS;
			mTertiaryWheels[Makeup.EYE_LINERS].setVisibility(VISIBLE); 
			mIntensityWheel.setVisibility(VISIBLE);
			mEyeLinerPlacement.setVisibility(VISIBLE);
			mMakeupOptionContainer.setVisibility(VISIBLE);
			mMakeupLabelView.setTextLabel(R.string.makeup_eyeliners);
			break;
		case MASCARA:
			FlurryTracking.wheelMakeupMenuSelected(EMenu.MASCARA.name());
			mCurMakeupCategory = Makeup.EYE_MASCARA;
			mTertiaryWheels[Makeup.EYE_MASCARA].setVisibility(VISIBLE); 
			mIntensityWheel.setVisibility(VISIBLE);
			mMascaraPlacement.setVisibility(VISIBLE);
			mMakeupOptionContainer.setVisibility(VISIBLE);
			mMakeupLabelView.setTextLabel(R.string.makeup_mascara);
			break;
		case BROWS:
			FlurryTracking.wheelMakeupMenuSelected(EMenu.BROWS.name());
			mCurMakeupCategory = Makeup.EYE_BROWS;
			mTertiaryWheels[Makeup.EYE_BROWS].setVisibility(VISIBLE); 
			mIntensityWheel.setVisibility(VISIBLE); 
			mMakeupOptionContainer.setVisibility(VISIBLE);
			mMakeupLabelView.setTextLabel(R.string.makeup_brows);
			break;
		case EYE_COLOR:
			break;
		case LIPSTICK:
			FlurryTracking.wheelMakeupMenuSelected(EMenu.LIPSTICK.name());
			mCurMakeupCategory = Makeup.LIP_LIPSTICKS;
			mTertiaryWheels[Makeup.LIP_LIPSTICKS].setVisibility(VISIBLE);
			mIntensityWheel.setVisibility(VISIBLE);
			mMakeupOptionContainer.setVisibility(VISIBLE);
			mMakeupLabelView.setTextLabel(R.string.makeup_lipstick);
			break;
		case LIP_GLOSS:
			FlurryTracking.wheelMakeupMenuSelected(EMenu.LIP_GLOSS.name());
			mCurMakeupCategory = Makeup.LIP_LIPGLOSS;
			mTertiaryWheels[Makeup.LIP_LIPGLOSS].setVisibility(VISIBLE);
			mIntensityWheel.setVisibility(VISIBLE);
			mMakeupOptionContainer.setVisibility(VISIBLE);
			mMakeupLabelView.setTextLabel(R.string.makeup_Lipgloss);
			break;
		case LIP_LINER:
			FlurryTracking.wheelMakeupMenuSelected(EMenu.LIP_LINER.name());
			mCurMakeupCategory = Makeup.LIP_LIPLINER;
			mTertiaryWheels[Makeup.LIP_LIPLINER].setVisibility(VISIBLE);
			mIntensityWheel.setVisibility(VISIBLE);
			mMakeupOptionContainer.setVisibility(VISIBLE);
			mMakeupLabelView.setTextLabel(R.string.makeup_lipliner);
			break;
		case FOUNDATION:
			FlurryTracking.wheelMakeupMenuSelected(EMenu.FOUNDATION.name());
			mCurMakeupCategory = Makeup.FACE_FOUNDATION;
			mTertiaryWheels[Makeup.FACE_FOUNDATION].setVisibility(VISIBLE);
			mIntensityWheel.setVisibility(VISIBLE);
			mMakeupOptionContainer.setVisibility(VISIBLE);
			mMakeupLabelView.setTextLabel(R.string.makeup_foundation);
			break;
		case CONCEALER:
			FlurryTracking.wheelMakeupMenuSelected(EMenu.CONCEALER.name());
			mCurMakeupCategory = Makeup.FACE_CONCEALER;
			mTertiaryWheels[Makeup.FACE_CONCEALER].setVisibility(VISIBLE);
			mIntensityWheel.setVisibility(VISIBLE);
			mMakeupOptionContainer.setVisibility(VISIBLE);
			mMakeupLabelView.setTextLabel(R.string.makeup_concealer);
			break;
		case BLUSH:
			FlurryTracking.wheelMakeupMenuSelected(EMenu.BLUSH.name());
			mCurMakeupCategory = Makeup.FACE_BLUSH;
			mTertiaryWheels[Makeup.FACE_BLUSH].setVisibility(VISIBLE);
			mIntensityWheel.setVisibility(VISIBLE);
			mBlushPlacement.setVisibility(VISIBLE);
			mMakeupOptionContainer.setVisibility(VISIBLE);
			mMakeupLabelView.setTextLabel(R.string.makeup_blush);
			break;
		case HAIR_COLOR: 
			break;
		// Reached by NONE, the only constant without its own case.
		default:
			mBackWheel.setVisibility(GONE);
			mIntensityWheel.setVisibility(GONE);
			break;
		}
		// Only a real category restores its stored intensity; for example, opening LIPSTICK sets
		// the slider to mIntentisyArray[4].
		if (mCurMakeupCategory > Makeup.NOT_SUPPORTED && mCurMakeupCategory < NUM_TERTIARY_MENUS) {
			mIntensityWheel.setValue(mIntentisyArray[mCurMakeupCategory]);
		}
		// The menu is recorded before the delegate is told, so getCurrentMenu already returns it
		// inside onWheelMenuChanged.
		mCurMenu = menu;
		delegate.onWheelMenuChanged(this, mCurMenu);
	}

	/**
	 * Clears selections, strip cells and intensities but leaves the visible menu and the main and
	 * secondary wheels as they are. updateBasedOn uses it before applying a record.
	 */
	private void resetMakeup() {
		mIntensityWheel.setValue(50);
		for (int j = 0; j < NUM_TERTIARY_MENUS ; j++) {
			mIntentisyArray[j] = 50;
		}
		
		for(WheelMenu wheel : mTertiaryWheels) {
			wheel.removeSelection();
		}
		mShadowPlacement.reset();
		mEyeLinerPlacement.reset();
		mMascaraPlacement.reset();
		mBlushPlacement.reset();
	}
	
	/**
	 * Full reset. It also resets the main and secondary wheel state, then returns to MAIN, which
	 * notifies the delegate.
	 */
	public void reset() {
		mMainWheel.resetState();
		
		mIntensityWheel.setValue(50);
		for (int j = 0; j < NUM_TERTIARY_MENUS ; j++) {
			mIntentisyArray[j] = 50;
		}
		
		for(WheelMenu wheel : mSecondaryWheels) {
			wheel.resetState();
		}
		
		for(WheelMenu wheel : mTertiaryWheels) {
			wheel.resetState();
		}
		mShadowPlacement.reset();
		mEyeLinerPlacement.reset();
		mMascaraPlacement.reset();
		mBlushPlacement.reset();
        
		goToMenu(EMenu.MAIN);
	}
	
	/**
	 * Replaces the options of the product wheel for category (0 to 9) with a leading reset or
	 * shade-finder arc plus one swatch per product. An empty list returns early and leaves the
	 * wheel unchanged. The reset flag chooses both the first arc's text and which delegate method
	 * a tap on it calls.
	 */
	public void loadProducts(int category, ArrayList<ProductsData> dataArray, boolean reset) {
		if (dataArray.size() == 0) {
			Log.d(TAG, "Empty product list detected for category: "+category);
			return;
		}
		
		WheelMenu wheel = mTertiaryWheels[category];
		// Copied into a final local so the listener created below can read the flag from this
		// call.
		final boolean filtered = reset;
		int N = dataArray.size();
		final ArcDrawable options[] = new ArcDrawable[N+1];
		final Object ids[] = new Object[N+1];
		
		// Add reset button at the top
			
		ColorDrawable cDrawable = new ColorDrawable();
		cDrawable.setColor(getResources().getColor(R.color.background_gray));
		
		TextDrawable tDrawable = new TextDrawable();
		tDrawable.setOrientation(TextDrawable.RADIAL);
		tDrawable.setAlignment(TextDrawable.CENTER);
		if (reset) {
			tDrawable.setText(getResources().getString(R.string.makeup_reset));
		} else {
			tDrawable.setText(getResources().getString(R.string.makeup_finder));
		}
		tDrawable.setTextSize(0.8f*LayoutSizes.textMainMenu);
		tDrawable.setTypeface(FontUtility.getHeroTypeFace());
		tDrawable.setTextColor(getResources().getColor(R.color.text_black));

		options[0] = WheelDrawable.combineDrawables(cDrawable , tDrawable);
		// Slot 0 carries a null id, and the click handler tells it apart by index, not by id.
		ids[0] = null;
		
		for (int i = 0 ; i < N ; i ++) {
			ProductsData d = dataArray.get(i);
			ButtonDrawable cDdrawable = new ButtonDrawable();
			
			OverlayDrawable overlay = new OverlayDrawable(SwatchManager.getSwatch(category)); // clip the image
			
			int color = d.color;
			// The product color is mixed with opaque white to give the button's second color,
			// while the base color stays the product's own.
			int toColor = com.selverel.libs.drawable.ButtonDrawable.mix(color, 0xffffffff, 100);
			
			cDdrawable.setBaseColor(color);
			cDdrawable.setToColor(toColor);
			options[i+1] = WheelDrawable.combineDrawables(cDdrawable, overlay);
			// Each product's own ProductsData is its id, so the handler reads color and amount
			// straight from the tapped option.
			ids[i+1] = d;
		}
		wheel.setDrawableOptions(options, ids);
		wheel.setOnClickListener(new WheelMenu.OnClickListener() {
			
			@Override public void onClick(WheelMenu wheel, int index, Object id) {
				
				// Tapping the first arc clears the wheel's selection and passes the open category
				// to the delegate, not the category given to loadProducts.
				if (index == 0) { // clicked reset/shade finder
					wheel.removeSelection();
					if (filtered) {
						delegate.onResetFilterClicked(WheelMenuLayout.this, mCurMakeupCategory);
					} else {
						delegate.onShadeFinderClicked(WheelMenuLayout.this,mCurMakeupCategory);
					}
				} else {  // clicked product 
	
					PlacementOptionView pv = null;
					int styleIndex = 0;
					int cellIndex = 0;
					// The strip is chosen by comparing the tapped wheel with the four strip
					// categories' wheels. Any other wheel leaves style and cell at 0, which are
					// sent as 1.
					if (wheel == mTertiaryWheels[Makeup.EYE_SHADOWS]) {  			// Shadows
						styleIndex = mShadowPlacement.getCurrentOptionIndex();
						cellIndex = mShadowPlacement.getCurrentCellIndex();
						pv = mShadowPlacement.getCurrentOption(); 
					} else if (wheel == mTertiaryWheels[Makeup.EYE_LINERS]) { 	// Liners
						styleIndex = mEyeLinerPlacement.getCurrentOptionIndex();
						cellIndex = mEyeLinerPlacement.getCurrentCellIndex();
						pv = mEyeLinerPlacement.getCurrentOption();
					} else if (wheel == mTertiaryWheels[Makeup.EYE_MASCARA]) {		// Mascara
						styleIndex = mMascaraPlacement.getCurrentOptionIndex();
						cellIndex = mMascaraPlacement.getCurrentCellIndex();
						pv = mMascaraPlacement.getCurrentOption();
					} else if(wheel == mTertiaryWheels[Makeup.FACE_BLUSH]) {
						styleIndex = mBlushPlacement.getCurrentOptionIndex();
						cellIndex = mBlushPlacement.getCurrentCellIndex();
						pv = mBlushPlacement.getCurrentOption();
					}
		
					styleIndex ++ ;
					cellIndex ++;
					ProductsData d = (ProductsData)id;
					
					// The indices were read before goToNextCell, so the delegate gets the cell
					// that was just colored, and the strip then moves on for the next tap.
					if (pv != null) {
						pv.setColor(d.color); 
						pv.goToNextCell();
					}

					// The product's amount becomes both the slider value and the stored intensity
					// of the open category.
					mIntensityWheel.setValue(d.amount);
					mIntentisyArray[mCurMakeupCategory] = d.amount;
					
					delegate.onMakeupSelected(WheelMenuLayout.this, d, styleIndex, cellIndex);
					FlurryTracking.productSelected(d.ProductId);
				}
			}
		});
		wheel.invalidate();
	}
	
	/**
	 * Rebuilds the strips and stored intensities from a saved record after clearing everything.
	 * Record style and location are 1-based and become strip indices; for example, style 2 and
	 * location 1 color option 1, cell 0. Only the four strip categories change what is drawn.
	 * Every usage sets the stored intensity, which reaches the slider on the next goToMenu, and
	 * each category must be 0 to 9 to index the array.
	 */
	public void updateBasedOn(ProductRecord record) {
		resetMakeup();
		ArrayList<ProductUsageData> arrayRecord = record.getRecord();
		for (ProductUsageData usage : arrayRecord) {
			int category = usage.product.category;
			int styleIndex = usage.style - 1;
			int cellIndex = usage.location - 1;
			int color = usage.product.color;
			switch (category) {
			case Makeup.FACE_BLUSH:
				mBlushPlacement.setColor(styleIndex, cellIndex, color);
				mBlushPlacement.setCellSelected(styleIndex, cellIndex);
				break;
			case Makeup.EYE_SHADOWS:
				mShadowPlacement.setColor(styleIndex, cellIndex, color);
				mShadowPlacement.setCellSelected(styleIndex, cellIndex);
				break;
			case Makeup.EYE_LINERS:
				mEyeLinerPlacement.setColor(styleIndex, cellIndex, color);
				mEyeLinerPlacement.setCellSelected(styleIndex, cellIndex);
				break;
			case Makeup.EYE_MASCARA:
				mMascaraPlacement.setColor(styleIndex, cellIndex, color);
				mMascaraPlacement.setCellSelected(styleIndex, cellIndex);
				break;
			}
			mIntentisyArray[category] = usage.amount;
		}
	}
	
	/**
	 * Forwards a strip's option change with both indices made 1-based; for example, moving from
	 * option 0 to option 2 reports 3 as the new style and 1 as the old. Strips tagged
	 * NOT_SUPPORTED are ignored.
	 */
	@Override
	public void onOptionChanged(PlacementContainerView caller, int index, int prevIndex) {
		int category = caller.getProductCategory();
		int styleIndex = 0;
		int oldStyleIndex = 0;
		styleIndex = index + 1;
		oldStyleIndex = prevIndex + 1;
		if (category != Makeup.NOT_SUPPORTED) {
			delegate.onOptionChanged(this,category, styleIndex, oldStyleIndex);
		}
	}
	
	/**
	 * Handles the main and secondary wheels, whose ids are EMenu values. Tapping LOOKS while it is
	 * open returns to MAIN. Any other id, including the current menu, runs goToMenu again.
	 */
	@Override
	public void onClick(WheelMenu wheel, int index, Object id) { 
		
		EMenu menu = (EMenu)id;
		if (menu == EMenu.LOOKS && mCurMenu == menu) {
			goToMenu(EMenu.MAIN);
			return;
		}
			
		goToMenu(menu);
	}

	/**
	 * Stores the slider value for the open category and reports it with the strip's current
	 * 1-based style and cell, or 1 and 1 for categories without a strip. Nothing is stored or sent
	 * when no product menu is open.
	 */
	@Override
	public void onValueSelected(WheelSlider caller, double value) {
		int styleIndex = 1;
		int cellIndex = 1;
		if (mCurMakeupCategory == Makeup.EYE_SHADOWS) {  			// Shadows
			styleIndex = mShadowPlacement.getCurrentOptionIndex() + 1;
			cellIndex = mShadowPlacement.getCurrentCellIndex() + 1;
		} else if (mCurMakeupCategory == Makeup.EYE_LINERS) { 		// Liners
			styleIndex = mEyeLinerPlacement.getCurrentOptionIndex() + 1;
			cellIndex = mEyeLinerPlacement.getCurrentCellIndex() + 1;
		} else if (mCurMakeupCategory == Makeup.EYE_MASCARA) {		// Mascara
			styleIndex = mMascaraPlacement.getCurrentOptionIndex() + 1;
			cellIndex = mMascaraPlacement.getCurrentCellIndex() + 1;
		} else if(mCurMakeupCategory == Makeup.FACE_BLUSH) {
			styleIndex = mBlushPlacement.getCurrentOptionIndex() + 1;
			cellIndex = mBlushPlacement.getCurrentCellIndex() + 1;
		}
		
		if (mCurMakeupCategory != Makeup.NOT_SUPPORTED ) {
			mIntentisyArray[mCurMakeupCategory] = (float) value;
			delegate.onAmountChanged(this, mCurMakeupCategory, styleIndex, cellIndex, (float)value);
		}
	}
	
	/**
	 * Re-applies the current menu whenever visibility changes, so the child views match mCurMenu
	 * again. Before init, goToMenu returns at once.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		goToMenu(mCurMenu);
	}
}
