/*
 * Saves or shares an image supplied by a Delegate, writing it to disk at most once per goal and
 * reusing the file on later calls. Each public action sets goal and then calls saveNow. When a
 * file must be written, onSaveComplete records it and re-enters share or email, which then find
 * the file and hand it to ShareUtils. Saving to pictures goes through BitmapUtils with this object
 * as the listener, while the shareable copy is a JPEG written synchronously to the cache
 * directory. resetSaves clears the remembered files and pending text, so the next action renders
 * the image again.
 */
package com.selverel.makeup.base.widgets;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.selverel.libs.ShareUtils;
import com.selverel.libs.facebook.FacebookHelper;
import com.selverel.libs.tasks.SaveImageTask;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.makeup.base.R;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;
import com.selverel.utils.FilePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

public class EasyImageSharer implements SaveImageTask.OnSaveCompleteListener {
    
    Activity activity;
    
    Boolean allowMultipleAttachement = false;
    String prefix;
    public static interface Delegate {
        Bitmap getShareBitmap(EasyImageSharer easyshare);
        ArrayList getShareBitmaps(EasyImageSharer easyshare);
    }
    Delegate delegate;
    /*
    By default, you get one attachment. Call this with true to allow multiple attachments.
     */
    public void setAllowMultipleAttachments(boolean value) {
        allowMultipleAttachement = value;
    }
    public EasyImageSharer(String prefixString, Activity activityRef, Delegate delegate) {
        this.activity = activityRef;
        this.prefix = prefixString;
        this.delegate = delegate;
    }
    
    File saved, shareSaved;
    String subject, body;
    enum Goal {
        facebook, email, share, save
    } 
    Goal goal;
    public void save() {
        goal = Goal.save;
        saveNow();
    }
    /**
     * Returns true when it started a save or had nothing to save. It returns false only when a
     * usable file already exists for the current goal, which tells share and email to send that
     * file now.
     */
    boolean saveNow() {
        // forget saved files that no longer exist, so they get saved again
        if (saved != null && !saved.exists()) saved = null;
        if (shareSaved != null && !shareSaved.exists()) shareSaved = null;
        
        // either we need to save to the sdcard, because we haven't yet
        // or we need to make a shareable version, because we haven't yet.
        if ((saved == null || goal != Goal.save)
                && (shareSaved == null || goal == Goal.save || !shareSaved.exists())) {
            Bitmap shareBitmap = delegate.getShareBitmap(this);
            if (shareBitmap == null) return true; // nothing to save
            if (goal == Goal.save) {
                BitmapUtils.saveToPictures(activity, shareBitmap, prefix, this);
            } else {
                File cacheDir = FilePaths.getCacheDir();
                // The name uses whole seconds since boot, so 12345678 ms gives share12345.jpg.
                File outputFile =  new File(cacheDir, "share" + SystemClock.elapsedRealtime() / 1000 + ".jpg");
                FileOutputStream out = null;
                boolean ok = false;
                try {
                    out = new FileOutputStream(outputFile);
                    ok = shareBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                } catch (FileNotFoundException e) {
                } finally {
                    IOUtils.closeQuietly(out);
                }
                // Calling the listener directly makes the share path follow the same re-entry as
                // the asynchronous save.
                if (ok) onSaveComplete(outputFile);
                else DialogUtils.makeToast("Error sharing");
            }
            return true;
        }
        return false;
    }
    public void share() {
        goal = Goal.share; 
        if (!saveNow()) { 
            ShareUtils.shareImage(activity, shareSaved, null);
        }
    }
    private boolean checkInternetConnection() {
        if (!DeviceInfo.isInternetConnected()) {
            DialogUtils.showOk(activity, R.string.dialogok_nointernet_title, R.string.dialogok_nointernet_message);
            return false;
        }
        return true;
    }
    public void facebook(String body) {
        if (!checkInternetConnection()) return;
        
        Bitmap shareBitmap = delegate.getShareBitmap(this);
        if (shareBitmap != null) {
            goal = Goal.facebook; 
            FacebookHelper.uploadPhoto(activity, shareBitmap);
        }
    }
    
    
    public void email(String subject, String body) {
        if (!checkInternetConnection()) return;
        
        goal = Goal.email;
        this.subject = subject;
        this.body = body;
        if (!saveNow()) {
            ShareUtils.shareEmail(activity, shareSaved, subject, body);
            // Subject and body are cleared only after sending; while a save is pending they are
            // kept so onSaveComplete can replay email with them.
            this.subject = this.body = null;
        }
    }
    
    @Override
    public void onSaveComplete(File saved) {
        if (goal == Goal.save) this.saved = saved; 
        else shareSaved = saved;
        
        // A save ends here. Share and email run again and now find shareSaved set, so they send
        // the file instead of saving again.
        if (goal == null || goal == Goal.save) return;
        
        if (goal == Goal.share) share();
        if (goal == Goal.email) email(subject, body);
           
    }       
    public void resetSaves() {
        shareSaved = saved = null;
        subject = body = null;
        goal = null;
    }

}
