/*
 * A vertical layout, inflated from a resource, shows an asset image above a row of clickable color
 * cells; each cell is an ImageButton holding a ColorCellDrawable. Callers set the cell count with
 * setNumberOfCells and the image with setPlacementImage before calling formatView, because
 * formatView reads the stored count and asset path to size everything. mCurrentCellIndex is shared
 * by the click handlers, the single-cell color methods and goToNextCell. A cell or image click
 * updates the selection and then reports to the Delegate, which must be set before the first
 * click.
 */
package com.selverel.makeup.base.widgets.placement;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;

public class PlacementOptionView extends LinearLayout{

	/**
	 * Holds the cells in order, so a cell's child index is its cell index.
	 */
	LinearLayout mCellContainer;
	/**
	 * Index of the selected cell; 0 after init and after reset(), and the target of setColor(int),
	 * getColor and clearCurrentCell.
	 */
	int mCurrentCellIndex;
	/**
	 * Loops use this count rather than the container's child count.
	 */
	int mNumberOfCells;
	String mAssetPath;

	Delegate delegate;
	/**
	 * Both callbacks receive this view and the cell index current after the click has been
	 * handled.
	 */
	public interface Delegate{
		void onCellClicked(PlacementOptionView item, int cellIndex);
		void onImageClicked(PlacementOptionView item, int cellIndex);
	}

