/*
 * Bridges a native game layer to the Facebook Android SDK: session login, Graph API reads of the
 * user, friends, app requests and page likes, feed and Open Graph posts, request dialogs, app
 * event logging, and banner, interstitial and like-button views. Results are kept in static fields
 * that asynchronous request callbacks fill, and native code reads them through the getters once
 * the matching native callback has fired. Entries that touch views, dialogs or request tasks post
 * a Runnable to the UI thread, and the private wrappers post their native calls there too. Order
 * matters: SetPermissions before OpenSessionWithAllowLoginUI, a Populate call before its getters,
 * InitializeFBAdBanner before ShowFBBanner, and InitializeFBInterstitial before
 * ShowFBInterstitial.
 */
package com.bradaza.cywjavalib;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.LikeView;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract only so that GetInstance can create the single object as an anonymous subclass; it
 * implements ResultListner so that object can receive picture download results in
 * onResultsSucceeded.
 */
public abstract class RSFacebookManager implements ResultListner {

	/**
	 * The profile fields below stay null until the first successful me request in
	 * PopulateUserDetails, which overwrites all six together.
	 */
	public static String userEmail;
	public static String userFirstname;
	public static String userLastname;
	public static String userName;
	public static String userID;
	public static String userGender;
	/**
	 * Page ids from me/likes. GetUserPageLikes sets this to null when a fetch starts, so
	 * GetUserLikeStatusOfPage answers false until the response has been parsed.
	 */
	private static List<String> userLikedPages;
	private static boolean pageLiked = false;

	/**
	 * Read permissions handed to openActiveSession. The list stays null until SetPermissions runs,
	 * and later SetPermissions calls add to it rather than replace it.
	 */
	private static List<String> permissions;

	/**
	 * Parallel lists: index i of friends and of friendsName describe the same friend. Both
	 * PopulateFriendsDetails and PopulatePlayingFriendsDetails refill them, so they hold whichever
	 * result arrived last.
	 */
	private static List<String> friends;
	private static List<String> friendsName;
	/**
	 * Parallel id and name lists from me/invitable_friends, replaced by new lists on each
	 * successful fetch.
	 */
	private static List<String> nonPlayingFriendsID;
	private static List<String> nonPlayingFriendsName;
	/**
	 * Parallel id and name lists, also from me/invitable_friends, cleared and refilled in place on
	 * each successful fetch.
	 */
	private static List<String> invitableFriendsID;
	private static List<String> invitableFriendsName;

	/**
	 * Set only by GetInstance. The picture download tasks are handed this field as their listener,
	 * so GetInstance must have run before those downloads start for results to reach
	 * onResultsSucceeded.
	 */
	private static RSFacebookManager instance = null;

	/**
	 * App requests as maps with the keys request_id, message, name and giftName. Each fetch
	 * appends to the list and nothing here removes entries, so fetching twice lists the same
	 * request twice.
	 */
	private static List<HashMap<String, String>> appRequests = null;

	private static InterstitialAd interstitialAd;

	/**
	 * Placement id and bid string saved by InitializeFBInterstitial and read each time
	 * ShowFBInterstitial builds an ad.
	 */
	private static String _placementID;
	private static String _hashedID;
	/**
	 * Gate for ShowFBInterstitial: until InitializeFBInterstitial has run on the UI thread, a show
	 * request does nothing.
	 */
	private static boolean interstitialAdInitialized = false;

	private static AdView adView;
	/**
	 * Set true by the first banner that loads. ShowFBBanner and HideFBBanner act only while it is
	 * true, and the shown code never sets it back to false except through setBannerAdLoaded.
	 */
	private static boolean bannerAdLoaded = false;

	/**
	 * Fallback banner layout, built once in the first onAdLoaded and used by ShowFBBanner only
	 * when the AdView carries no layout params of its own.
	 */
	private static RelativeLayout.LayoutParams layout;

	private static LikeView likeView;
	private static RelativeLayout.LayoutParams likeViewLayout;
	/**
	 * True while a LikeView has been built and not yet hidden; it decides whether ShowFBLikeButton
	 * builds a new view.
	 */
	private static boolean likeViewLoaded = false;

	private static boolean likesLoadFailed = false;

	/**
	 * Private, so the only instance is the anonymous subclass made in GetInstance.
	 */
	private RSFacebookManager() {

	}

	/**
	 * Synchronized so two threads asking at once cannot each create an instance.
	 */
	public static synchronized RSFacebookManager GetInstance() {
		if (instance == null)
			instance = new RSFacebookManager() {

			};
		return instance;
	}

	// interface for native functions
	public static native void nativeImageCallBack(String path);

	/**
	 * These native methods are bound through JNI to the loaded native library. Most are reached
	 * only through the wrapper methods below, which run them on the UI thread.
	 */
	public static native void nativeGetRequestCallBack(String name, String id,
			String message, String request_id);

	public static native void nativePublishedCallBack();

	public static native void nativeLogInSuccessCallBack();

	public static native void nativeLogInFailCallBack();

	public static native void nativeUserDetailsCallBack();

	public static native void nativeFriendsCallBack();

	public static native void nativeGetRequestResponseCallBack();

	public static native void nativeNonPlayingFriendsCallBack();

	public static native void nativeInvitableFriendsCallBack();

	public static native void nativeGiftedCallBack(String netResult);

	public static native void nativeGotRequestsCallBack();

	public static native void nativeGetUserPermisionRequestCallBack();

	public static native void nativeGetUserLikesRequestCallBack();

	public static native void nativeAppUserIDCallBack(String userID);

	public static native void nativeInterstitialAdLoadedCallBack();

	public static native void nativeInterstitialAdDismissedCallBack();

	public static native void nativeInterstitialAdFailedCallBack();

	public static native void nativeInterstitialAdClickedCallBack();

	public static native void nativeBannerLoadedCallBack();

	public static native void nativeBannerAdFailedCallBack();

	public static native void nativeBannerAdClickedCallBack();

	public static native void nativeInvitedCallBack(String invitedFriendNames);
	
	
	// ----for cpp interface

