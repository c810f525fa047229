/*
 * Runs Android's FaceDetector over a bitmap and turns each face it finds into a box, placed from
 * the eyes' midpoint and eye distance. The input is drawn into a temporary RGB_565 copy, and that
 * copy is recycled before the boxes are built, so the caller's bitmap is never changed.
 */
package com.selverel.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.media.FaceDetector;

import com.selverel.math.MFRect;

public class FaceDetectorUtils {

	/**
	 * Boxes of the faces found, in the bitmap's pixels, or null when none is found. A box spans
	 * one eye distance either side of the eyes' midpoint, from one eye distance above it to one
	 * and a half below.
	 */
	public static MFRect[] findFaceBoxes(Bitmap bmp, int maxFaces) {
		// The detector needs RGB_565 with an even width.
		int w = bmp.getWidth() & ~1;
		// w has its low bit cleared, so 101 becomes 100, and an odd-width bitmap loses its last
		// column in this copy.
		Bitmap work = Bitmap.createBitmap(w, bmp.getHeight(), Bitmap.Config.RGB_565);
		new Canvas(work).drawBitmap(bmp, 0, 0, null);
		FaceDetector.Face[] faces = new FaceDetector.Face[maxFaces];
		// findFaces fills faces from index 0 and returns how many it found, which is at most
		// maxFaces.
		int n = new FaceDetector(w, bmp.getHeight(), maxFaces).findFaces(work, faces);
		work.recycle();
		if (n <= 0) {
			return null;
		}
		MFRect[] boxes = new MFRect[n];
		PointF mid = new PointF();
		for (int i = 0; i < n; i++) {
			faces[i].getMidPoint(mid);
			float d = faces[i].eyesDistance();
			boxes[i] = new MFRect();
			boxes[i].x = mid.x - d;
			boxes[i].y = mid.y - d;
			boxes[i].width = 2 * d;
			// Example: midpoint (50, 60) and eye distance 20 give x 30, y 40, width 40 and height
			// 50.
			boxes[i].height = 2.5f * d;
		}
		return boxes;
	}
}
