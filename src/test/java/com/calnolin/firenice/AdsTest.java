/*
 * Robolectric tests that drive the banner, interstitial, AppLovin and Tapjoy managers and check
 * the callbacks recorded for native code and the log lines. Each starts the game activity with
 * launch and runs queued work with idle; callbacks named with RS. are collected in order, and
 * AdNetworkStandIn.setFill(false) makes later loads report no fill.
 */
package com.calnolin.firenice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bradaza.cywjavalib.RSFacebookManager;
import com.facebook.ads.AdNetworkStandIn;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.tapjoy.TapjoyConnect;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdsTest extends GameTest {

	private static InterstitialAd interstitial() throws Exception {
		return (InterstitialAd) staticField(RSFacebookManager.class, "interstitialAd");
	}

	private static List<String> rs() {
		return NativeCallbacks.named("RS.");
	}

	@Test
	public void bannerLoadsShowsHidesAndReportsClicksAndNoFill() throws Exception {
		launch();
		RSFacebookManager.InitializeFBAdBanner("banner-1", "hash");
		RSFacebookManager.ShowFBBanner(false);
		// Before idle the load has not finished, so showing adds no banner view.
		assertFalse(lastContentChild() instanceof AdView);
		idle();
		RSFacebookManager.ShowFBBanner(false);
		AdView banner = (AdView) lastContentChild();
		FrameLayout.LayoutParams bottom = (FrameLayout.LayoutParams) banner.getLayoutParams();
		assertEquals(Gravity.BOTTOM, bottom.gravity);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, bottom.height);
		// A repeat show of a banner already visible adds nothing to the recorded callbacks, which
		// the final list checks.
		RSFacebookManager.ShowFBBanner(false);
		banner.click();
		idle();
		RSFacebookManager.HideFBBanner();
		assertFalse(lastContentChild() instanceof AdView);
		// Showing with true moves the same banner to the top, so the view is reused rather than
		// rebuilt.
		RSFacebookManager.ShowFBBanner(true);
		assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		RSFacebookManager.HideFBBanner();

		AdNetworkStandIn.setFill(false);
		RSFacebookManager.InitializeFBAdBanner("banner-2", "hash");
		idle();
		// The second banner's load fails for lack of fill, adding bannerFailed after the first
		// banner's loaded and clicked events.
		assertEquals("[RS.bannerLoaded[], RS.bannerClicked[], RS.bannerFailed[]]", rs().toString());
	}

	@Test
	public void createBannerAdSpansTheScreenWidth() throws Exception {
		launch();
		RSFacebookManager.CreateBannerAd("banner-3");
		idle();
		assertEquals("[RS.bannerLoaded[]]", rs().toString());
		RSFacebookManager.ShowFBBanner(true);
		View banner = lastContentChild();
		assertTrue(banner instanceof AdView);
		Point screen = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(screen);
		// The banner spans the display width in pixels and has a minimum height of 50.
		assertEquals(screen.x, banner.getLayoutParams().width);
		assertEquals(50, banner.getMinimumHeight());
	}

	@Test
	public void interstitialNeedsInitialisationThenLoadsShowsAndReports() throws Exception {
		launch();
		RSFacebookManager.ShowFBInterstitial();
		RSFacebookManager.ShowInterstitialAd();
		idle();
		// Without InitializeFBInterstitial both show calls are ignored and nothing reaches the ad
		// network log.
		assertTrue(logs("FacebookAdsStandIn").isEmpty());

		RSFacebookManager.InitializeFBInterstitial("inter-1", "bid-7");
		RSFacebookManager.ShowFBInterstitial();
		idle();
		// Showing before any load first loads with the given bid, then shows.
		assertEquals("[load interstitial inter-1 bid bid-7, show interstitial inter-1]", logs("FacebookAdsStandIn").toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		interstitial().click();
		interstitial().dismiss();
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		RSFacebookManager.ShowInterstitialAd();
		idle();
		interstitial().dismiss();
		idle();
		// The fifth log entry is the destroy, coming after the second show is dismissed.
		assertEquals("destroy interstitial inter-1", logs("FacebookAdsStandIn").get(4));
		AdNetworkStandIn.setFill(false);
		RSFacebookManager.ShowInterstitialAd();
		RSFacebookManager.ShowFBInterstitial();
		idle();
		// Both calls after setFill(false) fail, one interstitialFailed each, after the two loaded
		// and dismissed runs.
		assertEquals("[RS.interstitialLoaded[], RS.interstitialClicked[], RS.interstitialDismissed[],"
				+ " RS.interstitialLoaded[], RS.interstitialDismissed[], RS.interstitialFailed[], RS.interstitialFailed[]]", rs().toString());
	}

	@Test
	public void appLovinShowsItsInterstitial() throws Exception {
		launch();
		AppLovinManager.InitAppLovin();
		AppLovinManager.DisplayInterstitial();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The two initialize entries show the SDK being initialised once in each of these two
		// calls.
		assertEquals("[initialize com.calnolin.firenice, initialize com.calnolin.firenice, interstitial shown]",
				logs("AppLovinStandIn").toString());
	}

	@Test
	public void resumeAfterTheOfferWallAsksForThePoints() throws Exception {
		launch();
		TapjoyConnect.setPointsBalance(25);
		TapjoyManager.launchedOfferWall = true;
		// The first resume with the flag set asks for points once and clears the flag; the second
		// resume, with the flag clear, asks for nothing, so one points request and one log line
		// result.
		controller.pause().resume();
		idle();
		assertFalse(TapjoyManager.launchedOfferWall);
		assertEquals("[points points = 25]", logs("Tapjoy").toString());
		controller.pause().resume();
		idle();
		assertEquals(1, logs("Tapjoy").size());
		assertEquals(1, java.util.Collections.frequency(logs("TapjoyStandIn"), "get points TAPJOY_APP_ID"));
	}
}
