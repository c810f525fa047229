/*
 * Snapshot of one editing state for undo: hairstyle, hair color, per-slot makeup, product record,
 * blemish mask, teeth whitening, eye color and hair mesh id. Hairstyle and hair color objects are
 * held by reference. Makeup slots and the product record are copied into instances that this state
 * creates once and keeps. The blemish mask is stored as deflated pixel bytes, together with the
 * width, height and config needed to rebuild it. The isSame methods compare two snapshots part by
 * part so callers can see what changed.
 */
package com.selverel.makeup.base.data;

import android.graphics.Bitmap;
import android.util.Log;

import com.selverel.haircolor.ColorData;
import com.selverel.makeup.base.common.CompressionUtils;
import com.selverel.utils.BitmapUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class UndoState {
	
	private static final String TAG = UndoState.class.getSimpleName();

	HairstylesData mHairstyleData;
	ColorData mHairColorData;

	MakeupData[] mMakeupData;
	ProductRecord mProductRecord;

	byte[] mBlemishMask;// compressed, decompress with CompressionUtils.inflate
	/**
	 * Width and height are -1, and the config is null, whenever no mask is stored; getBlemishMask
	 * needs all three to rebuild the bitmap.
	 */
	int mBlemishMaskWidth;
	int mBlemishMaskHeight;
	Bitmap.Config mBlemsihMaskConfig;

	float mTeethWhitenAmount;

	String mEyeColorPath;
	int mEyeColorAlpha;
	
	int mHairMeshId;

	public UndoState() {
		mHairstyleData = null;
		mHairColorData = new ColorData();
		int N = Effects.NUM_SLOTS;
		mMakeupData = new MakeupData[N];
		for (int i = 0; i < N; i++) {
			mMakeupData[i] = new MakeupData();
		}

		mProductRecord = new ProductRecord();

		mBlemishMask = null;
		mBlemishMaskWidth = -1;
		mBlemishMaskHeight = -1;
		mBlemsihMaskConfig = null;

		mTeethWhitenAmount = 0;

		mEyeColorPath = null;
		mEyeColorAlpha = 127;
        mHairMeshId = 0;
	}

	public void setHairstyleData(HairstylesData hairstyleData) {
		mHairstyleData = hairstyleData;
	}

	public void setHairColorData(ColorData colorData) {
		mHairColorData = colorData;
	}

	public void setMakeupData(MakeupData[] md) {
		// Both arrays must hold one entry per slot. Each entry is copied into the existing
		// MakeupData via set, so this state's array and its objects are never replaced.
		if (this.mMakeupData.length != md.length)
			throw new RuntimeException("Length must be equal. mMakeupData " + this.mMakeupData.length + " data " + md.length);
		int N = md.length;
		for (int i = 0; i < N; i++) {
			this.mMakeupData[i].set(md[i]);
		}
	}

	public void setProductRecord(ProductRecord pr) {
		this.mProductRecord.set(pr);
	}

	public void setBlemishMask(Bitmap bmp) {
		if (bmp == null) {
			mBlemishMask = null;
			mBlemishMaskWidth = -1;
			mBlemishMaskHeight = -1;
			mBlemsihMaskConfig = null;
		} else {
			// Raw pixel size including row padding; for example, 400 row bytes times a height of
			// 50 gives a 20000-byte buffer to compress.
			int byteSize = bmp.getRowBytes() * bmp.getHeight();
			ByteBuffer buffer = ByteBuffer.allocate(byteSize);
			bmp.copyPixelsToBuffer(buffer);
			buffer.rewind();

			byte[] array = buffer.array();

			this.mBlemishMask = CompressionUtils.deflate(array);

			mBlemishMaskWidth = bmp.getWidth();
			mBlemishMaskHeight = bmp.getHeight();
			mBlemsihMaskConfig = bmp.getConfig();
		}
	}

	public void setTeethWhitenAmount(float twa) {
		mTeethWhitenAmount = twa;
	}

	public void setEyeColor(String eyeColorPath, int eyeColorAlpha) {
		this.mEyeColorPath = eyeColorPath;
		this.mEyeColorAlpha = eyeColorAlpha;
	}
	
	public void setHairMeshId(int hairMeshId) {
		mHairMeshId = hairMeshId;
	}

	public void set(UndoState us) {
		this.setHairstyleData(us.mHairstyleData);
		this.setHairColorData(us.mHairColorData);
		this.setMakeupData(us.mMakeupData);
		this.setProductRecord(us.mProductRecord);

		// The compressed mask is cloned so the two states never share one array, whereas the
		// hairstyle and hair color objects above are shared by reference.
		if (us.mBlemishMask == null)
			mBlemishMask = null;
		else
			mBlemishMask = us.mBlemishMask.clone();
		mBlemishMaskWidth = us.mBlemishMaskWidth;
		mBlemishMaskHeight = us.mBlemishMaskHeight;
		mBlemsihMaskConfig = us.mBlemsihMaskConfig;

		this.setTeethWhitenAmount(us.mTeethWhitenAmount);
		this.setEyeColor(us.mEyeColorPath, us.mEyeColorAlpha);
		this.setHairMeshId(us.mHairMeshId);
	}

	public HairstylesData getHairstyleData() {
		return mHairstyleData;
	}

	public ColorData getHairColorData() {
		return mHairColorData;
	}

	public MakeupData[] getMakeupData() {
		return mMakeupData;
	}

	public ProductRecord getProductRecord() {
		return mProductRecord;
	}

	/**
	 * Inflates the stored bytes into a new bitmap on each call. Returns null when no mask is
	 * stored, or when memory runs out after asking for garbage collection.
	 */
	public Bitmap getBlemishMask() {
		Bitmap bmp = null;
		if (mBlemishMask != null) {
			try {
				byte[] array = CompressionUtils.inflate(mBlemishMask);
				ByteBuffer buffer = ByteBuffer.wrap(array);
				bmp = BitmapUtils.createBitmap(mBlemishMaskWidth, mBlemishMaskHeight, mBlemsihMaskConfig);
				bmp.copyPixelsFromBuffer(buffer);
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "Out of memory occured at getBlemishMask");
				bmp = null;
				System.gc();
			}
		}

		return bmp;
	}

	public int getEyeColorAlpha() {
		return mEyeColorAlpha;
	}

	public String getEyeColorPath() {
		return mEyeColorPath;
	}

	public float getTeethWhitenAmount() {
		return mTeethWhitenAmount;
	}
	
	public int getHairMeshId() { return mHairMeshId; }

	public boolean isSameHairstyleData(UndoState us) {
		// Compares by reference, which matches how set shares these objects.
		return mHairstyleData == us.mHairstyleData;
	}

	public boolean isSameHairColorData(UndoState us) {
		return mHairColorData == us.mHairColorData;
	}

	public boolean isSameMakeupData(UndoState us) {
		// Both arrays get Effects.NUM_SLOTS entries in the constructor, so indexing the other
		// state's array by this length stays in range.
		int N = this.mMakeupData.length;
		for (int i = 0; i < N; i++) {
			if (!this.mMakeupData[i].equals(us.mMakeupData[i]))
				return false;
		}
		return true;
	}

	public boolean isSameProductRecord(UndoState us) {
		return mProductRecord.equals(us.mProductRecord);
	}

	public boolean isSameBlemishMask(UndoState us) {
		// Compares the compressed bytes; two states without a mask are equal, and size and config
		// are not compared.
		return Arrays.equals(this.mBlemishMask, us.mBlemishMask);
	}

	public boolean isSameTeethWhitenAmount(UndoState us) {
		return mTeethWhitenAmount == us.mTeethWhitenAmount;
	}

	public boolean isSameEyeColor(UndoState us) {
		boolean result = false;
		// Paths compare null-safely, and the alpha counts only when the paths match.
		if (this.mEyeColorPath == null)
			result = us.mEyeColorPath == null;
		else
			result = this.mEyeColorPath.equals(us.mEyeColorPath);
		if (result)
			result = (this.mEyeColorAlpha == us.mEyeColorAlpha);
		return result;
	}
	
	public boolean isSameHairMeshId(UndoState us) {
		return mHairMeshId == us.mHairMeshId;
	}
}
