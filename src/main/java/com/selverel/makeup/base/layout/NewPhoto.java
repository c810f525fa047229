package com.selverel.makeup.base.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.selverel.libs.PhoneCameraHelper;
import com.selverel.libs.RequestCodes;
import com.selverel.libs.facebook.FacebookHelper;
import com.selverel.libs.signal.SignalManager;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.activity.PhotoPickerActivity;
import com.selverel.makeup.base.common.FlurryTracking;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.makeup.base.data.FacePoints;
import com.selverel.utils.AppKeys;
import com.selverel.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;
import com.selverel.utils.FilePaths;
import com.selverel.utils.GalleryUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.acra.ACRA;
import org.apache.commons.io.IOUtils;

/**
 * This class provides the methods needed to set up a new photo, either a model
 * photo (and facepoints) or a user photo. It takes care of loading the model
 * and the model facepoints, as well as the user photo and the user's facepoints
 * if possible.
 */
public class NewPhoto implements SignalManager.SignalListener, GalleryUtils.OnFileObtainedListener {
    private final String SAVE_DIRECTORY = "user_photos";
    private final String SAVE_FILE_KEYWORD = "model";

    private static final String TAG = "NewPhoto";
    
    /**
     * The names are both the dialog labels and the strings matched in the click handler, so two
     * choices must never share a name.
     */
    public enum DialogChoices {
        MYPHOTO("My Photo"), 
        MODEL("Model"),
        GALLERY("Gallery"),
        CAMERA("Camera"),
        FACEBOOK("Facebook"),
        CLEAR("Clear Photo"),
        CANCEL("Cancel"),
        OTHER("Other...");
        
        private String mName;
        DialogChoices(String name) {
            mName = name;
        }
        public String getName() {
            return mName;
        }
    }
    
    PhoneCameraHelper mPhoneCamera;
    GalleryUtils mGallery;
    
    /**
     * Both picker codes lead to the same decode path in onActivityResult.
     */
    private final int PICK_MODEL = RequestCodes.nextCode(this, 0);
    private final int PICK_MYPHOTO = RequestCodes.nextCode(this, 1);
    

    /**
     * This interface provides the callback methods you must implement to use
     * this class.
     */
    public interface Delegate {
        /**
         * This is called when the Adjust option is started.
         * 
         * @param newPhoto
         *            the NewPhoto object in use
         */
        public void onAdjustSelected(NewPhoto newPhoto);

        /**
         * This is called when the user selects the reset option.
         * 
         * @param newPhoto
         *            the NewPhoto object in use
         */
        public void onResetSelected(NewPhoto newPhoto);

        /**
         * This is called when a source photo (whether a model photo or user
         * photo) is selected and the bitmap successfully loaded.
         * 
         * @param newPhoto
         *            the NewPhoto object in use
         * @param bmp
         *            the newly loaded bitmap (in full size)
         * @param scale
         *            the scale of the new bitmap. If its width is 500, and the
         *            original image is 2000, then the scale here should be
         *            500/2000 = .25.
         * @param isModelPhoto
         *            true if this is a model photo, false if it's a user photo
         */
        public void onBitmapSelected(NewPhoto newPhoto, Bitmap bmp, float scale,
                boolean isModelPhoto);

        /**
         * This is called when a model photo has been loaded, so that the
         * facepoints belonging to that file can be loaded, scaled by the ratio
         * of the loaded bitmap's width to the original image's width.
         */
        public void loadFacepointsFor(NewPhoto newPhoto, String fileName,
                float scale);

        /**
         * This function is called when a file is selected but it cannot be
         * loaded as a bitmap. You should display an "Unable to load photo"
         * message and return to the main app without changing anything.
         * 
         * @param newPhoto
         *            the NewPhoto object in use
         */
        public void onBadPhotoSelected(NewPhoto newPhoto);

        /**
         * Gets the current activity.
         * 
         * @param newPhoto
         *            the NewPhoto object in use
         * @return the activity used to show dialogs and start pickers
         */
        public Activity getActivity(NewPhoto newPhoto);
    }

    private Delegate delegate;

    /**
     * A null delegate is rejected here because nearly every method calls into it.
     */
    public NewPhoto(Delegate del) {
        if (del == null) {
            throw new RuntimeException(
                    "You must implement the delegate of this class.");
        }
        delegate = del;
    }

