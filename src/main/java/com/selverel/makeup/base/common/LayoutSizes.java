package com.selverel.makeup.base.common;

import com.selverel.utils.DeviceInfo;

/**
 * Class to store global layout/size information. Must call calculateSizes() at the start of the app, after we know the 
 * DeviceInfo.getScreenWidth() and DeviceInfo.ppc() values. 
 */
public class LayoutSizes {

	/**
	 * These fields all stay 0 until calculateSizes runs.
	 */
	public static int mainMenuHeight;

	public static int optnMenuHeight;

	public static int listItemHeight;

	public static int tinyMenuHeight;

	public static int dialogWidth;

	public static int sliderWidthL;

	public static int sliderWidthS;

	public static float textTitle;

	public static float textMainMenu;

	public static float maxZoom;

	public static float minZoom;


	/**
	 * Initialize sizes for this device
	 */
	public static void calculateSizes() {
		// E.g. mw 1080 and ppc 100 give mainMenuHeight = clamp(216, 75, 200) = 200.
		final double mw = DeviceInfo.getScreenWidth();
		final double ppc = DeviceInfo.ppc();

		// all heights are clamped in 2 ways:  resolution and density
		// that is, they are not only percentage based, but resolution and density based (so they don't get too big or small)

		mainMenuHeight = (int)clampValue(0.2*mw, 0.75*ppc, 2.0*ppc);
		// Derived from the already clamped mainMenuHeight, so these follow its limits: 200 gives
		// 260 and 150.
		optnMenuHeight = (int)(mainMenuHeight*1.3);
		listItemHeight = (int)(mainMenuHeight*0.75);
		tinyMenuHeight = (int)clampValue(0.06*mw, 0.25*ppc, 0.5*ppc);
		dialogWidth = (int)(0.8*mw);
		sliderWidthL = (int)(mw*0.5);
		sliderWidthS = sliderWidthL/2;
		textTitle = (float)Math.min(0.07*mw, 0.6*ppc);
		textMainMenu = (float)Math.min(0.035*mw, 0.4*ppc);
		maxZoom = 20;
		minZoom = 0.2f;
	}

	/**
	 * clampValue()
	 * @param value the value to clamp
	 * @param min   the lower range of values to expect
	 * @param max   the higher range of values to expect
	 * @return      clamped value
	 */
	public static double clampValue(double value, double min, double max) {
		// Equal bounds return that bound whatever the value. Reversed bounds are swapped, so the
		// order of min and max does not matter.
		if (min==max) {
			value = min;
		}
		else {
			if (min>max) {
				double temp = min; 
				min = max;
				max = temp;
			}
			if (value>max) value = max;
			if (value<min) value = min;
		}

		return value;
	}
}
