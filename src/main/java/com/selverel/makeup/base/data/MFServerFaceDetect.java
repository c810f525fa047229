/*
 * Runs one face detection request off the UI thread and posts the parsed points back to the main
 * handler. mRunning is the one flag that both delivery and cancel check, so whichever reaches the
 * UI thread first wins, and a result that arrives after a cancel is dropped.
 */
package com.selverel.makeup.base.data;

import android.graphics.Bitmap;
import android.util.Log;

import com.selverel.libs.utils.ThreadUtils;

/**
 * One face-point request: posts the picture as JPEG to the server's faceDetect and hands the
 * comma-separated ints of its answer (x,y pairs in the picture's pixels), or null, to the
 * delegate on the UI thread. Use each instance once, from the UI thread.
 */
public class MFServerFaceDetect
{
	private static final String TAG = MFServerFaceDetect.class.getSimpleName();
	private static final String URL_NAME = "faceDetect";

	public interface Delegate
	{
		public void onFacePointsDetected(MFServerFaceDetect task, int[] points);
	}

	private Delegate mDelegate;
	// Set by execute, cleared by delivery or cancel; only the UI thread touches it.
	private boolean mRunning;

	public void setDelegate(Delegate delegate)
	{
		mDelegate = delegate;
	}

	public void execute(final Bitmap bitmap)
	{
		mRunning = true;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// A null result, from no server, a failure or unparsable text, is posted like any
				// other.
				final int[] points = request(bitmap);
				ThreadUtils.getMainHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						// A cancel that came first has already cleared the flag, so the points are
						// discarded without calling the delegate.
						if (!mRunning)
							return;
						mRunning = false;
						if (mDelegate != null)
							mDelegate.onFacePointsDetected(MFServerFaceDetect.this, points);
					}
				});
			}
		}, "MFServerFaceDetect").start();
	}

	/**
	 * True only while the request is still pending; its result is then never delivered. The request
	 * itself runs to its end either way.
	 */
	public boolean cancel(boolean mayInterruptIfRunning)
	{
		if (!mRunning)
			return false;
		mRunning = false;
		return true;
	}

	private static int[] request(Bitmap bitmap)
	{
		String text = ServerRequest.send(URL_NAME, bitmap);
		if (text == null)
			return null;
		try
		{
			// Each part is trimmed, so "12, 34" gives {12, 34}. An empty answer splits into one
			// empty part, which fails parseInt and yields null.
			String[] parts = text.trim().split(",");
			int[] points = new int[parts.length];
			for (int i = 0; i < parts.length; i++)
				points[i] = Integer.parseInt(parts[i].trim());
			return points;
		}
		catch (NumberFormatException e)
		{
			Log.e(TAG, "Face detection answer is no list of ints", e);
			return null;
		}
	}
}
