/*
 * Stores 25 landmark points and a mouth-open flag for one face. The points come from a model in an
 * asset plist, from a stream written by save, or from the setDefault methods. Those build each
 * part from a face box or from parts set earlier, so eyes must come before brows and irises, and
 * the outer lip before the inner lip. Effects reads mPoints and polygon directly when drawing. The
 * shift, scale and clamp methods change the points in place.
 */
package com.selverel.makeup.base.data;

import android.graphics.Path;
import android.graphics.RectF;

import com.selverel.math.MFRect;
import com.selverel.math.Vector2D;
import com.selverel.utils.AppKeys;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The landmark points of one face, in pixels of the loaded bitmap. Slots:
 * 0-3 eye A (the eye on the image's left) and 4-7 eye B, each: left corner, top, right corner,
 * bottom; 8-9 brow A (left end, right end), 10 iris A (centre); 11-12 brow B, 13 iris B;
 * 14-20 outer lip: left corner, lower left, bottom, lower right, right corner, upper right peak,
 * upper left peak; 21-24 inner lip: left corner, top, right corner, bottom.
 */
public class FacePoints {

	public static final int NUM_POINTS = 25;
	static final int EYE_A = 0, EYE_B = 4, BROW_A = 8, BROW_B = 11, OUTER_LIP = 14, INNER_LIP = 21;

	final Vector2D[] mPoints = new Vector2D[NUM_POINTS];
	boolean mIsMouthOpen;

	public FacePoints() {
		for (int i = 0; i < NUM_POINTS; i++) {
			mPoints[i] = new Vector2D();
		}
	}

	/**
	 * Reads model number {@code index} of an asset plist: a dict whose keys are the model numbers,
	 * each holding "points" (x,y reals for every slot) and "mouthOpen".
	 */
	public void load(String plistAssetPath, int index) {
		InputStream in = null;
		try {
			in = AppKeys.getAssetManager().open(plistAssetPath);
			Element dict = firstChild(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(in).getDocumentElement());
			Element model = valueFor(dict, String.valueOf(index));
			if (model == null)
				throw new RuntimeException("No model " + index + " in " + plistAssetPath);
			Element array = valueFor(model, "points");
			// points must hold at least 50 reals, x then y for each slot; fewer make get throw.
			ArrayList<Element> reals = children(array);
			for (int i = 0; i < NUM_POINTS; i++) {
				mPoints[i].set(Float.parseFloat(reals.get(2 * i).getTextContent().trim()),
						Float.parseFloat(reals.get(2 * i + 1).getTextContent().trim()));
			}
			Element open = valueFor(model, "mouthOpen");
			// A plist boolean is an empty true or false element, so the tag name is the value. A
			// missing key reads as a closed mouth.
			mIsMouthOpen = open != null && open.getTagName().equals("true");
		} catch (Exception e) {
			// Every failure, including the missing-model one, reaches the caller as one
			// RuntimeException with its cause attached.
			throw new RuntimeException("Failed to read " + plistAssetPath, e);
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}

	/** Reads what save wrote; the points come back in the saved photo's pixels. */
	public void load(DataInputStream in) throws IOException {
		int n = in.readInt();
		// The count is checked before any point is read, so a mismatched stream leaves the points
		// untouched.
		if (n != NUM_POINTS)
			throw new IOException("Expected " + NUM_POINTS + " points, found " + n);
		for (int i = 0; i < NUM_POINTS; i++) {
			mPoints[i].set(in.readFloat(), in.readFloat());
		}
		mIsMouthOpen = in.readBoolean();
	}

	/**
	 * Writes the points divided by norm (loaded / original size), so the file holds them in the
	 * original image's pixels.
	 */
	public void save(DataOutputStream out, float norm) throws IOException {
		// The layout is an int count, an x,y float pair per slot, then the mouth flag, which is
		// the order load reads back.
		out.writeInt(NUM_POINTS);
		for (Vector2D p : mPoints) {
			// Example: a photo loaded at half size has a norm of 0.5, so x 300 is written as 600.
			out.writeFloat(p.x / norm);
			out.writeFloat(p.y / norm);
		}
		out.writeBoolean(mIsMouthOpen);
	}

	public void scalePoints(float s) {
		for (Vector2D p : mPoints) {
			p.set(p.x * s, p.y * s);
		}
	}

	/** The live points of every slot. */
	public Vector2D[] getAllFacePoints() {
		return mPoints;
	}

	/** Guesses one eye (true: the image's left one) from the face box. */
	public void setDefaultEye(MFRect box, boolean side) {
		// Example: for eye A, a box at 100,200 that is 500 by 600 gives a centre of 260,452, a
		// width of 100 and a height of 40. The corners fall at 210 and 310, the top at 432 and the
		// bottom at 472.
		float ex = box.x + (side ? 0.32f : 0.68f) * box.width;
		float ey = box.y + 0.42f * box.height;
		float ew = 0.2f * box.width;
		float eh = 0.4f * ew;
		int s = side ? EYE_A : EYE_B;
		mPoints[s].set(ex - ew / 2, ey);
		mPoints[s + 1].set(ex, ey - eh / 2);
		mPoints[s + 2].set(ex + ew / 2, ey);
		mPoints[s + 3].set(ex, ey + eh / 2);
	}

	/** Places that side's brow above its eye slots. */
	public void setDefaultBrow(boolean side) {
		int e = side ? EYE_A : EYE_B;
		int b = side ? BROW_A : BROW_B;
		float ew = mPoints[e + 2].x - mPoints[e].x;
		// Continuing the eye example, the brow lies at 432 - 45 = 387 and runs from 205 to 315.
		float y = mPoints[e + 1].y - 0.45f * ew;
		mPoints[b].set(mPoints[e].x - 0.05f * ew, y);
		mPoints[b + 1].set(mPoints[e + 2].x + 0.05f * ew, y);
	}

	/** Places that side's iris at the middle of its eye slots. */
	public void setDefaultIris(boolean side) {
		int e = side ? EYE_A : EYE_B;
		mPoints[(side ? BROW_A : BROW_B) + 2].set((mPoints[e].x + mPoints[e + 2].x) / 2,
				(mPoints[e + 1].y + mPoints[e + 3].y) / 2);
	}

	public void setDefaultOuterLip(MFRect box) {
		float mx = box.centerx();
		float my = box.y + 0.78f * box.height;
		float mw = 0.36f * box.width;
		float uh = 0.06f * box.height;
		float lh = 0.07f * box.height;
		// The slots go round the mouth: left corner, along the lower lip, right corner, then back
		// over the upper peaks. That order lets polygon draw them as one outline.
		mPoints[14].set(mx - mw / 2, my);
		mPoints[15].set(mx - mw / 4, my + 0.8f * lh);
		mPoints[16].set(mx, my + lh);
		mPoints[17].set(mx + mw / 4, my + 0.8f * lh);
		mPoints[18].set(mx + mw / 2, my);
		mPoints[19].set(mx + mw / 8, my - uh);
		mPoints[20].set(mx - mw / 8, my - uh);
	}

	/** A closed mouth: the inner lip lies on the line between the outer lip's corners. */
	public void setDefaultInnerLip() {
		// With all four points on one line, the inner polygon is flat.
		Vector2D l = mPoints[14], r = mPoints[18];
		float mx = (l.x + r.x) / 2, my = (l.y + r.y) / 2, half = 0.35f * (r.x - l.x);
		mPoints[21].set(mx - half, my);
		mPoints[22].set(mx, my);
		mPoints[23].set(mx + half, my);
		mPoints[24].set(mx, my);
	}

	public void setIsMouthOpen(boolean open) {
		mIsMouthOpen = open;
	}

	public boolean getIsMouthOpen() {
		return mIsMouthOpen;
	}

	/** Copies src[0..count) into the slots from firstSlot on. */
	public void setFacePoints(Vector2D[] src, int firstSlot, int count) {
		for (int i = 0; i < count; i++) {
			// src needs count entries, and firstSlot + count must not exceed 25.
			mPoints[firstSlot + i].set(src[i]);
		}
	}

	/** The live outer-lip points, slots 14-20. */
	public Vector2D[] getOuterLip() {
		Vector2D[] lip = new Vector2D[7];
		// A new array that holds the same point objects as mPoints.
		System.arraycopy(mPoints, OUTER_LIP, lip, 0, 7);
		return lip;
	}

	public void clampPoints(int w, int h) {
		for (Vector2D p : mPoints) {
			// Example: in a 600 by 800 image, the point -5,900 becomes 0,800.
			p.set(Math.max(0, Math.min(w, p.x)), Math.max(0, Math.min(h, p.y)));
		}
	}

	/** The height spanned by pts[start..start+count): the opening of an inner lip. */
	public static double calculateSeparation(Vector2D[] pts, int start, int count) {
		return new MFRect(Arrays.copyOfRange(pts, start, start + count)).height;
	}

	public void shiftAllPoints(float dx, float dy) {
		for (Vector2D p : mPoints) {
			p.set(p.x + dx, p.y + dy);
		}
	}

	public void getInnerLipBox(RectF out) {
		new MFRect(Arrays.copyOfRange(mPoints, INNER_LIP, INNER_LIP + 4)).convertTo(out);
	}

	public void getInnerLipPath(Path out) {
		polygon(out, INNER_LIP, 4);
	}

	/** Resets out to the closed polygon through count slots from first on. */
	void polygon(Path out, int first, int count) {
		out.reset();
		out.moveTo(mPoints[first].x, mPoints[first].y);
		for (int i = first + 1; i < first + count; i++) {
			out.lineTo(mPoints[i].x, mPoints[i].y);
		}
		out.close();
	}

	private static ArrayList<Element> children(Element e) {
		ArrayList<Element> list = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Only element nodes count, which skips the whitespace text between plist tags.
			if (n instanceof Element) list.add((Element) n);
		}
		return list;
	}

	private static Element firstChild(Element e) {
		return children(e).get(0);
	}

	/** The element after {@code <key>name</key>} in a plist dict, or null. */
	private static Element valueFor(Element dict, String name) {
		ArrayList<Element> list = children(dict);
		// Children alternate key and value, so the loop steps by two. A trailing key with no value
		// is ignored.
		for (int i = 0; i + 1 < list.size(); i += 2) {
			if (list.get(i).getTextContent().trim().equals(name)) return list.get(i + 1);
		}
		return null;
	}
}
