/*
 * Keeps an item catalogue in step with the sync server, with one background thread per job.
 * loadData reads the JSON text from the current directory and hands it to the subclass.
 * checkForUpdate asks how many items changed since the token. updateData copies the current
 * directory into the next numbered one, merges the changes into its JSON and reports the new index
 * to onUpdateFinished; only recordUpdate makes that directory current. Preferences hold the
 * directory index and the last update time.
 */
package com.selverel.makeup.base.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.selverel.makeup.base.common.LUri;
import com.selverel.utils.AppKeys;
import com.selverel.utils.BitmapUtils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

/**
 * Loads a list of items from a JSON file and keeps it in step with the sync server.
 *
 * The data is read from the bundled asset directory until an update has been downloaded; an
 * update copies the current files into a new directory on external storage (named
 * getDirectoryName() plus its index), merges the items the server reports as changed since the
 * current token into its JSON file, and records that index under "current_dir". Loading, checking
 * and updating each run on their own thread and end in a hook that tells whether the thread was
 * interrupted.
 */
public abstract class ItemManager
{
	private static final String TAG = ItemManager.class.getSimpleName();

	// Items of the JSON file are told apart by this field when changes are merged.
	static final String ITEM_ID_KEY = "ProductId";

	protected Thread mLoadThread;
	protected Thread mCheckThread;
	protected Thread mUpdateThread;

	/**
	 * Volatile because it is set on one thread and read when a job starts, possibly on another.
	 */
	private volatile int mCurrentToken;
	private final LoadDetails mLoadDetails = new LoadDetails();

	public static class LoadDetails
	{
		/**
		 * The directory the last load read from; it is set on the load thread before the text is
		 * parsed.
		 */
		String mFromDirectoryPath;

		public String getFromDirectoryPath()
		{
			return mFromDirectoryPath;
		}
	}

	protected abstract String getAssetDirectoryPath();

	protected abstract String getDirectoryName();

	protected abstract String getJSONFileName();

	protected abstract String getUrlSyncName();

	protected abstract boolean loadDataFromJSONStr(String jsonStr);

	protected abstract void onLoadFinished(boolean interrupted);

	protected abstract void onCheckForUpdateFinished(int numChanges, boolean interrupted);

	protected abstract void onResourcesCopiedOver(boolean success, boolean interrupted);

	protected abstract void onUpdateFinished(boolean success, int newDirId, boolean interrupted);

	protected abstract boolean shouldUpdate();

	protected SharedPreferences getPreference()
	{
		return AppKeys.getContext().getSharedPreferences(ProductItemManager.PREFS_NAME_DATABASE, Context.MODE_PRIVATE);
	}

	protected String getPreferenceKeyForLastUpdated()
	{
		return ProductItemManager.PREFS_LAST_UPDATE;
	}

	public LoadDetails getLoadDetails()
	{
		return mLoadDetails;
	}

	protected void setCurrentToken(int token)
	{
		mCurrentToken = token;
	}

	public void postponeUpdate()
	{
		// Stamps the update time as now but leaves the directory index alone, so the same data
		// stays in use.
		getPreference().edit().putLong(getPreferenceKeyForLastUpdated(), System.currentTimeMillis()).commit();
	}

	protected void recordUpdate(int newDirId)
	{
		// Index and time go in one commit, which writes synchronously, so getCurrentDirectoryPath
		// switches to the new directory from its next call on.
		getPreference().edit().putInt(ProductItemManager.PREFS_CURRENT_DIR, newDirId)
				.putLong(getPreferenceKeyForLastUpdated(), System.currentTimeMillis()).commit();
	}

	/** The directory the data is read from: the recorded download, else the bundled assets. */
	String getCurrentDirectoryPath()
	{
		// -1 means no download was recorded. Index 2, for example, resolves to getDirectoryName()
		// + "2" under the app's external files directory.
		int dirId = getPreference().getInt(ProductItemManager.PREFS_CURRENT_DIR, -1);
		return dirId < 0 ? getAssetDirectoryPath() : getDownloadDirectory(dirId).getAbsolutePath();
	}

	File getDownloadDirectory(int dirId)
	{
		return new File(AppKeys.getContext().getExternalFilesDir(null), getDirectoryName() + dirId);
	}

