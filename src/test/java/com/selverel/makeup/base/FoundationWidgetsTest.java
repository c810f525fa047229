/*
 * Robolectric tests that each build one control or helper on the application context, without an
 * activity, and check its arithmetic or state. Touches are synthetic MotionEvents from touch(),
 * which varies only the action and x. Drawing is observed through a Canvas subclass or a
 * Drawable.Callback rather than through pixels, and invalidation through the view shadow.
 */
package com.selverel.makeup.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.makeup.base.common.FontUtility;
import com.selverel.makeup.base.common.GeneralUtility;
import com.selverel.makeup.base.drawable.ButtonFactory;
import com.selverel.makeup.base.drawable.CircleDrawable;
import com.selverel.makeup.base.drawable.SliderDrawable;
import com.selverel.makeup.base.math.LinearMap;
import com.selverel.makeup.base.widgets.CircleButtonView;
import com.selverel.makeup.base.widgets.GridImageView;
import com.selverel.makeup.base.widgets.HorizontalSnapScrollView;
import com.selverel.makeup.base.widgets.ScrollBubbleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The first commit's library controls and helpers, each on its own. */
@RunWith(RobolectricTestRunner.class)
public class FoundationWidgetsTest {

	/**
	 * The application context is enough, since no view here is attached to a window.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void linearMapMapsInvertsAndClampsReversedRanges() {
		final LinearMap m = new LinearMap();
		// Maps 0..10 onto 100..200: 5 gives 150, and 20, past the end, is held at 200.
		m.set(0, 10, 100, 200);
		assertEquals(150, m.map(5), 1e-9);
		assertEquals(200, m.map(20), 1e-9);
		assertEquals(5, m.inverseMap(150), 1e-9);
		// Reversed ranges, 10..0 onto 200..100: 2 gives 100 + 2 x 10 = 120, and -30 is held at
		// 100.
		m.set(10, 0, 200, 100);
		assertEquals(120, m.map(2), 1e-9);
		assertEquals(100, m.map(-30), 1e-9);
		// 250 lies beyond 200; undoing the map gives 15, which is held at 10.
		assertEquals(10, m.inverseMap(250), 1e-9);
	}

	@Test
	public void gridImageViewBoundsTheDrawableToOneCell() {
		final GridImageView v = new GridImageView(ctx, null);
		final ColorDrawable d = new ColorDrawable(Color.RED);
		v.setDrawable(d);
		v.formatGrid(2, 3);
		v.setDisplayIndices(1, 2);
		v.layout(0, 0, 300, 200);
		// The expected bounds imply 100 px square cells, 3 across 300 and 2 down 200; the shown
		// cell is the third column of the second row.
		assertEquals(new Rect(200, 100, 300, 200), d.getBounds());
		// a new drawable on the laid-out view is bounded and drawn at once
		shadowOf(v).clearWasInvalidated();
		final ColorDrawable d2 = new ColorDrawable(Color.BLUE);
		v.setDrawable(d2);
		assertEquals(new Rect(200, 100, 300, 200), d2.getBounds());
		assertTrue(shadowOf(v).wasInvalidated());
	}

	@Test
	public void scrollBubbleIndexStaysWithinTheBubbles() {
		final ScrollBubbleView v = new ScrollBubbleView(ctx, null);
		v.setNumberOfBubbles(3);
		v.setCurrentIndex(5);
		// For 3 bubbles, indices out of range are expected to clamp into 0..2, and scrolling past
		// either end leaves the index where it is.
		assertEquals(2, v.getCurrentIndex());
		v.scrollRight();
		assertEquals(2, v.getCurrentIndex());
		v.setCurrentIndex(-4);
		assertEquals(0, v.getCurrentIndex());
		v.scrollLeft();
		assertEquals(0, v.getCurrentIndex());
	}

	@Test
	public void sliderTouchesMoveTheKnobAndClamp() {
		final SliderDrawable s = new SliderDrawable();
		s.init(new Rect(0, 0, 200, 60));
		assertEquals(-1, s.getSlideValue());
		// a press far from the knob moves it halfway there
		assertTrue(s.onTouch(null, touch(MotionEvent.ACTION_DOWN, 200)));
		assertEquals(1.5f, s.getPercentageSlide(), 1e-6f);
		s.onTouch(null, touch(MotionEvent.ACTION_MOVE, 350));
		// x = 350 is past the 200 px track and is expected to stop at 255. x = -40 stops at -255,
		// so the value runs from -255 to 255.
		assertEquals(255, s.getSlideValue());
		s.onTouch(null, touch(MotionEvent.ACTION_MOVE, -40));
		assertEquals(-255, s.getSlideValue());
		// after the first draws, a touch still asks for a redraw
		final List<Drawable> redraws = new ArrayList<>();
		final Drawable.Callback host = new Drawable.Callback() {
			public void invalidateDrawable(Drawable who) { redraws.add(who); }
			public void scheduleDrawable(Drawable who, Runnable what, long when) {}
			public void unscheduleDrawable(Drawable who, Runnable what) {}
		};
		s.setCallback(host);
		// A Canvas with no bitmap is enough, because only the callback traffic is checked.
		s.draw(new Canvas());
		s.draw(new Canvas());
		redraws.clear();
		s.onTouch(null, touch(MotionEvent.ACTION_MOVE, 60));
		// A single move must cause exactly one invalidateDrawable call on the host.
		assertEquals(1, redraws.size());
		// Drawing and touching must leave the host attached as the callback.
		assertSame(host, s.getCallback());
	}

	@Test
	public void circleButtonKeepsRadiusAndDrawsCheckedInHighlight() {
		final CircleButtonView v = new CircleButtonView(ctx);
		v.setRadius(10.5f);
		final CircleDrawable d = (CircleDrawable) v.getDrawable();
		// A radius of 10.5 gives an intrinsic width of 21, the diameter.
		assertEquals(21, d.getIntrinsicWidth());
		d.setBounds(0, 0, 40, 40);
		// Within 40x40 bounds the centre is 20, so the oval spans 20 ± 10.5, from 9.5 to 30.5.
		assertEquals(0xffffffff, drawnCircleColor(d, new RectF(9.5f, 9.5f, 30.5f, 30.5f)));
		v.setChecked(true);
		// Checking the button is expected to switch the drawn colour to the highlight colour at
		// once.
		assertEquals(0xfffe52a8, drawnCircleColor(d, null));
		v.setChecked(false);
		// the highlight fades back to the base colour
		SystemClock.sleep(500);
		assertEquals(0xffffffff, drawnCircleColor(d, null));
	}

	/**
	 * Draws d on a Canvas subclass and returns the paint colour of the last drawArc call, or 0 if
	 * no arc was drawn. When expectOval is given, each arc's oval is checked as well.
	 */
	private static int drawnCircleColor(CircleDrawable d, final RectF expectOval) {
		final int[] color = { 0 };
		d.draw(new Canvas() {
			@Override
			public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
				if (expectOval != null) assertEquals(expectOval, oval);
				color[0] = paint.getColor();
			}
		});
		return color[0];
	}

	@Test
	public void snapScrollAddsRemovesAndSnapsPages() {
		final HorizontalSnapScrollView v = new HorizontalSnapScrollView(ctx);
		final List<Integer> pages = new ArrayList<>();
		// Records every page change in the order it happened.
		v.setOnPageChangeListener((view, newPage) -> pages.add(newPage));
		final View[] p = { new View(ctx), new View(ctx), new View(ctx) };
		for (View page : p) v.addPage(page);
		assertEquals(3, v.getNumberOfPages());
		v.layout(0, 0, 300, 100);
		// a slow drag of more than a third of the width turns to the next page
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 250));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100));
		assertEquals(1, v.getCurrentPageIndex());
		assertSame(p[1], v.getCurrentPage());
		// a short one stays
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		// 50 px is less than a third of 300, so page 1 stays.
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150));
		assertEquals(1, v.getCurrentPageIndex());
		v.removePage(p[2]);
		v.removePage(p[1]);
		assertEquals(1, v.getNumberOfPages());
		// Removing the page after the current one, and then the current page itself, moves the
		// index back to 0.
		assertEquals(0, v.getCurrentPageIndex());
		// Four notifications are expected, the last one reporting page 0 after the current page
		// was removed.
		assertEquals("[1, 1, 1, 0]", pages.toString());
		// after the last page goes, a new page becomes the current one
		v.removePage(p[0]);
		v.addPage(p[2]);
		assertSame(p[2], v.getCurrentPage());
	}

	private static MotionEvent touch(int action, float x) {
		// Down time is 0 and event time is now. y stays at 30 and the meta state at 0, so only the
		// action and x change between events.
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 30, 0);
	}

	@Test
	public void buttonFactoryBuildsOnOffStatesFromAnAsset() {
		final StateListDrawable sl = ButtonFactory.getOnOffButtonDrawable("asset://Layout/storestar.png",
				new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP), -1);
		sl.setState(new int[] { android.R.attr.state_pressed });
		// The pressed state selects one drawable and the empty state selects the other. Both are
		// expected to be separate BitmapDrawables at the asset's 96 px size.
		final BitmapDrawable on = (BitmapDrawable) sl.getCurrent();
		sl.setState(new int[0]);
		final BitmapDrawable off = (BitmapDrawable) sl.getCurrent();
		assertNotSame(on, off);
		assertEquals(96, off.getBitmap().getWidth());
		assertEquals(96, on.getBitmap().getHeight());
		try {
			// The cast picks the ColorFilter overload for the null argument.
			ButtonFactory.getOnOffButtonDrawable("asset://Layout/none.png", (android.graphics.ColorFilter) null, -1);
			fail("a missing asset must throw");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void fontsLoadAndTextSizeFits() {
		final Typeface hero = FontUtility.getHeroTypeFace();
		assertNotNull(hero);
		assertNotNull(FontUtility.getCodeBoldTypeFace());
		// A second call is expected to return the same Typeface object, so the font is cached
		// rather than loaded again.
		assertSame(hero, FontUtility.getHeroTypeFace());
		final Paint paint = new Paint();
		paint.setTypeface(hero);
		// A wide limit, where the 50 px height cap should decide, and a narrow one, where the
		// width does.
		for (float maxW : new float[] { 400, 30 }) {
			final float size = FontUtility.getTextSizeFor("Allergy Season", paint, maxW, 50);
			paint.setTextSize(size);
			final Rect b = new Rect();
			// 14 is the length of "Allergy Season".
			paint.getTextBounds("Allergy Season", 0, 14, b);
			assertTrue(size <= 50 && b.width() <= maxW);
			// the largest size: the height limit or the width is reached
			assertTrue(size > 49.8f || b.width() > maxW * 0.9f);
		}
	}

	@Test
	public void generalUtilityListsAssetsByExtensionInterpolatesAndRoundsUp() {
		final String[] fonts = GeneralUtility.loadFilenamesFromAssetFolder("libs/Fonts", new String[] { "otf" });
		java.util.Arrays.sort(fonts);
		// Only names with the listed extensions are returned. The folder holds two .otf fonts and
		// no png, as the empty result below shows.
		assertArrayEquals(new String[] { "CodeBold.otf", "Hero.otf" }, fonts);
		final String[] paths = GeneralUtility.loadFilepathsFromAssetFolder("libs/Fonts", new String[] { "otf" });
		java.util.Arrays.sort(paths);
		// Paths keep the folder prefix, while names drop it.
		assertEquals("libs/Fonts/CodeBold.otf", paths[0]);
		assertEquals(0, GeneralUtility.loadFilenamesFromAssetFolder("libs/Fonts", new String[] { "png" }).length);
		// 5 is halfway between 0 and 10, so the result is halfway between 0 and 100.
		assertEquals(50, GeneralUtility.interpolate(5, 0, 0, 10, 100));
		// 13 rounds up to 16, the next multiple of 8, while 16 is already a multiple and stays.
		assertEquals(16, GeneralUtility.getNextMultiple(8, 13));
		assertEquals(16, GeneralUtility.getNextMultiple(8, 16));
	}
}
