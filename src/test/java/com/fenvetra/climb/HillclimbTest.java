/*
 * Tests the hillclimb activity under Robolectric by checking what it sets up, what it logs under
 * the cocos2dcpp tag and what it opens, reads and releases. Each test launches through Start,
 * which signs the package before create runs. The test then idles the main looper so that posted
 * work has finished before it asserts. Purchases run through the IabHelper stub, whose static paid
 * flag and owned list last across calls and across tests.
 */
package com.fenvetra.climb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.iab.util.IabHelper;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HillclimbTest {
	/**
	 * Launches with the debug certificate, so the signature check passes and the process is not
	 * killed (compare the marker test, where it is).
	 */
	private hillclimb start() throws Exception {
		return Start.launch(Start.debugCertificate()).get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String heard() {
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2dcpp")) {
			text.append(item.msg).append('\n');
		}
		// Clearing the log here means each call returns only what was logged since the last call,
		// so the buy test can assert one outcome at a time.
		ShadowLog.clear();
		return text.toString();
	}

	/**
	 * Replies to the purchase screen the billing helper started, as the store would. The result
	 * code says whether the screen closed paid, and the extra carries the store's response. Idling
	 * afterwards lets the outcome reach the log.
	 */
	private static void answer(Activity activity, int resultCode, int response) {
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(screen, resultCode, new Intent().putExtra(IabHelper.RESPONSE_CODE, response));
		idle();
	}

	@Test
	public void startShowsTheGameUnderTheBannerAndGivesTheGameItsProducts() throws Exception {
		hillclimb activity = start();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof GLSurfaceView);
		assertTrue(((RelativeLayout) content.getChildAt(1)).getChildAt(0) instanceof AdView);
		String heard = heard();
		// HILLCLIMB_PRODUCTS must be set to comma-separated ids; if it is unset, getenv gives null
		// and split throws.
		for (String id : System.getenv("HILLCLIMB_PRODUCTS").split(",")) {
			assertTrue(heard, heard.contains(id + "=SkuDetails(" + id + ")"));
		}
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void aSignatureWithoutTheMarkerKillsTheProcess() {
		Start.launch(new Signature(new byte[] { 0x22, 0x33 }));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void buyEndsAsTheStoreAnswers() throws Exception {
		hillclimb activity = start();
		heard();
		hillclimb.buy("coins_small");
		idle();
		// A result that is not the store's reply must log nothing and leave the purchase pending
		// for the real reply that follows.
		activity.onActivityResult(1, Activity.RESULT_OK, null);
		assertEquals("", heard());
		// A cancelled screen becomes response -1005 in the stub, which the game hears as
		// cancelledTransaction.
		answer(activity, Activity.RESULT_CANCELED, 0);
		assertEquals("cancelledTransaction\n", heard());

		hillclimb.buy("coins_small");
		idle();
		// RESULT_OK with response 7 is not a payment, so the stub passes 7 on with a null
		// purchase.
		answer(activity, Activity.RESULT_OK, 7);
		assertEquals("didFailedTransaction 7 null\n", heard());

		hillclimb.buy("coins_small");
		// A second buy while the first is still pending must be refused: the game hears
		// cancelledTransaction and a retry toast is shown.
		hillclimb.buy("coins_large");
		idle();
		assertEquals("cancelledTransaction\n", heard());
		assertEquals("Please retry in a few seconds.", ShadowToast.getTextOfLatestToast());

		// With setup marked not done, buy must still end in cancelledTransaction.
		hillclimb.mSetupDone = false;
		hillclimb.buy("coins_small");
		idle();
		assertEquals("cancelledTransaction\n", heard());
	}

	@Test
	public void aPaidPurchaseIsCompletedAndConsumed() throws Exception {
		hillclimb activity = start();
		heard();
		// sPaid is private in the stub, so reflection turns it on; the finally resets it because
		// the static flag would otherwise carry into later tests.
		Field paid = IabHelper.class.getDeclaredField("sPaid");
		paid.setAccessible(true);
		paid.set(null, true);
		try {
			hillclimb.buy("coins_large");
			idle();
			answer(activity, Activity.RESULT_OK, 0);
		} finally {
			paid.set(null, false);
		}
		assertEquals("didCompleteTransaction Purchase(coins_large)\n", heard());
		// A second product request must not complete the purchase again, which holds only if the
		// purchase was consumed and so left the stub's owned list.
		hillclimb.requestProducts();
		idle();
		assertFalse(heard().contains("didCompleteTransaction"));
	}

	@Test
	public void rateAppOpensTheStorePage() throws Exception {
		hillclimb activity = start();
		hillclimb.rateApp();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("market://details?id=com.fenvetra.climb"), intent.getData());
	}

	@Test
	public void showAdAndHideAdSetTheBannersVisibility() throws Exception {
		start();
		hillclimb.hideAd();
		idle();
		assertEquals(View.GONE, hillclimb.mAdView.getVisibility());
		hillclimb.showAd();
		idle();
		assertEquals(View.VISIBLE, hillclimb.mAdView.getVisibility());
	}

	@Test
	public void androidIdIsTheDevicesSetting() throws Exception {
		hillclimb activity = start();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "8f1e2d3c4b5a6978");
		assertEquals("8f1e2d3c4b5a6978", hillclimb.androidId());
	}

	@Test
	public void helpersTheGameCalls() {
		// The two leading spaces and the one trailing space are not counted: 5 is the length of
		// climb.
		assertEquals(5, hillclimb.charactorLength("  climb "));
		assertNotSame(hillclimb.getNewHashMap(), hillclimb.getNewHashMap());
		// Passes as long as the call does not throw.
		hillclimb.flurryEvent("level", hillclimb.getNewHashMap());
	}

	@Test
	public void destroyDisposesTheBillingHelper() throws Exception {
		// Runs the full lifecycle down to destroy, after which the static helper must be cleared.
		Start.launch(Start.debugCertificate()).pause().stop().destroy();
		assertNull(hillclimb.mHelper);
	}
}