	private static void ImageCallBack(final String path) {
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {
						nativeImageCallBack(path);
					}
				});
	}

	/**
	 * Each wrapper copies its arguments into final locals and posts the native call to the UI
	 * thread through the activity, so native code receives every such callback on that thread
	 * whichever thread the SDK callback ran on.
	 */
	static void GiftedCallBack(final String gifted) {
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {
						nativeGiftedCallBack(gifted);
					}
				});
	}

	static void InvitedCallBack(final String invited) {
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {
						nativeInvitedCallBack(invited);
					}
				});
	}

	static void GetRequestCallBack(final String name, final String id,
			final String message, final String request_id) {
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {
						nativeGetRequestCallBack(name, id, message, request_id);
					}
				});
	}

	static void GotRequestsCallBack() {
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {
						nativeGotRequestsCallBack();
					}
				});
	}

	static void GetRequestResponseCallBack() {
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {
						nativeGetRequestResponseCallBack();
					}
				});
	}

	private static void PublishedCallBack() {
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {
						nativePublishedCallBack();
					}
				});
	}

	/**
	 * Reached from SessionStateChanged on OPENED without an exception, and on the closed states
	 * when the session still reports itself open.
	 */
	private static void LogInSuccessCallBack() {
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {
						nativeLogInSuccessCallBack();
					}
				});
	}

	/**
	 * Reached only from CLOSED_LOGIN_FAILED after the token has been cleared and the active
	 * session dropped.
	 */
	private static void LogInFailCallBack() {
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {
						nativeLogInFailCallBack();
					}
				});
	}

	/**
	 * Fired after the me request whether or not it succeeded, so native code must allow for unset
	 * profile fields.
	 */
	static void UserDetailsCallBack() {
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {
						nativeUserDetailsCallBack();
					}
				});
	}

	static void FriendsCallBack() {
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {
						nativeFriendsCallBack();
					}
				});
	}

	static void NonPlayingFriendsCallBack() {
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {
						nativeNonPlayingFriendsCallBack();
					}
				});
	}

	static void InvitableFriendsCallBack() {
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {
						nativeInvitableFriendsCallBack();
					}
				});
	}

	/**
	 * Called only with a non-empty id; a failed or empty lookup produces no native callback at
	 * all.
	 */
	private static void AppUserIDCallBack(final String app_user_id) {
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {
						nativeAppUserIDCallBack(app_user_id);
					}
				});

	}

	/**
	 * Fired after every me/likes response, including failed ones, so the likes list may still be
	 * null when native code hears of it.
	 */
	static void GetUserLikesRequestCallBack() {
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {
						nativeGetUserLikesRequestCallBack();
					}
				});
	}

	static void InterstitialAdLoadedCallBack() {
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {
						nativeInterstitialAdLoadedCallBack();
					}
				});
	}

	static void InterstitialAdClickedCallBack() {
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {
						nativeInterstitialAdClickedCallBack();
					}
				});
	}

	static void InterstitialAdDismissedCallBack() {
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {
						nativeInterstitialAdDismissedCallBack();
					}
				});
	}

	static void InterstitialAdFailedCallBack() {
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {
						nativeInterstitialAdFailedCallBack();
					}
				});
	}

	static void BannerAdLoadedCallBack() {
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {
						nativeBannerLoadedCallBack();
					}
				});
	}

	static void BannerAdClickedCallBack() {
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {
						nativeBannerAdClickedCallBack();
					}
				});
	}

	static void BannerAdFailedCallBack() {
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {
						nativeBannerAdFailedCallBack();
					}
				});
	}

	// ------Login----------------//

	public static boolean IsLoggedIn() {
		// An open active session counts first; otherwise a cached token is tried, which can open
		// the active session as a side effect of this check.
		boolean isLoggedIn = false;
		if (IsSessionActive())
			isLoggedIn = true;
		else if (IsCashedTokenLoaded())
			isLoggedIn = true;
		return isLoggedIn;
	}

	public static boolean IsSessionActive() {
		// getActiveSession is null before any open and again after CloseSession or a failed login,
		// so both checks are needed.
		if (Session.getActiveSession() != null) {
			if (Session.getActiveSession().isOpened()) {
				return true;
			}
		}
		return false;
	}

	public static boolean IsCashedTokenLoaded() {
		// With login UI disabled the SDK opens a session only from a token it has cached and shows
		// nothing. The second argument is the fragment, and with no status callback
		// SessionStateChanged does not run for this open.
		Session.openActiveSession(CYWUtil.GetInstance().GetContext(), null,
				false, null);
		if (Session.getActiveSession() != null)
			if (Session.getActiveSession().isOpened())
				return true;
		return false;
	}

	public static boolean OpenSessionWithAllowLoginUI(boolean loginUI) {
		CYWActivity cont = (CYWActivity) CYWUtil.GetInstance().GetContext();
		// permissions is null here unless SetPermissions ran first. The return value only says
		// whether the SDK handed back a session; the login outcome arrives later through
		// SessionStateChanged.
		Session cydSession = Session.openActiveSession(cont, loginUI,
				permissions, new Session.StatusCallback() {
					public void call(Session session, SessionState state,
							Exception exception) {
						SessionStateChanged(session, state, exception);
					}
				});
		if (cydSession != null)
			return true;
		else
			return false;
	}

	public static void SessionStateChanged(Session session, SessionState state,
			Exception exception) {
		// The closed branches read the session that changed state: CloseSession has already
		// dropped the active session when its CLOSED arrives.
		switch (state) {
		// An OPENED state that carries an exception sends no native callback at all.
		case OPENED:
			if (exception == null) {
				LogInSuccessCallBack();
			}
			break;
		// A failed login clears the cached token and drops the active session, so the next
		// IsCashedTokenLoaded cannot reopen it and the next open starts fresh.
		case CLOSED_LOGIN_FAILED:
			if (session.isOpened()) {
				LogInSuccessCallBack();
			} else {
				session.closeAndClearTokenInformation();
				session.close();
				Session.setActiveSession(null);
				LogInFailCallBack();
			}
			break;
		// A plain close reports nothing to native code unless the session still says it is open.
		case CLOSED:
			if (session.isOpened()) {
				LogInSuccessCallBack();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Entries are appended one by one with duplicates kept; an empty array leaves permissions
	 * null.
	 */
	public static void SetPermissions(String[] permission) {
		for (int i = 0; i < permission.length; i++) {
			if (permissions == null)
				permissions = new ArrayList<String>();
			permissions.add(permission[i]);
		}
	}

	public static boolean HasGranted(String permission) {
		// Needs an active session; call only after IsSessionActive or a successful login.
		if (Session.getActiveSession().getPermissions().contains(permission))
			return true;
		return false;
	}

	/**
	 * isRead chooses between a read and a publish permission request. The native callback runs
	 * only if the session holds the permission afterwards, so a refusal produces no callback.
	 */
	public static void GetUserPermission(final String permission, boolean isRead) {
		List<String> PERMISSIONS = Arrays.asList(permission);
		Session.NewPermissionsRequest reauthRequest = new Session.NewPermissionsRequest(
				(CYWActivity) CYWUtil.GetInstance().GetContext(), PERMISSIONS);
		reauthRequest
				.setCallback(new Session.StatusCallback() {
					// callback when session changes state
					public void call(Session session, SessionState state,
							Exception exception) {
						if (session.getPermissions().contains(permission))
							nativeGetUserPermisionRequestCallBack();
					}
				});
		if (isRead)
			Session.getActiveSession().requestNewReadPermissions(reauthRequest);
		else
			Session.getActiveSession()
					.requestNewPublishPermissions(reauthRequest);
	}

	public static void CloseSession() {
		// Clearing the token stops IsCashedTokenLoaded from reopening the session, and setting the
		// active session to null makes IsSessionActive false.
		Session.getActiveSession().closeAndClearTokenInformation();
		Session.getActiveSession().close();
		Session.setActiveSession(null);
	}

	// ---Functions for Feed----//

	public static void PublishToFeedInBackground(final String[] key,
			final String[] value) {
		// key[i] is paired with value[i], so value must be at least as long as key; duplicate keys
		// keep the last value.
		final Bundle _postParameter = new Bundle();
		for (int i = 0; i < key.length; i++)
			_postParameter.putString(key[i], value[i]);
		List<String> PERMISSIONS = Arrays.asList("publish_actions");

		if (Session.getActiveSession() != null) {
			// The permission request has no callback, and the post below is queued right away with
			// the permissions the session holds at that moment.
			if (!Session.getActiveSession().getPermissions()
					.contains("publish_actions")) {
				Session.NewPermissionsRequest reauthRequest = new Session.NewPermissionsRequest(
						(CYWActivity) CYWUtil.GetInstance().GetContext(),
						PERMISSIONS);
				Session.getActiveSession().requestNewPublishPermissions(
						reauthRequest);
			}

			((CYWActivity) CYWUtil.GetInstance().GetContext())
					.runOnUiThread(new Runnable() {
						public void run() {
							// The response goes to _callback, which reports the post as published
							// on completion whatever the response holds.
							Request request = new Request(Session
									.getActiveSession(), "me/feed",
									_postParameter, HttpMethod.POST, _callback);
							RequestAsyncTask task = new RequestAsyncTask(
									request);
							task.execute();
						}
					});

		}

	}

	/**
	 * Shows the feed dialog with the given fields; PublishedCallBack fires only when the dialog
	 * returns a post id.
	 */
	public static void PublishToFeed(final String[] key, final String[] value) {
		final Bundle _postParameter = new Bundle();
		for (int i = 0; i < key.length; i++)
			_postParameter.putString(key[i], value[i]);

		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {

						WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(
								CYWUtil.GetInstance().GetContext(),
								Session.getActiveSession(), _postParameter))
								.build();
						feedDialog.show();
						// The listener is attached after show, but both run in the same UI thread
						// runnable, so no dialog result can be delivered before it is in place.
						feedDialog.setOnCompleteListener(_onCompleteListener);
					}
				});
	}

	/**
	 * Posts to the graph path productURL with the single field actionPostFix set to actionURL.
	 * Without publish_actions it first asks for it and posts later, asynchronously; with it, the
	 * post runs synchronously, so this must be called off the UI thread.
	 */
	public static void RSPublishOpenGraphStory(final String productURL, final String actionPostFix, final String actionURL)
    {
        Session fbActiveSession;
        Bundle params = new Bundle();
        fbActiveSession = Session.getActiveSession();
        params.putString(actionPostFix,actionURL);
        if (fbActiveSession != null)
        {
            if (!fbActiveSession.getPermissions().contains("publish_actions"))
            {
                List<String> PERMISSIONS = Arrays.asList("publish_actions");
				Session.NewPermissionsRequest reauthRequest = new Session.NewPermissionsRequest(
						(CYWActivity) CYWUtil.GetInstance().GetContext(),
						PERMISSIONS);
				// The post is sent only once the token update succeeds. A refusal or any other
				// state sends nothing and logs nothing.
				final Session.StatusCallback sessionStatusCallback = new Session.StatusCallback() {
					public void call(Session session, SessionState state,
							Exception exception) {
						if (exception == null) {
							if (state == SessionState.OPENED_TOKEN_UPDATED) {
								Request request = new Request(
										fbActiveSession, productURL, params,
										HttpMethod.POST);
								request.executeAsync();

							}
						}
					}
				};
				reauthRequest.setCallback(sessionStatusCallback);
                fbActiveSession.requestNewPublishPermissions(reauthRequest);
            }
            else
            {
                Request request = new Request(fbActiveSession, productURL, 
                                              params, HttpMethod.POST);

                // Send the request
                Response response = request.executeAndWait();
                if (response.getError() != null) {
                    Log.v("facebook", "Unable to publish story : " + response.getError());
                }
                else {
                    Log.v("facebook", "Published open graph story to fb.");  
                }
            }
        }
    }

	/**
	 * Same flow as RSPublishOpenGraphStory, with a user message and the explicitly_shared flag
	 * added to the posted fields.
	 */
	public static void RSPublishOpenGraphStoryExplicit(final String productURL, final String actionPostFix, final String actionURL,
            final String message)
	{

		Session fbActiveSession;
		Bundle params = new Bundle();
		fbActiveSession = Session.getActiveSession();
		params.putString(actionPostFix,actionURL);
		params.putString("message", message);
		params.putBoolean("fb:explicitly_shared", true);

		if (fbActiveSession != null)
		{
			if (!fbActiveSession.getPermissions().contains("publish_actions"))
			{
				List<String> PERMISSIONS = Arrays.asList("publish_actions");
				Session.NewPermissionsRequest reauthRequest = new Session.NewPermissionsRequest(
						(CYWActivity) CYWUtil.GetInstance().GetContext(),
						PERMISSIONS);
				final Session.StatusCallback sessionStatusCallback = new Session.StatusCallback() {
					public void call(Session session, SessionState state,
							Exception exception) {
						if (exception == null) {
							if (state == SessionState.OPENED_TOKEN_UPDATED) {
								Request request = new Request(
										fbActiveSession, productURL, params,
										HttpMethod.POST);
								request.executeAsync();

							}
						}
					}
				};
				reauthRequest.setCallback(sessionStatusCallback);
				fbActiveSession.requestNewPublishPermissions(reauthRequest);
			}
			else
			{
				Request request = new Request(fbActiveSession, productURL,
						params, HttpMethod.POST);

				// Send the request
				Response response = request.executeAndWait();
				if (response.getError() != null) {
					Log.v("facebook", "Unable to publish story : " + response.getError());
				}
				else {
					Log.v("facebook", "Published open graph story to fb.");
				}
			}
		}
	}


	// ---User details----//


	public static Request.Callback _callback = new Request.Callback() {
		// The response is not inspected, so a failed feed post or a failed request deletion from
		// ClearOneGiftRequest still reaches native code as published.
		public void onCompleted(Response response) {
			PublishedCallBack();
		}
	};

	public static WebDialog.OnCompleteListener _onCompleteListener = new WebDialog.OnCompleteListener() {

		public void onComplete(Bundle values, FacebookException error) {
			// the story was posted when a post id comes back
			if (values != null && values.containsKey("post_id"))
				PublishedCallBack();
		}
	};

	/**
	 * Runs a me request on the UI thread through a RequestAsyncTask. On success it fills the
	 * profile fields and starts the user picture download; in both cases native code then hears
	 * UserDetailsCallBack.
	 */
	public static void PopulateUserDetails() {

		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {
						Request request = Request.newMeRequest(Session
								.getActiveSession(),
								new Request.GraphUserCallback() {
									public void onCompleted(
											GraphUser user,
											Response response) {
										if (response.getError() == null) {
											userName = user.getName();
											userID = user.getId();
											// Email and gender are read as raw properties, so
											// either is null when the response lacks it.
											userEmail = (String) user
													.getProperty("email");
											userFirstname = user
													.getFirstName();
											userLastname = user
													.getLastName();
											userGender = (String) user
													.getProperty("gender");
											// Must come after userID is set, since the picture URL
											// is built from GetUserID.
											SaveUserProfilePicture();

										}
										UserDetailsCallBack();
									}
								});
						RequestAsyncTask task = new RequestAsyncTask(request);
						task.execute();
					}
				});
	}

	public static String GetUserName() {
		return userName;
	}

	public static String GetUserID() {
		// Spaces are stripped from the id; userID is null until PopulateUserDetails has succeeded
		// once.
		return userID.replaceAll(" ", "");
	}

	public static String GetEmail() {
		return userEmail;
	}

	public static String GetFirstName() {
		return userFirstname;
	}

	public static String GetLastName() {
		return userLastname;
	}

	public static String GetGender() {
		return userGender;
	}

	// ----- friends ----//

	public static void PopulateFriendsDetails() {

		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					// Fetches me/friends. Reusing the list objects keeps references handed out
					// earlier valid. On an error response the lists stay as they were and no
					// native callback fires.
					public void run() {
						Request request = Request.newMyFriendsRequest(Session
								.getActiveSession(),
								new Request.GraphUserListCallback() {
									public void onCompleted(
											List<GraphUser> users,
											Response response) {
										if (response.getError() == null) {
											if (friends != null) {
												friends.clear();
												friendsName.clear();
											} else {
												friends = new ArrayList<String>();
												friendsName = new ArrayList<String>();
											}
											for (int i = 0; i < users.size(); i++) {
												friends.add(users.get(i)
														.getId());
												friendsName.add(users.get(i)
														.getName());
											}
											// Picture downloads for every friend are started
											// before native code is told the list is ready.
											SaveFriendsProfilePicture();
											FriendsCallBack();
										}
									}
								});
						RequestAsyncTask task = new RequestAsyncTask(request);
						task.execute();
					}
				});
	}

	/**
	 * Runs an FQL query for friends who are also app users and writes them into the same friends
	 * lists that PopulateFriendsDetails fills, so the getters return whichever result finished
	 * last.
	 */
	public static void PopulatePlayingFriendsDetails()
	{

		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {

						String fqlQuery = "select uid, name from user where uid in (select uid2 from friend where uid1 = me()) and is_app_user = 1";
						Bundle params = new Bundle();
						params.putString("q", fqlQuery);
						Session session = Session.getActiveSession();
						Request request = new Request(session, "/fql", params,
								HttpMethod.GET,
								new Request.Callback()
								{

									public void onCompleted(Response response)
									{
										if (response.getError() == null)
										{
											if (friends != null) {
												friends.clear();
												friendsName.clear();
											}
											else {
												friends = new ArrayList<String>();
												friendsName = new ArrayList<String>();
											}

											// If data is missing or not a JSON array, the lists
											// stay empty but the picture step and FriendsCallBack
											// still run.
											Object data = response.getGraphObject().getProperty("data");
											if (data != null)
											{
												if (data instanceof JSONArray)
												{
													JSONArray jsArray = (JSONArray) data;
													String name;
													String uID;
													for (int i = 0; i < jsArray.length(); i++)
													{
														JSONObject obj = null;
														try{
															obj = (JSONObject) jsArray.get(i);

															// Both fields are read before either list is
															// changed, so an entry with a missing field is
															// skipped whole and the two lists stay aligned.
															name = obj.getString("name");
															uID = obj.getString("uid");
															friendsName.add(name);
															friends.add(uID);

														}
														catch (JSONException jsonException)
														{
															Log.e("FacebookManager", jsonException.toString());
														}
														catch(Exception exception)
														{
															Log.e("FacebookManager", exception.toString());
														}
													}


												}
											}
											SaveFriendsProfilePicture();
											FriendsCallBack();
										}
									}
								}
						);
						RequestAsyncTask task = new RequestAsyncTask(request);
						task.execute();

					}

				});


	}

	/**
	 * Copies the ids into a new array; friends is null until a friends request has succeeded, so
	 * call this only after FriendsCallBack.
	 */
	public static String[] GetFriendsData() {
		String arr[] = new String[friends.size()];
		for (int i = 0; i < friends.size(); i++)
			arr[i] = friends.get(i);
		return arr;
	}

	public static String[] GetFriendsName() {
		String arr[] = new String[friendsName.size()];
		for (int i = 0; i < friendsName.size(); i++)
			arr[i] = friendsName.get(i);
		return arr;
	}

	public static int GetFriendsCount() {
		return friends.size();
	}

	/**
	 * Fetches me/invitable_friends on the UI thread and keeps ids and names in fresh lists; on an
	 * error response nothing changes and no native callback fires.
	 */
	public static void PopulateNonPlayingFriendsDetails() {

		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {
						Request request = new Request(Session.getActiveSession(), "me/invitable_friends", null, HttpMethod.GET,
								new Request.Callback() {
									public void onCompleted(Response response) {
										if (response.getError() == null) {
											nonPlayingFriendsID = new ArrayList<String>();
											nonPlayingFriendsName = new ArrayList<String>();
											try {
												JSONArray data = response.getGraphObject().getInnerJSONObject().getJSONArray("data");
												for (int i = 0; i < data.length(); i++) {
													// The id is parsed as a long and kept only if its
													// decimal text is under 17 characters:
													// 1234567890123456 (16 digits) is kept, a 17-digit
													// id is dropped. A non-numeric id throws and ends
													// the loop, keeping the entries already added.
													String uid = Long.toString(data.getJSONObject(i).getLong("id"));
													if (uid.length() < 17) {
														nonPlayingFriendsID.add(uid);
														// The id is added before the name is read, so if the
														// name is missing the id list is one entry longer;
														// GetNonPlayingFriendsCount counts names, so indexes
														// below it are valid in both lists.
														nonPlayingFriendsName.add(data.getJSONObject(i).getString("name"));
													}
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
											// Fires even when parsing stopped early.
											NonPlayingFriendsCallBack();
										}
									}
								});
						RequestAsyncTask task = new RequestAsyncTask(request);
						task.execute();
					}
				});
	}

	/**
	 * i must lie in 0 up to GetNonPlayingFriendsCount minus one.
	 */
	public static String GetNonPlayingFriendsName(int i) {
		return nonPlayingFriendsName.get(i);
	}

	public static String GetNonPlayingFriendsID(int i) {
		return nonPlayingFriendsID.get(i);
	}

	public static int GetNonPlayingFriendsCount() {
		return nonPlayingFriendsName.size();
	}

	/**
	 * Same endpoint as PopulateNonPlayingFriendsDetails, but ids are kept as the strings returned,
	 * with no length filter, and the existing lists are cleared rather than replaced.
	 */
	public static void PopulateInvitableFriendsDetails() {

		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {

						Request request = Request.newGraphPathRequest(
								Session.getActiveSession(), "me/invitable_friends",
								new Request.Callback() {
									public void onCompleted(Response response) {
										if (response.getError() == null) {
											GraphObject object = response
													.getGraphObject();
											JSONObject jsonObj = object
													.getInnerJSONObject();
											JSONArray jsonArr;

											try {
												if (invitableFriendsID != null) {
													invitableFriendsID.clear();
													invitableFriendsName
															.clear();
												} else {
													invitableFriendsID = new ArrayList<String>();
													invitableFriendsName = new ArrayList<String>();
												}
												jsonArr = jsonObj
														.getJSONArray("data");
												for (int i = 0; i < jsonArr
														.length(); i++) {
													JSONObject json_obj = jsonArr
															.getJSONObject(i);
													// As in the non-playing list, an entry missing its
													// name leaves one extra id; GetInvitableFriendsCount
													// counts names, so indexes below it are valid for
													// both getters.
													invitableFriendsID
															.add(json_obj
																	.getString("id"));
													invitableFriendsName
															.add(json_obj
																	.getString("name"));
												}
											} catch (JSONException e) {
												e.printStackTrace();
											} catch (Throwable e) {
												e.printStackTrace();
											}

											InvitableFriendsCallBack();
										}
									}
								});

						RequestAsyncTask task = new RequestAsyncTask(request);
						task.execute();
					}
				});

	}

	public static String GetInvitableFriendsName(int i) {
		return invitableFriendsName.get(i);
	}

	public static String GetInvitableFriendsID(int i) {
		return invitableFriendsID.get(i);
	}

	public static int GetInvitableFriendsCount() {
		return invitableFriendsName.size();
	}

	public static void SaveFriendsProfilePicture() {
		LoadFriendsImageInBackground();
	}

	/**
	 * Starts one background task per friend id for a 90 by 90 picture; friends must be non-null.
	 * Tasks run independently, so each result reaches native code through onResultsSucceeded in
	 * whatever order they finish.
	 */
	public static void LoadFriendsImageInBackground() {

		Iterator<String> iterator = friends.iterator();

		while (iterator.hasNext()) {
			PerformSelectorInBackground task = new PerformSelectorInBackground();
			task.setOnResultsListener(instance);
			String _fbId = iterator.next();
			task.execute("https://graph.facebook.com/" + _fbId
					+ "/picture?width=90&height=90", _fbId);
		}

	}

	@Override
	public void onResultsSucceeded(String picName) {
		ImageCallBack(picName);
	}

	/**
	 * Same download path as the friend pictures, using the square picture for the current user;
	 * userID must already be set.
	 */
	public static void SaveUserProfilePicture() {

		String _fbId = GetUserID();
		PerformSelectorInBackground task = new PerformSelectorInBackground();
		task.setOnResultsListener(instance);

		task.execute("https://graph.facebook.com/" + _fbId
				+ "/picture?type=square", _fbId);

	}

	// ----gift-----//

	public static void SendGiftRequest(String giftName, final String message,
			final String[] nonGiftableFriends) {
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					// The ids in nonGiftableFriends become the dialog's suggestions, joined by
					// CYWUtil.GetStringOfArray.
					public void run() {
						final String selectedFriends = CYWUtil.GetInstance().GetStringOfArray(
								nonGiftableFriends);
						Bundle feedWallParams = new Bundle();

						feedWallParams.putString(
								"message",
								message);
						feedWallParams.putString("suggestions",
								selectedFriends);

						final WebDialog.RequestsDialogBuilder publishDialog = new WebDialog.RequestsDialogBuilder(
								CYWUtil.GetInstance().GetContext(),
								Session.getActiveSession(), feedWallParams);

						publishDialog
								.setFrictionlessRequestEnabled(true);

						publishDialog.setOnCompleteListener(new OnCompleteListener() {

							public void onComplete(Bundle values,
									FacebookException error) 
							{
								if (error == null)
								{
									if (values != null) {
										final String requestId = values
												.getString("request");
										// A returned request id means the request was sent, and
										// nothing further happens.
										if (requestId != null) { 

										} 
										else 
										{ 
											// When the dialog closes without error and without a
											// request id, one gift request is cleared for the name
											// "1 " plus the first id; for nonGiftableFriends
											// {"42"} that is ClearOneGiftRequest("1 42").
											if (nonGiftableFriends.length > 0)
												ClearOneGiftRequest("1 "
														+ nonGiftableFriends[0]);
										}
									}
								}

							}
						});
						publishDialog.show();

					}
				});

	}

	public static void SendGiftRequest(final String giftName,
			final String message, String giftablefriendsdata,
			String nongiftablefriendsdata) {

		// The giftable string is bracketed only when CYWUtil.IsAmazonApp() is true, while the
		// non-giftable one is always bracketed: "11,22" becomes "[11,22]".
		giftablefriendsdata = CYWUtil.IsAmazonApp() ? "["
				+ giftablefriendsdata + "]" : giftablefriendsdata;
		nongiftablefriendsdata = "[" + nongiftablefriendsdata + "]";

		final String selectedFriends = giftablefriendsdata;
		final String nonSelectedFriends = nongiftablefriendsdata;
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {

						Bundle feedWallParams = new Bundle();

						// The dialog message is the fixed coin text, the same text
						// ClearOneGiftRequest matches, rather than the message argument.
						feedWallParams.putString(
								"message",
								"I just sent you 1000 coins to help you on your way!");						
						feedWallParams.putString("suggestions",
								nonSelectedFriends);
						final WebDialog.RequestsDialogBuilder publishDialog = new WebDialog.RequestsDialogBuilder(
								CYWUtil.GetInstance().GetContext(),
								Session.getActiveSession(), feedWallParams);

						publishDialog
								.setFrictionlessRequestEnabled(true);


						publishDialog
								.setOnCompleteListener(new OnCompleteListener() {

									public void onComplete(Bundle values,
											FacebookException error) 
									{
										if (error == null)
										{
											if (values != null) {
												final String requestId = values
														.getString("request");
												if (requestId != null) { // User clicked Send.

												} 
												else {
													// On the IsAmazonApp branch an empty giftable string
													// becomes "[]" and is skipped here; otherwise an
													// empty string stays "" and is passed on to
													// ClearOneGiftRequest.
													if (!selectedFriends.equals("[]"))
														ClearOneGiftRequest(selectedFriends);
												}
											}

										}

									}
								});

						publishDialog.show();

					}
				});

	}

	// ---After receiving gift request
	public static void GetAllAppRequests() {
		// The list is created even without a session, so GetAppRequestCount and
		// ClearOneGiftRequest have a list to read; without an active session no fetch runs and no
		// native callback fires.
		if (appRequests == null)
			appRequests = new ArrayList<HashMap<String, String>>();
		if (IsSessionActive()) {
			((CYWActivity) CYWUtil.GetInstance().GetContext())
					.runOnUiThread(new Runnable() {
						public void run() {

							Session session = Session.getActiveSession();
							Bundle params = new Bundle();
							Request request = new Request(session,
									"/me/apprequests", params, HttpMethod.GET,
									new Request.Callback() {
										public void onCompleted(Response response) {
											// A failed fetch has no graph object: nothing is added,
											// but native still hears that the fetch is over.
											if (response.getError() != null) {
												GotRequestsCallBack();
												return;
											}
											Object data = response
													.getGraphObject()
													.getProperty("data");
											JSONArray jsonArray = (JSONArray) data;
											HashMap<String, String> result;

											// Each entry needs id, message, from.name and data; an
											// entry missing any of them is skipped alone, and the
											// data field is stored under giftName.
											for (int i = 0; i < jsonArray.length(); i++) {
												JSONObject groupObject;
												try {

													groupObject = jsonArray
															.getJSONObject(i);

													result = new HashMap<String, String>();
													result.put(
															"request_id",
															groupObject
																	.getString("id"));
													result.put(
															"message",
															groupObject
																	.getString("message"));
													result.put(
															"name",
															groupObject
																	.getJSONObject(
																			"from")
																	.getString(
																			"name"));
													result.put("giftName",
															groupObject.getString(
																	"data"));
													// Appended to the shared list, which the shown code
													// never clears.
													appRequests.add(result);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
											GotRequestsCallBack();
										}
									});

							RequestAsyncTask task = new RequestAsyncTask(
									request);
							task.execute();
						}
					});
		}
	}

	/**
	 * Zero before the first GetAllAppRequests call.
	 */
	public static int GetAppRequestCount() {
		if (appRequests != null)
			return appRequests.size();
		return 0;
	}

	// --- Send request for gift from our app
	public static void SendRequestForGift(final String giftName,
			final String message) {
		// Joins all friend ids with commas, so friends must be non-null: ["1","2"] gives "1,2",
		// and "[1,2]" when IsAmazonApp is true.
		String inv = "";
		for (int i = 0; i < friends.size(); i++) {
			inv += friends.get(i);
			if (i + 1 < friends.size())
				inv += ",";
		}
		inv = CYWUtil.IsAmazonApp() ? "[" + inv + "]" : inv;

		final String invitedFriends = inv;

		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {

						Bundle params = new Bundle();
						params.putString("suggestions", invitedFriends);

						final WebDialog.RequestsDialogBuilder publishDialog = new WebDialog.RequestsDialogBuilder(
								CYWUtil.GetInstance().GetContext(),
								Session.getActiveSession(), params);

						publishDialog
								.setFrictionlessRequestEnabled(true);

						publishDialog
								.setOnCompleteListener(new OnCompleteListener() {

									// The dialog result is ignored, so native code hears nothing
									// about this request.
									public void onComplete(Bundle values,
											FacebookException error) {
									}
								});

						publishDialog.show();

					}
				});

	}

	/**
	 * With an active session, scans every stored app request; each one whose message equals the
	 * fixed coin text and whose sender name equals oneGift gets a DELETE of its request id on the
	 * UI thread. Matched entries stay in appRequests, so GetAppRequestCount does not change.
	 */
	public static void ClearOneGiftRequest(String oneGift) {
		final String name = oneGift;
		if (IsSessionActive()) {
			Iterator<HashMap<String, String>> iterator = appRequests
					.iterator();

			boolean isRequiredGiftType;
			boolean isNameMatch;
			while (iterator.hasNext()) {
				HashMap<String, String> anyGiftDic = iterator.next();
				String anyGiftType = anyGiftDic.get("message");
				String anyGiftName = anyGiftDic.get("name");

				// contentEquals needs an exact, case-sensitive match of the whole text.
				if (anyGiftType.contentEquals("I just sent you 1000 coins to help you on your way!"))
					isRequiredGiftType = true;
				else
					isRequiredGiftType = false;

				if (anyGiftName.contentEquals(name))
					isNameMatch = true;
				else
					isNameMatch = false;

				if (isRequiredGiftType && isNameMatch) {
					String requestID = anyGiftDic.get("request_id");
					final String path = "/" + requestID;

					((CYWActivity) CYWUtil.GetInstance().GetContext())
							.runOnUiThread(new Runnable() {
								public void run() {

									Session session = Session
											.getActiveSession();
									Bundle params = new Bundle();
									Request request = new Request(session,
											path, params, HttpMethod.DELETE,
											_callback);

									RequestAsyncTask task = new RequestAsyncTask(
											request);
									task.execute();
								}
							});

				} else
					continue;
			}
		}
	}

	public static void Invite(final String message) {

		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					@SuppressWarnings("deprecation")
					public void run() {

						Bundle params = new Bundle();
						params.putString(
								"message",
								message);

						final WebDialog.RequestsDialogBuilder publishDialog = new WebDialog.RequestsDialogBuilder(
								CYWUtil.GetInstance().GetContext(),
								Session.getActiveSession(), params);
						// Below Ice Cream Sandwich the dialog reports through the shared
						// _onCompleteListener; on newer builds it is frictionless and its result
						// is ignored.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							WebDialog requestsDialog = publishDialog
									.setOnCompleteListener(
											_onCompleteListener).build();
							requestsDialog.show();
						} else {

							publishDialog
									.setFrictionlessRequestEnabled(true);


							publishDialog
									.setOnCompleteListener(new OnCompleteListener() {

										public void onComplete(Bundle values,
												FacebookException error) 
										{
											
										}
									});

							publishDialog.show();
						}

					}
				});

	}

	public static void SendRequestToSelectedFriends(final String message,
			final String[] friendlist) {
		String list = "";

		// Joins ids with commas, with none after the last: {"a","b","c"} gives "a,b,c", and an
		// empty array gives "".
		for (int i = 0; i < friendlist.length; i++) {
			list += friendlist[i];
			if (i < friendlist.length - 1)
				list += ",";
		}
		final String invitedFriends = list;
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {

						Bundle params = new Bundle();

						params.putString(
								"message",
								message);
						// The joined ids go in the to field, so the dialog addresses exactly these
						// friends rather than suggesting them.
						params.putString("to",
								invitedFriends);


						final WebDialog.RequestsDialogBuilder publishDialog = new WebDialog.RequestsDialogBuilder(
								CYWUtil.GetInstance().GetContext(),
								Session.getActiveSession(), params);

						publishDialog
								.setFrictionlessRequestEnabled(true);


						publishDialog
								.setOnCompleteListener(new OnCompleteListener() {

									public void onComplete(Bundle values,
											FacebookException error) 
									{
									}

								});
						publishDialog.show();
					}
				});

	}

	public static void SendFrictionlessRequestToSelectedFriends(final String message,
			final String[] friendlist) {
		String list = "";

		for (int i = 0; i < friendlist.length; i++) {
			list += friendlist[i];
			if (i < friendlist.length - 1)
				list += ",";
		}
		final String invitedFriends = list;
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable() {
					public void run() {

						Bundle params = new Bundle();

						params.putString(
								"message",
								message);
						// Same as SendRequestToSelectedFriends, except that the request also
						// carries the fixed data text.
						params.putString(
								"data",
								"Send Request");
						params.putString("to",
								invitedFriends);
						final WebDialog.RequestsDialogBuilder publishDialog = new WebDialog.RequestsDialogBuilder(
								CYWUtil.GetInstance().GetContext(),
								Session.getActiveSession(), params);
							publishDialog
								.setFrictionlessRequestEnabled(true);
							publishDialog
								.setOnCompleteListener(new OnCompleteListener() {

									public void onComplete(Bundle values,
														   FacebookException error)
									{
									}

								});
						publishDialog.show();
					}
				});

	}
		
	public static void dialogCompleteWithUrl(URL completionUrl)
	{
	}

	// --- Like 
	
	
	public static boolean IsPageLiked()
	{
		return pageLiked;
	}

	// --- get user like status of page
	public static boolean GetUserLikeStatusOfPage(String pageID)
	{
		// False both before any likes fetch and while one is in flight, since the list is null
		// then; otherwise the page id must match exactly.
		if (userLikedPages == null)
			return false;
		else
			return (userLikedPages.contains(pageID));
	}

	//	 --- show fb like button
	public static void ShowFBLikeButton(final String url, final int posX,
			final int posY) {
		((Activity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			public void run() 
			{
				// The view is built and positioned only on the first show after a hide. Later
				// calls keep the view on screen as it is and ignore the new url, posX and posY.
				if (!likeViewLoaded) 
				{
					likeViewLoaded = true;
					likeView = new LikeView(CYWUtil.GetInstance().GetContext());
					likeView.setObjectId(url);
					likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
					likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
					likeView.setHorizontalAlignment(LikeView.HorizontalAlignment.CENTER);
					
					 
					// getSize exists from Honeycomb MR2 on; older builds read the width and height
					// getters instead.
					Display mDisplay = ((CYWActivity)CYWUtil.GetInstance().GetContext()).getWindowManager().getDefaultDisplay();
					
					
					Point outSize = new Point();
					
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2)
						mDisplay.getSize(outSize);
					else
					{
						outSize.x = mDisplay.getWidth();
						outSize.y = mDisplay.getHeight();
					}
					
					// posY is measured up from the bottom edge. With a 1280 pixel high display and
					// posY 200, the top padding is 1080, so the button's content starts 200 pixels
					// above the bottom.
					int yPos = (outSize.y-posY);
					
					// The view is posX*2 wide with centered alignment, so the button centers on
					// posX: posX 160 gives a width of 320 centered at 160.
					likeViewLayout = 
						    new RelativeLayout.LayoutParams(posX*2, outSize.y);

					likeView.setPadding(0, yPos, 0, 0);
					
				}
				 
				// Re-attaches a view that is still built but no longer in the layout.
				if (likeView.getParent() == null)
					((Activity) CYWUtil.GetInstance().GetContext())
					.addContentView(likeView, likeViewLayout);

			}
		});

	}

	//	 --- hide fb like button
	public static void HideFBLikeButton() {
		((Activity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			public void run() {
				// Dropping the view and clearing the flag makes the next ShowFBLikeButton build a
				// new view with its new arguments.
				if (likeViewLoaded)
				{
					if (likeView != null)
					{
						ViewGroup parentViewGroup = (ViewGroup) likeView.getParent();
						if(parentViewGroup != null)
							parentViewGroup.removeView(likeView);
					}
					likeView = null;
					likeViewLoaded = false;
				}

			}
		});

	}
	
	// --- functions about liked page and permissions

	public static void GetUserPageLikes() 
	{
		// Without an active session nothing happens and native code receives no callback.
		if (IsSessionActive()) 
		{
			((CYWActivity) CYWUtil.GetInstance().GetContext())
					.runOnUiThread(new Runnable()
					{
						public void run() 
						{
							if(HasGranted("user_likes"))
							{
								// Cleared before the request so GetUserLikeStatusOfPage answers
								// false until fresh data arrives.
								userLikedPages=null;

								final Session session = Session.getActiveSession();

								final Request request = new Request(session, "me/likes",null, HttpMethod.GET,
										new Request.Callback()
										{
											public void onCompleted(Response response)
											{

												GraphObject graphObject = response.getGraphObject();

												// On an error response there is no graph object, so
												// the list stays null, yet native code is still told
												// the fetch has ended.
												if(graphObject!=null)
												{
													if (userLikedPages == null)
														userLikedPages = new ArrayList<String>();

													try
													{
														JSONArray pages = graphObject.getInnerJSONObject().getJSONArray("data");
														for(int i = 0; i < pages.length(); i++)
														{	
															// A page whose entry fails to parse ends the loop;
															// the ids added before it are kept.
															userLikedPages.add(pages.getJSONObject(i).getString("id"));
														}
													}
													catch (JSONException e)
													{
														Log.e("FacebookManager", e.toString());
													}
												}

												GetUserLikesRequestCallBack();

											}

										});
								RequestAsyncTask task = new RequestAsyncTask(request);
								task.execute();

							}
							else 
							{
								List<String> PERMISSIONS = Arrays.asList("user_likes");
								Session.NewPermissionsRequest reauthRequest = new Session.NewPermissionsRequest(
										(CYWActivity)CYWUtil.GetInstance().GetContext(), PERMISSIONS);
								reauthRequest.setCallback(new Session.StatusCallback() {
									public void call(Session session, SessionState state, Exception exception) 
									{
										// Once user_likes is held, the whole fetch runs again from
										// the top; a refusal gives no native callback.
										if(session.getPermissions().contains("user_likes"))
											GetUserPageLikes();
									}
								});

								Session.getActiveSession().requestNewReadPermissions(reauthRequest);
							}

						}
					});

		}
	}

	//	 --- remove saved image

	public static void RemoveImage(String path) {
		File file = new File(path);
		// A failed delete is only logged; the caller is not told.
		boolean deleted = file.delete();
		if (!deleted)
			Log.v("deleted", path + " file not deleted");
	}

	// --- get app user id

	public static void GetAppUserID()
	{
		// Runs with no session and blocks in executeAndWait, so this must be called off the UI
		// thread; native code is called only when a non-empty id comes back.
		Request request = Request.newCustomAudienceThirdPartyIdRequest(
				null, CYWUtil.GetInstance().GetContext(), 
				new Request.Callback()
				{
					public void onCompleted(Response response) {
						GraphObject obj = response.getGraphObject();
						String app_user_id = null;
						if (obj != null)
						{ 
							app_user_id = (String)obj.getProperty("custom_audience_third_party_id");
						}
						if (app_user_id != null && app_user_id.length() != 0)
						{
							AppUserIDCallBack(app_user_id);

						}
					}
				}
				);

		request.executeAndWait();

	}

	// --- app event logging
	 
	public static void FbLogPurchase(final double purchaseAmount, final String currency, final String parameters) {
	    ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
	      
		 public void run() {	 
		  	 
	    		 AppEventsLogger logger = AppEventsLogger.newLogger(CYWUtil.GetInstance().GetContext());
		  
				Bundle _postParameter = new Bundle();
				
				// The double is rounded to 16 significant digits, so 0.99 becomes
				// 0.9900000000000000 rather than its long exact binary expansion.
				final BigDecimal _purchaseAmount = new BigDecimal(purchaseAmount,MathContext.DECIMAL64);
				_postParameter.putString("pack", parameters);
				// currency must be a code that Currency.getInstance accepts, or it throws inside
				// this UI thread runnable; parameters is logged under the pack key.
				logger.logPurchase(_purchaseAmount,Currency.getInstance(currency),_postParameter);			 
			}	       
	    });	   
	  }
	 
	public static void FbLogEvent(final String[] key, final String[] value,final String appEventName, final double valueToSum)
	{

		((CYWActivity) CYWUtil.GetInstance().GetContext())
		.runOnUiThread(new Runnable() {
			public void run() {	 

				AppEventsLogger logger = AppEventsLogger.newLogger(CYWUtil.GetInstance().GetContext());

				Bundle _postParameter = new Bundle();
				// key[i] is paired with value[i], so value must be at least as long as key.
				for (int i = 0; i < key.length; i++)
					_postParameter.putString(key[i], value[i]);
				logger.logEvent(appEventName,valueToSum,_postParameter);

			}
		});



	}

	
	// --- FACEBOOK ADS

	public static void InitializeFBAdBanner(final String placementId, String hashedId) {

		((Activity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			public void run() {
				// Each call builds and loads a new 320 by 50 banner that replaces the stored one;
				// it is not attached until ShowFBBanner runs.
				adView = new AdView(CYWUtil.GetInstance().GetContext(), placementId, AdSize.BANNER_320_50);
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded(Ad ad) {
						// The fallback layout is built only once. On Ice Cream Sandwich and later
						// the view itself gets full-width, wrap-height, bottom-gravity params; on
						// older builds the fallback layout is aligned to the bottom.
						if (layout == null)
						{
							layout =
									new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
								adView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
										android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
										android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
							else
								layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						}

						// Once set, the flag stays true for later banners too, so ShowFBBanner may
						// attach a newer AdView before it has loaded.
						bannerAdLoaded = true;
						BannerAdLoadedCallBack();
					}

					@Override
					public void onError(Ad ad, AdError adError) {
						// A failed load leaves bannerAdLoaded as it was; only native code is told.
						BannerAdFailedCallBack();
					}

					@Override
					public void onAdClicked(Ad ad) {
						BannerAdClickedCallBack();
					}

					@Override
					public void onLoggingImpression(Ad ad) {
					}
				});
				adView.loadAd();
			}
		});
	
	}



	public static void ShowFBBanner(final boolean isTopBanner)
	{
		((Activity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			public void run() {
				// Only a banner that has loaded is attached. bannerAdLoaded is never reset here,
				// so showing again after a hide re-attaches the same view; one on screen stays.
				// It keeps the size it was given (its own params, else layout) at the edge asked.
				if (bannerAdLoaded == true && adView.getParent() == null)
				{
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							adView.getLayoutParams() != null ? adView.getLayoutParams() : layout);
					// The edge is chosen anew on every show, so a hidden banner can come back at
					// the other edge.
					params.gravity = isTopBanner ? Gravity.TOP : Gravity.BOTTOM;
					((Activity) CYWUtil.GetInstance().GetContext()).addContentView(adView, params);
				}
			}
		});


	}

	public static void HideFBBanner()
	{
		((Activity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			public void run() {

				// Only detaches the view; it stays built, so ShowFBBanner can attach it again.
				if (bannerAdLoaded == true && adView!=null)
				{
					ViewGroup parentViewGroup = (ViewGroup) adView.getParent();
					if(parentViewGroup!=null)
						parentViewGroup.removeView(adView);
				}

			}
		});

		
	}

	/**
	 * Only saves the ids and sets the gate. Because ShowFBInterstitial also posts to the UI
	 * thread, a show called right after this runs after the ids are saved.
	 */
	public static void InitializeFBInterstitial(final String placementId, final String hashedId) {

		((Activity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			public void run() {
				_placementID = placementId;
				_hashedID = hashedId;
				Log.d("facebook","InitializeFBInterstitial : " + _placementID);
				interstitialAdInitialized = true;
			}
		});

	}


	public static void ShowFBInterstitial() {
		((Activity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			public void run() {
				Log.d("facebook","ShowFBInterstitial " );
				
				if (interstitialAdInitialized)
				{

					Log.d("facebook", "ShowFBInterstitial : " + _placementID);

					// Each show builds a new ad and loads it from the saved bid string; it is
					// shown as soon as it loads, and a failed load shows nothing.
					interstitialAd = new InterstitialAd(
							CYWUtil.GetInstance().GetContext(), _placementID);
					// Set the listener to our interstitial
					interstitialAd.setAdListener(new InterstitialAdListener() {

						@Override
						public void onInterstitialDisplayed(Ad ad) {
						}

						@Override
						public void onInterstitialDismissed(Ad ad) {
							InterstitialAdDismissedCallBack();
						}

						@Override
						public void onError(Ad ad, AdError error) {
							InterstitialAdFailedCallBack();
						}

						@Override
						public void onAdLoaded(Ad ad) {
							// The native loaded callback is posted before show is called, so
							// native code hears of the load just ahead of the display.
							InterstitialAdLoadedCallBack();
							interstitialAd.show();
						}

						@Override
						public void onAdClicked(Ad ad) {
							InterstitialAdClickedCallBack();
						}

						@Override
						public void onLoggingImpression(Ad ad) {
						}
					});

					interstitialAd.loadAdFromBid(_hashedID);
				}
			}
		});
	}
	

	// --- accessors for the ad and likes classes

	static void setBannerAdLoaded(boolean loaded) {
		// Setting this to false makes ShowFBBanner and HideFBBanner ignore the current banner.
		bannerAdLoaded = loaded;
	}

	static void setBannerLayoutParams(RelativeLayout.LayoutParams params) {
		// Used by ShowFBBanner only when the AdView has no params of its own; a non-null value
		// also stops onAdLoaded from building the fallback.
		layout = params;
	}

	static void setBannerAdView(AdView view) {
		// ShowFBBanner uses this view whenever bannerAdLoaded is true, so both should be set
		// together.
		adView = view;
	}

	static AdView getBannerAdView() {
		return adView;
	}

	static void setInterstitialAd(InterstitialAd ad) {
		interstitialAd = ad;
	}

	static InterstitialAd getInterstitialAd() {
		return interstitialAd;
	}

	static boolean isInterstitialAllowed() {
		return interstitialAdInitialized;
	}

	static String getInterstitialPlacementId() {
		return _placementID;
	}

	static void setLikedIds(List<String> ids) {
		// The list is stored as given, not copied, so later changes by the caller show in
		// GetUserLikeStatusOfPage.
		userLikedPages = ids;
	}

	static List<String> getLikedIds() {
		return userLikedPages;
	}

	static void setLikesLoadFailed(boolean failed) {
		likesLoadFailed = failed;
	}

	// --- entries that start the runnables on the UI thread

	public static void CreateBannerAd(String placementId) {
		((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new CreateBannerAdRunnable(placementId));
	}

	/**
	 * Each entry here only builds the named runnable and posts it to the UI thread; all the work
	 * happens inside those classes.
	 */
	public static void ShowInterstitialAd() {
		((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new ShowInterstitialAdRunnable());
	}

	public static void GetUserLikes() {
		((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new GetUserLikesRunnable());
	}

	/**
	 * Both strings are passed unchanged to the runnable.
	 */
	public static void InviteFriends(String text, String invitedFriends) {
		((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new InviteFriendsRunnable(text, invitedFriends));
	}

	public static void InviteFriendsWithLog(String text, String invitedFriends) {
		((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new InviteFriendsWithLogRunnable(text, invitedFriends));
	}
}
