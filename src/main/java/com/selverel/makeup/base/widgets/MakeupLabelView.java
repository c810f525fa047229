/*
 * Builds a horizontal label row from an inflated layout, where child 0 is a text label and child 1
 * is a clickable container holding a remove icon and a caption. The constructor inflates the
 * layout and wires in fonts, the icon drawable and a press overlay. Callers then set the label
 * text, the text size and a listener for the container. Children are found by position, so the
 * layout's child order must match these lookups.
 */
package com.selverel.makeup.base.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selverel.libs.drawable.ButtonDrawable;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.common.FontUtility;
import com.selverel.makeup.base.common.MemoryManager;

// this is a layout view design for makeup type or makeup color labels, with a text
// portion and a button to remove the category off the look

public class MakeupLabelView extends LinearLayout
{
	TextView mLabel;
	ImageView mButtonImage;
	TextView  mButtonText;
	
	public MakeupLabelView(Context context, AttributeSet attrs ) 
	{
           super(context, attrs);
           init();
	}
	
    private void init() 
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_makeup_label, this);
        
        this.setOrientation(LinearLayout.HORIZONTAL);
        
        // The casts rely on child 0 being the label TextView and child 1 the button LinearLayout;
        // reordering the layout XML breaks them with a ClassCastException.
        mLabel = (TextView)this.getChildAt(0);
        mLabel.setTypeface(FontUtility.getHeroTypeFace());
        
        LinearLayout buttonContainer = (LinearLayout)this.getChildAt(1);
        buttonContainer.setClickable(true);
        mButtonImage = (ImageView)buttonContainer.getChildAt(0);
        ReloadableBitmapDrawable imDr = new ReloadableBitmapDrawable("asset://Layout/remove.png");
        imDr.maxPixelCount = MemoryManager.getPixelCountForMediumIcon();
        mButtonImage.setImageDrawable(imDr);
        mButtonText = (TextView)buttonContainer.getChildAt(1);
        mButtonText.setTypeface(FontUtility.getHeroTypeFace());
        
        ButtonDrawable overlayDr  = new ButtonDrawable();
        overlayDr.toColor = this.getResources().getColor(R.color.highlight_gray);
        // set the overlay so the user can see that it is being clicked 
        buttonContainer.setBackgroundDrawable(overlayDr);
    }
    
    /**
     * The listener goes on the child 1 container, not on the whole row, so only taps on the icon
     * and caption area report a removal.
     */
    public void setOnRemoveClickedListener(View.OnClickListener listener)
    {
    	LinearLayout buttonContainer = (LinearLayout)this.getChildAt(1);
    	buttonContainer.setOnClickListener(listener);
    }
    
    public void setTextLabel( int textId )
    {
    	// This is the same view as mLabel, looked up again by position.
    	TextView tv = (TextView)this.getChildAt(0);
    	tv.setText( textId);
    }
    
    /**
     * Label and caption get the same size so the row stays uniform; unit is one of the TypedValue
     * unit constants that TextView.setTextSize expects.
     */
    public void setTextSize( int unit, float size )
    {
    	mLabel.setTextSize(unit, size);
    	mButtonText.setTextSize(unit, size);
    }
    
	
}
