/*
 * Holds one MakeupData per slot and a ProductRecord of usages. The three setMakeupValue forms keep
 * the two in step: applying replaces the usage for that category and location, and restyling or
 * changing intensity updates both. draw paints the slots in a fixed order (foundation, then per
 * eye concealer, blush, shadow, liner, mascara and brows, then the lips), so later layers lie on
 * top. Each layer's opacity and blur come from start(). Its geometry is measured in the face's eye
 * or mouth width, so it scales with the photo.
 */
package com.selverel.makeup.base.data;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.selverel.math.Vector2D;

import java.util.ArrayList;

import static com.selverel.makeup.base.data.ProductItemManager.*;

/**
 * The applied makeup: 17 slots (the length UndoState fixes), of which the ten categories use
 * twelve: slots 0-2 hold the eye shadow cells 1-3, slot category + 2 every other category, and
 * slots 12-16 stay empty. Beside them the record of the products used, and draw() paints them
 * onto a photo from its face points.
 */
public class Effects {

	public static final int NUM_SLOTS = 17;
	/** Number of cells of each eye shadow placement style, styles counted from 1. */
	static final int[] SHADOW_CELLS = { 1, 2, 3, 2 };
	/** Opacity at intensity 100, per category. */
	static final float[] STRENGTH = { 0.5f, 0.9f, 0.9f, 0.5f, 0.6f, 0.35f, 0.8f, 0.3f, 0.4f, 0.35f };

	/**
	 * The slot objects are created once and changed in place, so an array from getMakeupArray
	 * stays current.
	 */
	final MakeupData[] mMakeup = new MakeupData[NUM_SLOTS];
	final ProductRecord mRecord = new ProductRecord();
	boolean mContainFace = true;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	public Effects() {
		for (int i = 0; i < NUM_SLOTS; i++) {
			mMakeup[i] = new MakeupData();
		}
	}

	static int slotFor(int category, int location) {
		// For eye shadow the location is the cell, so cells 1-3 land in slots 0-2. Other
		// categories ignore location.
		return category == CATEGORY_EYESHADOW ? location - 1 : category + 2;
	}

	/** Applies a product at style and location (both from 1); ProductId -1 removes it instead. */
	public void setMakeupValue(ProductsData p, int style, int location) {
		MakeupData slot = mMakeup[slotFor(p.category, location)];
		ProductUsageData usage = findUsage(p.category, location);
		// Removing the old usage first makes reapplying to the same place replace its record
		// instead of adding a second one. A negative ProductId leaves the record removed and
		// clears the slot.
		if (usage != null) mRecord.getRecord().remove(usage);
		if (p.ProductId < 0) {
			slot.set(new MakeupData());
			return;
		}
		slot.productId = p.ProductId;
		slot.color = p.color;
		slot.gloss = p.gloss;
		slot.glitter = p.glitter;
		slot.amount = p.amount;
		slot.style = style;
		slot.location = location;
		mRecord.getRecord().add(new ProductUsageData(p, style, location, p.amount));
	}

	/**
	 * Moves a category's makeup from oldStyle to newStyle (both from 1). Shadow cells the new
	 * style does not have are removed.
	 */
	public void setMakeupValue(int category, int newStyle, int oldStyle) {
		for (int s = 0; s < NUM_SLOTS; s++) {
			MakeupData slot = mMakeup[s];
			if (slot.productId < 0 || slot.style != oldStyle || !inCategory(s, category)) continue;
			ProductUsageData usage = findUsage(category, slot.location);
			// Example: shadow moving from style 3 (three cells) to style 2 (two cells) clears cell
			// 3 in slot 2 and drops its record. Cells 1 and 2 take style 2. newStyle must be 1-4
			// here.
			if (category == CATEGORY_EYESHADOW && slot.location > SHADOW_CELLS[newStyle - 1]) {
				slot.set(new MakeupData());
				if (usage != null) mRecord.getRecord().remove(usage);
			} else {
				slot.style = newStyle;
				if (usage != null) usage.style = newStyle;
			}
		}
	}

	/** Sets the intensity (0-100) of the makeup at that location. */
	public void setMakeupValue(int category, int style, int location, float amount) {
		MakeupData slot = mMakeup[slotFor(category, location)];
		// An empty slot has no record to follow, so the call does nothing.
		if (slot.productId < 0) return;
		slot.amount = amount;
		ProductUsageData usage = findUsage(category, location);
		if (usage != null) usage.amount = amount;
	}

	public MakeupData[] getMakeupArray() {
		return mMakeup;
	}

	public ProductRecord getProductRecord() {
		return mRecord;
	}

