/*
 * Exercises MiscManager and the library's RSGenericUtils and CYWUtil against a launched
 * FireAndIce. The areas covered are typed preferences, device and app facts, the web overlays with
 * their close and store links, dialogs, sharing intents, and an HTTP request plus an image
 * download served by a local HttpServer. Many calls do their work on the main looper, so tests
 * call idle() or waitFor before asserting. Calls meant for the native side are read back through
 * NativeCallbacks.named. Where MiscManager and RSGenericUtils offer the same call, the test
 * expects both to give the same result.
 */
package com.calnolin.firenice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.bradaza.cywjavalib.CYWUtil;
import com.bradaza.cywjavalib.RSGenericUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class MiscTest extends GameTest {

	@Test
	public void preferencesKeepEachTypeAndGetIntegerFallsBackOnAMismatch() throws Exception {
		launch();
		MiscManager.SaveLong("coins", 12345678901L);
		MiscManager.SaveBoolean("music", true);
		MiscManager.SaveInteger("level", 7);
		MiscManager.SaveString("name", "Ice");
		assertEquals(12345678901L, MiscManager.GetLong("coins", 0));
		assertTrue(MiscManager.GetBoolean("music", false));
		assertEquals(7, MiscManager.GetInteger("level", 0));
		assertEquals("Ice", MiscManager.GetString("name", ""));
		// "name" holds a string, so asking for it as an integer returns the default 3 instead of
		// throwing.
		assertEquals(3, MiscManager.GetInteger("name", 3));
		// The values land in the "Preferences" shared preferences file.
		assertEquals("Ice", activity.getSharedPreferences("Preferences", 0).getString("name", ""));
	}

	@Test
	public void deviceAndAppFacts() throws Exception {
		launch();
		// Version code "2" and version name "1.1" are expected from each of the three helpers. The
		// default build reports store 0.
		assertEquals("2", MiscManager.GetVersionCode());
		assertEquals("2", CYWUtil.GetVersionCode());
		assertEquals("2", RSGenericUtils.GetGameVersion());
		assertEquals("1.1", MiscManager.GetVersionName());
		assertEquals("1.1", CYWUtil.GetVersionName());
		assertEquals("1.1", RSGenericUtils.GetVersionName());
		assertEquals(0, MiscManager.GetAndroidStore());
		assertEquals("android", RSGenericUtils.GetPlatform());
		assertEquals("000000000000000", MiscManager.GetFBAppID());
		assertEquals("000000000000000", RSGenericUtils.GetFacebookAppID());
		// The device details JSON uses the keys device, model and version for Build.MANUFACTURER,
		// Build.MODEL and Build.VERSION.RELEASE.
		JSONObject details = new JSONObject(RSGenericUtils.GetDeviceDetails());
		assertEquals(Build.MANUFACTURER, details.getString("device"));
		assertEquals(Build.MODEL, details.getString("model"));
		assertEquals(Build.VERSION.RELEASE, details.getString("version"));
		assertEquals(Build.MODEL, MiscManager.GetDeviceModel());

		// With ANDROID_ID null, both id getters run on a daemon thread joined for at most 3
		// seconds, so a blocked call cannot hang the test. The thread must finish in time with
		// both results empty, since an unfinished thread leaves null.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		String[] noId = new String[1];
		Thread idReader = new Thread(() -> noId[0] = MiscManager.GetDeviceID() + RSGenericUtils.GetDeviceIdentifier());
		idReader.setDaemon(true);
		idReader.start();
		idReader.join(3000);
		assertEquals("", noId[0]);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", MiscManager.GetDeviceID());
		assertEquals("a1b2c3", RSGenericUtils.GetDeviceIdentifier());

		// On the main thread the advertiser id is "". On a worker thread both getters return the
		// same 36-character id, and isMainThread reports false there.
		assertEquals("", MiscManager.GetAdvertiserID());
		assertTrue(MiscManager.isMainThread());
		String[] offMain = new String[3];
		Thread worker = new Thread(() -> {
			offMain[0] = MiscManager.GetAdvertiserID();
			offMain[1] = RSGenericUtils.GetAdvertisingIdentifier();
			offMain[2] = String.valueOf(MiscManager.isMainThread());
		});
		worker.start();
		worker.join();
		assertEquals(36, offMain[0].length());
		assertEquals(offMain[0], offMain[1]);
		assertEquals("false", offMain[2]);

		assertTrue(MiscManager.IsConnectedToNetwork());
		// Clearing the active network info makes both helpers report no connection.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(MiscManager.IsConnectedToNetwork());
		assertFalse(RSGenericUtils.IsConnectedToNetwork());

		assertTrue(MiscManager.IsAppInstalled("com.calnolin.firenice"));
		assertFalse(MiscManager.IsAppInstalled("com.example.absent"));
		assertFalse(RSGenericUtils.IsAppInstalled("fb://profile"));
		ResolveInfo facebook = new ResolveInfo();
		facebook.activityInfo = new ActivityInfo();
		facebook.activityInfo.packageName = "com.facebook.katana";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile")), facebook);
		assertTrue(RSGenericUtils.IsAppInstalled("fb://profile"));

		// Messaging support follows the FEATURE_TELEPHONY system feature.
		assertFalse(MiscManager.IsMessagingSupported());
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		assertTrue(MiscManager.IsMessagingSupported());
		assertFalse(MiscManager.FileExistInAssets("absent.png"));
	}

	private WebView lastOverlay() {
		// The newest overlay, taken as the last child of the content frame.
		return (WebView) lastContentChild();
	}

	@Test
	public void overlaysLoadTheirUrlAndCloseOrLeaveForTheStore() throws Exception {
		launch();
		MiscManager.ShowCrossPromo("https://crosspromo.example/games");
		idle();
		WebView promo = lastOverlay();
		assertEquals("https://crosspromo.example/games", shadowOf(promo).getLastLoadedUrl());
		// A URL ending in webViewCall returns false and, once posted work runs, removes the
		// overlay and clears CrossPromoView.webView.
		assertFalse(shadowOf(promo).getWebViewClient().shouldOverrideUrlLoading(promo, "https://crosspromo.example/webViewCall"));
		idle();
		assertNull(CrossPromoView.webView);
		assertNull(promo.getParent());

		// With activity checks on, startActivity fails unless some activity resolves the intent,
		// so a browser is registered for the store URL first.
		shadowOf(activity.getApplication()).checkActivities(true);
		String store = "https://play.google.com/store/apps/details?id=com.example.game";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), browser);
		MiscManager.ShowCrossPromo("https://crosspromo.example/games");
		idle();
		promo = lastOverlay();
		// The store link is handled by the overlay (true) and starts an ACTION_VIEW for the same
		// URL.
		assertTrue(shadowOf(promo).getWebViewClient().shouldOverrideUrlLoading(promo, store));
		idle();
		assertEquals(store, shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/B00CI8BEFW")), browser);
		MiscManager.ShowCrossPromo("https://crosspromo.example/games");
		idle();
		promo = lastOverlay();
		shadowOf(promo).getWebViewClient().shouldOverrideUrlLoading(promo, "http://www.amazon.com/gp/product/B00CI8BEFW");
		assertEquals("amzn://apps/B00CI8BEFW", shadowOf(activity).getNextStartedActivity().getDataString());

		MiscManager.ShowLikeScreen("https://like.example/index.php");
		idle();
		WebView like = lastOverlay();
		assertEquals("https://like.example/index.php", shadowOf(like).getLastLoadedUrl());
		assertTrue(MiscManager.IsWebViewActive());
		assertNotNull(shadowOf(like).getJavascriptInterface("JSInterface"));
		// Returning false here closes the like screen at once: IsWebViewActive is false even
		// before idle.
		assertFalse(shadowOf(like).getWebViewClient().shouldOverrideUrlLoading(like, "https://like.example/webViewCall"));
		assertFalse(MiscManager.IsWebViewActive());
		idle();
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is forced to 16 so the like screen is built without the JSInterface bridge. The
		// finally block restores the real value so later code sees the true SDK.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
		try {
			MiscManager.ShowLikeScreen("https://like.example/index.php");
			idle();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		assertNull(shadowOf(lastOverlay()).getJavascriptInterface("JSInterface"));

		RSGenericUtils.ShowSupportTicket("https://support.example/ticket");
		idle();
		WebView ticket = lastOverlay();
		assertEquals("https://support.example/ticket", shadowOf(ticket).getLastLoadedUrl());
		assertTrue(RSGenericUtils.isSupportTicketActive);
		// The support ticket closes on webViewCall as well, clearing isSupportTicketActive and
		// detaching its WebView.
		shadowOf(ticket).getWebViewClient().shouldOverrideUrlLoading(ticket, "https://support.example/webViewCall");
		idle();
		assertFalse(RSGenericUtils.isSupportTicketActive);
		assertTrue(ticket.getParent() == null);
	}

	@Test
	public void showWebViewOpensTheWebScreenOnTheGivenUrl() throws Exception {
		launch();
		MiscManager.ShowWebView("https://news.example/app");
		// ShowWebView starts WebViewActivity. Building that activity from the started intent shows
		// it loads the URL in its content frame's first child.
		Intent started = shadowOf(activity).getNextStartedActivity();
		WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
		WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://news.example/app", shadowOf(web).getLastLoadedUrl());

		RSGenericUtils.ShowWebView("https://lib.example/page");
		started = shadowOf(activity).getNextStartedActivity();
		// The library's call starts its own WebViewActivity class, not the app's.
		assertEquals(com.bradaza.cywjavalib.WebViewActivity.class.getName(), started.getComponent().getClassName());
		com.bradaza.cywjavalib.WebViewActivity library = Robolectric.buildActivity(com.bradaza.cywjavalib.WebViewActivity.class, started).setup().get();
		web = (WebView) ((ViewGroup) library.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://lib.example/page", shadowOf(web).getLastLoadedUrl());
	}

	private static void click(int which) {
		// Clicks a button on the most recent alert dialog, then runs the work the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	@Test
	public void dialogsShowAndAnswer() throws Exception {
		launch();
		MiscManager.ShowLoader();
		Dialog loader = ShadowDialog.getLatestDialog();
		assertTrue(loader.isShowing());
		MiscManager.HideLoader();
		assertFalse(loader.isShowing());
		RSGenericUtils.ShowLoader();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		RSGenericUtils.HideLoader();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		RSGenericUtils.ShowAlert("Offline", "Check your connection");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Check your connection", shadowOf(alert).getMessage().toString());
		RSGenericUtils.ShowAlert("Offline", "Still offline");
		// A second ShowAlert leaves the first dialog no longer showing.
		assertFalse(alert.isShowing());
		alert = ShadowAlertDialog.getLatestAlertDialog();
		// HideAlertView is called twice from a worker thread. Idle then lets any work it queued
		// run before the check.
		Thread hider = new Thread(() -> {
			RSGenericUtils.HideAlertView();
			RSGenericUtils.HideAlertView();
		});
		hider.start();
		hider.join();
		idle();
		assertFalse(alert.isShowing());

		MiscManager.ShowUpdateAlert("Update", "New version", "Get it", "https://store.example/a");
		// The neutral button of the update alert opens the given URL, from both helpers.
		click(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("https://store.example/a", shadowOf(activity).getNextStartedActivity().getDataString());
		RSGenericUtils.ShowNativeForceUpdateAlert("Update", "New version", "Get it", "https://store.example/b");
		click(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("https://store.example/b", shadowOf(activity).getNextStartedActivity().getDataString());

		MiscManager.UserSupportDialogueBox("Help", "Tell us", "Send", "Cancel");
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Great game");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Thank you for your valuable feedback", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		MiscManager.UserSupportDialogueBox("Help", "Tell us", "Send", "Cancel");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("[Misc.text[Great game], Misc.text[]]", NativeCallbacks.named("Misc.text").toString());

		MiscManager.KeepScreenOn(true);
		// KeepScreenOn(true) sets FLAG_KEEP_SCREEN_ON, and SetAutomaticSleepModeDisable(false)
		// clears it again.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		RSGenericUtils.SetAutomaticSleepModeDisable(false);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		MiscManager.VibrateDevice(250);
		assertEquals(250, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// The quit alert's negative button leaves the activity running, and the positive button
		// finishes it.
		MiscManager.ShowQuitAlert();
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		RSGenericUtils.ShowQuitAlert();
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	private Intent sent() {
		// The next started intent wraps the real one in EXTRA_INTENT, as Intent.createChooser
		// does; this returns the wrapped intent.
		return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void sharingStartsTheRightIntents() throws Exception {
		launch();
		MiscManager.ShowEmailUI();
		assertTrue(sent().getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("https://play.google.com/store/apps/details?id=com.chayowogames.Slots"));
		// After SetAmazonApp(true), the rest of this test uses the Amazon product link and the
		// Amazon support address.
		CYWUtil.SetAmazonApp(true);
		MiscManager.ShowEmailUI();
		assertTrue(sent().getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("http://www.amazon.com/gp/product/B00CI8BEFW"));
		MiscManager.ShowCustFeedEmailUI("u-77");
		Intent feedback = sent();
		assertEquals("support.amazon@games.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Support Request : u-77", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
		// The feedback mail puts the user id in the subject and at the end of the body.
		assertTrue(feedback.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().endsWith("User ID : u-77"));
		MiscManager.ShowMessageUI();
		assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body").startsWith("I invite you to play"));
		MiscManager.OpenFacebookPage("123", "https://facebook.example/page");
		assertEquals("fb://page/123", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void httpRequestAndImageCacheWorkAgainstAServer() throws Exception {
		launch();
		AtomicInteger downloads = new AtomicInteger();
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/icon.png").toPath());
		// Port 0 lets the system pick a free loopback port. /score replies with "got" and the
		// request method, and /img/ counts each request and serves icon.png.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/score", exchange -> {
			byte[] body = ("got " + exchange.getRequestMethod()).getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/img/", exchange -> {
			downloads.incrementAndGet();
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			// HttpRequest runs on a worker thread. Its callback arrives later, so waitFor polls
			// until Misc.http has an entry, which carries the tag and "got POST".
			Thread worker = new Thread(() -> MiscManager.HttpRequest(base + "/score", "scores"));
			worker.start();
			worker.join();
			waitFor(() -> !NativeCallbacks.named("Misc.http").isEmpty());
			assertEquals("[Misc.http[scores, got POST]]", NativeCallbacks.named("Misc.http").toString());
			int closedPort;
			// Binding and then closing a ServerSocket yields a port with nothing listening, so the
			// next request is refused.
			try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				closedPort = free.getLocalPort();
			}
			Throwable[] failed = new Throwable[1];
			// A small 256 KB stack means any unbounded recursion would end quickly in a
			// StackOverflowError, which the catch of Throwable records. The call must not throw,
			// and it must add no second Misc.http entry.
			Thread refused = new Thread(null, () -> {
				try {
					MiscManager.HttpRequest("http://127.0.0.1:" + closedPort + "/score", "down");
				} catch (Throwable t) {
					failed[0] = t;
				}
			}, "refused", 256 * 1024);
			refused.start();
			refused.join();
			assertNull(failed[0]);
			idle();
			assertEquals(1, NativeCallbacks.named("Misc.http").size());

			String dir = activity.getFilesDir().getAbsolutePath() + "/dictionary/";
			String[] urls = { base + "/img/cat.png", base + "/img/dog.jpg" };
			// Images are saved under files/dictionary/ with a .png name, so dog.jpg becomes
			// dog.png. Each image produces one Misc.icon callback with its saved path.
			MiscManager.DownloadImages(urls, new String[] { "1", "1" });
			waitFor(() -> NativeCallbacks.named("Misc.icon").size() == 2);
			assertTrue(new File(dir + "cat.png").exists());
			assertTrue(new File(dir + "dog.png").exists());
			assertTrue(NativeCallbacks.named("Misc.icon").contains("Misc.icon[" + dir + "dog.png]"));

			// Running again with the second flag changed from "1" to "2" gives four callbacks in
			// all but only three downloads.
			MiscManager.DownloadImages(urls, new String[] { "1", "2" });
			waitFor(() -> NativeCallbacks.named("Misc.icon").size() == 4);
			assertEquals(3, downloads.get());
			assertTrue(MiscManager.ImageExistAtPath(dir + "cat.png"));
			// RemoveFile deletes the saved image, and ImageExistAtPath then reports it missing.
			MiscManager.RemoveFile(dir + "cat.png");
			assertFalse(MiscManager.ImageExistAtPath(dir + "cat.png"));
		} finally {
			// The server is stopped without delay even when an assertion fails.
			server.stop(0);
		}
	}
}
