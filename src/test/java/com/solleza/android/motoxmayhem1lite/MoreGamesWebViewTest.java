/*
 * Tests the more-games page on its own. It is hosted in a RelativeLayout added over the launched
 * activity's content. The page is built with the activity's native interface, so its button and
 * page events can be checked on the engine shadow. While the page is shown, the web view and the
 * exit button are the layout's children 0 and 1.
 */
package com.solleza.android.motoxmayhem1lite;

import static com.solleza.android.motoxmayhem1lite.GameHost.engine;
import static com.solleza.android.motoxmayhem1lite.GameHost.launch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.solleza.android.motoxmayhemnative.NativeInterfaceImpl;
import com.solleza.android.motoxmayhemnative.ShadowNativeInterfaceImpl;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The more-games page, created by its caller with the activity and a RelativeLayout. */
@RunWith(RobolectricTestRunner.class)
public class MoreGamesWebViewTest {
	private MotoXMayhemLite activity;
	private RelativeLayout layout;
	private NativeInterfaceImpl nativeInterface;
	private MoreGamesWebView page;

	@Before
	public void createPage() {
		activity = launch().get();
		// A fresh layout holds only the page's views, so its child count reflects the page alone.
		layout = new RelativeLayout(activity);
		activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		nativeInterface = ReflectionHelpers.getField(activity, "m_NativeInterface");
		page = new MoreGamesWebView(activity, layout, nativeInterface);
	}

	/**
	 * Loads and shows the page, then reads the URL last loaded into the web view at child 0.
	 */
	private String loadedUrl() {
		page.LoadHtmlPageOnMainThread("moregames.html");
		page.SetVisibleOnMainThread(true);
		return shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void thePageShowsFullScreenWithItsExitButtonAndReportsToTheEngine() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals("file:///" + activity.getExternalFilesDir(null).getAbsolutePath() + "/moregames.html", loadedUrl());
		WebView web = (WebView) layout.getChildAt(0);
		assertEquals(Arrays.asList(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
				Arrays.asList(web.getLayoutParams().width, web.getLayoutParams().height));
		// The exit button is child 1. It is pinned to the bottom right and drawn from
		// menu_moregames_webview_exit_right.
		ImageButton exit = (ImageButton) layout.getChildAt(1);
		int[] rules = ((RelativeLayout.LayoutParams) exit.getLayoutParams()).getRules();
		assertEquals(Arrays.asList(RelativeLayout.TRUE, RelativeLayout.TRUE),
				Arrays.asList(rules[RelativeLayout.ALIGN_PARENT_RIGHT], rules[RelativeLayout.ALIGN_PARENT_BOTTOM]));
		assertEquals(R.drawable.menu_moregames_webview_exit_right, shadowOf(exit.getDrawable()).getCreatedFromResId());

		// The exit tap, a finished load and a failed load each reach the engine exactly once.
		exit.performClick();
		page.onPageFinished(web, "file:///moregames.html");
		page.onReceivedError(web, -2, "offline", "file:///moregames.html");
		ShadowNativeInterfaceImpl engine = engine(activity);
		assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(engine.webViewBackButtons, engine.webViewLoadsFinished, engine.webViewLoadsFailed));

		// Destroying removes both views, and showing the page afterwards adds nothing back.
		page.DestroyHtmlPageOnMainThread();
		assertEquals(0, layout.getChildCount());
		page.SetVisibleOnMainThread(true);
		assertEquals(0, layout.getChildCount());
	}

	@Test
	public void withoutWritableExternalStorageThePageLoadsFromTheInternalFilesFolder() {
		// Read-only storage still counts as available for argument 0. Yet the page falls back to
		// the internal files folder, so its choice requires storage that can be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertEquals(1, nativeInterface.IGetExternalStorageAvailable(0));
		assertEquals("file:///" + activity.getFilesDir().getAbsolutePath() + "/moregames.html", loadedUrl());
	}

	@Test
	public void showingAShownPageAgainKeepsItShown() {
		page.LoadHtmlPage("moregames.html");
		page.SetVisible(true);
		// A second show adds no duplicate views: the layout keeps just the web view and the
		// button. Hiding then removes both.
		page.SetVisible(true);
		assertEquals(2, layout.getChildCount());
		page.SetVisible(false);
		assertEquals(0, layout.getChildCount());
	}
}
