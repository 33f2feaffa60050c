/*
 * Robolectric shadows replace native callback methods of MiscManager, both billing classes and
 * both Facebook managers, plus three SoundPool methods. Calls meant for the game's native side are
 * therefore recorded in one shared list. Each entry is the name followed by Arrays.toString of the
 * arguments: record("Misc.http", "scores", "got POST") stores "Misc.http[scores, got POST]".
 * Callbacks from worker threads, such as the HTTP request's, add to the list while tests read it
 * through named(prefix), which copies matching entries under the list's lock.
 */
package com.calnolin.firenice;

import android.media.SoundPool;

import com.bradaza.cywjavalib.AmazonInAppBilling;
import com.bradaza.cywjavalib.CYWInAppBilling;
import com.bradaza.cywjavalib.RSFacebookManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The game's C++ side, as the tests hear it: each native callback is recorded as
 * "Class.method[args]" in the order it arrived.
 */
public class NativeCallbacks {
	/**
	 * Static, so every test in the same class loader shares it. The synchronized wrapper makes
	 * each add atomic, but iterating it requires holding the list's lock, as named does.
	 */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * With no arguments the list part is "[]", so record("Google.loaded") stores
	 * "Google.loaded[]". A null argument prints as null.
	 */
	static void record(String name, Object... args) {
		calls.add(name + Arrays.toString(args));
	}

	/** The recorded calls whose name starts with the prefix. */
	public static List<String> named(String prefix) {
		List<String> found = new ArrayList<String>();
		// The copy is made under the lock so callbacks arriving meanwhile cannot break the loop.
		// The returned list is a snapshot that later calls do not change.
		synchronized (calls) {
			// Matching is plain startsWith, so named("Google") returns every Google.* entry and
			// named("Misc.http") returns only HTTP results.
			for (String call : calls)
				if (call.startsWith(prefix))
					found.add(call);
		}
		return found;
	}

	@Implements(MiscManager.class)
	public static class Misc {
		@Implementation protected static void nativeIconImageCallBack(String path) { record("Misc.icon", path); }
		@Implementation protected static void nativeSaveRegistrationIDCallBack(String regId) { record("Misc.regId", regId); }
		@Implementation protected static void nativeHttpRequestCallBack(String tag, String payload) { record("Misc.http", tag, payload); }
		@Implementation protected static void nativeTextCallBack(String text) { record("Misc.text", text); }
	}

	/**
	 * The "Google." prefix keeps these entries apart from the Amazon store's, whose methods share
	 * the same names. Google receipts record four values.
	 */
	@Implements(CYWInAppBilling.class)
	public static class GoogleBilling {
		@Implementation protected static void nativeProductsLoadedCallBack() { record("Google.loaded"); }
		@Implementation protected static void nativeProductsLoadFailedCallBack(String e) { record("Google.loadFailed", e); }
		@Implementation protected static void nativeProductPurchasedCallBack(String id) { record("Google.purchased", id); }
		@Implementation protected static void nativeProductPurchaseFailedCallBack(String e) { record("Google.failed", e); }
		@Implementation protected static void nativeProductPurchaseCancelledCallBack(String e) { record("Google.cancelled", e); }
		@Implementation protected static void nativeProductReceiptAdapterCallBack(String id, String receipt, String sig, String info) { record("Google.receipt", id, receipt, sig, info); }
	}

	/**
	 * Amazon receipts record five values: id, token, response, request id and user id.
	 */
	@Implements(AmazonInAppBilling.class)
	public static class AmazonBilling {
		@Implementation protected static void nativeProductsLoadedCallBack() { record("Amazon.loaded"); }
		@Implementation protected static void nativeProductsLoadFailedCallBack(String e) { record("Amazon.loadFailed", e); }
		@Implementation protected static void nativeProductPurchasedCallBack(String id) { record("Amazon.purchased", id); }
		@Implementation protected static void nativeProductPurchaseFailedCallBack(String e) { record("Amazon.failed", e); }
		@Implementation protected static void nativeProductPurchaseCancelledCallBack(String e) { record("Amazon.cancelled", e); }
		@Implementation protected static void nativeProductReceiptAdapterCallBack(String id, String token, String response, String requestId, String userId) { record("Amazon.receipt", id, token, response, requestId, userId); }
	}

