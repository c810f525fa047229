/*
 * Exercises ProductItemManager in two ways: loading the bundled asset database and querying it by
 * category, brand, keyword and colour, and fetching an update from a StubServer into a new folder.
 * Loads, checks and updates each run on a worker thread (mLoadThread, mCheckThread,
 * mUpdateThread), and the delegate calls reach the main looper. finish joins a thread and then
 * idles the looper, so those calls land in the Recorder before the asserts run. The expected call
 * lists therefore pin down both the order and the number of callbacks.
 */
package com.selverel.makeup.base.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.selverel.makeup.stub.StubServer;
import com.selverel.utils.AppKeys;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

/** ProductItemManager on the bundled products, and its update against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SyncProductsTest {

	/** Notes every delegate call as text. */
	static class Recorder implements ProductItemManager.Delegate {
		final List<String> calls = new ArrayList<>();
		public void onAskUserForUpdate(ProductItemManager m) { calls.add("ask"); }
		public void onLoadFinished(ProductItemManager m, String dir) { calls.add("loaded " + dir); }
		public void onCheckForUpdateFinished(ProductItemManager m, int n) { calls.add("changes " + n); }
		public void onUpdateFinished(ProductItemManager m, boolean ok) { calls.add("updated " + ok); }
		public void onUpdateProgressChanged(ProductItemManager m, int p) { calls.add("progress " + p); }
	}

	StubServer mServer;

	@After
	public void tearDown() {
		if (mServer != null) mServer.stop();
		AppKeys.getShared().serverUrl = null;
	}

	/** Waits for the thread, then runs what it posted to the UI thread. */
	static void finish(Thread t) throws InterruptedException {
		// A thread that never started is null and skipped; the 20 second join bounds a stuck
		// worker so the test fails on its asserts instead of hanging.
		if (t != null) t.join(20000);
		// Work posted by the worker waits on the main looper until it is idled here, which is why
		// the join must come first.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ProductItemManager load(Recorder r) throws InterruptedException {
		ProductItemManager pim = new ProductItemManager();
		pim.setDelegate(r);
		reload(pim);
		return pim;
	}

	static void reload(ProductItemManager pim) throws InterruptedException {
		pim.loadData();
		// Both threads are finished in turn, load before check; whichever is null is skipped and
		// only the looper is idled.
		finish(pim.mLoadThread);
		finish(pim.mCheckThread);
	}

	/** The lip colours after the stand-in server's update: changed and added products. */
	static void assertUpdatedLipColors(ProductItemManager pim) {
		// Compared with the bundled red lip colours [Ruby, Berry, Rose], the updated list is
		// [Scarlet, Coral, Berry, Rose], so both changed and added products must take effect.
		assertEquals("[Scarlet, Coral, Berry, Rose]", shades(pim.getProductsDataByColor(
				ProductItemManager.CATEGORY_LIPCOLOR, ProductItemManager.EColor.RED.getColor())).toString());
		assertArrayEquals(new String[] {"ALBA", "BRIO", "CORRA", "DOVA"},
				pim.getProductsBrandsByCategory(ProductItemManager.CATEGORY_LIPCOLOR));
	}

	static List<String> shades(List<ProductsData> list) {
		List<String> out = new ArrayList<>();
		for (ProductsData d : list) out.add(d.shade);
		return out;
	}

	@Test
	public void loadsBundledProductsAndSearches() throws Exception {
		Recorder r = new Recorder();
		ProductItemManager pim = load(r);
		assertEquals("[loaded asset://Database]", r.calls.toString());

		// Categories 0 through 9 must each hold at least three products, ordered by non-increasing
		// saturation of their colour.
		for (int c = 0; c < 10; c++) {
			ArrayList<ProductsData> list = pim.getProductsDataByCategory(c);
			assertTrue("category " + c, list.size() >= 3);
			for (int i = 1; i < list.size(); i++)
				assertTrue(ProductItemManager.getSaturation(list.get(i - 1).color)
						>= ProductItemManager.getSaturation(list.get(i).color));
		}
		// "Brio" and "brio" are one brand.
		assertArrayEquals(new String[] {"BRIO", "CORRA"}, pim.getProductsBrandsByCategory(ProductItemManager.CATEGORY_LIPGLOSS));

		// " RUBY " finding shade Ruby means the keyword is trimmed and matched without case. A
		// miss such as "teal" gives an empty list rather than null, and brand "alba" finds ALBA's
		// products.
		assertEquals("[Ruby]", shades(pim.getProductsDataByKeyword(ProductItemManager.CATEGORY_LIPCOLOR, " RUBY ")).toString());
		assertEquals(0, pim.getProductsDataByKeyword(ProductItemManager.CATEGORY_LIPCOLOR, "teal").size());
		assertEquals("[Forest, Ink]", shades(pim.getProductsDataByBrand(ProductItemManager.CATEGORY_EYELINER, "alba")).toString());
		ArrayList<ProductsData> byColor = pim.getProductsDataByColor(ProductItemManager.CATEGORY_LIPCOLOR,
				ProductItemManager.EColor.RED.getColor());
		assertEquals("[Ruby, Berry, Rose]", shades(byColor).toString());
	}

	@Test
	public void malformedItemFailsTheLoad() {
		ProductItemManager pim = new ProductItemManager();
		// An empty string is rejected with false, but an item missing its fields throws; in either
		// case category 0 must be left empty.
		assertFalse(pim.loadDataFromJSONStr(""));
		try {
			pim.loadDataFromJSONStr("[{\"shadehide\":0,\"isVisibleOnMobile\":1,\"ProductId\":1,\"brand\":\"X\"}]");
			fail("a product without its fields was accepted");
		} catch (RuntimeException expected) {
			assertEquals(0, pim.getProductsDataByCategory(0).size());
		}
	}

	@Test
	public void updatesFromTheServerIntoANewFolder() throws Exception {
		mServer = StubServer.start();
		AppKeys.getShared().serverUrl = mServer.url();
		// 400 MB free on external storage, so the manager may update.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);

		Recorder r = new Recorder();
		ProductItemManager pim = load(r);
		// "changes 6" appears only because a server URL is set; the bundled-only test sees just
		// the loaded call.
		assertEquals("[loaded asset://Database, changes 6]", r.calls.toString());

		r.calls.clear();
		pim.updateData();
		finish(pim.mUpdateThread);
		// Progress goes 50 then 100 before the result, and the failed update below reports the
		// same steps, so only the final flag tells success.
		assertEquals("[progress 50, progress 100, updated true]", r.calls.toString());
		// The stored folder index 0 matches the products0 folder the next manager loads; -1 is the
		// default read when nothing is stored.
		assertEquals(0, pim.getPreference().getInt(ProductItemManager.PREFS_CURRENT_DIR, -1));

		// A new manager reads the new folder: changed and added products, and nothing left to fetch.
		Recorder r2 = new Recorder();
		ProductItemManager updated = load(r2);
		// Exactly one call means the fresh manager loaded products0 and made no
		// onCheckForUpdateFinished call at all.
		assertEquals(1, r2.calls.size());
		assertTrue(r2.calls.get(0), r2.calls.get(0).endsWith("/products0"));
		assertUpdatedLipColors(updated);
		// Loading again on the first manager replaces its lists instead of adding to them.
		reload(pim);
		assertUpdatedLipColors(pim);

		// Server down: the update fails and the recorded folder stays.
		mServer.stop();
		mServer = null;
		r2.calls.clear();
		updated.updateData();
		finish(updated.mUpdateThread);
		assertEquals("[progress 50, progress 100, updated false]", r2.calls.toString());
		// Read through pim, which sees the same stored index as updated, the manager whose update
		// just failed.
		assertEquals(0, pim.getPreference().getInt(ProductItemManager.PREFS_CURRENT_DIR, -1));
	}
}
