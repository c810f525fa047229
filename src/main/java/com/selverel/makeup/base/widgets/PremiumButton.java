/*
 * Wraps an ImageButton (child 0) and a GridImageView lock badge (child 1), both inflated from a
 * layout in init. setImage puts the main image under a white highlight overlay, then setLockView
 * decides whether the badge shows and which cell of a 3 by 3 grid it occupies. Clicks on the inner
 * ImageButton are forwarded to this class's own listener interface, together with the stored index
 * and lock state. Until setIndex and setImage are called, clicks report index -1 and locked true.
 */
package com.selverel.makeup.base.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selverel.libs.drawable.ButtonDrawable;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.common.MemoryManager;

// This view wraps around an imageButton and add functionality for showing the premium lock





public class PremiumButton extends FrameLayout 
{
	
	/**
	 * Fallback badge image, used when setImage gets a null or empty lock path.
	 */
	public static final String DEFAULT_LOCK_PATH = "asset://Layout/storestar.png";
	/**
	 * Starts true in init and only setLockView changes it; clicks report its current value.
	 */
	boolean mLocked;
	int mIndex;
	
	// a listener that keeps track of the index of the button pressed
    public interface OnClickListener
    {
            /**
             * v is this PremiumButton, button is the inner ImageButton that was tapped, and index
             * and locked are the values stored at the time of the click.
             */
            public void onClick(PremiumButton v, View button,int index, boolean locked);
    }
    
	/**
	 * When this is null, clicks on the inner button are ignored.
	 */
	OnClickListener listener;
	
	public PremiumButton(Context context)
    {
           super(context);
           init();
    }
	  
    public PremiumButton(Context context, AttributeSet attrs ) 
    {
           super(context, attrs);
           init();
    }
    
    /**
    * child 0: image button
    * child 1: lock image (GridImageView)
     */
    private void init() 
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.button_premium, this);
        
        mLocked = true;
        mIndex = -1;
        ImageButton button = (ImageButton) this.getChildAt(0);
        // The handler reads listener, mIndex and mLocked when the click happens, so later setter
        // calls take effect without re-registering anything.
        button.setOnClickListener( new View.OnClickListener()
        {
			@Override public void onClick(View v) 
			{
		        if( listener != null )
		        {
		        	listener.onClick(PremiumButton.this,  v, mIndex, mLocked );
		        }
			}
        });
    }
    
    public void setImage( String imagePath, String lockPath, boolean locked, int gravity)
    {
        ImageButton button = (ImageButton) this.getChildAt(0);
        
        // clear the button background
        button.setBackgroundColor(Color.TRANSPARENT);
        
		ReloadableBitmapDrawable mainDr = new ReloadableBitmapDrawable(imagePath);
		mainDr.maxPixelCount = MemoryManager.getPixelCountForLargeIcon();

		ButtonDrawable overlayDr = new ButtonDrawable();
		overlayDr.toColor = this.getResources().getColor(R.color.highlight_white);
		
        button.setImageDrawable( ButtonDrawable.layer(mainDr, overlayDr) );
        
        setLockView( lockPath,  locked,  gravity );
    }
    
    /**
     * This overload takes a drawable that is already built, so unlike the path version it applies
     * no pixel-count limit.
     */
    public void setImage( Drawable imageDrawable, String lockPath, boolean locked, int gravity)
    {
        ImageButton button = (ImageButton) this.getChildAt(0);
        
        // clear the button background
        button.setBackgroundColor(Color.TRANSPARENT);
        
		ButtonDrawable overlayDr = new ButtonDrawable();
		overlayDr.toColor = this.getResources().getColor(R.color.highlight_white);
		
        button.setImageDrawable( ButtonDrawable.layer(imageDrawable, overlayDr) );
        
        setLockView( lockPath,  locked,  gravity );
    }
    
    private void setLockView( String lockPath, boolean locked, int gravity )
    {
    	// A null or empty path falls back to DEFAULT_LOCK_PATH.
    	if( lockPath == null || lockPath.length() == 0 )
    	{
    		lockPath = DEFAULT_LOCK_PATH;
    	}
    	
    	mLocked = locked;
    	
        GridImageView lockView = (GridImageView) this.getChildAt(1);
        if (mLocked) 
        {
               lockView.setVisibility(View.VISIBLE);
               ReloadableBitmapDrawable rDr = new ReloadableBitmapDrawable(lockPath);
               rDr.maxPixelCount = MemoryManager.getPixelCountForSmallIcon();
               lockView.setDrawable( rDr );
               lockView.setBackgroundColor( this.getResources().getColor(R.color.highlight_white) );
               lockView.formatGrid(3, 3);
               int row;
               // The whole mask is compared because TOP (0x30) and BOTTOM (0x50) share the 0x10
               // bit with CENTER_VERTICAL. With Gravity.CENTER (0x11), neither test matches,
               // giving row 1 and column 1. TOP|RIGHT gives row 0, column 2. With FILL_VERTICAL,
               // TOP is tested first, so it gives row 0.
               if( (gravity & Gravity.TOP) == Gravity.TOP ) row = 0;
               else if( (gravity & Gravity.BOTTOM) == Gravity.BOTTOM ) row = 2;
               else row = 1;
               int col;
               if( (gravity & Gravity.LEFT) == Gravity.LEFT ) col = 0;
               else if( (gravity & Gravity.RIGHT) == Gravity.RIGHT ) col = 2;
               else col = 1;
               lockView.setDisplayIndices( row, col );
        }
        else 
        {
               // An unlocked button hides the badge entirely, and later clicks report locked
               // false.
               lockView.setVisibility(View.GONE);
        }
    }
    
    public void setScaleType( ImageView.ScaleType scaleType )
    {
    	ImageButton button = (ImageButton)this.getChildAt(0);
    	button.setScaleType( scaleType );
    }
    
    public void setIndex( int index )
    {
    	mIndex = index;
    }
    
    /**
     * This colours child 1, the lock view. setLockView overwrites that background with
     * highlight_white whenever a locked image is set, so call this after setImage.
     */
    public void setOverlayColor( int color )
    {
        View lockContainer = this.getChildAt(1);
        
        lockContainer.setBackgroundColor( color );
    }
    
    /**
     * This overloads View.setOnClickListener with a different parameter type, so it registers
     * nothing on the frame itself; only taps on the inner ImageButton reach l.
     */
    public void setOnClickListener( OnClickListener l )
    {
            this.listener = l;
    }
    

}
