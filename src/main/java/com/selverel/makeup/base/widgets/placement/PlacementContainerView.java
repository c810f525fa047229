/*
 * A horizontally scrolling row of PlacementOptionViews with one current option, tracked by
 * mCurrentOption. showCurrent keeps the display in step with that index: the current option gets a
 * grey background and its current cell is selected, and every other option is cleared. Option taps
 * come back through PlacementOptionView.Delegate and go through choose, which notifies this view's
 * delegate only when the index changes. The caller-driven setCellSelected and reset change the
 * current option without notifying anyone.
 */
package com.selverel.makeup.base.widgets.placement;

import android.content.Context;
import android.graphics.Color;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.selverel.makeup.base.R;

import java.util.ArrayList;

/**
 * A scrolling row of placement options (styles) of one product category. One option is current,
 * shown by a highlighted background, and only it shows a selected cell. A user tap on another
 * option makes it current and tells the delegate; indices count from 0.
 */
public class PlacementContainerView extends HorizontalScrollView implements PlacementOptionView.Delegate {

	public interface Delegate {
		void onOptionChanged(PlacementContainerView caller, int index, int prevIndex);
	}

	final LinearLayout mRow;
	final ArrayList<PlacementOptionView> mOptions = new ArrayList<PlacementOptionView>();
	/**
	 * An index into mOptions. Getters that read it need at least one option added first.
	 */
	int mCurrentOption = 0;
	/**
	 * Set to -1 until setProductCategory is called; this class only stores it for callers.
	 */
	int mProductCategory = -1;
	Delegate delegate;

	public PlacementContainerView(Context context) {
		super(context);
		mRow = new LinearLayout(context);
		mRow.setOrientation(LinearLayout.HORIZONTAL);
		addView(mRow);
	}

	public void setDelegate(Delegate del) {
		delegate = del;
	}

	public void setProductCategory(int category) {
		mProductCategory = category;
	}

	public int getProductCategory() {
		return mProductCategory;
	}

	/** Appends an option of numCells cells under the asset's picture, viewHeight high. */
	public void addPlacementOption(int numCells, String assetPath, int viewHeight, int viewPad) {
		PlacementOptionView option = new PlacementOptionView(getContext());
		option.setNumberOfCells(numCells);
		option.setPlacementImage(assetPath);
		option.formatView(viewHeight, viewPad);
		option.setDelegate(this);
		mOptions.add(option);
		mRow.addView(option);
		// The first option added becomes the highlighted current one, and later ones are added
		// cleared.
		showCurrent();
	}

	/** Room after the last option, so it can scroll out from under what covers the row's end. */
	public void addEndPadding(int px) {
		// Only the right padding changes; the other sides are kept.
		mRow.setPadding(mRow.getPaddingLeft(), mRow.getPaddingTop(), px, mRow.getPaddingBottom());
	}

	public int getCurrentOptionIndex() {
		return mCurrentOption;
	}

	public PlacementOptionView getCurrentOption() {
		return mOptions.get(mCurrentOption);
	}

	public int getCurrentCellIndex() {
		return getCurrentOption().getCurrentCellIndex();
	}

	public void setColor(int optionIndex, int cellIndex, int color) {
		mOptions.get(optionIndex).setColor(cellIndex, color);
	}

	/** Makes the option current with that cell selected; the delegate is not told. */
	public void setCellSelected(int optionIndex, int cellIndex) {
		mCurrentOption = optionIndex;
		showCurrent();
		PlacementOptionView option = getCurrentOption();
		// Clearing first leaves only the requested cell selected.
		option.unselectAllCells(false);
		option.selectCell(cellIndex);
	}

	/** Empties every cell and makes the first cell of the first option current. */
	public void reset() {
		for (PlacementOptionView option : mOptions) {
			option.reset();
		}
		mCurrentOption = 0;
		showCurrent();
		// Scrolls the row back to its start so the first option is in view.
		scrollTo(0, 0);
	}

	@Override
	public void onCellClicked(PlacementOptionView item, int cellIndex) {
		choose(item);
	}

	@Override
	public void onImageClicked(PlacementOptionView item, int cellIndex) {
		choose(item);
	}

	void choose(PlacementOptionView item) {
		int prev = mCurrentOption;
		// For example, with option 2 current, a tap on option 0 sets this to 0 and reports (0, 2).
		// Another tap on option 2's cells reports nothing.
		mCurrentOption = mOptions.indexOf(item);
		showCurrent();
		if (mCurrentOption != prev && delegate != null) {
			delegate.onOptionChanged(this, mCurrentOption, prev);
		}
	}

	/** Highlights the current option and its cell, clearing the others' selection. */
	void showCurrent() {
		int highlight = getResources().getColor(R.color.highlight_gray);
		for (int i = 0; i < mOptions.size(); i++) {
			PlacementOptionView option = mOptions.get(i);
			option.setBackgroundColor(i == mCurrentOption ? highlight : Color.TRANSPARENT);
			if (i != mCurrentOption) {
				option.unselectAllCells(false);
			} else {
				// The current option keeps its own current cell, so a re-highlighted option shows
				// the cell it had before.
				option.getCurrentCell().setSelected(true);
			}
		}
	}
}
