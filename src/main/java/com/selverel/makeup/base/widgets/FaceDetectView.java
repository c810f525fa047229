/*
 * Finds faces in a photo and fills a caller-owned FacePoints with eye, brow, iris and lip points.
 * detect looks for face boxes on the device: with none it guesses a centered box, with one it uses
 * that box, and with several it shows this layout so the user taps a face. The tap is mapped into
 * bitmap coordinates and hit-tested against the boxes. detectFacePoints first writes default
 * points from the box, then, if online, sends the whole or a cropped bitmap to the server task;
 * its callback overwrites the points and shifts them from crop to bitmap coordinates. The delegate
 * hears onFacePointsDetected when detection ends offline, on the server result, or on a successful
 * cancel.
 */
package com.selverel.makeup.base.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.libs.widget.BitmapView;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.data.FacePoints;
import com.selverel.makeup.base.data.MFServerFaceDetect;
import com.selverel.makeup.base.drawable.MultiRectDrawable;
import com.selverel.math.MFRect;
import com.selverel.math.MatrixUtils;
import com.selverel.math.NumberUtils;
import com.selverel.math.Vector2D;
import com.selverel.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.FaceDetectorUtils;

import java.lang.ref.WeakReference;

public class FaceDetectView extends RelativeLayout implements MFServerFaceDetect.Delegate {

    public int mMaxNumFaces;
    /**
     * The region of the bitmap that is sent to the server; server points are relative to it and
     * are shifted back by its left and top.
     */
    Rect mCropRect;

    /**
     * Held weakly, so this view does not keep the caller's FacePoints alive; getFacePoints throws
     * once it is gone.
     */
    private WeakReference<FacePoints> mFacePointsRef;
    Delegate delegate;
    private Bitmap mBitmap;

    /**
     * The boxes offered for tapping; they are set only while several faces are shown and are
     * cleared after a choice.
     */
    private MFRect[] mFaceboxMFs;

    /**
     * True while the current touch is still a single-finger tap that may select a face.
     */
    private boolean mHandleTouchUp;

    private Matrix mTempMatrix;
    private Matrix mInvMatrix;
    private Vector2D mPoint;

    private final String TAG = "FaceDetectLayout";

