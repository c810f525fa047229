/*
 * Keeps a static, process-wide cache of swatch texture bitmaps for each makeup category, decoded
 * from assets on the first getSwatch call at the large-icon pixel cap. Each category has its own
 * bitmap array and cursor, and getSwatch returns the bitmap at the cursor and advances it
 * round-robin. Categories that share an array share its cursor. An IOException surfaces as a
 * RuntimeException, while an OutOfMemoryError leaves the cache empty so getSwatch returns null.
 * unloadSwatches releases everything and forces a reload on the next call.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

import android.graphics.Bitmap;

import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.makeup.base.layout.WheelMenuLayout.Makeup;
import com.selverel.utils.AppKeys;
import com.selverel.utils.BitmapUtils;

import java.io.IOException;

public class SwatchManager {

	/**
	 * Cursors, one per array, pointing to the bitmap the next getSwatch returns for that category.
	 */
	private static int blushIndex;
	private static int eyebrowIndex;
	private static int eyelinerIndex;
	private static int foundationIndex;
	private static int lipglossIndex;
	private static int lipstickIndex;
	private static int mascaraIndex;
	private static int shadowIndex;

	/**
	 * Null until init decodes them and again after unloadSwatches.
	 */
	private static Bitmap[] blush = null;
	private static Bitmap[] eyebrow = null;
	private static Bitmap[] eyeliner = null;
	private static Bitmap[] foundation = null;
	private static Bitmap[] lipgloss = null;
	private static Bitmap[] lipstick = null;
	private static Bitmap[] mascara = null;
	private static Bitmap[] shadow = null;

	/**
	 * initialized means init has run to its end; loaded means every bitmap decoded.
	 */
	private static boolean initialized = false;
	private static boolean loaded = false;

	// Returns the next swatch of the category, cycling through the loaded textures.
	public static Bitmap getSwatch(int category){
		Bitmap result;
		// No-op after the first completed init.
		init();

		// Only after an OutOfMemoryError during init; callers must handle null.
		if (!loaded){
			result = null;
		}
		else{
			switch (category) {
			// Eye liner and lip liner draw from one array and advance the same cursor.
			case Makeup.EYE_LINERS:
			case Makeup.LIP_LIPLINER:
				result = eyeliner[eyelinerIndex];
				eyelinerIndex++;
				eyelinerIndex = (eyelinerIndex < eyeliner.length) ?
						eyelinerIndex : 0;				
				break;
			case Makeup.EYE_MASCARA:
				result = mascara[mascaraIndex];
				mascaraIndex++;
				mascaraIndex = (mascaraIndex < mascara.length) ?
						mascaraIndex : 0;				
				break;
			case Makeup.EYE_BROWS:
				result = eyebrow[eyebrowIndex];
				eyebrowIndex++;
				eyebrowIndex = (eyebrowIndex < eyebrow.length) ?
						eyebrowIndex : 0;				
				break;
			case Makeup.LIP_LIPSTICKS:
				result = lipstick[lipstickIndex];
				lipstickIndex++;
				lipstickIndex = (lipstickIndex < lipstick.length) ?
						lipstickIndex : 0;			
				break;
			case Makeup.LIP_LIPGLOSS:
				result = lipgloss[lipglossIndex];
				lipglossIndex++;
				lipglossIndex = (lipglossIndex < lipgloss.length) ?
						lipglossIndex : 0;			
				break;
			case Makeup.FACE_FOUNDATION:
			// Foundation and concealer share the foundation array and cursor.
			case Makeup.FACE_CONCEALER:
				result = foundation[foundationIndex];
				foundationIndex++;
				foundationIndex = (foundationIndex < foundation.length) ?
						foundationIndex : 0;			
				break;
			case Makeup.FACE_BLUSH:
				result = blush[blushIndex];
				blushIndex++;
				blushIndex = (blushIndex < blush.length) ?
						blushIndex : 0;		
				break;
			// Any category not listed above falls back to the shadow textures.
			default:
				result = shadow[shadowIndex];
				shadowIndex++;
				shadowIndex = (shadowIndex < shadow.length) ?
						shadowIndex : 0;			
				break;
			} 
		}
		return result;
	}

	/**
	 * Decodes every texture at once, so a failure on any file affects the whole cache.
	 */
	private static void init(){
		if (!initialized){
			
			// Every texture is decoded under the same pixel cap.
			int pixelCount = MemoryManager.getPixelCountForLargeIcon();
			// Stays false until the last bitmap decodes, so a partial load is never served.
			loaded = false;
			try {
				blush = new Bitmap[2];
				blush[0] = BitmapUtils.decodeAssetWPC(
						AppKeys.getAssetManager(), 
						"asset://libs/Swatches/blushtexture1.png", 
						Bitmap.Config.ARGB_8888, 
						pixelCount);

				blush[1] = BitmapUtils.decodeAssetWPC(
						AppKeys.getAssetManager(), 
						"asset://libs/Swatches/blushtexture2.png", 
						Bitmap.Config.ARGB_8888, 
						pixelCount);

				eyebrow = new Bitmap[1];
				eyebrow[0] = BitmapUtils.decodeAssetWPC(
						AppKeys.getAssetManager(), 
						"asset://libs/Swatches/eyebrowtexture.png", 
						Bitmap.Config.ARGB_8888, 
						pixelCount);

				eyeliner = new Bitmap[2];
				eyeliner[0] = BitmapUtils.decodeAssetWPC(
						AppKeys.getAssetManager(), 
						"asset://libs/Swatches/eyelinertexture1.png", 
						Bitmap.Config.ARGB_8888, 
						pixelCount);

				eyeliner[1] = BitmapUtils.decodeAssetWPC(
						AppKeys.getAssetManager(), 
						"asset://libs/Swatches/eyelinertexture3.png", 
						Bitmap.Config.ARGB_8888, 
						pixelCount);

				foundation = new Bitmap[3];
				foundation[0] = BitmapUtils.decodeAssetWPC(
						AppKeys.getAssetManager(), 
						"asset://libs/Swatches/foundationtexture1.png", 
						Bitmap.Config.ARGB_8888, 
						pixelCount);

				foundation[1] = BitmapUtils.decodeAssetWPC(
						AppKeys.getAssetManager(), 
						"asset://libs/Swatches/foundationtexture2.png", 
						Bitmap.Config.ARGB_8888, 
						pixelCount);

				foundation[2] = BitmapUtils.decodeAssetWPC(
						AppKeys.getAssetManager(), 
						"asset://libs/Swatches/foundationtexture3.png", 
						Bitmap.Config.ARGB_8888, 
						pixelCount);

				lipgloss = new Bitmap[3];
				lipgloss[0] = BitmapUtils.decodeAssetWPC(
						AppKeys.getAssetManager(), 
						"asset://libs/Swatches/lipgloss1.png", 
						Bitmap.Config.ARGB_8888, 
						pixelCount);

				lipgloss[1] = BitmapUtils.decodeAssetWPC(
						AppKeys.getAssetManager(), 
						"asset://libs/Swatches/lipgloss2.png", 
						Bitmap.Config.ARGB_8888, 
						pixelCount);

				lipgloss[2] = BitmapUtils.decodeAssetWPC(
						AppKeys.getAssetManager(), 
						"asset://libs/Swatches/lipgloss3.png", 
						Bitmap.Config.ARGB_8888, 
						pixelCount);

				lipstick = new Bitmap[3];
				lipstick[0] = BitmapUtils.decodeAssetWPC(
						AppKeys.getAssetManager(), 
						"asset://libs/Swatches/lipsticktexture1.png", 
						Bitmap.Config.ARGB_8888, 
						pixelCount);

				lipstick[1] = BitmapUtils.decodeAssetWPC(
						AppKeys.getAssetManager(), 
						"asset://libs/Swatches/lipsticktexture2.png", 
						Bitmap.Config.ARGB_8888, 
						pixelCount);

				lipstick[2] = BitmapUtils.decodeAssetWPC(
						AppKeys.getAssetManager(), 
						"asset://libs/Swatches/lipsticktexture3.png", 
						Bitmap.Config.ARGB_8888, 
						pixelCount);

				mascara = new Bitmap[2];
				mascara[0] = BitmapUtils.decodeAssetWPC(
						AppKeys.getAssetManager(), 
						"asset://libs/Swatches/mascaratexture1.png", 
						Bitmap.Config.ARGB_8888, 
						pixelCount);

				mascara[1] = BitmapUtils.decodeAssetWPC(
						AppKeys.getAssetManager(), 
						"asset://libs/Swatches/mascaratexture2.png", 
						Bitmap.Config.ARGB_8888, 
						pixelCount);

				shadow = new Bitmap[3];
				shadow[0] = BitmapUtils.decodeAssetWPC(
						AppKeys.getAssetManager(), 
						"asset://libs/Swatches/shadowtexture1.png", 
						Bitmap.Config.ARGB_8888, 
						pixelCount);

				shadow[1] = BitmapUtils.decodeAssetWPC(
						AppKeys.getAssetManager(), 
						"asset://libs/Swatches/shadowtexture2.png", 
						Bitmap.Config.ARGB_8888, 
						pixelCount);

				shadow[2] = BitmapUtils.decodeAssetWPC(
						AppKeys.getAssetManager(), 
						"asset://libs/Swatches/shadowtexture3.png", 
						Bitmap.Config.ARGB_8888, 
						pixelCount);

				// Only reached when every decode above succeeded.
				loaded = true;
			} 
			catch (IOException e) {
				// The exception leaves init before initialized is set, so the next getSwatch tries
				// to load again.
				throw new RuntimeException("Failed to load swatches. Check asset folder.");
			} catch (OutOfMemoryError e){
				// unloadSwatches clears the arrays and flags, but execution then continues below
				// and sets initialized to true while loaded stays false. getSwatch then returns
				// null until unloadSwatches is called again.
				unloadSwatches();
			}
			// Every load starts each category at its first texture.
			blushIndex = 0;
			eyebrowIndex = 0;
			eyelinerIndex = 0;
			foundationIndex = 0;
			lipglossIndex = 0;
			lipstickIndex = 0;
			mascaraIndex = 0;
			shadowIndex = 0;		
			initialized = true;
		}


	}

	/**
	 * Clears the arrays and both flags, so the next getSwatch loads them again.
	 */
	public static void unloadSwatches(){
		// Clearing initialized makes the next getSwatch run init again.
		initialized = false;
		loaded = false;
		blush = null;
		eyebrow = null;
		eyeliner = null;
		foundation = null;
		lipgloss = null;
		lipstick = null;
		mascara = null;
		shadow = null;
		// Requests collection of the bitmaps just released.
		System.gc();
	}



}
