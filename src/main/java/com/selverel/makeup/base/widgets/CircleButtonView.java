/*
 * A clickable ImageView that draws itself with a CircleDrawable it owns; radius and checked state
 * go straight to that drawable, so getChecked reports whatever the drawable holds.
 */
package com.selverel.makeup.base.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selverel.makeup.base.drawable.CircleDrawable;

public class CircleButtonView extends ImageView {

	private static final String TAG = CircleButtonView.class.getSimpleName();

	int[] tmpSingleState = new int[1];
	CircleDrawable drawable = new CircleDrawable();

	public CircleButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setImageDrawable(drawable);
		setClickable(true);
	}
	public CircleButtonView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public CircleButtonView(Context context) {
		this(context, null);
	}
	
	public void setRadius(float r) {
		// Sets the minimum radius and the radius to the same value, so the circle has one fixed
		// size.
		drawable.setMinRadius(r);
		drawable.setRadius(r);
	}
	
	public boolean getChecked(){
		tmpSingleState[0] = android.R.attr.state_checked;
		return drawable.getChecked();
	}
	
	public void setChecked(boolean checked) {
		drawable.setChecked(checked);
	}

}