	/** Copies the values in, so later edits leave the caller's arrays alone. */
	public void setMakeupValues(MakeupData[] makeup, ProductRecord record) {
		for (int i = 0; i < NUM_SLOTS; i++) {
			// makeup needs at least NUM_SLOTS entries; each one is copied into an existing slot
			// object.
			mMakeup[i].set(makeup[i]);
		}
		mRecord.set(record);
	}

	/** The distinct products applied, in the order they were applied. */
	public ArrayList<ProductsData> getProductList() {
		ArrayList<ProductsData> list = new ArrayList<ProductsData>();
		for (ProductUsageData u : mRecord.getRecord()) {
			// Duplicates are judged by ProductsData's equals, so a product used in several shadow
			// cells appears once, at its first use.
			if (!list.contains(u.product)) list.add(u.product);
		}
		return list;
	}

	public void resetValues() {
		for (MakeupData slot : mMakeup) {
			slot.set(new MakeupData());
		}
		mRecord.getRecord().clear();
	}

	/** This app has no photo filters; the caller only ever sets 0, none. */
	public void setFilterIndex(int index) {
	}

	public void setContainFace(boolean containFace) {
		mContainFace = containFace;
	}

	private static boolean inCategory(int slot, int category) {
		return category == CATEGORY_EYESHADOW ? slot < 3 : slot == category + 2;
	}

	private ProductUsageData findUsage(int category, int location) {
		for (ProductUsageData u : mRecord.getRecord()) {
			// Outside eye shadow the location is not compared, so the first record of the category
			// is returned.
			if (u.product.category == category && (category != CATEGORY_EYESHADOW || u.location == location))
				return u;
		}
		return null;
	}

	// ------------------------------------
	// drawing
	// ------------------------------------

