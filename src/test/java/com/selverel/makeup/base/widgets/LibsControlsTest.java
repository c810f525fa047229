/*
 * Checks four small widgets inside a resumed Activity. PremiumButton places its lock and reports
 * clicks, and PremiumPopup shows its poster, hides on touch and opens the store. MakeupLabelView
 * sets its label and reports remove, and LabelledSeekBar clamps and labels its progress. The tests
 * read children by index and package-visible fields, so they fix each widget's child order. The
 * clicked array is shared by the listeners and written only when a listener fires.
 */
package com.selverel.makeup.base.widgets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selverel.makeup.base.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** PremiumButton, PremiumPopup, MakeupLabelView and LabelledSeekBar. */
@RunWith(RobolectricTestRunner.class)
public class LibsControlsTest {

	private Activity activity;
	private AttributeSet attrs;
	/**
	 * Slot 0 holds the reported index (or 7 from the label test) and slot 1 whether the click was
	 * locked; -2 differs from every value a listener writes.
	 */
	private final int[] clicked = { -2, 0 };

	@Before
	public void setUp() {
		// setup runs the activity through create, start and resume before the views are built.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		attrs = Robolectric.buildAttributeSet().build();
	}

	@Test
	public void premiumButtonPlacesTheLockByGravityAndReportsClicks() {
		PremiumButton b = new PremiumButton(activity);
		b.setOnClickListener(new PremiumButton.OnClickListener() {
			@Override
			public void onClick(PremiumButton v, View button, int index, boolean locked) {
				clicked[0] = index;
				clicked[1] = locked ? 1 : 0;
			}
		});
		b.setIndex(4);
		// TOP|RIGHT puts the lock in row 0, column 2 of a 3x3 grid. BOTTOM|LEFT gives row 2,
		// column 0, and NO_GRAVITY gives the centre cell 1, 1.
		b.setImage("asset://Layout/remove.png", null, true, Gravity.TOP | Gravity.RIGHT);
		GridImageView lock = (GridImageView) b.getChildAt(1);
		assertEquals(View.VISIBLE, lock.getVisibility());
		assertArrayEquals(new int[] { 0, 2 }, new int[] { lock.rowIndex, lock.colIndex });
		// Child 0 is the clickable image: its click reports the index from setIndex and whether
		// the lock is on.
		b.getChildAt(0).performClick();
		assertArrayEquals(new int[] { 4, 1 }, clicked);

		b.setImage(new ColorDrawable(), "", true, Gravity.BOTTOM | Gravity.LEFT);
		assertArrayEquals(new int[] { 2, 0 }, new int[] { lock.rowIndex, lock.colIndex });
		b.setImage(new ColorDrawable(), "", true, Gravity.NO_GRAVITY);
		assertArrayEquals(new int[] { 1, 1 }, new int[] { lock.rowIndex, lock.colIndex });

		// Passing false hides the lock, and clicks then report locked as 0 while keeping index 4.
		b.setImage(new ColorDrawable(), null, false, 0);
		assertEquals(View.GONE, lock.getVisibility());
		b.getChildAt(0).performClick();
		assertArrayEquals(new int[] { 4, 0 }, clicked);

		// the mended cast: the overlay colour goes onto the lock view, a GridImageView
		b.setOverlayColor(0xFF00FF00);
		assertEquals(0xFF00FF00, ((ColorDrawable) lock.getBackground()).getColor());
	}

	@Test
	public void premiumPopupShowsThePosterHidesOnTouchAndOpensTheStore() {
		PremiumPopup p = new PremiumPopup(activity, attrs);
		// A new popup stays hidden until show is called.
		assertEquals(View.GONE, p.getVisibility());
		p.show();
		assertEquals(View.VISIBLE, p.getVisibility());
		ImageView poster = p.mPremiumPoster;
		// the 240x320 poster keeps its shape within 90% of the screen
		int w = poster.getLayoutParams().width, h = poster.getLayoutParams().height;
		assertEquals(0.75, w / (double) h, 0.01);

		// Any down touch on the popup hides it.
		p.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.GONE, p.getVisibility());

		p.show();
		// Showing again reuses the same poster view instead of building a new one.
		assertSame(poster, p.mPremiumPoster);
		// Clicking the poster hides the popup and starts a market link to the package name plus
		// ".vmpro".
		poster.performClick();
		assertEquals(View.GONE, p.getVisibility());
		assertEquals("market://details?id=" + activity.getPackageName() + ".vmpro",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void makeupLabelSetsTextAndReportsRemove() {
		MakeupLabelView v = new MakeupLabelView(activity, attrs);
		v.setTextLabel(R.string.makeup_blush);
		assertEquals(activity.getString(R.string.makeup_blush), ((TextView) v.getChildAt(0)).getText().toString());
		LinearLayout remove = (LinearLayout) v.getChildAt(1);
		// A positive intrinsic width shows the remove icon's image was actually loaded.
		assertTrue(((ImageView) remove.getChildAt(0)).getDrawable().getIntrinsicWidth() > 0);
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, 21f);
		// setTextSize on the label view also sizes the remove control's text, here 21 px.
		assertEquals(21f, ((TextView) remove.getChildAt(1)).getTextSize(), 0.01);
		v.setOnRemoveClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clicked[0] = 7;
			}
		});
		remove.performClick();
		assertEquals(7, clicked[0]);
	}

	@Test
	public void labelledSeekBarClampsAndLabelsTheProgress() {
		LabelledSeekBar s = new LabelledSeekBar(activity, "Size");
		activity.setContentView(s);
		// Runs whatever was posted while attaching to the content view, before progress is set.
		shadowOf(Looper.getMainLooper()).idle();

		// Percent is a fraction of 1, so 1.7 clamps to 100 and -0.5 to 0, and
		// setProgressValue(150) also clamps to 100.
		s.setProgressPercent(1.7f);
		assertEquals(100, s.mSeekBar.getProgress());
		s.setProgressPercent(-0.5f);
		assertEquals(0, s.mSeekBar.getProgress());
		s.setProgressValue(150);
		assertEquals(100, s.mSeekBar.getProgress());
		s.setProgressPercent(0.555f);
		// 0.555 gives 55, not 56, so the scaled fraction is truncated rather than rounded.
		assertEquals(55, s.mSeekBar.getProgress());

		s.onStartTrackingTouch(s.mSeekBar);
		// Starting a drag shows the label with the current progress as a percent.
		assertEquals("55%", s.mProgressLabel.getText().toString());
		assertEquals(View.VISIBLE, s.mProgressLabel.getVisibility());
		s.onStopTrackingTouch(s.mSeekBar);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After the drag stops, the label goes INVISIBLE within one second of looper time.
		assertEquals(View.INVISIBLE, s.mProgressLabel.getVisibility());
	}
}
