/*
 * Robolectric tests that drive a launched MotoXMayhemLite through its activity-side services: the
 * ad banner's placement, visibility and reloads, location fixes feeding ad requests, the device id
 * string, the two licence dialogs and the toast. Most tests start from GameHost.launch(). Private
 * fields such as m_AdView and mLicenseCheckerCallback are read by name with ReflectionHelpers, so
 * renaming them in the activity breaks these tests. After any step whose effect may be posted to
 * the main looper, the looper is idled before the assertions run.
 */
package com.solleza.android.motoxmayhem1lite;

import static com.solleza.android.motoxmayhem1lite.GameHost.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The banner, the device id, the licence dialogs and the toast. */
@RunWith(RobolectricTestRunner.class)
public class ActivityServicesTest {
	/**
	 * Returns whatever AdView the activity holds in its private field at the moment of the call,
	 * so calling it again after an action shows whether the object was replaced.
	 */
	private static AdView banner(MotoXMayhemLite activity) {
		return ReflectionHelpers.getField(activity, "m_AdView");
	}

	/**
	 * Puts x and y into lists so that a mismatch reports both coordinates at once. The cast
	 * assumes the view sits in an AbsoluteLayout.
	 */
	private static void assertAt(int x, int y, View view) {
		AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
		assertEquals(Arrays.asList(x, y), Arrays.asList(at.x, at.y));
	}

	@Test
	public void theBannerMovesShowsHidesAndReloads() {
		MotoXMayhemLite activity = launch().get();
		AdView banner = banner(activity);
		// A fully launched activity already reports a ready banner sized 320 by 50.
		assertEquals(1, activity.isAdReady());
		assertEquals(Arrays.asList(320, 50), Arrays.asList(banner.getWidth(), banner.getHeight()));

		activity.displayAdCenter();
		// Moving the banner must reuse the same AdView, not replace it with a new one.
		assertSame(banner, banner(activity));
		// The expected corner is the centre point less half the banner. 160 and 235 are half of
		// 320 and 470, so x = 160 - 160 = 0 and y = 235 - 25 = 210.
		assertAt(160 - 160, 235 - 25, banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		activity.hideAd();
		assertEquals(View.INVISIBLE, banner.getVisibility());
		activity.displayAdUpperLeft();
		assertAt(0, 0, banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		AdRequest before = banner.getLastRequest();
		activity.refreshAd();
		// assertNotSame compares identity, so refreshAd must build a new AdRequest rather than
		// send the previous object again.
		assertNotSame(before, banner.getLastRequest());
	}

	@Test
	public void isAdReadyHidesABannerThatIsNotReady() {
		// The activity is only created, never started or resumed, so the banner has no ad yet.
		// isAdReady then reports 0 and forces the banner invisible, even though the test made it
		// visible.
		MotoXMayhemLite activity = Robolectric.buildActivity(MotoXMayhemLite.class).create().get();
		AdView banner = banner(activity);
		banner.setVisibility(View.VISIBLE);
		assertEquals(0, activity.isAdReady());
		assertEquals(View.INVISIBLE, banner.getVisibility());
	}

	@Test
	public void eachOfTheFirstThreeFixesSendsARequestThenUpdatesStop() {
		MotoXMayhemLite activity = launch().get();
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The fixes carry latitudes 1, 2 and 3, so each ad request can be matched to the fix it
		// carries. The clock moves 3 seconds per fix and each location is stamped with the new
		// time, so every fix is later than the one before.
		for (int fix = 1; fix <= 3; fix++) {
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(fix);
			ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
			location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(locations).simulateLocation(location);
			// Delivers the queued location callback, and any ad reload it posts, before the
			// request is inspected.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(fix, banner(activity).getLastRequest().getLocation().getLatitude(), 0);
		}
		// After the third fix the activity is no longer among the registered location listeners.
		assertFalse(shadowOf(locations).getRequestLocationUpdateListeners().contains(activity));
	}

	@Test
	public void deviceIdIsTheMangledIdOrItsFallbackOrZero() {
		MotoXMayhemLite activity = launch().get();
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Three cases are checked in turn. First a telephony id is present. Then a null id falls
		// back to ANDROID_ID. Finally, without the phone-state permission, the result is "0". The
		// expected strings are the fixed outputs of GetDeviceID for these inputs.
		shadowOf(telephony).setDeviceId("A0");
		assertEquals("6649", activity.GetDeviceID());
		shadowOf(telephony).setDeviceId(null);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9f");
		assertEquals("67666980776996" + "58103", activity.GetDeviceID());
		shadowOf(telephony).setReadPhoneStatePermission(false);
		assertEquals("0", activity.GetDeviceID());
	}

	@Test
	public void notLicensedDialogBuyAppOpensTheMarketPageAndFinishes() {
		MotoXMayhemLite activity = launch().get();
		// With no licensing error reported, dialog id 0 is the not-licensed dialog. The next test
		// shows the same id giving the error dialog once applicationError has been called.
		activity.showDialog(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Application Not Licensed", shadowOf(dialog).getTitle());
		// The positive button opens the market page for the lite package and finishes the
		// activity. Idling runs anything the click posted before the started intent is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.solleza.android.motoxmayhem1lite", market.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void licensingErrorDialogExitFinishes() {
		MotoXMayhemLite activity = launch().get();
		LicenseCheckerCallback callback = ReflectionHelpers.getField(activity, "mLicenseCheckerCallback");
		// Reporting an application error through the activity's own callback changes which dialog
		// id 0 shows.
		callback.applicationError(LicenseCheckerCallback.ApplicationErrorCode.CHECK_FAILED);
		activity.showDialog(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("License Verification Failed", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Exit only finishes the activity; it starts no other activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void toastShowsTheTextShortly() {
		MotoXMayhemLite activity = launch().get();
		activity.toast("Track unlocked");
		// Both the text and the short duration are checked.
		assertEquals("Track unlocked", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}
}
