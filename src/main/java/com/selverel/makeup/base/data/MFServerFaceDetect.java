package com.selverel.makeup.base.data;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selverel.utils.AppKeys;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
	private Thread mThread;
	// Set by execute, cleared by delivery or cancel; only the UI thread touches it.
	private boolean mRunning;

	public void setDelegate(Delegate delegate)
	{
		mDelegate = delegate;
	}

	public void execute(final Bitmap bitmap)
	{
		mRunning = true;
		final Handler handler = new Handler(Looper.getMainLooper());
		mThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final int[] points = request(bitmap);
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (!mRunning)
							return;
						mRunning = false;
						if (mDelegate != null)
							mDelegate.onFacePointsDetected(MFServerFaceDetect.this, points);
					}
				});
			}
		}, "MFServerFaceDetect");
		mThread.start();
	}

	/** True only while the request is still pending; its result is then never delivered. */
	public boolean cancel(boolean mayInterruptIfRunning)
	{
		if (!mRunning)
			return false;
		mRunning = false;
		if (mayInterruptIfRunning)
			mThread.interrupt();
		return true;
	}

	private static int[] request(Bitmap bitmap)
	{
		String serverUrl = AppKeys.getShared().serverUrl;
		if (serverUrl == null || serverUrl.length() == 0)
			return null;
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(serverUrl + URL_NAME).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "image/jpeg");
			OutputStream out = conn.getOutputStream();
			try
			{
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			finally
			{
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			String text;
			try
			{
				text = IOUtils.toString(in, StandardCharsets.UTF_8).trim();
			}
			finally
			{
				in.close();
			}
			String[] parts = text.split(",");
			int[] points = new int[parts.length];
			for (int i = 0; i < parts.length; i++)
				points[i] = Integer.parseInt(parts[i].trim());
			return points;
		}
		catch (IOException | NumberFormatException e)
		{
			Log.e(TAG, "Face detection request failed", e);
			return null;
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
	}
}