    public FaceDetectView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        init();
    }
    
    public interface Delegate {
        public void onFaceDetectionStarted(FaceDetectView caller);
        public void onFacePointsDetected(FaceDetectView caller);
    }
    public void setDelegate(Delegate del) {
        delegate = del;
        
    }
    private void init()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_face_detect, this);

        mMaxNumFaces = 10;
        mBitmap = null;
        mFacePointsRef = null;
        mFaceboxMFs = null;
        mCropRect = new Rect();

        // Set up for server calls
        mFaceDetectTask = null;

        // Set up for touch events
        mHandleTouchUp = false;
        mTempMatrix = new Matrix();
        mInvMatrix = new Matrix();
        mPoint = new Vector2D();

        formatViews();
        
        BitmapView bv = (BitmapView) findViewById(R.id.vm_bv_facedetect_photo);
        bv.setOnTouchListener(new OnTouchListener() {
            float initialX, initialY;
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                int action = e.getActionMasked();
                if(action == MotionEvent.ACTION_DOWN) {
                    
                    mHandleTouchUp = true;
                    initialX = e.getX();
                    initialY = e.getY();

                } else if(action == MotionEvent.ACTION_POINTER_DOWN) {
                    
                    // A second finger means a gesture, not a tap.
                    mHandleTouchUp = false;

                } else if (action == MotionEvent.ACTION_MOVE) {
                    
                    // If the finger drags further than 0.5 * 10 = 5 cm from the touch-down point,
                    // the touch no longer counts as a tap.
                    if (mHandleTouchUp) {
                        float movingX = e.getX();
                        float movingY = e.getY();
                        double distanceInPx = Math.sqrt(Math.pow(movingX - initialX, 2) + Math.pow(movingY - initialY, 2));
                        double distanceInCm = DeviceInfo.pixelsToCm(distanceInPx);
                        if (distanceInCm > 0.5 * 10) {
                            mHandleTouchUp = false;
                        }
                    }

                } else if(action == MotionEvent.ACTION_CANCEL) {
                    
                    mHandleTouchUp = false;

                } else if(action == MotionEvent.ACTION_UP) {
                    
                    if (mHandleTouchUp) {
                        float x = e.getX();
                        float y = e.getY();

                        mPoint.set(x, y);

                        BitmapView bv = (BitmapView) v;
                        // Inverting the view's inner transform turns the touch point from view
                        // pixels into content pixels, the space the face boxes are compared in.
                        bv.getInnerTransformMatrix(mTempMatrix);
                        mTempMatrix.invert(mInvMatrix);
                        MatrixUtils.mapPoint(mInvMatrix, mPoint);

                        mHandleTouchUp = false;

                        int faceIndex = hitTest(mPoint);
                        onFaceSelected(faceIndex);
                    }

                }
                // Returning false leaves every event to the BitmapView's own touch handling as
                // well.
                return false;
            }
        });
        // The view stays hidden until several faces need a choice.
        setVisibility(GONE);
    }

    // If cancel succeeds, the delegate is notified through onFacePointsDetected
    public boolean cancel() {
        boolean canceled = false;
        if (mFaceDetectTask != null) {
            // Only a successful cancel notifies the delegate, so the delegate gets the same end
            // signal as for a finished detection.
            canceled = mFaceDetectTask.cancel(false);
            if (canceled && delegate != null) delegate.onFacePointsDetected(this);
        }
        return canceled;
    }
    
    public void detect(Bitmap bitmap, FacePoints facePoints) {
        // The crop stays empty until detectFacePoints sets it for a server call.
        mCropRect.setEmpty();
        mFacePointsRef = new WeakReference<FacePoints>(facePoints);

        MFRect[] faceboxMFs = FaceDetectorUtils.findFaceBoxes(bitmap, mMaxNumFaces);
        if (faceboxMFs == null) {
            detectFacePoints(bitmap, null);

        } else {
            // Several boxes defer detection until the user taps one of them.
            if (faceboxMFs.length == 1) {
                detectFacePoints(bitmap, faceboxMFs[0]);
                
            } else {
                showMultipleFaces(bitmap, faceboxMFs);
            }
        }
    }

    /*
     * Called in detect or onFaceSelected
     */
    private MFServerFaceDetect mFaceDetectTask;
    private void detectFacePoints(Bitmap bitmap, MFRect faceboxMF)
    {
        // The delegate must be set before detect is called, because it is used here without a null
        // check.
        delegate.onFaceDetectionStarted(this);

        if (faceboxMF == null) {
            MFRect guessedBoxMF = guessFaceBox(bitmap);
            // Defaults are written before any server call, so FacePoints still holds usable points
            // if the server returns too few values.
            detectFacePointsOffline(guessedBoxMF);

        } else {
            detectFacePointsOffline(faceboxMF);
        }

        if (DeviceInfo.isInternetConnected()) {
            // If connected to the internet, face point detection will be more accurate
            mFaceDetectTask = new MFServerFaceDetect();
            mFaceDetectTask.setDelegate(this);

            if (faceboxMF == null) {
                // The whole bitmap is sent, so the final shift by the crop's left and top is zero.
                mCropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                mFaceDetectTask.execute(bitmap);

            } else {
                float percentStretch = 0.5f;
                float maxW = bitmap.getWidth();
                float maxH = bitmap.getHeight();
                // The box is stretched by 0.5 on every side, with the bitmap size passed as
                // bounds, and the result becomes the crop rectangle.
                faceboxMF.stretchBy(percentStretch, percentStretch,
                        percentStretch, percentStretch, maxW, maxH);
                faceboxMF.convertTo(mCropRect);
                // Only the cropped region is drawn into a new RGB_565 bitmap of the crop's size,
                // and that bitmap is what the server sees.
                Bitmap cropped = BitmapUtils.createBitmap(
                        mCropRect.width(), mCropRect.height(),
                        Bitmap.Config.RGB_565);

                Canvas canvas = new Canvas(cropped);
                canvas.drawBitmap(bitmap, mCropRect,
                        new Rect(0, 0, cropped.getWidth(), cropped.getHeight()),
                        null);
                mFaceDetectTask.execute(cropped);
            }

        } else {
            // Offline, the default points stand and detection ends at once.
            delegate.onFacePointsDetected(this);
        }
    }

    private void formatViews()
    {
        int sh = DeviceInfo.getScreenHeight();
        double one_cm = DeviceInfo.ppc();

        // The title height comes from 10% of the screen height, bounded by half a centimetre and
        // one centimetre in pixels; the text size is half that height.
        int h = (int) NumberUtils.clamp(0.10 * sh, 1.0 * one_cm, 0.5 * one_cm);
        float ts = (0.5f) * h;

        TextView tv = (TextView) (findViewById(R.id.vm_tv_facedetect_title));
        tv.getLayoutParams().height = h;
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
    }

    /**
     * @return The attached FacePoints instance
     * @throws NullPointerException FacePoints cannot be found
     */
    private FacePoints getFacePoints() {
        FacePoints facePoints = null;
        if (mFacePointsRef != null) {
            facePoints = mFacePointsRef.get();
        }
        if (facePoints == null) {
            throw new NullPointerException("FacePoints cannot be found...");
        }
        return facePoints;
    }

    /**
     * @param point Test point
     * @return Returns the index of the facebox hit.  Returns -1 if test point does not hit.
     */
    private int hitTest(Vector2D point) {

        int rectIndex = -1;

        if ((mFaceboxMFs == null) || (mFaceboxMFs.length == 0)) {
            return rectIndex;
        }

        float d;
        float closestDist = Float.MAX_VALUE;

        for (int i = 0; i < mFaceboxMFs.length; i++) {

            MFRect face = mFaceboxMFs[i];

            // Only boxes that contain the point compete. Among overlapping boxes, the one whose
            // center is nearest wins, compared by squared distance: centers 3 and 5 pixels away
            // give 9 and 25, so the first box wins.
            if (face.contains(point)) {

                float cx = face.centerx();
                float cy = face.centery();
                d = ((point.x-cx)*(point.x-cx) + (point.y-cy)*(point.y-cy));

                if (d < closestDist) {
                    closestDist = d;
                    rectIndex = i;
                }
            }
        }
        
        return rectIndex;
    }

    // Guess a centered face box when no face was found
    private MFRect guessFaceBox(Bitmap b) {
        int w = b.getWidth();
        int h = b.getHeight();

        MFRect faceboxMF = new MFRect();
        // Each side is a third of the bitmap's and the box is centered, so a 900 x 1200 bitmap
        // gives a 300 x 400 box at (300, 400).
        faceboxMF.width = w / 3;
        faceboxMF.height = h / 3;
        faceboxMF.x = (w - faceboxMF.width) / 2.0f;
        faceboxMF.y = (h - faceboxMF.height) / 2.0f;

        return faceboxMF;
    }

    private void detectFacePointsOffline(MFRect faceboxMF) {

        FacePoints facePoints = getFacePoints();

        // Choose the sides for both eyes
        facePoints.setDefaultEye(faceboxMF, true);
        facePoints.setDefaultBrow(true);
        facePoints.setDefaultIris(true);

        facePoints.setDefaultEye(faceboxMF, false);
        facePoints.setDefaultBrow(false);
        facePoints.setDefaultIris(false);

        facePoints.setDefaultOuterLip(faceboxMF);
        facePoints.setDefaultInnerLip();

        // The mouth starts closed; only the server result can mark it open.
        facePoints.setIsMouthOpen(false);
    }

    private void onFaceSelected(int faceIndex)
    {
        // A tap outside every box gives -1 and keeps the picker open.
        if (faceIndex >= 0) {

            setVisibility(GONE);

            // This call must run before mBitmap and mFaceboxMFs are cleared, because it reads
            // both.
            detectFacePoints(mBitmap, mFaceboxMFs[faceIndex]);

            mBitmap = null;
            mFaceboxMFs = null;

            BitmapView photoView = (BitmapView)
                    findViewById(R.id.vm_bv_facedetect_photo);
            // Clearing the drawable and the fields removes this view's references to the photo.
            photoView.setDrawable(null);
        }
    }

    private void showMultipleFaces(Bitmap bitmap, MFRect[] faceboxMFs)
    {

        mBitmap = bitmap;
        mFaceboxMFs = faceboxMFs;

        Drawable[] drs = new Drawable[]{
                new BitmapDrawable(getResources(), bitmap),
                new MultiRectDrawable(faceboxMFs)
        };

        LayerDrawable layerDr = new LayerDrawable(drs);

        BitmapView photoView = (BitmapView)
                findViewById(R.id.vm_bv_facedetect_photo);
        photoView.setDrawable(layerDr);
        // The content size is set to the bitmap's pixel size, the same units as the face boxes.
        photoView.setContentSize(bitmap.getWidth(), bitmap.getHeight());

        setVisibility(VISIBLE);
    }

    @Override
    public void onFacePointsDetected(MFServerFaceDetect task, int[] facePoints) {
        // The result is a flat list of x, y integer pairs. At least 32 values are needed; a
        // shorter or null result keeps the offline defaults.
        if (facePoints != null && facePoints.length >= 32) {

            FacePoints facePointsObj = getFacePoints();

            // Each call takes 8 values from the given offset and turns them into 4 points: values
            // 4 to 11 go to indexes 0 to 3, and values 12 to 19 go to indexes 4 to 7. The first
            // four values are not read.
            float[] fs = NumberUtils.convertIntArrayToFloatArray(facePoints, 4, 8);
            Vector2D[] vfs = Vector2D.toVector2Ds(fs);
            facePointsObj.setFacePoints(vfs, 0, 4);

            fs = NumberUtils.convertIntArrayToFloatArray(facePoints, 12, 8);
            vfs = Vector2D.toVector2Ds(fs);
            facePointsObj.setFacePoints(vfs, 4, 4);

            // Brow and iris defaults are applied again for both sides after the eye points change.
            facePointsObj.setDefaultBrow(true);
            facePointsObj.setDefaultBrow(false);
            facePointsObj.setDefaultIris(true);
            facePointsObj.setDefaultIris(false);

            fs = NumberUtils.convertIntArrayToFloatArray(facePoints, 20, 12);
            vfs = Vector2D.toVector2Ds(fs);
            MFRect rect = new MFRect(vfs);
            // len is one eighth of the lip width, so a lip 80 pixels wide gives 10.
            float len = rect.width / 8;

            facePointsObj.setFacePoints(vfs, 14, 6);

            vfs = facePointsObj.getOuterLip();
            // The last outer-lip point is copied from the one before it, then the two are pushed
            // apart by len; for example, x = 50 becomes 60 and 40.
            vfs[vfs.length - 1].set(vfs[vfs.length - 2]);
            vfs[vfs.length - 1].x -= len;
            vfs[vfs.length - 2].x += len;
            facePointsObj.setFacePoints(vfs, 14, 7);

            // The points are still in crop coordinates here, so they are limited to the crop's
            // size.
            facePointsObj.clampPoints(mCropRect.width(), mCropRect.height());

            if (facePoints.length >= 40) {
                fs = NumberUtils.convertIntArrayToFloatArray(facePoints, 32, 8);
                vfs = Vector2D.toVector2Ds(fs);
                facePointsObj.setFacePoints(vfs, 21, 4);
            }

            // vfs holds the four extra points when the result had at least 40 values; otherwise it
            // holds the adjusted outer lip.
            double separation = FacePoints.calculateSeparation(vfs, 0, vfs.length);
            // A separation above 2 marks the mouth open; otherwise the inner lip goes back to its
            // defaults.
            if (separation > 2) {
                facePointsObj.setIsMouthOpen(true);
            } else {
                facePointsObj.setIsMouthOpen(false);
                facePointsObj.setDefaultInnerLip();
            }

            // Moves every point from crop coordinates into the full bitmap.
            facePointsObj.shiftAllPoints(mCropRect.left, mCropRect.top);
            
            if (delegate != null) {
                delegate.onFacePointsDetected(this);
            }
            
        } else {
            
            if (delegate != null) {
                delegate.onFacePointsDetected(this);
            }
        }

    }

}
