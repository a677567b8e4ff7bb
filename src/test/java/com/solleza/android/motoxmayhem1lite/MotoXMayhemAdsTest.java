/*
 * Tests the ad manager on its own in a RelativeLayout added over the launched activity, with the
 * banner as the layout's child 0. A requested ad arrives only when the main looper is idled. The
 * tests cover display wishes made before an ad arrives, pause and resume, the tap flag and the
 * five position values.
 */
package com.solleza.android.motoxmayhem1lite;

import static com.solleza.android.motoxmayhem1lite.GameHost.launch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.AdView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad manager, created by its caller with the activity and a RelativeLayout. */
@RunWith(RobolectricTestRunner.class)
public class MotoXMayhemAdsTest {
	private RelativeLayout layout;
	private MotoXMayhemAds ads;

	@Before
	public void createAds() {
		MotoXMayhemLite activity = launch().get();
		layout = new RelativeLayout(activity);
		activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ads = new MotoXMayhemAds(activity, layout);
	}

	private View banner() {
		return layout.getChildAt(0);
	}

	/**
	 * Runs posted work on the main looper, which is when a requested ad arrives.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aReceivedAdShowsWhenDisplayIsWantedAndFollowsPauseAndResume() {
		ads.displayAd(3);
		// Before the ad arrives its width is 0. Once it has arrived, it is ready, shown and 320 by
		// 50.
		assertEquals(0, ads.getAdWidth());
		idle();
		assertEquals(1, ads.isAdReady());
		assertEquals(View.VISIBLE, banner().getVisibility());
		assertEquals(Arrays.asList(320, 50), Arrays.asList(ads.getAdWidth(), ads.getAdHeight()));
		ads.hideAd();
		assertEquals(View.INVISIBLE, banner().getVisibility());
		ads.displayAd(0);
		assertEquals(View.VISIBLE, banner().getVisibility());
		// Pause hides the banner and resume shows it again, because display is still wanted.
		ads.onAppPause();
		assertEquals(View.INVISIBLE, banner().getVisibility());
		ads.onAppResume();
		assertEquals(View.VISIBLE, banner().getVisibility());
		// Destroy removes the banner from the layout.
		ads.destroy();
		assertEquals(0, layout.getChildCount());
	}

	@Test
	public void anAdPausedBeforeItArrivesIsRequestedAgainOnResume() {
		ads.displayAd(0);
		// When the app is paused before the ad arrives, resume must request it again for it to
		// show.
		ads.onAppPause();
		ads.onAppResume();
		idle();
		assertEquals(1, ads.isAdReady());
		assertEquals(View.VISIBLE, banner().getVisibility());
	}

	@Test
	public void aTapOnTheBannerIsReportedUntilReset() {
		ads.displayAd(0);
		idle();
		assertEquals(0, ads.wasAdClicked());
		// Presenting a screen sets the clicked flag. After a reset, leaving the application sets
		// it again.
		ads.onPresentScreen((AdView) banner());
		assertEquals(1, ads.wasAdClicked());
		ads.resetAdClicked();
		ads.onLeaveApplication((AdView) banner());
		assertEquals(1, ads.wasAdClicked());
	}

	@Test
	public void anAdThatArrivesOnceDisplayIsNoLongerWantedStaysHidden() {
		ads.displayAd(1);
		// Asking isAdReady before the ad has arrived withdraws the wish to display it, so the ad
		// that arrives later stays hidden. In the second round, hideAd keeps resume from showing
		// the banner either.
		assertEquals(0, ads.isAdReady());
		idle();
		assertEquals(View.INVISIBLE, banner().getVisibility());
		ads.displayAd(1);
		ads.hideAd();
		ads.onAppResume();
		assertEquals(View.INVISIBLE, banner().getVisibility());
	}

	@Test
	public void positionsFollowTheFourRulesAndTopCenterOutOfRange() {
		// Positions 0 to 3 map to top left, top centre, top right and centre. Position 4 is out of
		// range and falls back to top centre.
		int[][] rules = {
				{ RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT },
				{ RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_HORIZONTAL },
				{ RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT },
				{ RelativeLayout.CENTER_VERTICAL, RelativeLayout.CENTER_HORIZONTAL },
				{ RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_HORIZONTAL } };
		int[] positions = { 0, 1, 2, 3, 4 };
		for (int i = 0; i < positions.length; i++) {
			ads.displayAd(positions[i]);
			idle();
			int[] given = ((RelativeLayout.LayoutParams) banner().getLayoutParams()).getRules();
			// Counting the rules that are set, and expecting exactly two, shows that the rules of
			// the previous position were cleared.
			int set = 0;
			for (int rule : given) {
				set += (rule != 0) ? 1 : 0;
			}
			assertEquals("position " + positions[i], 2, set);
			assertEquals(RelativeLayout.TRUE, given[rules[i][0]]);
			assertEquals(RelativeLayout.TRUE, given[rules[i][1]]);
		}
	}
}
