/*
 * Robolectric tests that start the app's Application class and check what it set up: crash
 * reporting, AppKeys, the Flurry session, layout sizes taken from the screen, the memory
 * multiplier kept in preferences, and the tracking events sent. FlurryAgent is replaced by a
 * shadow that records each logEvent call and forwards it to the real method. The tests can
 * therefore check both the event text and the status the real agent returned.
 */
package com.selverel.makeup.base;

import static org.junit.Assert.*;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.selverel.makeup.base.common.FlurryTracking;
import com.selverel.makeup.base.common.LayoutSizes;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.utils.AppKeys;
import com.selverel.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The lite Application as Robolectric starts it from the manifest, and what it sets up. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FoundationAppTest.RecordingFlurryAgent.class, instrumentedPackages = "com.flurry.android")
public class FoundationAppTest {

	/** Notes each event and passes it on to the real FlurryAgent, keeping its answer. */
	@Implements(FlurryAgent.class)
	public static class RecordingFlurryAgent {
		/**
		 * Static, so they can carry calls across tests; trackingEventsReachFlurryAgent clears both
		 * lists before it uses them.
		 */
		static final List<String> events = new ArrayList<>();
		static final List<FlurryEventRecordStatus> results = new ArrayList<>();

		@Implementation
		protected static FlurryEventRecordStatus logEvent(String id, Map<String, String> params) {
			// Copying params into a TreeMap sorts the keys, so the recorded text does not depend
			// on the caller's map order; class comes before combo.
			events.add(id + new TreeMap<>(params));
			// The reflector with @Static @Direct calls FlurryAgent's own method and bypasses this
			// shadow, so the call does not loop back here.
			return note(reflector(Real.class).logEvent(id, params));
		}

		@Implementation
		protected static FlurryEventRecordStatus logEvent(String id) {
			events.add(id);
			return note(reflector(Real.class).logEvent(id));
		}

		private static FlurryEventRecordStatus note(FlurryEventRecordStatus s) {
			results.add(s);
			return s;
		}

		@ForType(FlurryAgent.class)
		interface Real {
			@Static @Direct FlurryEventRecordStatus logEvent(String id, Map<String, String> params);
			@Static @Direct FlurryEventRecordStatus logEvent(String id);
		}
	}

	@Test
	public void liteApplicationStartsWithAcraKeysContextAndSizes() {
		final android.app.Application app = RuntimeEnvironment.getApplication();
		// The manifest names the lite Application, so Robolectric builds that subclass instead of
		// the base class.
		assertEquals(com.bridato.makeup.lite.Application.class, app.getClass());
		// the base class's @ReportsCrashes reaches the subclass, so ACRA is set up
		assertNotNull(ACRA.getErrorReporter());
		assertEquals(R.string.has_crashed, ACRA.getConfig().resToastText());
		assertSame(app, AppKeys.getContext());
		assertEquals("YOUR_FLURRY_API_KEY", AppKeys.getShared().flurryId);
		assertEquals(AppKeys.AppStore.GooglePlay, AppKeys.getShared().appStore);
		assertEquals(null, AppKeys.getShared().serverUrl);
		// A Flurry session is expected to be open as soon as startup ends.
		assertTrue(FlurryAgent.isSessionActive());
		// default screen: 320 px at 160 dpi (63 px per cm)
		assertEquals(64, LayoutSizes.mainMenuHeight);
		assertEquals(83, LayoutSizes.optnMenuHeight);
		assertEquals(19, LayoutSizes.tinyMenuHeight);
		assertEquals(22.4f, LayoutSizes.textTitle, 1e-4f);
	}

	@Test
	@Config(qualifiers = "w1000dp-h1600dp-ldpi")
	public void layoutSizesClampAtTwoCentimetresOnAWideLowDensityScreen() {
		assertEquals(750, DeviceInfo.getScreenWidth());
		// 0.2 * 750 = 150 px, above 2 cm = 94.5 px
		assertEquals(94, LayoutSizes.mainMenuHeight);
		assertEquals(122, LayoutSizes.optnMenuHeight);
		assertEquals(600, LayoutSizes.dialogWidth);
	}

	@Test
	public void memoryMultiplierLoadsReducesAndRecordsThroughPreferences() {
		MemoryManager.loadMemoryMultiplier();
		// With empty preferences, the first load starts at 1.0.
		assertEquals(1.0, MemoryManager.getMemoryMultiplier(), 1e-9);
		MemoryManager.reduceForLowMemory();
		MemoryManager.reduceForLowMemory();
		final SharedPreferences pref = AppKeys.getContext().getSharedPreferences("memory", 0);
		// The doubles are stored as raw long bits, so they are read back with longBitsToDouble.
		// The expected 0.81 is 1.0 x 0.9 x 0.9.
		assertEquals(0.81, Double.longBitsToDouble(pref.getLong("mm_end", 0)), 1e-9);
		// the next start goes halfway between the last start and the reduced end
		MemoryManager.loadMemoryMultiplier();
		// (1.0 + 0.81) / 2 = 0.905.
		assertEquals(0.905, MemoryManager.getMemoryMultiplier(), 1e-9);
		assertEquals(0.905, Double.longBitsToDouble(pref.getLong("mm_start", 0)), 1e-9);
		// the photo budget is 20% of the memory class, times the multiplier squared
		final int expected = BitmapUtils.getPixelCountFromPercentMemClass(0.2 * 0.905 * 0.905, Bitmap.Config.ARGB_8888);
		assertEquals(expected, MemoryManager.getPixelCountForPhoto());
		// ARGB_8888 takes 4 bytes per pixel, which is why the memory class in bytes is divided by
		// 4.
		assertEquals((int) (0.2 * 0.905 * 0.905 * DeviceInfo.getMemoryClass() * 1024 * 1024 / 4), expected);
		// a later run with no reduction moves back up, halfway to the max
		MemoryManager.loadMemoryMultiplier();
		// (0.905 + 1.0) / 2 = 0.9525.
		assertEquals(0.9525, MemoryManager.getMemoryMultiplier(), 1e-9);
	}

	@Test
	public void trackingEventsReachFlurryAgent() {
		// The lists are static, so this test empties them before sending its events.
		RecordingFlurryAgent.events.clear();
		RecordingFlurryAgent.results.clear();
		FlurryTracking.shareOptionSelected("email");
		FlurryTracking.premiumSelected();
		FlurryTracking.userPressedTierUpButtonForKey("pro", "share", true);
		MemoryManager.onOutOfMemoryDetected(true);
		final String mem = DeviceInfo.getMemoryClass() + "";
		// The out-of-memory event carries the memory class alone and also as class/max heap in MB.
		// Its keys appear sorted because of the TreeMap.
		assertEquals("[share_option_selected{option=email}, premium_purchase_selected, tier_up_pressed_pro{share=true}, "
				+ "device_out_of_memory{class=" + mem + ", combo=" + mem + "/" + DeviceInfo.getMaxMemory() + "}]",
				RecordingFlurryAgent.events.toString());
		for (FlurryEventRecordStatus s : RecordingFlurryAgent.results) {
			// Every event must have been accepted by the real FlurryAgent, not just noted by the
			// shadow.
			assertEquals(FlurryEventRecordStatus.kFlurryEventRecorded, s);
		}
	}
}
