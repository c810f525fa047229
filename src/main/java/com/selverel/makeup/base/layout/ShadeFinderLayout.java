/*
 * A category's shade finder: the user searches by keyword, by colour or by brand, and each search
 * goes to the Delegate together with the category given to the last start call. The constructor
 * builds the fixed parts and leaves the finder hidden. start fills the colour row and brand list
 * from the delegate and then shows the finder. The colour and brand handlers call hide before they
 * report their pick. The delegate must be set before start or hide, because both call it without a
 * null check.
 */
package com.selverel.makeup.base.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selverel.makeup.base.R;
import com.selverel.makeup.base.data.ProductItemManager;

import java.util.ArrayList;

/**
 * The shade finder of one product category: a search bar (keyword field and search button), a row
 * of colour buttons and the category's brands. A keyword goes to the delegate, which hides the
 * finder once something was found; a colour or brand pick always finds something, so the finder
 * closes itself after it.
 */
public class ShadeFinderLayout extends LinearLayout {

	public interface Delegate {
		public void searchForKeyword(ShadeFinderLayout caller, int category, String keyword);
		public Activity getActivity(ShadeFinderLayout caller);
		public String[] getBrandNames(ShadeFinderLayout caller, int category);
		public ArrayList<ProductItemManager.EColor> getColors(ShadeFinderLayout caller, int category);
		public void searchForColor(ShadeFinderLayout caller, int category, int color);
		public void searchForBrand(ShadeFinderLayout caller, int category, String brand);
	}

	private Delegate mDelegate;
	/**
	 * The category from the last start call; every search the finder reports carries this value.
	 */
	private int mCategory;
	private final EditText mKeyword;
	private final LinearLayout mColors;
	private final LinearLayout mBrands;
	private final int mPad;

	public ShadeFinderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.background_white));
		// Eight density-independent pixels in screen pixels (16 px at density 2.0), used for title
		// padding and colour-button margins.
		mPad = (int) (8 * getResources().getDisplayMetrics().density);

		LinearLayout bar = new LinearLayout(context);
		mKeyword = new EditText(context);
		mKeyword.setSingleLine(true);
		mKeyword.setHint(R.string.finder_hint);
		mKeyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				searchKeyword();
				return true;
			}
		});
		bar.addView(mKeyword, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button search = new Button(context);
		search.setText(R.string.finder_search);
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchKeyword();
			}
		});
		bar.addView(search);
		addView(bar);

		addView(title(getResources().getText(R.string.finder_colors)));
		HorizontalScrollView colorScroll = new HorizontalScrollView(context);
		mColors = new LinearLayout(context);
		colorScroll.addView(mColors);
		addView(colorScroll);

		addView(title(getResources().getText(R.string.finder_brands)));
		ScrollView brandScroll = new ScrollView(context);
		mBrands = new LinearLayout(context);
		mBrands.setOrientation(VERTICAL);
		brandScroll.addView(mBrands);
		// A zero height with weight 1 gives the brand list whatever height the bar and colour row
		// leave, and the list scrolls inside it.
		addView(brandScroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		// The finder stays hidden until start is called.
		setVisibility(GONE);
	}

	private TextView title(CharSequence text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setTextColor(getResources().getColor(R.color.text_black));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setPadding(mPad, mPad, mPad, mPad);
		return tv;
	}

	public void setDelegate(Delegate delegate) {
		mDelegate = delegate;
	}

	/**
	 * Opens the finder for a category (0..9) with that category's colours and brands.
	 */
	public void start(int category) {
		mCategory = category;
		mKeyword.setText("");

		// Cleared first so that a second start replaces the buttons instead of adding to them.
		mColors.removeAllViews();
		for (final ProductItemManager.EColor c : mDelegate.getColors(this, category)) {
			Button b = new Button(getContext());
			b.setText(c.getName());
			b.setBackgroundColor(c.getColor());
			// dark text on light colours, light text on dark ones
			boolean light = Color.red(c.getColor()) * 299 + Color.green(c.getColor()) * 587
					+ Color.blue(c.getColor()) * 114 > 128000;
			b.setTextColor(light ? Color.BLACK : Color.WHITE);
			b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hiding first also closes the soft keyboard before the delegate acts on the
					// pick.
					hide();
					mDelegate.searchForColor(ShadeFinderLayout.this, mCategory, c.getColor());
				}
			});
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The left margin spaces the buttons apart, and the bottom margin keeps them clear of
			// the brands title.
			lp.setMargins(mPad, 0, 0, mPad);
			mColors.addView(b, lp);
		}

		// Each brand is a title-styled row, so it has the same padding and size as the section
		// headings.
		mBrands.removeAllViews();
		for (final String brand : mDelegate.getBrandNames(this, category)) {
			TextView tv = title(brand);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
					mDelegate.searchForBrand(ShadeFinderLayout.this, mCategory, brand);
				}
			});
			mBrands.addView(tv);
		}

		setVisibility(VISIBLE);
		// Raises the finder above its siblings so that it draws over them.
		bringToFront();
	}

	private void searchKeyword() {
		// Surrounding spaces are trimmed, so "  coral " is sent as "coral". An empty field is
		// still sent, and the finder stays open.
		mDelegate.searchForKeyword(this, mCategory, mKeyword.getText().toString().trim());
	}

	public boolean isSearchBarShown() {
		return getVisibility() == VISIBLE;
	}

	public void hide() {
		setVisibility(GONE);
		// The activity is needed only to get the input method service. The keyboard is dismissed
		// through the keyword field's window.
		Activity activity = mDelegate.getActivity(this);
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mKeyword.getWindowToken(), 0);
	}

	/**
	 * The finder covers the picture, so touches stop here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
