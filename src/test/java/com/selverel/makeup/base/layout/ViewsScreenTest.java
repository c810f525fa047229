/*
 * Drives four screen widgets directly and checks visibility and delegate calls after each step.
 * LoadingLayout has two overlapping loaders. SummaryView has a compare layout and a single-image
 * layout with product lines. AdjustView drags the nearest face point, and ShadeFinderLayout runs
 * keyword, colour and brand searches. Each test wires a delegate that counts or records calls, and
 * several tests reach into child views by index, so they fix the widgets' child order.
 */
package com.selverel.makeup.base.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selverel.makeup.base.R;
import com.selverel.makeup.base.data.FacePoints;
import com.selverel.makeup.base.data.ProductItemManager.EColor;
import com.selverel.makeup.base.data.ProductsData;
import com.selverel.makeup.base.widgets.adjustview.AdjustView;
import com.selverel.math.Vector2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ViewsScreenTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void loadingBlocksTouchesUntilBothLoadersAreHidden() {
		LoadingLayout lv = new LoadingLayout(mContext, null);
		// A one-element array lets the anonymous delegate change a count that the test then reads.
		final int[] finished = { 0 };
		lv.setDelegate(new LoadingLayout.Delegate() {
			@Override
			public void onLoadingFinished(LoadingLayout caller) {
				finished[0]++;
			}
		});
		assertFalse(lv.isLoading());

		lv.show(R.string.loading_prepare);
		lv.showFull(R.string.loading_detect);
		assertTrue(lv.isLoading());
		assertEquals(View.VISIBLE, lv.getVisibility());
		// While loading, the layout consumes touches and returns true for a down event.
		assertTrue(lv.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5)));

		// face detection ends while the database still loads
		lv.hideFull();
		assertTrue(lv.isLoading());
		assertEquals(0, finished[0]);

		lv.hide();
		// Only hiding both loaders ends loading, sets GONE and reports finished once. A second
		// hide has nothing to finish and reports nothing more.
		assertFalse(lv.isLoading());
		assertEquals(View.GONE, lv.getVisibility());
		assertEquals(1, finished[0]);
		lv.hide();
		assertEquals(1, finished[0]);
	}

	@Test
	public void summaryShowsComparePairOrFinalImageAndProductLines() {
		SummaryView sv = new SummaryView(mContext, null);
		sv.setBackgroundColor(Color.WHITE);
		sv.setMinZoom(0.2f);
		sv.setMaxZoom(20);
		Bitmap before = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		Bitmap after = Bitmap.createBitmap(240, 192, Bitmap.Config.ARGB_8888);
		ProductsData p1 = new ProductsData();
		p1.brand = "abc";
		p1.name = "Red";
		p1.shade = "Ruby";
		ProductsData p2 = new ProductsData();
		p2.brand = "Xyz";
		p2.name = "Gloss";
		p2.shade = "";

		// as goToMenuBar(SUMMARY): cleared first, then filled
		sv.setImage(null);
		sv.setImages(null, null);
		sv.setProductList(null);
		// before is 100x80 and after 240x192, both 5:4, so scaling before to 192 high makes it
		// exactly 240 wide.
		sv.setImages(before, after);
		sv.showCompare(true);
		sv.setProductList(new ArrayList<ProductsData>(Arrays.asList(p1, p2)));
		// The brand is upper-cased and the shade follows "in", while an empty shade is left out:
		// abc, Red, Ruby gives "ABC Red in Ruby" and Xyz, Gloss, "" gives "XYZ Gloss".
		assertEquals(Arrays.asList("ABC Red in Ruby", "XYZ Gloss"), sv.mLines);
		// before scaled to the after height (240 wide), after 240, three 10 px margins
		assertEquals(510, sv.getContentWidth());

		// with an overlay only the final image is shown
		sv.setImage(null);
		sv.setImages(null, null);
		sv.setProductList(null);
		sv.setImage(after);
		sv.showCompare(false);
		// One 240-wide image plus two 10 px margins gives 260, and the null product list leaves no
		// lines.
		assertEquals(260, sv.getContentWidth());
		assertTrue(sv.mLines.isEmpty());
	}

	private static MotionEvent touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both the current uptime, with meta state 0.
		return MotionEvent.obtain(t, t, action, x, y, 0);
	}

	@Test
	public void adjustDragsNearestPointAndReportsOnlyWhenShown() {
		AdjustView av = new AdjustView(mContext, null);
		final int[] completed = { 0 };
		av.setDelegate(new AdjustView.Delegate() {
			@Override
			public void onAdjustmentComplete(AdjustView caller) {
				completed[0]++;
			}
		});
		av.setMinZoom(0.2f);
		av.setMaxZoom(20);
		av.setAdjustIris(false);
		av.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		av.layout(0, 0, 400, 400);

		// Before show there are no points, so finishing does nothing and reports nothing.
		av.finishAdjustment();
		assertEquals(0, completed[0]);

		FacePoints fp = new FacePoints();
		Vector2D eye = fp.getAllFacePoints()[0];
		// Point 0 is set to photo coordinates (50, 50); the view edits this same object, so the
		// test reads the drag result from it.
		eye.set(50, 50);
		// a 200x200 photo fitted into 400x400: twice the size, so the point is at (100, 100)
		av.show(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), fp);
		assertEquals(View.VISIBLE, av.getVisibility());
		// The down at (104, 98) lies a few pixels from the point's screen position (100, 100), so
		// that point is the one grabbed.
		av.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 104, 98));
		av.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 130));
		av.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150, 130));
		// The point lands under the last finger position rather than shifting by the drag: (150,
		// 130) halved is (75, 65), whereas moving by the delta from the grab would give (73, 66).
		assertEquals(75, eye.x, 0.5);
		assertEquals(65, eye.y, 0.5);

		// Clicking child 2 completes the adjustment: it reports once and hides the view, and a
		// later finishAdjustment reports nothing more.
		av.getChildAt(2).performClick();
		assertEquals(1, completed[0]);
		assertEquals(View.GONE, av.getVisibility());
		av.finishAdjustment();
		assertEquals(1, completed[0]);
	}

	@Test
	public void finderSendsKeywordColourAndBrandAndClosesAfterAPick() {
		// The finder gets a real activity because the delegate's getActivity hands that same
		// activity back to it.
		final Activity activity = Robolectric.setupActivity(Activity.class);
		final ArrayList<String> calls = new ArrayList<String>();
		ShadeFinderLayout sf = new ShadeFinderLayout(activity, null);
		sf.setDelegate(new ShadeFinderLayout.Delegate() {
			public void searchForKeyword(ShadeFinderLayout c, int category, String keyword) {
				calls.add(category + " keyword " + keyword);
			}
			public Activity getActivity(ShadeFinderLayout c) {
				return activity;
			}
			public String[] getBrandNames(ShadeFinderLayout c, int category) {
				return new String[] { "ABC", "XYZ" };
			}
			public ArrayList<EColor> getColors(ShadeFinderLayout c, int category) {
				return new ArrayList<EColor>(Arrays.asList(EColor.RED, EColor.PINK));
			}
			public void searchForColor(ShadeFinderLayout c, int category, int color) {
				calls.add(category + " color " + Integer.toHexString(color));
			}
			public void searchForBrand(ShadeFinderLayout c, int category, String brand) {
				calls.add(category + " brand " + brand);
			}
		});
		assertFalse(sf.isSearchBarShown());

		// start(4) opens the finder for category 4, which every delegate call then carries.
		sf.start(4);
		assertTrue(sf.isSearchBarShown());
		ViewGroup bar = (ViewGroup) sf.getChildAt(0);
		((EditText) bar.getChildAt(0)).setText(" gloss ");
		// Child 1 of the bar submits the text of child 0 trimmed, so " gloss " arrives as "gloss".
		bar.getChildAt(1).performClick();
		// the activity hides the finder only when the keyword found something
		assertTrue(sf.isSearchBarShown());

		// The colour buttons sit inside child 2, one per EColor from getColors, so two here. The
		// second is PINK, which is recorded as ffff0096.
		ViewGroup colors = (ViewGroup) ((ViewGroup) sf.getChildAt(2)).getChildAt(0);
		assertEquals(2, colors.getChildCount());
		colors.getChildAt(1).performClick();
		// A colour pick closes the finder at once, unlike the keyword search.
		assertFalse(sf.isSearchBarShown());

		sf.start(4);
		// The brand buttons sit inside child 4. The second sends "XYZ" and again closes the
		// finder.
		ViewGroup brands = (ViewGroup) ((ViewGroup) sf.getChildAt(4)).getChildAt(0);
		brands.getChildAt(1).performClick();
		assertFalse(sf.isSearchBarShown());
		assertEquals(Arrays.asList("4 keyword gloss", "4 color ffff0096", "4 brand XYZ"), calls);
	}
}
