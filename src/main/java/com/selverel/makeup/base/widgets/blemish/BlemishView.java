/*
 * A plain View with no behaviour of its own; it only passes construction through to View.
 */
package com.selverel.makeup.base.widgets.blemish;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view ImageProcessor.Delegate.getBlemishView hands out. The activity hands out none yet, so
 * it has no members of its own.
 */
public class BlemishView extends View {

	public BlemishView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
