package com.selverel.makeup.base;

import static com.selverel.makeup.base.MainRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;

import com.selverel.makeup.stub.StubServer;
import com.selverel.utils.AppKeys;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** Finalize and its summary, the product update, the menu, the upgrade button and the back key. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainFinalizeTest {

	StubServer mServer;

	@After
	public void tearDown() {
		if (mServer != null) mServer.stop();
		AppKeys.getShared().serverUrl = null;
	}

	static String title() {
		return dialog() == null ? null : String.valueOf(shadowOf(dialog()).getTitle());
	}

	/** The intent inside the chooser the app started last. */
	static Intent shared(VirtualMakeoverActivity a) {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void finalizeSummarySaveEmailShareBack() {
		final VirtualMakeoverActivity a = start();
		openLipsticks(a);
		lipstick(a, 1);
		a.findViewById(R.id.vm_btn_finalize).performClick();
		assertEquals(View.VISIBLE, a.mSummaryView.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.vm_container_finalize).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.vm_menu_main).getVisibility());
		// before and after side by side
		assertTrue(a.mSummaryView.getContentWidth() > 2 * a.mImageProcessor.mImageData.getProcessedImage().getWidth());

		a.findViewById(R.id.vm_btn_save).performClick();
		final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		until(a, () -> pictures.list() != null && pictures.list().length == 1);

		a.findViewById(R.id.vm_btn_email).performClick();
		Intent email = shared(a);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		Spanned body = (Spanned) email.getCharSequenceExtra(Intent.EXTRA_TEXT);
		URLSpan[] links = body.getSpans(0, body.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals("http://shop.example/p/13", links[0].getURL());
		assertEquals("Velvet Lip in Ruby", body.subSequence(body.getSpanStart(links[0]), body.getSpanEnd(links[0])).toString());

		a.findViewById(R.id.vm_btn_share).performClick();
		choose("Other...");
		Intent share = shared(a);
		assertEquals("image/jpeg", share.getType());
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

		a.findViewById(R.id.vm_btn_back_2).performClick();
		assertEquals(View.GONE, a.mSummaryView.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.vm_menu_main).getVisibility());
	}

	@Test
	public void updateFromTheServer() throws Exception {
		mServer = StubServer.start();
		AppKeys.getShared().serverUrl = mServer.url();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		final VirtualMakeoverActivity a = start();
		until(a, () -> "New Products".equals(title()));
		press(DialogInterface.BUTTON_POSITIVE);
		until(a, () -> "Product Update".equals(title()));
		assertEquals("The products were updated.", String.valueOf(shadowOf(dialog()).getMessage()));
		assertEquals(100, a.mUpdateProgress.getProgress());
		assertEquals(View.GONE, a.mUpdateProgress.getVisibility());
	}

	@Test
	public void menuUpgradeAndBackKey() {
		VirtualMakeoverActivity a = start();
		shadowOf(a).clickMenuItem(R.id.menu_rate);
		assertEquals("Rate this app", title());

		a.mUpgradeFreeButton.performClick();
		assertTrue(String.valueOf(shadowOf(dialog()).getMessage()).contains("would you like to download"));
		PackageInfo full = new PackageInfo();
		full.packageName = "com.bridato.makeup";
		shadowOf(a.getPackageManager()).installPackage(full);
		a.mUpgradeFreeButton.performClick();
		assertTrue(String.valueOf(shadowOf(dialog()).getMessage()).contains("Would you like to open"));

		a.findViewById(R.id.vm_btn_finalize).performClick();
		a.onBackPressed();
		assertEquals(View.VISIBLE, a.findViewById(R.id.vm_menu_main).getVisibility());
		assertEquals(VirtualMakeoverActivity.EMenu.MAIN, a.mCurrentMenu);

		a.onBackPressed();
		assertEquals(a.getString(com.selverel.utils.R.string.dialog_exit_app_message),
				String.valueOf(shadowOf(dialog()).getMessage()));
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}
}
