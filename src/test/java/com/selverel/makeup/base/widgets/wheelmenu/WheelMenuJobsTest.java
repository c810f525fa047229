/*
 * Drives WheelMenuLayout through real touches on its WheelMenu wheels, WheelSlider and placement
 * views, and checks the delegate callbacks, which are recorded as strings in calls. setUp loads
 * red and blue into all ten categories, lets the main looper run the posted layout work, and then
 * clears calls so each test sees only its own events. segmentPoint converts a segment and a
 * fraction of its angle into view pixels, and tap uses it. segmentPoint, tap and product are
 * reused by WheelScreenshotTest.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.selverel.makeup.base.R;
import com.selverel.makeup.base.data.ProductRecord;
import com.selverel.makeup.base.data.ProductUsageData;
import com.selverel.makeup.base.data.ProductsData;
import com.selverel.makeup.base.layout.WheelMenuLayout;
import com.selverel.makeup.base.layout.WheelMenuLayout.EMenu;
import com.selverel.makeup.base.widgets.placement.ColorCellDrawable;
import com.selverel.makeup.base.widgets.placement.PlacementContainerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The wheel menu as the activity joins it: init, setDelegate, goToMenu(MAIN), loadProducts. */
@RunWith(RobolectricTestRunner.class)
public class WheelMenuJobsTest {
	/**
	 * Opaque colours, compared exactly against the cells' fill colours.
	 */
	static final int RED = 0xFFD02030, BLUE = 0xFF3040C0;
	WheelMenuLayout wml;
	final ArrayList<String> calls = new ArrayList<String>();
	ProductsData red, blue;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		wml = new WheelMenuLayout(activity, null);
		activity.setContentView(wml);
		wml.init(false, false);
		wml.setDelegate(recorder());
		wml.goToMenu(EMenu.MAIN);
		red = product(1, RED, 70);
		blue = product(2, BLUE, 30);
		// Categories 0 to 9 each get their own list holding red then blue, so slot 1 is red and
		// slot 2 is blue.
		for (int cat = 0; cat < 10; cat++) wml.loadProducts(cat, new ArrayList<ProductsData>(Arrays.asList(red, blue)), false);
		// Runs the pending layout so the wheels have sizes before any tap.
		shadowOf(Looper.getMainLooper()).idle();
		// Drops whatever setup reported, so the asserts list only each test's callbacks.
		calls.clear();
	}

	WheelMenuLayout.Delegate recorder() {
		return new WheelMenuLayout.Delegate() {
			public void onWheelMenuChanged(WheelMenuLayout c, EMenu menu) { calls.add("menu " + menu); }
			public void onResetFilterClicked(WheelMenuLayout c, int cat) { calls.add("reset " + cat); }
			public void onShadeFinderClicked(WheelMenuLayout c, int cat) { calls.add("finder " + cat); }
			public void onMakeupSelected(WheelMenuLayout c, ProductsData p, int style, int cell) {
				// For example "makeup 1 cat 0 3/1": product id, the product's category, then style
				// and cell.
				calls.add("makeup " + p.ProductId + " cat " + p.category + " " + style + "/" + cell);
			}
			// For example "option 0 3<1": category 0 changed to option 3 from option 1.
			public void onOptionChanged(WheelMenuLayout c, int cat, int index, int old) { calls.add("option " + cat + " " + index + "<" + old); }
			public void onAmountChanged(WheelMenuLayout c, int cat, int style, int cell, float amount) {
				// The amount is rounded so float noise cannot break the string comparisons.
				calls.add("amount " + cat + " " + style + "/" + cell + " " + Math.round(amount));
			}
		};
	}

	static ProductsData product(int id, int color, int amount) {
		ProductsData p = new ProductsData();
		p.ProductId = id;
		p.color = color;
		p.amount = amount;
		return p;
	}

	WheelMenu wheel(int id) {
		return (WheelMenu) wml.findViewById(id);
	}

	WheelSlider slider() {
		return (WheelSlider) wml.findViewById(R.id.wheel_intensity);
	}

	PlacementContainerView shadowPlacement() {
		// The second child of the makeup option container is the placement view for shadows.
		return (PlacementContainerView) ((ViewGroup) wml.findViewById(R.id.wheel_container_makeup_option)).getChildAt(1);
	}

	int cellColor(PlacementContainerView pc, int option, int cell) {
		// The placement's first child holds one row per option; the cells sit in the row's cell
		// container and are read by 0-based index.
		ViewGroup cells = (ViewGroup) ((ViewGroup) pc.getChildAt(0)).getChildAt(option).findViewById(R.id.placement_container_cells);
		return ((ColorCellDrawable) ((ImageButton) cells.getChildAt(cell)).getDrawable()).getFillColor();
	}

	static void touch(View v, int action, double x, double y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, (float) x, (float) y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** How many slots the wheel holds. */
	public static int size(WheelMenu w) {
		// Reads the package-private mOptions field directly, which works because this test is in
		// the same package.
		return w.mOptions.length;
	}

	/** The point in the wheel's own pixels at fraction f of segment i's angle, midway across the ring. */
	static double[] segmentPoint(WheelMenu w, int i, double f) {
		// The angle is the segment's start plus f of one segment angle, and the radius is midway
		// between the ring's inner and outer radius. The centre is taken as the view's
		// bottom-right corner (width, height).
		double a = w.segmentStart(i) + w.mSegmentAngle * f, r = (w.innerRadius() + w.outerRadius()) / 2;
		return new double[] { w.getWidth() + Math.cos(a) * r, w.getHeight() + Math.sin(a) * r };
	}

	/** Lays out what is shown, then taps the middle of segment i. */
	public static void tap(WheelMenu w, int i) {
		// Idling first lets pending layout finish, so the segment geometry is current when the
		// point is computed.
		shadowOf(Looper.getMainLooper()).idle();
		double[] p = segmentPoint(w, i, 0.5);
		// DOWN and UP are sent at the same point, which makes a tap rather than a drag.
		touch(w, MotionEvent.ACTION_DOWN, p[0], p[1]);
		touch(w, MotionEvent.ACTION_UP, p[0], p[1]);
	}

	void openShadows() {
		// Slot 0 of the main wheel opens EYES, and slot 0 of the eyes wheel opens SHADOWS.
		tap(wheel(R.id.wheel_main_menu), 0);
		tap(wheel(R.id.wheel_eyes_menu), 0);
	}

	@Test
	public void navigatesToShadowsAndBackToMain() {
		openShadows();
		assertEquals(Arrays.asList("menu EYES", "menu SHADOWS"), calls);
		assertEquals(EMenu.SHADOWS, wml.getCurrentMenu());
		for (int id : new int[] { R.id.wheel_color_shadows, R.id.wheel_intensity, R.id.wheel_back, R.id.wheel_container_makeup_option })
			assertEquals(View.VISIBLE, wml.findViewById(id).getVisibility());
		assertEquals(View.VISIBLE, shadowPlacement().getVisibility());
		assertEquals(View.GONE, wheel(R.id.wheel_main_menu).getVisibility());

		// The back wheel goes from SHADOWS to EYES. goBack returns true while above MAIN and false
		// once at MAIN.
		tap(wheel(R.id.wheel_back), 0);
		assertEquals(EMenu.EYES, wml.getCurrentMenu());
		assertTrue(wml.goBack());
		assertEquals(EMenu.MAIN, wml.getCurrentMenu());
		assertEquals(View.VISIBLE, wheel(R.id.wheel_main_menu).getVisibility());
		assertFalse(wml.goBack());
	}

	@Test
	public void pickingProductsFillsCellsInTurnAndSetsTheSlider() {
		openShadows();
		PlacementContainerView pc = shadowPlacement();
		// the third style has three cells; tapping its picture makes it current
		((ViewGroup) pc.getChildAt(0)).getChildAt(2).findViewById(R.id.placement_iv_image).performClick();
		WheelMenu shadows = wheel(R.id.wheel_color_shadows);
		// Slot 0 is the finder/reset button, so slot 1 is red and slot 2 is blue; the slider takes
		// each product's amount (70, then 30).
		tap(shadows, 1);
		assertEquals(70, slider().mValue, 0);
		tap(shadows, 2);
		assertEquals(30, slider().mValue, 0);
		// Styles and cells are 1-based in the callbacks: the third style is reported as 3, and the
		// first two picks fill cells 1 and 2. cellColor and getCurrentCellIndex are 0-based, so
		// the current cell is now index 2, the third.
		assertEquals(Arrays.asList("menu EYES", "menu SHADOWS", "option 0 3<1", "makeup 1 cat 0 3/1", "makeup 2 cat 0 3/2"), calls);
		assertEquals(RED, cellColor(pc, 2, 0));
		assertEquals(BLUE, cellColor(pc, 2, 1));
		assertEquals(2, pc.getCurrentCellIndex());
		// mSelected holds the last slot tapped.
		assertEquals(2, shadows.mSelected);

		// the remove button clears the current cell's category; the slider drag reports the amount
		tap(shadows, 1);
		// The third pick fills the last cell. The remove below reports cell 1, so the current cell
		// has gone back to the first.
		assertEquals(RED, cellColor(pc, 2, 2));
		calls.clear();
		((ViewGroup) wml.findViewById(R.id.wheel_label_makeup)).getChildAt(1).performClick();
		// The remove is reported with product id -1, its cell goes transparent and the slider
		// returns to 50.
		assertEquals("makeup -1 cat 0 3/1", calls.get(0));
		assertEquals(Color.TRANSPARENT, cellColor(pc, 2, 0));
		assertEquals(50, slider().mValue, 0);
		WheelSlider s = slider();
		// Touching the slider's bottom edge sets the amount to 100 and reports it for the current
		// cell.
		touch(s, MotionEvent.ACTION_DOWN, 0, s.getHeight());
		touch(s, MotionEvent.ACTION_UP, 0, s.getHeight());
		assertEquals("amount 0 3/1 100", calls.get(1));
	}

	@Test
	public void slotZeroAsksForFinderOrReset() {
		// Going straight to LIPSTICK reports only "menu LIPSTICK"; lipstick is category 4.
		wml.goToMenu(EMenu.LIPSTICK);
		WheelMenu lipstick = wheel(R.id.wheel_color_lipstick);
		tap(lipstick, 0);
		// swatches freed to save memory load again for the new products
		SwatchManager.unloadSwatches();
		wml.loadProducts(4, new ArrayList<ProductsData>(Arrays.asList(blue)), true);
		// After a load with the last argument true, the same slot 0 reports reset instead of
		// finder. Slot 1 now holds blue, the only product.
		tap(lipstick, 0);
		tap(lipstick, 1);
		assertEquals(Arrays.asList("menu LIPSTICK", "finder 4", "reset 4", "makeup 2 cat 0 1/1"), calls);
	}

	@Test
	public void dragTurnsTheWheelToProductsPastTheQuarter() {
		ArrayList<ProductsData> many = new ArrayList<ProductsData>();
		// Nine products with ids 1 to 9, more than the quarter shows at once.
		for (int i = 1; i <= 9; i++) many.add(product(i, RED, 50));
		wml.loadProducts(0, many, false);
		openShadows();
		WheelMenu w = wheel(R.id.wheel_color_shadows);
		int[] moves = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// Touches go DOWN, MOVE, MOVE, UP at the middles of segments 7, 6, 5 and 4, each computed
		// at that moment, so the wheel is dragged three segments.
		for (int k = 0; k < 4; k++) {
			double[] p = segmentPoint(w, 7 - k, 0.5);
			touch(w, moves[k], p[0], p[1]);
		}
		// The two calls are the menu changes from openShadows, so the drag selected nothing.
		assertEquals(2, calls.size());
		// Slot 9 was past the quarter before the drag; after the turn it can be tapped and gives
		// product 9.
		tap(w, 9);
		assertEquals("makeup 9 cat 0 1/1", calls.get(2));
	}

	@Test
	public void recordRestoresCellsAndAmountsAndResetGoesToMain() {
		ProductsData green = product(3, 0xFF20A040, 60);
		green.category = 0;
		ProductRecord record = new ProductRecord();
		// The two 2s become option index 1 and cell index 1 in the 0-based placement reads below,
		// and the amount is 40.
		record.getRecord().add(new ProductUsageData(green, 2, 2, 40));
		wml.updateBasedOn(record);
		PlacementContainerView pc = shadowPlacement();
		assertEquals(0xFF20A040, cellColor(pc, 1, 1));
		assertEquals(1, pc.getCurrentOptionIndex());
		assertEquals(1, pc.getCurrentCellIndex());
		wml.goToMenu(EMenu.SHADOWS);
		// The slider is read after SHADOWS becomes current and shows the recorded 40.
		assertEquals(40, slider().mValue, 0);

		// reset returns to MAIN, empties the restored cell, selects option 0 and puts the slider
		// back to 50.
		wml.reset();
		assertEquals(EMenu.MAIN, wml.getCurrentMenu());
		assertEquals(Color.TRANSPARENT, cellColor(pc, 1, 1));
		assertEquals(0, pc.getCurrentOptionIndex());
		assertEquals(50, slider().mValue, 0);
	}
}