	/**
	 * The "RS." and "CYW." prefixes keep the two Facebook managers' callbacks apart, since several
	 * method names appear in both.
	 */
	@Implements(RSFacebookManager.class)
	public static class RSFacebook {
		@Implementation protected static void nativeImageCallBack(String path) { record("RS.image", path); }
		@Implementation protected static void nativePublishedCallBack() { record("RS.published"); }
		@Implementation protected static void nativeLogInSuccessCallBack() { record("RS.loginSuccess"); }
		@Implementation protected static void nativeLogInFailCallBack() { record("RS.loginFail"); }
		@Implementation protected static void nativeUserDetailsCallBack() { record("RS.userDetails"); }
		@Implementation protected static void nativeFriendsCallBack() { record("RS.friends"); }
		@Implementation protected static void nativeNonPlayingFriendsCallBack() { record("RS.nonPlaying"); }
		@Implementation protected static void nativeInvitableFriendsCallBack() { record("RS.invitable"); }
		@Implementation protected static void nativeGiftedCallBack(String ids) { record("RS.gifted", ids); }
		@Implementation protected static void nativeGotRequestsCallBack() { record("RS.gotRequests"); }
		@Implementation protected static void nativeGetUserPermisionRequestCallBack() { record("RS.permission"); }
		@Implementation protected static void nativeGetUserLikesRequestCallBack() { record("RS.likes"); }
		@Implementation protected static void nativeAppUserIDCallBack(String id) { record("RS.appUserId", id); }
		@Implementation protected static void nativeInterstitialAdLoadedCallBack() { record("RS.interstitialLoaded"); }
		@Implementation protected static void nativeInterstitialAdDismissedCallBack() { record("RS.interstitialDismissed"); }
		@Implementation protected static void nativeInterstitialAdFailedCallBack() { record("RS.interstitialFailed"); }
		@Implementation protected static void nativeInterstitialAdClickedCallBack() { record("RS.interstitialClicked"); }
		@Implementation protected static void nativeBannerLoadedCallBack() { record("RS.bannerLoaded"); }
		@Implementation protected static void nativeBannerAdFailedCallBack() { record("RS.bannerFailed"); }
		@Implementation protected static void nativeBannerAdClickedCallBack() { record("RS.bannerClicked"); }
		@Implementation protected static void nativeInvitedCallBack(String ids) { record("RS.invited", ids); }
	}

	/** The sound pool's native side: each play gets a stream id of its own (101, 102, …). */
	@Implements(SoundPool.class)
	public static class Sounds extends ShadowSoundPool {
		/**
		 * A per-instance counter, so each SoundPool numbers its own plays: the first play returns
		 * 101, the next 102.
		 */
		private int streams = 100;
		@Implementation protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerId) {
			// The superclass call keeps ShadowSoundPool's record of played sounds, then its result
			// is replaced by a fresh stream id.
			super._play(soundId, left, right, priority, loop, rate, playerId);
			return ++streams;
		}
		@Implementation protected void stop(int streamId) { record("SoundPool.stop", streamId); }
		/**
		 * Only the stream id and left volume are recorded, so a test checks volume changes by
		 * stream.
		 */
		@Implementation protected void setVolume(int streamId, float left, float right) { record("SoundPool.volume", streamId, left); }
	}

	/**
	 * Records the CYWFacebookManager callbacks under "CYW.", including the request details passed
	 * to nativeGetRequestCallBack.
	 */
	@Implements(CYWFacebookManager.class)
	public static class CYWFacebook {
		@Implementation protected static void nativePublishedCallBack() { record("CYW.published"); }
		@Implementation protected static void nativeImageCallBack(String path) { record("CYW.image", path); }
		@Implementation protected static void nativeEmailCallBack(String email) { record("CYW.email", email); }
		@Implementation protected static void nativeLogInSuccessCallBack() { record("CYW.loginSuccess"); }
		@Implementation protected static void nativeLogInFailCallBack() { record("CYW.loginFail"); }
		@Implementation protected static void nativeUserDetailsCallBack() { record("CYW.userDetails"); }
		@Implementation protected static void nativeFriendsCallBack() { record("CYW.friends"); }
		@Implementation protected static void nativePopulatePlayingFriendsFailedCallBack() { record("CYW.playingFailed"); }
		@Implementation protected static void nativeNonPlayingFriendsCallBack() { record("CYW.nonPlaying"); }
		@Implementation protected static void nativePopulateNonPlayingFriendsFailedCallBack() { record("CYW.nonPlayingFailed"); }
		@Implementation protected static void nativeGiftedCallBack(String ids) { record("CYW.gifted", ids); }
		@Implementation protected static void nativeInvitedCallBack(String ids) { record("CYW.invited", ids); }
		@Implementation protected static void nativeGetRequestCallBack(String name, String id, String message, String requestId) { record("CYW.request", name, id, message, requestId); }
		@Implementation protected static void nativeGotRequestsCallBack() { record("CYW.gotRequests"); }
		@Implementation protected static void nativeGetRequestResponseCallBack() { record("CYW.requestResponse"); }
		@Implementation protected static void nativeAppUserIDCallBack(String id) { record("CYW.appUserId", id); }
	}
}