	public PlacementOptionView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		init();
	}

	public PlacementOptionView(Context context) {
		super(context);
		init();
	}

	/**
	 * Inflating into this view makes the layout's views its children, so findViewById on this view
	 * finds the container and the image.
	 */
	public void init(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.layout_placement_option, this);

		setOrientation(LinearLayout.VERTICAL);
		mCellContainer = (LinearLayout) findViewById(R.id.placement_container_cells);

		mNumberOfCells = 0;
		mCurrentCellIndex = 0;
	}

	public void setDelegate(Delegate del){
		delegate = del;
	}

	/**
	 * Appends number cells to the container and records number as the cell count.
	 */
	public void setNumberOfCells(int number){
		ImageButton cell;
		ColorCellDrawable dr;
		for (int i = 0; i < number; i++) {
			cell = new ImageButton(getContext());
			// Zero-size params keep cells invisible until formatView gives them real dimensions.
			cell.setLayoutParams(new LayoutParams(0,0));
			dr = new ColorCellDrawable();
			cell.setBackgroundColor(Color.TRANSPARENT);
			cell.setImageDrawable(dr);
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears every highlight but keeps the index, then highlights the clicked cell
					// and takes its position from the container.
					unselectAllCells(false);
					v.setSelected(true);
					mCurrentCellIndex = mCellContainer.indexOfChild(v);
					delegate.onCellClicked(PlacementOptionView.this, mCurrentCellIndex);
				}
			});
			mCellContainer.addView(cell);
		}
		mNumberOfCells = number;
	}	

	/**
	 * An image click re-highlights the current cell and reports it through onImageClicked. The
	 * drawable gets the large-icon pixel cap from MemoryManager.
	 */
	public void setPlacementImage(String assetPath){
		ImageView image = (ImageView) findViewById(R.id.placement_iv_image);
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				unselectAllCells(false);
				mCellContainer.getChildAt(mCurrentCellIndex).setSelected(true);
				delegate.onImageClicked(PlacementOptionView.this, mCurrentCellIndex);

			}
		});
		ReloadableBitmapDrawable dr = new ReloadableBitmapDrawable(assetPath);
		dr.maxPixelCount = MemoryManager.getPixelCountForLargeIcon();
		image.setImageDrawable(dr);
		
		// formatView reads the image bounds from this path.
		mAssetPath = assetPath;
	}

	/**
	 * Sizes the view from its height and the asset's aspect ratio. Example with a 200x400 asset,
	 * viewHeight 400, viewPad 10, cellPad 4 px and 4 cells: cellHeight 70, imageHeight 310,
	 * imageWidth 155+8=163, viewWidth 183, cellWidth 40.
	 */
	public void formatView(int viewHeight, int viewPad){				
		BitmapFactory.Options optn = BitmapUtils.decodeBoundsFromAsset(getContext().getAssets(), mAssetPath);
		
		int cellPad = DeviceInfo.dpToPixels(2);
		// Cells take 17.5% of the total height, truncated to whole pixels.
		int cellHeight = (int)(viewHeight*0.175);

		int imageHeight = viewHeight - cellHeight - viewPad*2;
		// Scales the asset width to imageHeight, keeping the aspect ratio, then adds room for the
		// horizontal padding on both sides.
		int imageWidth = (optn.outWidth * imageHeight / optn.outHeight) + cellPad*2;
		int viewWidth = imageWidth + viewPad*2;
		// Integer division, so up to mNumberOfCells-1 pixels of the image width go unused under
		// the cells. Zero cells would divide by zero.
		int cellWidth = imageWidth / mNumberOfCells;

		setLayoutParams(new LinearLayout.LayoutParams(viewWidth, viewHeight));	
		setPadding(viewPad, viewPad, viewPad, viewPad);

		ImageView image = (ImageView) findViewById(R.id.placement_iv_image);
		image.getLayoutParams().height = imageHeight;
		image.getLayoutParams().width = imageWidth;
		image.setPadding(cellPad, 0, cellPad, 0);

		ImageButton button;
		for (int i = 0; i < mNumberOfCells; i++){
			button = (ImageButton) mCellContainer.getChildAt(i);
			button.getLayoutParams().height = cellHeight;
			button.getLayoutParams().width = cellWidth;
			button.setPadding(cellPad, cellPad, cellPad, cellPad);
		}
	}


	public void setColor(int cellIndex, int color){
		ImageButton curCell = (ImageButton) mCellContainer.getChildAt(cellIndex);
		((ColorCellDrawable)curCell.getDrawable()).setFillColor(color);
	}
	
	public void setColor(int color){
		ImageButton curCell = (ImageButton) mCellContainer.getChildAt(mCurrentCellIndex);
		((ColorCellDrawable)curCell.getDrawable()).setFillColor(color);
	}
	
	public int getColor() {
    	ImageButton curCell = (ImageButton) mCellContainer.getChildAt(mCurrentCellIndex);
		return ((ColorCellDrawable)curCell.getDrawable()).getFillColor();
    }
    
	/**
	 * Only min(cell count, colors.length) cells change: extra colors are ignored, and cells beyond
	 * the array keep their fill.
	 */
	public void setColors(int[] colors){
		int N = Math.min(mNumberOfCells, colors.length);
		ImageButton cell;
		for(int i = 0; i < N; i++){
			cell = (ImageButton) mCellContainer.getChildAt(i);
			((ColorCellDrawable)cell.getDrawable()).setFillColor(colors[i]);
		}
    }
    
	public int[] getColors() {
		int[] colors = new int[mNumberOfCells];
		ImageButton cell;
		for(int i = 0; i < mNumberOfCells; i++){
			cell = (ImageButton) mCellContainer.getChildAt(i);
			colors[i] = ((ColorCellDrawable)cell.getDrawable()).getFillColor();
		}
		return colors;
    }	

	/**
	 * Transparent fill shows an empty cell.
	 */
	public void clearCurrentCell(){
		ImageButton cell = (ImageButton) mCellContainer.getChildAt(mCurrentCellIndex);
		((ColorCellDrawable)cell.getDrawable()).setFillColor(Color.TRANSPARENT);	
	}
	
	public void clearAllCells(){
		ImageButton cell;
		for (int i = 0; i< mNumberOfCells; i++){
			cell = (ImageButton) mCellContainer.getChildAt(i);
			((ColorCellDrawable)cell.getDrawable()).setFillColor(Color.TRANSPARENT);	
		}		
	}

	/**
	 * With resetIndex true the selection also returns to the first cell.
	 */
	public void unselectAllCells(boolean resetIndex){
		View cell;
		for (int i = 0; i < mNumberOfCells; i++){
			cell = mCellContainer.getChildAt(i);
			cell.setSelected(false);
		}
		if (resetIndex){
			mCurrentCellIndex = 0;
		}
	}

	/**
	 * Clears every color and highlight and moves the index back to 0.
	 */
	public void reset(){
		clearAllCells();
		unselectAllCells(true);
	}

	/**
	 * Other cells stay highlighted; call unselectAllCells first for a single highlight.
	 */
	public void selectCell(int cellIndex){
		mCurrentCellIndex = cellIndex;
		mCellContainer.getChildAt(mCurrentCellIndex).setSelected(true);
	}

	//	Moves the selection to the next cell, wrapping around to the first.
	public void goToNextCell(){
		unselectAllCells(false);
		mCurrentCellIndex++;
		// Wraps around: with 3 cells, index 2 becomes 3, then 0.
		mCurrentCellIndex = (mCurrentCellIndex < mNumberOfCells) ? mCurrentCellIndex : 0;
		mCellContainer.getChildAt(mCurrentCellIndex).setSelected(true);

	}

	public int getNumberOfCells(){
		return  mNumberOfCells;
	}

	public int getCurrentCellIndex(){
		return mCurrentCellIndex;
	}

	public ImageView getCurrentCell(){
		return (ImageView) mCellContainer.getChildAt(mCurrentCellIndex);
	}



}
