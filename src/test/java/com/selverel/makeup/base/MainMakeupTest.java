package com.selverel.makeup.base;

import static com.selverel.makeup.base.MainRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selverel.math.Vector2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Making up the model through the wheel, the shade finder, undo and the before button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainMakeupTest {

	/** Pixels of a and b that differ, counted inside and outside the box. */
	static int[] changes(Bitmap a, Bitmap b, Rect box) {
		int[] n = new int[2];
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++)
				if (a.getPixel(x, y) != b.getPixel(x, y)) n[box.contains(x, y) ? 0 : 1]++;
		return n;
	}

	@Test
	public void lipstickLabelIntensityAndRemove() {
		VirtualMakeoverActivity a = start();
		Bitmap original = processed(a);
		Rect lips = new Rect(9999, 9999, 0, 0);
		for (Vector2D p : a.mImageProcessor.mFacePoints.getOuterLip())
			lips.union((int) p.x, (int) p.y);
		lips.inset(-8, -8);

		openLipsticks(a);
		tapWheel(a, R.id.wheel_color_lipstick, 1, 8);
		assertEquals("ALBA\nVelvet Lip in Ruby", a.mProductLabel.getText().toString());
		until(a, () -> !a.mLoadingView.isLoading());
		Bitmap painted = processed(a);
		int[] n = changes(original, painted, lips);
		assertTrue(n[0] > 0);
		assertEquals(0, n[1]);

		tapWheel(a.findViewById(R.id.wheel_intensity), 0.9);
		until(a, () -> !a.mLoadingView.isLoading());
		Bitmap lighter = processed(a);
		assertTrue(changes(painted, lighter, lips)[0] > 0);

		ViewGroup label = (ViewGroup) a.findViewById(R.id.wheel_label_makeup);
		label.getChildAt(1).performClick();
		until(a, () -> !a.mLoadingView.isLoading());
		assertTrue(processed(a).sameAs(original));
	}

	@Test
	public void shadeFinderFiltersAndResets() {
		VirtualMakeoverActivity a = start();
		openLipsticks(a);
		assertEquals(4, wheelSize(a, 4));
		tapWheel(a, R.id.wheel_color_lipstick, 0, 8);
		assertTrue(a.mShadeFinder.isSearchBarShown());

		ViewGroup bar = (ViewGroup) a.mShadeFinder.getChildAt(0);
		bar.getChildAt(1).performClick();
		assertEquals("Not Found", shadowOf(dialog()).getTitle());
		assertTrue(a.mShadeFinder.isSearchBarShown());
		dialog().dismiss();

		((EditText) bar.getChildAt(0)).setText("ruby");
		bar.getChildAt(1).performClick();
		assertFalse(a.mShadeFinder.isSearchBarShown());
		assertEquals(2, wheelSize(a, 4));

		tapWheel(a, R.id.wheel_color_lipstick, 0, 8);
		assertEquals(4, wheelSize(a, 4));
		assertFalse(a.mShadeFinder.isSearchBarShown());
	}

	@Test
	public void undoRestoresAndBeforeShowsTheOriginal() {
		final VirtualMakeoverActivity a = start();
		View undo = a.findViewById(R.id.vm_btn_undo);
		undo.performClick();
		assertEquals("Nothing to undo", ShadowToast.getTextOfLatestToast());

		openLipsticks(a);
		lipstick(a, 1);
		Bitmap first = processed(a);
		lipstick(a, 2);
		assertFalse(processed(a).sameAs(first));
		undo.performClick();
		until(a, () -> !a.mLoadingView.isLoading());
		assertTrue(processed(a).sameAs(first));

		Bitmap made = frame(a);
		a.mBeforeButton.performClick();
		assertEquals(View.VISIBLE, a.mBeforeView.getVisibility());
		assertFalse(frame(a).sameAs(made));
		a.mBeforeButton.performClick();
		assertEquals(View.GONE, a.mBeforeView.getVisibility());
		assertTrue(frame(a).sameAs(made));
	}
}
