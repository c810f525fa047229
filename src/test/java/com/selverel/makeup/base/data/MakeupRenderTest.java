/*
 * Renders makeup with a real ImageProcessor over a VirtualMakeoverGLView, with the test class
 * itself serving as both the UndoManager's callbacks and the processor's delegate. Each callback
 * appends a tag to mCalls, so a test can check which callbacks ran and in what order; undoMakeup
 * also writes the restored values back into the processor's Effects. setUp builds a fresh view and
 * processor for every test. The model photos and their plist points come from the app's assets,
 * and the drawing tests compare processed pixels with the original inside and outside a box around
 * the feature touched.
 */
package com.selverel.makeup.base.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.selverel.haircolor.ColorData;
import com.selverel.makeup.base.layout.VirtualMakeoverGLView;
import com.selverel.makeup.base.widgets.blemish.BlemishView;
import com.selverel.math.Vector2D;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeupRenderTest implements UndoManager.UndoFunctions, ImageProcessor.Delegate {

	static final String PLIST = "Models/ModelCoordinates.plist";
	static final int RED = 0xFFD01030, BLUE = 0xFF2040C0;

	VirtualMakeoverGLView mGLView;
	ImageProcessor mIP;
	/**
	 * Callback tags in call order; draw clears it before each drawing.
	 */
	final ArrayList<String> mCalls = new ArrayList<String>();

	@Before
	public void setUp() {
		mGLView = new VirtualMakeoverGLView(RuntimeEnvironment.getApplication());
		mIP = new ImageProcessor(mGLView);
		mIP.setDelegate(this);
	}

	/**
	 * A minimal lipstick: only id, name, colour, amount and the lip colour category are set.
	 */
	static ProductsData lipstick(int id, int color) {
		ProductsData p = new ProductsData();
		p.ProductId = id;
		p.name = "Lips " + id;
		p.color = color;
		p.amount = 100;
		p.category = ProductItemManager.CATEGORY_LIPCOLOR;
		return p;
	}

	public static Bitmap model(int n) throws Exception {
		return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open("Models/model" + n + ".jpg"));
	}

	@Test
	public void undoRestoresTheEarlierMakeupThroughOnlyItsCallback() {
		// Capacity 5 with this test as the callback target; the makeup array and product record
		// are registered after each change, so the history holds red, then blue.
		UndoManager undo = new UndoManager(5, this);
		assertFalse(undo.canUndo());
		Effects fx = mIP.mEffects;
		ProductsData red = lipstick(1, RED);
		fx.setMakeupValue(red, 1, 1);
		undo.registerNewMakeup(fx.getMakeupArray(), fx.getProductRecord());
		fx.setMakeupValue(lipstick(2, BLUE), 1, 1);
		undo.registerNewMakeup(fx.getMakeupArray(), fx.getProductRecord());

		undo.undo();
		// The first undo returns to red through undoMakeup alone, followed by exactly one redraw.
		assertEquals(Arrays.asList("makeup", "redraw"), mCalls);
		assertEquals(RED, fx.getMakeupArray()[Effects.slotFor(red.category, 1)].color);
		assertEquals(Arrays.asList(red), fx.getProductList());

		// The second undo reaches the state before red: no products, productId −1 in the lipstick
		// slot, and nothing left to undo.
		undo.undo();
		assertFalse(undo.canUndo());
		assertTrue(fx.getProductList().isEmpty());
		assertEquals(-1, fx.getMakeupArray()[Effects.slotFor(red.category, 1)].productId);
	}

	@Test
	public void modelPointsLieOnTheirOvalAndUserPointsReadBackScaled() throws Exception {
		FacePoints fp = new FacePoints();
		fp.load(PLIST, 3);
		Bitmap bmp = model(3);
		// Pixel (240, 320) of model 3 is taken as the face colour; every plist point must be
		// within 20 of it in red plus blue difference.
		int face = bmp.getPixel(240, 320);
		for (Vector2D p : fp.getAllFacePoints()) {
			int c = bmp.getPixel((int) p.x, (int) p.y);
			assertTrue(Math.abs(Color.red(c) - Color.red(face)) + Math.abs(Color.blue(c) - Color.blue(face)) < 20);
		}
		assertEquals(153.2f, fp.getAllFacePoints()[0].x, 0.01f);
		assertFalse(fp.getIsMouthOpen());

		// a user photo loaded at half its size: the file holds original pixels
		fp.setIsMouthOpen(true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Saved at scale 0.5, the file holds the points divided by it, so point 20's y reads back
		// doubled (100 would read back as 200); scalePoints(0.5) then brings every point back to
		// within 0.01.
		fp.save(new DataOutputStream(bytes), 0.5f);
		FacePoints back = new FacePoints();
		back.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(2 * fp.getAllFacePoints()[20].y, back.getAllFacePoints()[20].y, 0.01f);
		back.scalePoints(0.5f);
		for (int i = 0; i < FacePoints.NUM_POINTS; i++) {
			assertEquals(fp.getAllFacePoints()[i].x, back.getAllFacePoints()[i].x, 0.01f);
			assertEquals(fp.getAllFacePoints()[i].y, back.getAllFacePoints()[i].y, 0.01f);
		}
		assertTrue(back.getIsMouthOpen());
	}

	@Test
	public void lipstickTintsOnlyTheLipsAndGoesAtIntensityZeroOrRemoval() throws Exception {
		Bitmap original = model(3);
		// setNewImage returns true when the image is taken; the points are then loaded for that
		// same model and passed on by updateFacepoints before any effect is drawn.
		assertTrue(mIP.mImageData.setNewImage(original, 1f));
		mIP.mFacePoints.load(PLIST, 3);
		mIP.updateFacepoints();
		// out is the processed image itself, not a copy, so every later draw changes it in place
		// and it can be checked after each one.
		Bitmap out = mIP.mImageData.getProcessedImage();
		ProductsData red = lipstick(1, RED);

		mIP.mEffects.setMakeupValue(red, 1, 1);
		draw();
		Vector2D[] p = mIP.mFacePoints.getAllFacePoints();
		// x is point 16's x and y lies midway between points 16 and 14, a pixel on the lips; the
		// tint must bring it more than 60 closer to RED in summed channel distance.
		int x = (int) p[16].x, y = (int) (p[16].y + p[14].y) / 2;
		assertTrue(distance(out.getPixel(x, y), RED) < distance(original.getPixel(x, y), RED) - 60);
		// The box spans points 14, 20, 18 and 16, widened by 2 pixels.
		assertUnchangedOutside(original, out, p[14].x - 2, p[20].y - 2, p[18].x + 2, p[16].y + 2);

		// Intensity 0 for the lipstick slot must leave the image exactly as it was.
		mIP.mEffects.setMakeupValue(red.category, 1, 1, 0f);
		draw();
		assertTrue(out.sameAs(original));

		// Intensity goes back to 100, then a product with id −1 removes the lipstick, so the image
		// and the product list both return to their starting state.
		mIP.mEffects.setMakeupValue(red.category, 1, 1, 100f);
		ProductsData remove = new ProductsData();
		remove.ProductId = -1;
		remove.category = red.category;
		mIP.mEffects.setMakeupValue(remove, 1, 1);
		draw();
		assertTrue(out.sameAs(original));
		assertTrue(mIP.mEffects.getProductList().isEmpty());
	}

	@Test
	public void teethWhitenLightensOnlyTheOpenMouth() throws Exception {
		Bitmap original = model(2);
		assertTrue(mIP.mImageData.setNewImage(original, 1f));
		mIP.mFacePoints.load(PLIST, 2);
		// Model 2 is used because its points mark the mouth as open.
		assertTrue(mIP.mFacePoints.getIsMouthOpen());
		mIP.updateFacepoints();
		Bitmap out = mIP.mImageData.getProcessedImage();

		mIP.applySlowFaceEnhancement(ImageProcessor.ENHANCE_TEETH_WHITEN, 1f);
		// The whitening result is only read after the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		Vector2D[] p = mIP.mFacePoints.getAllFacePoints();
		// The centre of points 21 to 24, inside the open mouth; it must move more than 60 closer
		// to white.
		int x = (int) (p[21].x + p[23].x) / 2, y = (int) (p[22].y + p[24].y) / 2;
		assertTrue(distance(out.getPixel(x, y), Color.WHITE) < distance(original.getPixel(x, y), Color.WHITE) - 60);
		assertUnchangedOutside(original, out, p[21].x - 1, p[22].y - 1, p[23].x + 1, p[24].y + 1);

		// An amount of 0 must give back the original pixels.
		mIP.applySlowFaceEnhancement(ImageProcessor.ENHANCE_TEETH_WHITEN, 0f);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(out.sameAs(original));
	}

	/**
	 * drawEffects calls onEffectSelected at once and onEffectApplied only after the looper runs;
	 * the order is checked at both steps.
	 */
	void draw() {
		mCalls.clear();
		mIP.drawEffects();
		assertEquals(Arrays.asList("selected"), mCalls);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("selected", "applied"), mCalls);
	}

	/**
	 * The sum of absolute red, green and blue differences, alpha ignored, from 0 to 765.
	 */
	static int distance(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
				+ Math.abs(Color.blue(a) - Color.blue(b));
	}

	@Override public void undoHairstyles(UndoManager c, HairstylesData d) { mCalls.add("hairstyles"); }
	@Override public void undoHairColor(UndoManager c, ColorData d) { mCalls.add("hairColor"); }
	@Override public void undoMakeup(UndoManager c, MakeupData[] m, ProductRecord r) {
		mCalls.add("makeup");
		mIP.mEffects.setMakeupValues(m, r);
	}
	@Override public void undoBlemish(UndoManager c, Bitmap mask) { mCalls.add("blemish"); }
	@Override public void undoTeethWhiten(UndoManager c, float amount) { mCalls.add("teeth"); }
	@Override public void undoEyeColor(UndoManager c, String color, int alpha) { mCalls.add("eyeColor"); }
	@Override public void undoHairMesh(UndoManager c, int id) { mCalls.add("hairMesh"); }
	@Override public void redraw(UndoManager c) { mCalls.add("redraw"); }

	@Override public BlemishView getBlemishView(ImageProcessor c) { return null; }
	@Override public void onEffectSelected(ImageProcessor c) { mCalls.add("selected"); }
	@Override public void onEffectApplied(ImageProcessor c) {
		// assertOnGLThread is called on the view before the tag is recorded.
		mGLView.assertOnGLThread();
		mCalls.add("applied");
	}
	@Override public void onFilterSelected(ImageProcessor c) { }
	@Override public void onFilterApplied(ImageProcessor c) { }

	/** Every other pixel outside the box (left, top, right, bottom) is as it was. */
	private static void assertUnchangedOutside(Bitmap original, Bitmap out, float l, float t, float r, float b) {
		// Steps of 2 in both directions check a quarter of the pixels, so a change only on odd
		// rows or columns goes unseen.
		for (int j = 0; j < out.getHeight(); j += 2)
			for (int i = 0; i < out.getWidth(); i += 2)
				if (i < l || i > r || j < t || j > b)
					assertEquals(original.getPixel(i, j), out.getPixel(i, j));
	}
}
