/*
 * Fades the text view's alpha over 200 ms. The view becomes VISIBLE before a fade-in, and becomes
 * INVISIBLE only when a fade-out has finished.
 */
package com.selverel.makeup.base.widgets;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/** A TextView that fades in to VISIBLE and out to INVISIBLE (keeping its place in the layout). */
public class FadingTextView extends TextView {

	private static final long FADE_MS = 200;

	public FadingTextView(Context context) {
		super(context);
	}

	/** Stops a fade-out in progress and fades the view in. */
	public void doFadeIn() {
		// Cancelling first keeps a running fade-out's end action from hiding the view after it
		// fades back in.
		animate().cancel();
		// A view that is already visible, even one half faded out, fades in from its current alpha
		// instead of jumping to 0.
		if (getVisibility() != View.VISIBLE) {
			setAlpha(0f);
			setVisibility(View.VISIBLE);
		}
		animate().alpha(1f).setDuration(FADE_MS);
	}

	public void doFadeOut() {
		animate().cancel();
		// The end action runs only if the fade completes, so a later doFadeIn can still stop the
		// hiding.
		animate().alpha(0f).setDuration(FADE_MS).withEndAction(new Runnable() {
			@Override
			public void run() {
				setVisibility(View.INVISIBLE);
			}
		});
	}
}
