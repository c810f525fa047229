/*
 * Builds a seek bar with a title above it and a percentage label that floats over the thumb while
 * the user drags. The title takes 40 percent and the bar 60 percent of a vertical column, and the
 * label row is layered on top within the same frame. SeekBar events come to this class and are
 * passed on to its own listener, with this view as the source. Tracking start and stop fade the
 * label in and out, and user changes move it. The text size is taken from the title height in
 * onSizeChanged unless one was specified.
 */
package com.selverel.makeup.base.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selverel.makeup.base.R;
import com.selverel.makeup.base.common.FontUtility;
import com.selverel.makeup.base.common.ViewUtility;

public class LabelledSeekBar extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

	private static final String TAG = "LabelledSeekBar";

	public interface OnSeekBarChangeListener {
		public void onProgressChanged(LabelledSeekBar view, int progress, boolean fromUser);

		public void onStartTrackingTouch(LabelledSeekBar view, int progress);

		public void onStopTrackingTouch(LabelledSeekBar view, int progress);
	}

	LinearLayout mContainer;
	LinearLayout mProgressLabelContainer;
	OnSeekBarChangeListener listener;
	FadingTextView mProgressLabel;
	TextView mTitle;
	SeekBar mSeekBar;
	/**
	 * Given to the SeekBar once in init, so changing it later does not change the bar's range.
	 */
	int mMaxProgress = 100;
	/**
	 * -1, with mTextSizeSpecified false, means the size is derived from the title height on each
	 * size change.
	 */
	float mTextSize = -1;
	boolean mTextSizeSpecified = false;

	public LabelledSeekBar(Context context, String title) {
		super(context);
		init(context, title);
	}

	public LabelledSeekBar(Context context, String title, float textSize) {
		super(context);
		mTextSize = textSize;
		mTextSizeSpecified = true;
		init(context, title);
	}

	private void init(Context context, String title) {
		mContainer = new LinearLayout(context);
		mContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mContainer.setOrientation(LinearLayout.VERTICAL);

		mTitle = new TextView(context);
		// Zero height with weights 0.4 and 0.6 splits the column's height between the title and
		// the bar.
		mTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.4f));
		mTitle.setText(title);
		mTitle.setTextColor(getResources().getColor(R.color.text_white));
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setTypeface(FontUtility.getCodeBoldTypeFace());

		mSeekBar = new SeekBar(context);
		mSeekBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.6f));
		mSeekBar.setMax(mMaxProgress);
		mSeekBar.setOnSeekBarChangeListener(this);

		// While the finger is down or moving, the parent is asked not to intercept, so an
		// enclosing scroll view does not take over a drag. Returning false still lets the SeekBar
		// handle the event.
		mSeekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
					mSeekBar.getParent().requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});

		mContainer.addView(mTitle);
		mContainer.addView(mSeekBar);

		mProgressLabel = new FadingTextView(context);
		mProgressLabel.setTextColor(getResources().getColor(R.color.text_white));
		mProgressLabel.setGravity(Gravity.CENTER);
		mProgressLabel.setVisibility(View.INVISIBLE);

		mProgressLabelContainer = new LinearLayout(getContext());
		mProgressLabelContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mProgressLabelContainer.addView(mProgressLabel);

		addView(mContainer);
		// Added after mContainer, so the label row is drawn above the title and the bar.
		addView(mProgressLabelContainer);
	}

	public int getMaxProgress() {
		return mMaxProgress;
	}

	public float getPercentProgress(int progress) {
		// Fraction of the maximum; for example, 25 of 100 gives 0.25.
		return (float) progress / mMaxProgress;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (!mTextSizeSpecified || mTextSize <= 0) {
			// Half the title's measured height, for example 40px for an 80px title; a size given
			// to the constructor or to setTextSize is kept instead.
			mTextSize = mTitle.getMeasuredHeight() * 0.5f;
		}
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		setupProgressTextView(mTextSize);

		ViewUtility.applyThemeToSeekBar(mSeekBar, mSeekBar.getMeasuredWidth(), mSeekBar.getMeasuredHeight(),
				getResources().getColor(R.color.slider_bgfill), getResources().getColor(R.color.slider_progress),
				getResources().getColor(R.color.slider_thumb));
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		this.listener = l;
	}

	public void setProgressPercent(float percent) {
		if (percent < 0) {
			percent = 0;
		} else if (percent > 1.0) {
			percent = 1.0f;
		}

		// Truncates, so 0.555 becomes 55. setProgress reports fromUser as false, so the label does
		// not move.
		int progress = (int) (mMaxProgress * percent);
		mSeekBar.setProgress(progress);
	}

	public void setProgressValue(int progress) {
		if (progress < 0) {
			progress = 0;
		} else if (progress > mMaxProgress) {
			progress = mMaxProgress;
		}

		mSeekBar.setProgress(progress);
	}

	public void setTextSize(float textSize) {
		mProgressLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mTextSize = textSize;
		// Marking the size as specified stops onSizeChanged from replacing it.
		mTextSizeSpecified = true;
	}

	private void setupProgressTextView(float textSize) {
		mProgressLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		// Sized for the widest label plus 20 percent, so the label keeps one width as its text
		// changes.
		float minWidth = mProgressLabel.getPaint().measureText("100%");

		int viewWidth = (int) (minWidth * 1.2);
		int viewHeight = LayoutParams.WRAP_CONTENT;

		mProgressLabel.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, viewHeight));

		GradientDrawable roundedBg = new GradientDrawable();
		roundedBg.setColor(getResources().getColor(R.color.background_black_faint));
		roundedBg.setCornerRadius((float) (textSize * 0.2));

		mProgressLabel.setBackgroundDrawable(roundedBg);
	}

	private void moveProgressLabelTo(int progress) {
		int desiredLeft;

		int maxWidth = mSeekBar.getMeasuredWidth();
		int viewWidth = mProgressLabel.getMeasuredWidth();

		// Centers the label over the thumb's share of the bar and clamps it inside the bar. With a
		// bar 600 wide and a label 60 wide, progress 50 of 100 gives 270. Progress 100 gives 570,
		// whose right edge of 630 is past 600, so it becomes 540.
		desiredLeft = (int) (maxWidth * ((double) progress / mSeekBar.getMax()));
		desiredLeft -= viewWidth / 2;

		// keep the label inside the seek bar
		if (desiredLeft < 0) {
			desiredLeft = 0;
		} else {
			int desiredRight = (desiredLeft + viewWidth);
			if (desiredRight > maxWidth) {
				desiredLeft = maxWidth - viewWidth;
			}
		}

		String label = Integer.toString(progress) + "%";
		mProgressLabel.setText(label);

		// The label is positioned by the container's left padding.
		mProgressLabelContainer.setPadding(desiredLeft, 0, 0, 0);
		mProgressLabelContainer.invalidate();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user changes move the label; programmatic changes still reach the listener.
		if (fromUser) {
			moveProgressLabelTo(progress);
		}

		if (listener != null) {
			listener.onProgressChanged(this, progress, fromUser);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		int progress = mSeekBar.getProgress();

		// The label is placed before it fades in, so it appears at the thumb.
		moveProgressLabelTo(progress);

		mProgressLabel.doFadeIn();

		if (listener != null) {
			listener.onStartTrackingTouch(this, progress);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mProgressLabel.doFadeOut();
		int progress = mSeekBar.getProgress();
		if (listener != null) {
			listener.onStopTrackingTouch(this, progress);
		}
	}
}