	public void loadData()
	{
		mLoadThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String dir = getCurrentDirectoryPath();
				String json = readTextOrNull(dir, getJSONFileName());
				mLoadDetails.mFromDirectoryPath = dir;
				try
				{
					loadDataFromJSONStr(json);
				}
				catch (RuntimeException e)
				{
					// A malformed item fails the load; the app goes on with what was read.
					Log.e(TAG, "Loading " + dir + " failed", e);
				}
				// The hook runs on the load thread, after parsing or its failure, and is passed
				// the thread's interrupt flag.
				onLoadFinished(Thread.currentThread().isInterrupted());
			}
		}, "ItemManager-load");
		mLoadThread.start();
	}

	public void checkForUpdate()
	{
		// When the subclass declines, no thread starts and no hook is called.
		if (!shouldUpdate())
			return;
		// Copied into a final local so a token set while the request runs does not change it.
		final int token = mCurrentToken;
		mCheckThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				JSONArray changes = requestChanges(token);
				// A failed request, or one with no server, reports 0 changes, the same as an empty
				// answer.
				int numChanges = changes == null ? 0 : changes.length();
				onCheckForUpdateFinished(numChanges, Thread.currentThread().isInterrupted());
			}
		}, "ItemManager-check");
		mCheckThread.start();
	}

	public void updateData()
	{
		final int token = mCurrentToken;
		mUpdateThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The next free index: -1 (assets) gives 0, and 0 gives 1.
				int newDirId = getPreference().getInt(ProductItemManager.PREFS_CURRENT_DIR, -1) + 1;
				File newDir = getDownloadDirectory(newDirId);
				boolean copied = copyCurrentResources(newDir);
				// Reported before the server is asked, so the subclass hears about the copy even
				// if the merge later fails.
				onResourcesCopiedOver(copied, Thread.currentThread().isInterrupted());

				boolean success = false;
				if (copied)
				{
					JSONArray changes = requestChanges(token);
					// Changes are fetched only after a good copy. A failed request leaves success
					// false, and the copied directory stays on disk.
					success = changes != null && mergeChanges(new File(newDir, getJSONFileName()), changes);
				}
				onUpdateFinished(success, newDirId, Thread.currentThread().isInterrupted());
			}
		}, "ItemManager-update");
		mUpdateThread.start();
	}

	private boolean copyCurrentResources(File newDir)
	{
		String dir = getCurrentDirectoryPath();
		try
		{
			// Any directory left by an earlier attempt with this index is cleared first, so no
			// stale files end up in the copy.
			FileUtils.deleteDirectory(newDir);
			if (!newDir.mkdirs())
				return false;
			// Asset directories cannot be copied as folders, so their files are listed through
			// LUri and streamed one by one.
			if (dir.startsWith(BitmapUtils.ASSET_SCHEME))
			{
				for (String name : new LUri(dir).list())
					FileUtils.copyInputStreamToFile(open(dir, name), new File(newDir, name));
			}
			else
				FileUtils.copyDirectory(new File(dir), newDir);
			return true;
		}
		catch (IOException e)
		{
			Log.e(TAG, "Copying " + dir + " failed", e);
			return false;
		}
	}

	/** Replaces the items of the same id and appends the new ones; false when the file cannot be rewritten. */
	private boolean mergeChanges(File jsonFile, JSONArray changes)
	{
		try
		{
			// An insertion-ordered map keyed by id: putting an existing id replaces the item but
			// keeps its place. For example, current [1, 2] with changes [2', 3] becomes [1, 2',
			// 3].
			LinkedHashMap<Object, JSONObject> items = new LinkedHashMap<Object, JSONObject>();
			JSONArray current = new JSONArray(FileUtils.readFileToString(jsonFile, StandardCharsets.UTF_8));
			for (int i = 0; i < current.length(); i++)
				putItem(items, current.getJSONObject(i));
			for (int i = 0; i < changes.length(); i++)
				putItem(items, changes.getJSONObject(i));

			JSONArray merged = new JSONArray();
			for (JSONObject item : items.values())
				merged.put(item);
			FileUtils.writeStringToFile(jsonFile, merged.toString(), StandardCharsets.UTF_8);
			return true;
		}
		catch (IOException | JSONException e)
		{
			Log.e(TAG, "Writing the update failed", e);
			return false;
		}
	}

	private static void putItem(LinkedHashMap<Object, JSONObject> items, JSONObject item) throws JSONException
	{
		items.put(item.get(ITEM_ID_KEY), item);
	}

	/** The items changed after token, or null when there is no server or the request fails. */
	private JSONArray requestChanges(int token)
	{
		String text = ServerRequest.send(getUrlSyncName() + "?token=" + token, null);
		if (text == null)
			return null;
		try
		{
			return new JSONArray(text);
		}
		catch (JSONException e)
		{
			Log.e(TAG, "Sync answer is no JSON array", e);
			return null;
		}
	}

	/** Opens a file of an asset directory ("asset://" path) or of a folder. */
	private static InputStream open(String dir, String fileName) throws IOException
	{
		// Paths that start with BitmapUtils.ASSET_SCHEME are opened through the AssetManager after
		// the scheme is stripped; all others are opened as plain files.
		return dir.startsWith(BitmapUtils.ASSET_SCHEME)
				? AppKeys.getAssetManager().open(BitmapUtils.stripAssetScheme(dir) + "/" + fileName)
				: new FileInputStream(new File(dir, fileName));
	}

	private static String readTextOrNull(String dir, String fileName)
	{
		try
		{
			InputStream in = open(dir, fileName);
			try
			{
				return IOUtils.toString(in, StandardCharsets.UTF_8);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			Log.e(TAG, "Cannot read " + dir, e);
			return null;
		}
	}
}
