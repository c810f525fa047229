/*
 * Performs one blocking HTTP exchange and turns every failure into null: a missing server URL, a
 * status other than 200, or an IOException.
 */
package com.selverel.makeup.base.data;

import android.graphics.Bitmap;
import android.util.Log;

import com.selverel.utils.AppKeys;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A request to the sync and face detection server, AppKeys.getShared().serverUrl. */
class ServerRequest
{
	private static final String TAG = ServerRequest.class.getSimpleName();

	/**
	 * Sends path (with its query) to the server, posting the picture as JPEG when there is one.
	 * @return the answer's text, or null when there is no server or the request fails
	 */
	static String send(String path, Bitmap jpeg)
	{
		String serverUrl = AppKeys.getShared().serverUrl;
		if (serverUrl == null || serverUrl.length() == 0)
			return null;
		HttpURLConnection conn = null;
		try
		{
			// The server URL and path are joined with no separator, so the server URL has to end
			// with one.
			conn = (HttpURLConnection) new URL(serverUrl + path).openConnection();
			// 10 s to connect and 30 s per read; a timeout surfaces as an IOException and so as
			// null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Without a picture the request stays a GET with no body.
			if (jpeg != null)
			{
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "image/jpeg");
				OutputStream out = conn.getOutputStream();
				try
				{
					// The JPEG, at quality 90, is streamed straight into the request body.
					jpeg.compress(Bitmap.CompressFormat.JPEG, 90, out);
				}
				finally
				{
					out.close();
				}
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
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
			Log.e(TAG, "Request " + path + " failed", e);
			return null;
		}
		finally
		{
			// Runs on every path, the early returns included.
			if (conn != null)
				conn.disconnect();
		}
	}
}
