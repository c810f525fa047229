/*
 * Builds ACTION_SEND intents and always goes through the system chooser, so the user picks the
 * receiving app. shareImage sends a JPEG stream with optional text; shareEmail uses the
 * message/rfc822 type, which mainly mail apps accept.
 */
package com.selverel.libs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import java.io.File;

/** Hands an image to other apps: any app that takes a shared image, or an e-mail app. */
public class ShareUtils {

	/** text may be null. */
	public static void shareImage(Activity activity, File image, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		if (text != null) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		activity.startActivity(Intent.createChooser(intent, null));
	}

	/** The body is HTML. */
	public static void shareEmail(Activity activity, File attachment, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// Html.fromHtml turns the markup into styled text before it goes into the extra.
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
		activity.startActivity(Intent.createChooser(intent, null));
	}
}