    /**
     * Displays a dialog asking the user to select a photo source, at which
     * point it will be loaded either from the Model, or their Gallery/Facebook,
     * etc.
     */
    public void askNewPhotoOption() {
        AlertDialog.Builder builder = new AlertDialog.Builder(delegate.getActivity(this));
        builder.setTitle(R.string.new_photo_title);

        ArrayList<String> arrayBuilder = new ArrayList<String>();
        // My Photo is offered only when the save directory holds at least one image.
        if (containsUserPhoto()) {
            arrayBuilder.add(DialogChoices.MYPHOTO.getName());
        }
        
        arrayBuilder.add(DialogChoices.MODEL.getName());
        arrayBuilder.add(DialogChoices.GALLERY.getName());
        arrayBuilder.add(DialogChoices.CAMERA.getName());
        // The Facebook option is left out of Samsung store builds.
        if (AppKeys.getShared().appStore != AppKeys.AppStore.Samsung) {
            arrayBuilder.add(DialogChoices.FACEBOOK.getName());
        }
        arrayBuilder.add(DialogChoices.CLEAR.getName());
        arrayBuilder.add(DialogChoices.CANCEL.getName());
        final String[] items = arrayBuilder.toArray(new String[arrayBuilder.size()]);
        
        builder.setItems(items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The list is built per call and its length varies, so the chosen row is
                        // matched by its label, not by index. Cancel matches no branch and is only
                        // tracked.
                        String whichStr = items[which];
                        if (whichStr.equals(DialogChoices.MYPHOTO.getName())) {
                            startMyPhoto();
                        } else if (whichStr.equals(DialogChoices.MODEL
                                .getName())) {
                            startModel();
                        } else if (whichStr.equals(DialogChoices.GALLERY
                                .getName())) {
                            startGallery();
                        } else if (whichStr.equals(DialogChoices.CAMERA
                                .getName())) {
                            startCamera();
                        } else if (whichStr.equals(DialogChoices.FACEBOOK
                                .getName())) {
                            startFacebook();
                        } else if (whichStr.equals(DialogChoices.CLEAR
                                .getName())) {
                            startReset();
                        }
                        
                        // Tracking
                        FlurryTracking.newPhotoOptionSelected(whichStr);
                    }
                });
        builder.show();
    }
    
    private boolean containsUserPhoto() {
        boolean exists = false;
        File saveDirBase = FilePaths.getDefaultSaveDirectory();
        File saveDir = new File(saveDirBase, SAVE_DIRECTORY);
        if (saveDir.exists()) {
            File[] allPhotos = saveDir.listFiles(new FilePaths.ImageFilter());
            // listFiles returns null when the directory can't be listed; that and an empty
            // directory both count as no saved photo.
            exists = (allPhotos != null && allPhotos.length != 0);
        }
        return exists;
    }
    
    // Used by activity to let know it should keep itself alive
    boolean mGettingPhoto = false;
    /**
     * True from launching a picker until any activity result arrives.
     */
    public boolean isGettingPhoto() {
        return mGettingPhoto;
    }

    // Decodes the given file as the user photo, first checking that it can
    // be reached, and hands the bitmap to the delegate.
    private void decodeFileForBitmap(String fileName) {
        Bitmap bmp = null;
        if (fileName == null) {
            DialogUtils.showOk(delegate.getActivity(this), R.string.dialogok_bad_photo_title,
                    R.string.dialogok_bad_photo_message);
            handleBadPhotoSelected();
            return;
        }

        // make sure we have an internet connection if we need it.
        if (isInternetRequired(fileName) && !DeviceInfo.isInternetConnected()) {
            DialogUtils.showOk(delegate.getActivity(this),
                    R.string.dialogok_needinternet_photo_title,
                    R.string.dialogok_needinternet_photo_message);
            handleBadPhotoSelected();
            return;
        }

        try {
            int limit = MemoryManager.getPixelCountForPhoto();
            bmp = PhoneCameraHelper.decodeFileForIP(fileName, limit);
        } catch (FileNotFoundException e) {
            DialogUtils.showOk(delegate.getActivity(this), R.string.dialogok_bad_photo_title,
                    R.string.dialogok_bad_photo_message);
            reportHandledSilentException(e, fileName);
        } catch (IOException e) {
            DialogUtils.showOk(delegate.getActivity(this), R.string.dialogok_bad_photo_title,
                    R.string.dialogok_bad_photo_message);
            reportHandledSilentException(e, fileName);
        } catch (OutOfMemoryError e) {
            // Alert user to problem
            DialogUtils.showOk(delegate.getActivity(this), R.string.dialogok_nomem_photo_title,
                    R.string.dialogok_nomem_photo_message);

            // Report the issue immediately
            reportHandledSilentException(e, fileName);

            // Tunable GC to prevent crash next time
            MemoryManager.reduceForLowMemory();
            MemoryManager.onOutOfMemoryDetected(true);
        }
        if (bmp == null) {
            // Bad data? Nonexistent file?
            handleBadPhotoSelected();
            return;
        }

        // Process this bitmap.
        onNewPhotoReady(bmp, 1.0f, false);
    }
    
    private void decodeFileForModel(String fileName) {
        Bitmap bmp = null;
        boolean fromAsset = fileName.startsWith("asset://");
        try {
            int pixelCountForPhoto = MemoryManager.getPixelCountForPhoto();
            if (fromAsset) {
                AssetManager am = AppKeys.getAssetManager();
                bmp = BitmapUtils.decodeAssetWPC(am, fileName,
                        Bitmap.Config.ARGB_8888, pixelCountForPhoto);
            } else {
                bmp = BitmapUtils.decodeFileWPC(fileName, Bitmap.Config.ARGB_8888,
                        pixelCountForPhoto);
            }
        } catch (IOException e) {
            // todo, alert user
            e.printStackTrace();
        } catch (OutOfMemoryError t) {
            // Tunable GC to prevent crash next time
            MemoryManager.reduceForLowMemory();
            MemoryManager.onOutOfMemoryDetected(true);
            // Try again one more time with the reduced pixel count.
            try {
                int pixelCountForPhoto = MemoryManager.getPixelCountForPhoto();
                if (fromAsset) {
                    AssetManager am = AppKeys.getAssetManager();
                    bmp = BitmapUtils.decodeAssetWPC(am, fileName,
                            Bitmap.Config.ARGB_8888, pixelCountForPhoto);
                } else {
                    bmp = BitmapUtils.decodeFileWPC(fileName, Bitmap.Config.ARGB_8888,
                            pixelCountForPhoto);
                }
            } catch (IOException e) {
                // just continue to rest of function which handles if bmp null
                e.printStackTrace();
            } catch (OutOfMemoryError t2) {
                // Give up because device can't decode without crash
                String errorMsg = "MDFC - Device out of memory. Failed to decode model image."
                        + " From asset? " + fromAsset + " " + MemoryManager.getMemoryInfo();
                throw new OutOfMemoryError(errorMsg);
            }
        }
        // A bundled asset that won't decode is treated as fatal; a picked file that won't decode
        // only goes to the bad photo callback.
        if (bmp == null) {
            // Bad data? Nonexistent file?
            if (fromAsset) {
                throw new RuntimeException("Could not load model image: " + fileName);
            } else {
                handleBadPhotoSelected();
            }
        } else {
            BitmapFactory.Options originalOptions;
            if (fromAsset) {
                originalOptions = BitmapUtils.decodeBoundsFromAsset(AppKeys.getAssetManager(), fileName);
            } else {
                originalOptions = BitmapUtils.decodeBoundsFromFile(fileName);
            }
            // Ratio of loaded width to original width; a 2000 px wide original decoded at 500 px
            // gives 500 / 2000 = 0.25.
            float loadedVsOriginal = (float) bmp.getWidth()
                    / (float) originalOptions.outWidth;
            // Facepoints are requested before the bitmap is handed over, so they are scaled and
            // ready when onBitmapSelected runs.
            delegate.loadFacepointsFor(this, fileName, loadedVsOriginal);
            onNewPhotoReady(bmp, loadedVsOriginal, true);
        }

    }
    
    boolean mEnableAdjust = true;

    public void enableAdjust(boolean enable) {
        mEnableAdjust = enable;
    }

    /**
     * Every result clears mGettingPhoto first, even one this class did not start. ownThisRequest
     * marks codes this class started, so a cancelled or failed pick of ours reaches
     * onBadPhotoSelected and other codes are ignored.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        mGettingPhoto = false;
        boolean ownThisRequest = false;
        if (requestCode == PICK_MODEL || requestCode == PICK_MYPHOTO) {
            ownThisRequest = true;
            Log.d(TAG, "Request code is for model or MyPhoto.");
            if (resultCode == Activity.RESULT_OK) {
                String fileName = data.getStringExtra("selected_file");
                // Saved user photos from PICK_MYPHOTO also go through the model decoder, so they
                // get a scale and a loadFacepointsFor call for their file name just like models.
                decodeFileForModel(fileName);
                return;
            }
        }
        if (requestCode == PhoneCameraHelper.getRequestCode(this)) {
            ownThisRequest = true;
            Log.d(TAG, "Request code is for camera.");
            if (resultCode == Activity.RESULT_OK) {
                if (mPhoneCamera == null) {
                    mPhoneCamera = new PhoneCameraHelper(this);
                }
                Bitmap result = mPhoneCamera.getBitmap(delegate.getActivity(this),
                        requestCode, resultCode, data);
                mPhoneCamera = null;
                if (result != null) {
                    onNewPhotoReady(result, 1.0f, false);
                    return;
                }
                // otherwise tell the user the camera failed
                DialogUtils.showOk(delegate.getActivity(this),
                        R.string.dialogok_camera_fail_title,
                        R.string.dialogok_camera_fail_message);
            }
        }
        // A camera failure does not return here: it falls through past the later checks to
        // handleBadPhotoSelected, so the delegate hears of it after the dialog.
        if (requestCode == GalleryUtils.getRequestCode(delegate.getActivity(this), this)) {
            ownThisRequest = true;
            Log.d(TAG, "Request code is for gallery.");
            if (resultCode == Activity.RESULT_OK) {
                if (mGallery == null) {
                    mGallery = new GalleryUtils(delegate.getActivity(this), this);
                }
                // The decoded file comes back through OnFileObtained, not from this call.
                mGallery.start(requestCode, resultCode, data, this);
                mGallery = null;
                return;
            }
        }
        if (requestCode == FacebookHelper.REQUEST_PHOTO_PICKER) {
            ownThisRequest = true;
            Log.d(TAG, "Request code is for facebook.");
            if (resultCode == Activity.RESULT_OK) {
                String fileName = data.getDataString();
                decodeFileForBitmap(fileName);
                return;
            }
        }
        if (ownThisRequest) {
            handleBadPhotoSelected();
        }
        return;
    }

    // Tells the delegate that the selected photo couldn't be used
    private void handleBadPhotoSelected() {
        if (delegate != null) {
            delegate.onBadPhotoSelected(this);
        }
    }

    // Given the path to the png image for the user photo, loads both the user
    // photo and the facepoints
    private void loadUserPhoto(String fileName, FacePoints fps) {
        boolean successfullyLoaded = true;

        // Correspond saved image file and data file.
        String baseName = FilePaths.removeExtension(fileName);
        String datFileName = baseName + ".dat";
        File bmpFile = new File(fileName);
        File fpsFile = new File(datFileName);

        if (!bmpFile.exists() || !bmpFile.isFile()) {
            // A missing image file throws, while a missing .dat only leads to the bad photo
            // callback.
            throw new RuntimeException(fileName + " doesn't exits");
        }
        if (!fpsFile.exists() || !fpsFile.isFile()) {
            Log.d(TAG, datFileName + " doesn't exist.");
            successfullyLoaded = false;
        }

        // if file exists, load the bitmap
        if (successfullyLoaded) {
            Bitmap bmp = null;
            FileInputStream bmpStream = null;
            try {
                bmpStream = new FileInputStream(bmpFile);
                bmp = BitmapFactory.decodeStream(bmpStream);
                bmpStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                successfullyLoaded = false;
            } catch (IOException e) {
                e.printStackTrace();
                successfullyLoaded = false;
            } finally {
                IOUtils.closeQuietly(bmpStream);
            }
            if (bmp == null) {
                Log.d(TAG, "Failed to load " + fileName);
                successfullyLoaded = false;
            }
            // now load the facepoints
            if (successfullyLoaded) {
                FileInputStream fpsStream = null;
                try {
                    fpsStream = new FileInputStream(fpsFile);
                    fps.load(new DataInputStream(fpsStream));
                    fpsStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    successfullyLoaded = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    successfullyLoaded = false;
                } finally {
                    IOUtils.closeQuietly(fpsStream);
                }
            }
        }

        if (!successfullyLoaded) {
            handleBadPhotoSelected();
        }
    }

    // This function is called when a new photo source is ready (whether it
    // is a model image or a user photo from the gallery, the camera, or
    // facebook) and passes it on to the delegate.
    private void onNewPhotoReady(Bitmap bmp, float photoAspectNorm,
            boolean isNewModelPhoto) {
        if (delegate != null) {
            delegate.onBitmapSelected(this, bmp, photoAspectNorm, isNewModelPhoto);
        }
    }

    // I have this method break up the path by directory so we don't get a
    // bunch of reports duplicating on the exception. I'm not sure if this
    // is worth the hassle or not.
    private void reportHandledSilentException(Throwable e, String fileName) {
        // Only the directory part is reported, so the same error on different files in one folder
        // groups into one report. "/a/b/c.jpg" gives "/a/b"; a name with no slash is kept whole.
        int end = fileName.lastIndexOf("/");
        if (end < 0) { // no directory part, keep the whole name
            end = fileName.length();
        }
        String filepath = fileName.substring(0, end);

        ACRA.getErrorReporter().putCustomData("handled", "true");
        ACRA.getErrorReporter().putCustomData("file_path", filepath);
        ACRA.getErrorReporter().handleSilentException(e);
        // The custom fields are removed right after the report so later, unrelated reports don't
        // carry them.
        ACRA.getErrorReporter().removeCustomData("file_path");
        ACRA.getErrorReporter().removeCustomData("handled");
    }

    // saves the user's current photo and facepoints. should be done every
    // time we move to the adjust activity, for instance.
    public String saveUserPhoto(Bitmap bmp, FacePoints fps, float norm) {
        // Returns the base name shared by the .png and .dat files, without extension, or null when
        // either write failed.
        String defaultFileName = null;
        // first make sure we have the user photos directory.
        File saveDirBase = FilePaths.getDefaultSaveDirectory();
        File saveDir = new File(saveDirBase, SAVE_DIRECTORY);
        if (!saveDir.exists()) {
            saveDir.mkdir();
        }

        // available filename.
        defaultFileName = FilePaths.getNextAvailableFilename(saveDir,
                SAVE_FILE_KEYWORD);

        // save bitmap
        String bmpName = defaultFileName + ".png";
        File bmpFile = new File(saveDir, bmpName);
        boolean success = saveUserBitmap(bmp, bmpFile);
        if (success) {
            // if success, save fps
            String fpsName = defaultFileName + ".dat";
            File fpsFile = new File(saveDir, fpsName);
            // The facepoints are written only after the bitmap is saved, so a .dat file is never
            // written without its .png.
            success = saveUserFacepoints(fps, fpsFile, norm);
            // On a failed facepoint write both files are removed and null is returned.
            if (!success) {
                fpsFile.delete();
                bmpFile.delete();
                defaultFileName = null;
            }
        } else {
            bmpFile.delete();
            defaultFileName = null;
        }

        return defaultFileName;
    }

    // saves only the facepoints corresponding to the file that has already
    // been saved.
    public void saveFacepointsOnly(String defaultFileName, FacePoints fps, float norm) {
        // first make sure we have the user photos directory.
        File saveDirBase = FilePaths.getDefaultSaveDirectory();
        File saveDir = new File(saveDirBase, SAVE_DIRECTORY);
        if (!saveDir.exists()) {
            Log.e(TAG, saveDir.getPath()
                    + " does not exist. You should be calling saveUserPhoto first.");
            return;
        }

        // create the files.
        String bmpName = defaultFileName + ".png";
        File bmpFile = new File(saveDir, bmpName);
        String fpsName = defaultFileName + ".dat";
        File fpsFile = new File(saveDir, fpsName);

        // if the bitmap file wasn't successfully saved, delete the fps file.
        // in this way, we don't have any mismatch between the fps and png.
        if (!bmpFile.exists()) {
            fpsFile.delete();
            return;
        }

        // save the facepoints, and if we don't succeed, delete this file.
        boolean success = saveUserFacepoints(fps, fpsFile, norm);
        if (!success) {
            fpsFile.delete();
        }
    }

    private boolean saveUserBitmap(Bitmap bmp, File file) {
        FileOutputStream bmpStream = null;
        try {
            bmpStream = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bmpStream);
            bmpStream.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs after the explicit close too; closing twice does nothing, and this covers the
            // path where an exception skipped that close.
            IOUtils.closeQuietly(bmpStream);
        }
    }

    private boolean saveUserFacepoints(FacePoints fps, File file, float norm) {
        FileOutputStream fpsStream = null;
        try {
            fpsStream = new FileOutputStream(file);
            // Only the file stream is closed; DataOutputStream keeps no buffer of its own, so
            // nothing is left unwritten.
            DataOutputStream dataStream = new DataOutputStream(fpsStream);
            fps.save(dataStream, norm);
            fpsStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtils.closeQuietly(fpsStream);
        }

        // if we succeeded and are here, return true
        return true;
    }

    void startAdjust() {
        if (delegate != null)
            delegate.onAdjustSelected(this);
    }

    void startCamera() {
        mPhoneCamera = new PhoneCameraHelper(this);
        // Set from takePhoto's result, so the flag stays false when the camera could not be
        // launched.
        mGettingPhoto = mPhoneCamera.takePhoto(delegate.getActivity(this));
    }

    public void startDefaultModel() {
        // Loaded from assets, so a failed decode throws instead of calling onBadPhotoSelected.
        String defaultModelPath = "asset://Models/model3.jpg";
        decodeFileForModel(defaultModelPath);
    }

    void startFacebook() {
        if (!DeviceInfo.isInternetConnected()) {
            DialogUtils.showOk(delegate.getActivity(this), R.string.dialogok_nointernet_title,
                    R.string.dialogok_nointernet_message);
        } else {
            FacebookHelper.getPicture(delegate.getActivity(this));
            // The flag is set only when the picker was actually started; with no connection it
            // stays unchanged.
            mGettingPhoto = true;
        }
    }

    void startGallery() {
        GalleryUtils.startGalleryIntent(delegate.getActivity(this), this);
        mGettingPhoto = true;
    }

    void startModel() {
        String modelDir = "Models";
        Activity activity = delegate.getActivity(this);
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra("is_model_photos", true);
        intent.putExtra("input_directory", modelDir);
        // Models are picked from the "Models" asset directory; the result comes back under
        // PICK_MODEL.
        activity.startActivityForResult(intent, PICK_MODEL);
        mGettingPhoto = true;
    }

    void startMyPhoto() {
        // Check that there are photos in this directory.
        File saveDirBase = FilePaths.getDefaultSaveDirectory();
        File saveDir = new File(saveDirBase, SAVE_DIRECTORY);
        if (saveDir.exists() && saveDir.isDirectory()) {
            Activity activity = delegate.getActivity(this);
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtra("is_model_photos", false);
            // Unlike models, saved photos are passed by full path on storage.
            intent.putExtra("input_directory", saveDir.getPath());
            activity.startActivityForResult(intent, PICK_MYPHOTO);
            mGettingPhoto = true;
            return;
        }

        // This shouldn't happen anyway because the My Photo option is
        // only shown if we have saved photos in the directory.
        Log.e(TAG, saveDir.getPath() + " doesn't exist.");
    }

    void startReset() {
        if (delegate != null)
            delegate.onResetSelected(this);
    }

    @Override
    public void onSignal(Object object, Comparable<?> signalID, Object[] params) {
        if (signalID.equals("onActivityResult")) {
            int req = SignalManager.toInt(params[0]);
            int res = SignalManager.toInt(params[1]);
            Intent data = (Intent) params[2];

            onActivityResult(req, res, data);
        }
    }

    // this function is called by gallery utils. see startGalleryIntent
    // for how we pass the callback.
    @Override
    public void OnFileObtained(String fileName) {
        decodeFileForBitmap(fileName);
    }
    
    private boolean isInternetRequired(String filename) {
        return filename.contains("http://") || filename.contains("https://") || filename.contains("ftp://");
    }
}
