/*
 * A full-screen overlay that shows a premium promotion poster. The constructor hides it. The first
 * show() decodes the poster from assets and sizes an ImageView to 90% of the screen on the
 * limiting side, then adds it and plays a slide-up animation; later calls reuse that poster and
 * replay the animation. If decoding fails, show() opens an AlertDialog instead and leaves the
 * poster null, so the next call tries again. Tapping the poster or the dialog's Yes button opens
 * the store, and any other touch on the overlay hides it.
 */
package com.selverel.makeup.base.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selverel.makeup.base.R;
import com.selverel.makeup.base.common.FlurryTracking;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.utils.AppKeys;
import com.selverel.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;

import java.io.IOException;

public class PremiumPopup extends FrameLayout
{

	ImageView        mPremiumPoster;
	Animation        mAnimeSlideIn;
	
	public PremiumPopup(Context context, AttributeSet attrs ) 
	{
		super(context, attrs);
		this.hide();
	}
	
	public void show()
	{
		if( mPremiumPoster == null )
		{
			String fullAssetPath = "asset://premiumPopup.jpg";
			
			// bmp stays null on IOException or OutOfMemoryError, which sends control to the dialog
			// branch below.
			Bitmap bmp = null;
			try {
				bmp = BitmapUtils.decodeWPC(
						fullAssetPath,
						Bitmap.Config.RGB_565,
						MemoryManager.getPixelCountForLargeIcon());
				
				MemoryManager.printBitmapInfo(bmp, "premium popup");
				
				
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
			catch( OutOfMemoryError e )
			{
				MemoryManager.onOutOfMemoryDetected(true);
			}
			
			
			if( bmp == null )
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
				builder
					.setTitle( R.string.dialog_premium_title)
					.setMessage( R.string.dialog_premium_message)
					.setPositiveButton( R.string.dialog_yes,
						new DialogInterface.OnClickListener() 
						{
								public void onClick(DialogInterface dialog, int which) 
								{
									goToPremium();
								}
						})
					.setNegativeButton( R.string.dialog_later, null )
					.show();
			}
			else
			{
				this.setVisibility(View.VISIBLE);
				
				// Example: a 600x800 bitmap (ratio 0.75) on a 1080x1920 screen (ratio 0.5625) is
				// wider than the screen shape, so width decides. That gives 0.90*1080 = 972 wide
				// and 972/0.75 = 1296 high.
				double bmpRatio = (double)bmp.getWidth() / (double)bmp.getHeight();
				double screenRatio = (double)DeviceInfo.getScreenWidth() / (double) DeviceInfo.getScreenHeight();
				
				int posterWidth;
				int posterHeight;
				// When the bitmap is relatively taller than the screen, height is the limit
				// instead, so the poster never exceeds 90% of either dimension.
				if( bmpRatio > screenRatio )
				{
					// use width, set the ratio
					posterWidth = (int) ( 0.90 * DeviceInfo.getScreenWidth() );
					posterHeight = (int) ( posterWidth / bmpRatio );
				}
				else
				{
					// use height, set the ratio
					posterHeight = (int) ( 0.90 * DeviceInfo.getScreenHeight() );
					posterWidth = (int) ( posterHeight * bmpRatio );
				}
				
				FrameLayout.LayoutParams params = 
						new FrameLayout.LayoutParams(posterWidth,  posterHeight);
				params.gravity=Gravity.CENTER;
				
				mPremiumPoster = new ImageView( getContext() );
				mPremiumPoster.setLayoutParams(params );
				mPremiumPoster.setImageBitmap(bmp);
				mPremiumPoster.setClickable(true);
				mPremiumPoster.setOnClickListener( new OnClickListener() {
					@Override public void onClick( View v ) { goToPremium(); }
				});
				this.addView(mPremiumPoster);
				
				// The animation is kept so that later show() calls can replay it on the existing
				// poster.
				mAnimeSlideIn = AnimationUtils.loadAnimation( getContext(), R.anim.slideup_in );
				mPremiumPoster.startAnimation( mAnimeSlideIn );
			}
		}
		else
		{
			this.setVisibility(View.VISIBLE);
			mPremiumPoster.startAnimation( mAnimeSlideIn );
		}
	}
	
	public void hide()
	{
		this.setVisibility(View.GONE);
	}
	
	/**
	 * The tracking event is recorded first, then the overlay hides. The store target is this app's
	 * package name with ".vmpro" appended, for example "com.example.app" becomes
	 * "com.example.app.vmpro".
	 */
	private void goToPremium()
	{
		FlurryTracking.premiumSelected();
		hide();
		String appPackage = getContext().getPackageName();
		appPackage += ".vmpro";
		AppKeys.gotoAppStore( getContext(), appPackage );
	}
	
	// anywhere on the screen touch to dismiss
	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		// Returning true consumes the touch, so it is not passed on to views behind the overlay.
		// The poster is clickable and handles its own taps, so those go to the store instead.
		hide();
		
		return true;
	}
}