	/** Paints every applied slot onto the canvas, from the face's points in its pixels. */
	void draw(Canvas c, FacePoints fp) {
		if (!mContainFace) return;
		Vector2D[] p = fp.mPoints;
		float d = Math.abs(p[13].x - p[10].x); // distance between the irises
		Path lips = lipPath(fp);

		if (start(CATEGORY_FOUNDATION, 1, d * 0.1f)) {
			c.save();
			// Clipping out the lips and both eye outlines keeps the foundation off them. restore
			// drops the clip before the next layer.
			c.clipOutPath(lips);
			eyeShape(p, FacePoints.EYE_A, 0, mPath);
			c.clipOutPath(mPath);
			eyeShape(p, FacePoints.EYE_B, 0, mPath);
			c.clipOutPath(mPath);
			float cx = (p[10].x + p[13].x) / 2;
			// The oval is 2.1 iris distances wide and centred between the irises. It runs from 0.6
			// of that distance above the average height of slots 8 and 11 down to 0.45 below the
			// lip's bottom point.
			c.drawOval(new RectF(cx - 1.05f * d, (p[8].y + p[11].y) / 2 - 0.6f * d, cx + 1.05f * d,
					p[16].y + 0.45f * d), mPaint);
			c.restore();
		}
		for (int side = 0; side < 2; side++) {
			int e = side == 0 ? FacePoints.EYE_A : FacePoints.EYE_B;
			int b = side == 0 ? FacePoints.BROW_A : FacePoints.BROW_B;
			float ew = p[e + 2].x - p[e].x;
			float out = side == 0 ? -1 : 1; // towards the outer corner
			// Slot b + 2 is this side's iris (slot 10 or 13), and it is the horizontal centre for
			// concealer and blush.
			float ex = p[b + 2].x;
			if (start(CATEGORY_CONCELAER, 1, ew * 0.1f)) {
				float y = p[e + 3].y + 0.3f * ew;
				c.drawOval(new RectF(ex - 0.45f * ew, y - 0.18f * ew, ex + 0.45f * ew, y + 0.18f * ew), mPaint);
			}
			if (start(CATEGORY_BLUSH, 1, ew * 0.2f)) {
				// style 1 apples, 2 along the cheekbone, 3 lower cheek, 4 wide
				int st = mMakeup[slotFor(CATEGORY_BLUSH, 1)].style;
				// Each row gives, in eye widths, the outward shift from the iris, the fraction of
				// the way from the eye's bottom down to the lip corner's height (a fraction, not a
				// width), the half width and the half height. Any style other than 2-4 takes the
				// last row.
				float[] f = st == 2 ? new float[] { 0.5f, 0.3f, 0.6f, 0.25f } : st == 3
						? new float[] { 0.3f, 0.7f, 0.5f, 0.3f } : st == 4
						? new float[] { 0.3f, 0.5f, 0.7f, 0.5f } : new float[] { 0.1f, 0.5f, 0.4f, 0.35f };
				float x = ex + out * f[0] * ew, y = p[e + 3].y + f[1] * (p[14].y - p[e + 3].y);
				c.drawOval(new RectF(x - f[2] * ew, y - f[3] * ew, x + f[2] * ew, y + f[3] * ew), mPaint);
			}
			for (int cell = 1; cell <= 3; cell++) {
				if (start(CATEGORY_EYESHADOW, cell, ew * 0.08f)) drawShadowCell(c, p, e, out, cell);
			}
			if (start(CATEGORY_EYELINER, 1, 0)) {
				int st = mMakeup[slotFor(CATEGORY_EYELINER, 1)].style;
				// Style 4 draws only the lower line, style 2 draws both, and styles 1 and 3 draw
				// the upper line only.
				strokeLid(c, p, e, true, st != 4, ew * 0.05f);
				strokeLid(c, p, e, false, st == 2 || st == 4, ew * 0.05f);
				if (st == 3) {
					// The wing starts at the outer corner and runs outward and up, using the
					// stroke width the upper line set.
					Vector2D o = p[side == 0 ? e : e + 2];
					c.drawLine(o.x, o.y, o.x + out * 0.15f * ew, o.y - 0.1f * ew, mPaint);
				}
			}
			if (start(CATEGORY_MASCARA, 1, 0)) {
				int st = mMakeup[slotFor(CATEGORY_MASCARA, 1)].style;
				float w = ew * (st == 4 ? 0.13f : 0.08f);
				strokeLid(c, p, e, true, st != 3, w);
				strokeLid(c, p, e, false, st == 2 || st == 3, w);
			}
			if (start(CATEGORY_EYEBROWS, 1, 0)) {
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(0.12f * ew);
				mPaint.setStrokeCap(Paint.Cap.ROUND);
				mPath.reset();
				mPath.moveTo(p[b].x, p[b].y);
				// The control point is 0.15 eye widths above the brow's midpoint, so the arch
				// peaks 0.075 eye widths above the line between the ends.
				mPath.quadTo((p[b].x + p[b + 1].x) / 2, (p[b].y + p[b + 1].y) / 2 - 0.15f * ew, p[b + 1].x, p[b + 1].y);
				c.drawPath(mPath, mPaint);
			}
		}
		// Colour and gloss each fill the lips in their own colour and add their own highlight,
		// with gloss drawn over colour.
		if (start(CATEGORY_LIPCOLOR, 1, 0)) drawLips(c, fp, lips, mMakeup[slotFor(CATEGORY_LIPCOLOR, 1)]);
		if (start(CATEGORY_LIPGLOSS, 1, 0)) drawLips(c, fp, lips, mMakeup[slotFor(CATEGORY_LIPGLOSS, 1)]);
		if (start(CATEGORY_LIPLINER, 1, 0)) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(0.02f * (p[18].x - p[14].x));
			fp.polygon(mPath, FacePoints.OUTER_LIP, 7);
			c.drawPath(mPath, mPaint);
		}
	}

	/**
	 * Sets the paint up for the product at that location (from 1; only shadows have more than one);
	 * false when the slot is empty or its intensity is 0.
	 */
	private boolean start(int category, int location, float blur) {
		MakeupData m = mMakeup[slotFor(category, location)];
		// Example: a strength of 0.5 at amount 60 gives round(255 × 0.5 × 60 / 100) = round(76.5)
		// = 77. Amounts outside 0-100 are clamped first.
		int alpha = Math.round(255 * STRENGTH[category] * Math.max(0, Math.min(100, m.amount)) / 100);
		if (m.productId < 0 || alpha == 0) return false;
		// Resetting drops any stroke style or mask filter left by an earlier layer, so every layer
		// starts as a plain fill.
		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setColor(m.color);
		mPaint.setAlpha(alpha);
		if (blur > 0) mPaint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
		return true;
	}

	/**
	 * Shadow cell (from 1) above one eye: the lid between the lash line and a curve halfway to the
	 * brow, split by the slot's style into inner and outer parts (styles 2 and 3) or into lid and
	 * crease (style 4).
	 */
	private void drawShadowCell(Canvas c, Vector2D[] p, int e, float out, int cell) {
		// The style comes from this cell's own slot and must be 1-4.
		int style = mMakeup[cell - 1].style;
		int n = SHADOW_CELLS[style - 1];
		if (cell > n) return;
		float ew = p[e + 2].x - p[e].x;
		eyeShape(p, e, 0.45f * ew, mPath);
		RectF r = new RectF();
		mPath.computeBounds(r, true);
		c.save();
		if (style == 4) {
			// Style 4 splits the band halfway between its top and the eye's top point. Cell 1
			// keeps the part below that line and cell 2 the part above.
			float mid = (r.top + p[e + 1].y) / 2;
			c.clipRect(r.left - ew, cell == 1 ? mid : r.top - ew, r.right + ew, cell == 1 ? r.bottom + ew : mid);
		} else if (n > 1) {
			// Example: a band from x 100 to 160 split into three cells gives strips 20 wide. On
			// eye B cell 1 is 100-120. On eye A, whose inner corner is on the right, cell 1 is
			// 140-160.
			float w = r.width() / n;
			// cells run from the inner corner outwards
			float from = out > 0 ? r.left + (cell - 1) * w : r.right - cell * w;
			// The clip reaches an eye width beyond the band above and below, so only the split
			// edges are cut.
			c.clipRect(from, r.top - ew, from + w, r.bottom + ew);
		}
		c.drawPath(mPath, mPaint);
		c.restore();
	}

	/** The eye outline, or with lift > 0 the lid from the lash line up to lift above the eye's top. */
	private static void eyeShape(Vector2D[] p, int e, float lift, Path out) {
		Vector2D l = p[e], t = p[e + 1], r = p[e + 2], b = p[e + 3];
		out.reset();
		out.moveTo(l.x, l.y);
		// A quadratic Bézier's midpoint is (start + 2 × control + end) / 4, so this control point
		// makes the curve pass through t. The lift and lash curves use the same construction.
		out.quadTo(2 * t.x - (l.x + r.x) / 2, 2 * t.y - (l.y + r.y) / 2, r.x, r.y);
		if (lift > 0) {
			float ty = t.y - lift;
			out.quadTo(2 * t.x - (l.x + r.x) / 2, 2 * ty - (l.y + r.y) / 2, l.x, l.y);
		} else {
			out.quadTo(2 * b.x - (l.x + r.x) / 2, 2 * b.y - (l.y + r.y) / 2, l.x, l.y);
		}
		out.close();
	}

	/** Strokes the upper or lower lash line of one eye when {@code draw} is set. */
	private void strokeLid(Canvas c, Vector2D[] p, int e, boolean upper, boolean draw, float width) {
		if (!draw) return;
		Vector2D l = p[e], m = p[upper ? e + 1 : e + 3], r = p[e + 2];
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(width);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPath.reset();
		mPath.moveTo(l.x, l.y);
		mPath.quadTo(2 * m.x - (l.x + r.x) / 2, 2 * m.y - (l.y + r.y) / 2, r.x, r.y);
		c.drawPath(mPath, mPaint);
	}

	/** The lips: the outer lip, less the inner lip when the mouth is open. */
	private static Path lipPath(FacePoints fp) {
		Path lips = new Path();
		fp.polygon(lips, FacePoints.OUTER_LIP, 7);
		if (fp.getIsMouthOpen()) {
			Path inner = new Path();
			fp.getInnerLipPath(inner);
			// Subtracting the opening keeps lip products off the inside of the mouth.
			lips.op(inner, Path.Op.DIFFERENCE);
		}
		return lips;
	}

	/** Fills the lips; a gloss product adds a highlight on the lower lip, glitter a few sparkles. */
	private void drawLips(Canvas c, FacePoints fp, Path lips, MakeupData m) {
		c.drawPath(lips, mPaint);
		Vector2D[] p = fp.mPoints;
		float mw = p[18].x - p[14].x;
		// The white highlight reaches alpha 160 at intensity 100, for example 80 at 50.
		int alpha = Math.round(160 * Math.max(0, Math.min(100, m.amount)) / 100);
		c.save();
		c.clipPath(lips);
		mPaint.setColor(Color.WHITE);
		mPaint.setAlpha(alpha);
		if (m.gloss != 0) {
			// Two thirds of the way from the left corner's height down to the bottom point, which
			// puts it on the lower lip.
			float y = (p[14].y + 2 * p[16].y) / 3;
			c.drawOval(new RectF(p[16].x - 0.15f * mw, y - 0.03f * mw, p[16].x + 0.15f * mw, y + 0.03f * mw), mPaint);
		}
		if (m.glitter != 0) {
			float step = mw / 12;
			for (float x = p[14].x; x < p[18].x; x += step)
				for (float y = p[20].y; y < p[16].y; y += step)
					c.drawCircle(x + (y * 7 % step), y, step / 8, mPaint);
		}
		c.restore();
	}
}
