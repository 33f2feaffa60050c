/*
 * Connects the Facebook Android SDK to native game code. It opens and closes sessions, asks for
 * extra permissions, runs Graph API requests and request or feed dialogs, and logs app events.
 * Results are kept in static fields that native code later reads through the Get methods, and
 * native code is told about each result through the XxxCallBack wrappers. Each wrapper runs its
 * native method on the UI thread of the FireAndIce activity taken from CYWUtil. Some calls depend
 * on earlier ones: SetPermissions before OpenSessionWithAllowLoginUI, a Populate method before its
 * getters, GetAllAppRequests before ClearOneGiftRequest, and GetInstance before any picture
 * download.
 */
package com.calnolin.firenice;

import android.os.Bundle;
import android.util.Log;

import com.bradaza.cywjavalib.CYWUtil;
import com.bradaza.cywjavalib.PerformSelectorInBackground;
import com.bradaza.cywjavalib.ResultListner;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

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
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is abstract and its constructor is private, so the only object is the anonymous
 * subclass made in GetInstance. That object is the ResultListner passed to every picture download
 * task.
 */
public  abstract class CYWFacebookManager implements ResultListner{
	
	/**
	 * Set only by PopulateUserDetails; null until its first successful response.
	 */
	public static String userName;
	public static String userEmail;
	public static String userID;
	public static String userFirstname;
	public static String userLastname;
	public static String userGender;
	/**
	 * Friend IDs as strings, filled by either PopulateFriendsDetails or
	 * PopulatePlayingFriendsDetails. Whichever completes last replaces the contents. It stays null
	 * until one of them succeeds, so the getters and the dialog methods that read it throw
	 * NullPointerException before then.
	 */
	private static List<String> friends;
	/**
	 * Kept parallel with nonPlayingFriendsID: index i in both lists describes the same person,
	 * because PopulateNonPlayingFriendsDetails clears and appends them together.
	 */
	private static List<String> nonPlayingFriendsName;
	private static List<String> nonPlayingFriendsID;
	/**
	 * Holds the answer of the last completed GetUserLikeStatusOfPage request; a Graph error leaves
	 * it unchanged.
	 */
	private static boolean pageLiked = false;
	/**
	 * Stays null until GetInstance runs; the picture loaders pass it as the result listener.
	 */
	private static CYWFacebookManager instance;
	/**
	 * Created by GetAllAppRequests. _requestCallback and ClearOneGiftRequest use it without a null
	 * check, so GetAllAppRequests must have run first.
	 */
	private static List<HashMap<String, String>> appRequests = null;

	/**
	 * Grows with every SetPermissions call and is never cleared. OpenSessionWithAllowLoginUI
	 * passes it to the SDK as the read permissions.
	 */
	private static List<String> permissions;
	private static Session.StatusCallback currentCallback = null;
	/**
	 * While true, SessionStateChanged reports login success and failure to native code. Only
	 * PublishToFeedInBackground sets it to false, so later state changes stay silent.
	 */
	private static boolean fromLoadingScreen = true;

	/**
	 * Implemented in the native library; Java reaches each one only through its wrapper below, on
	 * the UI thread.
	 */
	public static native void nativePublishedCallBack();
	public static native void nativeImageCallBack(String filePath);
    public static native void nativeEmailCallBack(String email);
    public static native void nativeLogInSuccessCallBack();
    public static native void nativeLogInFailCallBack();
    public static native void nativeUserDetailsCallBack();
    public static native void nativeFriendsCallBack();
    public static native void nativePopulatePlayingFriendsFailedCallBack();
    public static native void nativeNonPlayingFriendsCallBack();
    public static native void nativePopulateNonPlayingFriendsFailedCallBack();
    public static native void nativeGiftedCallBack(String gifted);
    public static native void nativeInvitedCallBack(String invited);
    public static native void nativeGetRequestCallBack(String name, String id, String message, String request_id);
    public static native void nativeGotRequestsCallBack();
    public static native void nativeGetRequestResponseCallBack();
    public static native void nativeAppUserIDCallBack(String app_user_id);
	
	private CYWFacebookManager(){
	}

    /**
     * Synchronized so two threads cannot each create an instance. The empty braces build an
     * anonymous subclass, which is how an abstract class gets an object.
     */
    public synchronized static CYWFacebookManager GetInstance(){
		if(instance == null)
				  instance = new CYWFacebookManager(){};
		  return instance;
	}
    /**
     * Every wrapper follows this pattern. Activity.runOnUiThread runs the Runnable at once when
     * called on the UI thread; otherwise it posts it to the UI queue, so native callbacks always
     * arrive on one thread in the order they were issued.
     */
    static void EmailCallBack(final String email)
    {
    	FireAndIce context = (FireAndIce) CYWUtil.GetInstance().GetContext();
		context.runOnUiThread(new Runnable() {
			public void run() {
				nativeEmailCallBack(email);
			}
		});
    }

    /**
     * Receives whatever string the picture download task returns, through onResultsSucceeded.
     */
    private static void ImageCallBack(final String path)
    {
    	FireAndIce context = (FireAndIce) CYWUtil.GetInstance().GetContext();
		context.runOnUiThread(new Runnable() {
			public void run() {
				nativeImageCallBack(path);
			}
		});
    }

    static void GiftedCallBack(final String gifted)
    {
    	FireAndIce context = (FireAndIce) CYWUtil.GetInstance().GetContext();
		context.runOnUiThread(new Runnable() {
			public void run() {
				nativeGiftedCallBack(gifted);
			}
		});
    }
    
    static void InvitedCallBack(final String invited)
    {
    	FireAndIce context = (FireAndIce) CYWUtil.GetInstance().GetContext();
		context.runOnUiThread(new Runnable() {
			public void run() {
				nativeInvitedCallBack(invited);
			}
		});
    }

    /**
     * Called once for each stored app request that matches the gift message, before
     * GotRequestsCallBack.
     */
    static void GetRequestCallBack(final String name, final String id, final String message, final String request_id)
    {
    	FireAndIce context = (FireAndIce) CYWUtil.GetInstance().GetContext();
		context.runOnUiThread(new Runnable() {
			public void run() {
				nativeGetRequestCallBack(name, id, message, request_id);
			}
		});

    }

    /**
     * Fired after the loop in _requestCallback. That loop already runs on the UI thread, so every
     * GetRequestCallBack ahead of it has reached native code first.
     */
    static void GotRequestsCallBack()
    {
    	FireAndIce context = (FireAndIce) CYWUtil.GetInstance().GetContext();
		context.runOnUiThread(new Runnable() {
			public void run() {
				nativeGotRequestsCallBack();
			}
		});
    }

    /**
     * Fired as soon as the app request response arrives, before any parsing and even when the
     * response carries an error.
     */
    static void GetRequestResponseCallBack()
    {
    	FireAndIce context = (FireAndIce) CYWUtil.GetInstance().GetContext();
		context.runOnUiThread(new Runnable() {
			public void run() {
				nativeGetRequestResponseCallBack();
			}
		});
    }

   /**
    * Shared by the background feed post (_callback) and the feed dialog (_onCompleteListener).
    */
   private static void PublishedCallBack()
    {
    	FireAndIce context = (FireAndIce) CYWUtil.GetInstance().GetContext();
		context.runOnUiThread(new Runnable() {
			public void run() {
				nativePublishedCallBack();
			}
		});
    }

    /**
     * Only SessionStateChanged calls this, and only while fromLoadingScreen is true.
     */
    private static void LogInSuccessCallBack()
    {
    	FireAndIce context = (FireAndIce) CYWUtil.GetInstance().GetContext();
		context.runOnUiThread(new Runnable() {
			public void run() {
				nativeLogInSuccessCallBack();
			}
		});
    }

    private static void LogInFailCallBack()
    {
    	FireAndIce context = (FireAndIce) CYWUtil.GetInstance().GetContext();
		context.runOnUiThread(new Runnable() {
			public void run() {
				nativeLogInFailCallBack();
			}
		});
    }

    static void UserDetailsCallBack()
    {
    	FireAndIce context = (FireAndIce) CYWUtil.GetInstance().GetContext();
		context.runOnUiThread(new Runnable() {
			public void run() {
				nativeUserDetailsCallBack();
			}
		});
    }

    static void FriendsCallBack()
    {
    	FireAndIce context = (FireAndIce) CYWUtil.GetInstance().GetContext();
		context.runOnUiThread(new Runnable() {
			public void run() {
				nativeFriendsCallBack();
			}
		});
    }
    
    private static void PopulatePlayingFriendsFailedCallBack()
    {
    	FireAndIce context = (FireAndIce) CYWUtil.GetInstance().GetContext();
		context.runOnUiThread(new Runnable() {
			public void run() {
				nativePopulatePlayingFriendsFailedCallBack();
			}
		});
    }

    static void NonPlayingFriendsCallBack()
    {
    	FireAndIce context = (FireAndIce) CYWUtil.GetInstance().GetContext();
		context.runOnUiThread(new Runnable() {
			public void run() {
				nativeNonPlayingFriendsCallBack();
			}
		});
    }
    
    private static void PopulateNonPlayingFriendsFailedCallBack()
    {
    	FireAndIce context = (FireAndIce) CYWUtil.GetInstance().GetContext();
		context.runOnUiThread(new Runnable() {
			public void run() {
				nativePopulateNonPlayingFriendsFailedCallBack();
			}
		});
    }

    /**
     * Only reached from GetAppUserID, and only with a non-empty ID.
     */
    private static void AppUserIDCallBack(final String app_user_id)
    {
    	FireAndIce context = (FireAndIce) CYWUtil.GetInstance().GetContext();
		context.runOnUiThread(new Runnable() {
			public void run() {
				nativeAppUserIDCallBack(app_user_id);
			}
		});
    }
	
	/**
	 * An already open session answers at once. Otherwise IsCashedTokenLoaded tries to open one
	 * silently, so this check can change the active session.
	 */
	public static boolean IsLoggedIn(){
		boolean isLoaded = IsSessionActive();
    	if (isLoaded)
    		return true;
    	isLoaded = IsCashedTokenLoaded();
			return isLoaded;
	}
	
	public static boolean IsSessionActive(){
		return ( Session.getActiveSession() != null && Session.getActiveSession().isOpened());
	}
	
	public static boolean IsCashedTokenLoaded(){
		// With allowLoginUI false the SDK opens the session only from a cached token and shows no
		// login screen. No callback is passed, so the isOpened check right after sees the outcome.
		Session.openActiveSession(CYWUtil.GetInstance().GetContext(), null, false, null);
		return ( Session.getActiveSession() != null && Session.getActiveSession().isOpened());
	}
	
	/**
	 * Replaces currentCallback, so all later state changes are routed to SessionStateChanged. If
	 * SetPermissions was never called, permissions is null. A true result only means the SDK
	 * returned a Session; whether login succeeded arrives later in SessionStateChanged.
	 */
	public static boolean OpenSessionWithAllowLoginUI(boolean allowLoginUI){
		FireAndIce cont = (FireAndIce) CYWUtil.GetInstance().GetContext();
		currentCallback = new Session.StatusCallback() {
	    	  public void call(Session session, SessionState state, Exception exception) {
	    		  SessionStateChanged(session, state, exception);
	    	  }
	      };
		return Session.openActiveSession(cont, allowLoginUI, permissions, currentCallback) != null;
	}
	
	/**
	 * Only OPENED and the two CLOSED states are handled. Every other state, such as OPENING or a
	 * token update after new permissions, falls to default and reaches no native callback.
	 */
	public static void SessionStateChanged(Session session, SessionState state, Exception exception) {
		switch (state) {
			case OPENED:
				// A state change that carries an exception is not reported as success.
				if(exception == null && fromLoadingScreen)
				{
					LogInSuccessCallBack();
				}
				break;
			case CLOSED_LOGIN_FAILED:
			case CLOSED:
				// After a failed or closed login, the session's cached token is cleared and the
				// active session is set to null, so IsSessionActive returns false and IsLoggedIn
				// has to go back to the cache. CloseSession has already dropped the active session.
				session.closeAndClearTokenInformation();
				session.close();
				Session.setActiveSession(null);
				if(fromLoadingScreen)
				{
					LogInFailCallBack();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * The list is created on the first element, so an empty array leaves permissions null. Passing
	 * a name twice adds it twice.
	 */
	public static void SetPermissions(String[] _permissions){
		for (int i =0;i< _permissions.length; i++) {
			if (permissions == null)
				permissions = new ArrayList<String>();
			permissions.add(_permissions[i]);
		}
	}

	/**
	 * Needs an active session: if getActiveSession() returns null, the first call throws
	 * NullPointerException.
	 */
	public static void CloseSession(){
		 Session.getActiveSession().closeAndClearTokenInformation();
		 Session.getActiveSession().close();
		 Session.setActiveSession(null);
		 
	}

	/**
	 * Fires PublishedCallBack whenever the feed request completes, without looking at
	 * response.getError().
	 */
	public static Request.Callback _callback = new Request.Callback(){
			public void onCompleted(Response response) {
				PublishedCallBack();	
			}};

	/**
	 * key and value are parallel arrays; value needs at least key.length entries, and a repeated
	 * key keeps its last value. Without an active session nothing happens. Without publish_actions
	 * the post waits until that permission is granted; if it is not granted, nothing is posted or
	 * reported.
	 */
	public static void PublishToFeedInBackground(String[] key, String[] value){

        Bundle _postParameter = new Bundle();
		for (int i =0;i< key.length; i++) {
			_postParameter.putString(key[i], value[i]);
		}
        if(Session.getActiveSession() != null)
        {
			final List<String> PERMISSIONS = Arrays.asList("publish_actions");
			final List<String> _permissions = Session.getActiveSession().getPermissions();
			if(!_permissions.containsAll(PERMISSIONS))
			{
				// Turned off before the permission flow so its session state changes are not
				// reported to native code as login results.
				fromLoadingScreen = false;
				Session.NewPermissionsRequest reauthRequest =
						new Session.NewPermissionsRequest((FireAndIce)CYWUtil.GetInstance().GetContext(), PERMISSIONS);
				Session.openActiveSessionFromCache((FireAndIce)CYWUtil.GetInstance().GetContext());
				currentCallback = new Session.StatusCallback() {
					public void call(Session session, SessionState state, Exception exception) {
						session.removeCallback(this);
						// The post goes out only when no exception arrived and the session now
						// holds publish_actions; in every other case this callback ends silently.
						if (exception == null && session.getPermissions().containsAll(PERMISSIONS)) {
							FireAndIce context = (FireAndIce) CYWUtil.GetInstance().GetContext();
							// RequestAsyncTask is an AsyncTask, which Android requires to be
							// started on the UI thread.
							context.runOnUiThread(new Runnable() {
								public void run() {
									Request request = new Request(Session.getActiveSession(), "feed", _postParameter, HttpMethod.POST,_callback);
									RequestAsyncTask task = new RequestAsyncTask(request);
									task.execute();
								}
							});
						}
					}
				};
				// The callback is added before the permission request is made, so it sees the
				// state change that the request produces; it then removes itself.
				Session.getActiveSession().addCallback(currentCallback);
				Session.getActiveSession().requestNewPublishPermissions(reauthRequest);
			}
			else
			{
				FireAndIce context = (FireAndIce) CYWUtil.GetInstance().GetContext();
				context.runOnUiThread(new Runnable() {
					public void run() {
						Request request = new Request(Session.getActiveSession(), "feed", _postParameter, HttpMethod.POST,_callback);
						RequestAsyncTask task = new RequestAsyncTask(request);
						task.execute();
					}
				});
            }
        }
	}

	/**
	 * A cancelled or failed dialog gives values that are null or lack post_id, so
	 * PublishedCallBack fires only for a real post.
	 */
	public static WebDialog.OnCompleteListener _onCompleteListener = new WebDialog.OnCompleteListener() {
		public void onComplete(Bundle values, FacebookException error) {
	           if (values != null ) {
	                if (values.containsKey("post_id")) {
	                	PublishedCallBack();
	                }
	            }
		}
	};

	/**
	 * Unlike PublishToFeedInBackground, this checks neither the session nor permissions. The key
	 * and value arrays follow the same parallel rule.
	 */
	public static void PublishToFeed(String[] key, String[] value){
		Log.v("feed","publish to feed call made");
		Bundle _postParameter = new Bundle();
		for (int i =0;i< key.length; i++) {
			_postParameter.putString(key[i], value[i]);
		}
		FireAndIce context = (FireAndIce) CYWUtil.GetInstance().GetContext();
		context.runOnUiThread(new Runnable() {
			public void run() {
				Log.v("feed","publish to feed call made web dialog run");
				WebDialog feedDialog = new WebDialog.
						FeedDialogBuilder(CYWUtil.GetInstance().GetContext(),
								Session.getActiveSession(), _postParameter).build();
				feedDialog.show();
				feedDialog.setOnCompleteListener(_onCompleteListener);
			}
		});
	}

    /**
     * executeAndWait blocks the calling thread until the Graph response arrives, so this must run
     * off the UI thread. productURL is the Graph path, and actionURL is sent under the parameter
     * name actionPostFix. The outcome is only logged; native code is not told.
     */
    static public void PublishOpenGraphStory(String productURL, String actionPostFix, String actionURL )
    {
    	Bundle params = new Bundle();
    	params.putString(actionPostFix, actionURL);
    	Request request = new Request(Session.getActiveSession(),productURL,params,HttpMethod.POST);
    	Response response = request.executeAndWait();
    	if(response.getError() != null)
    		Log.v("facebook", "Unable to publish story : " + response.getError());
    	else
    	{
    		Log.v("facebook", "Published open graph story to fb.");
    	}
    }
    
	/**
	 * Does nothing without an open session. On success it sets the user fields, then fires
	 * UserDetailsCallBack and then EmailCallBack. A Graph error produces no callback at all.
	 */
	public static void PopulateUserDetails(){
		((FireAndIce)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			public void run() {
		   		if (IsSessionActive()) {
				Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {
			            // callback after Graph API response with user object
					
			public void onCompleted(GraphUser user, Response response) {
				  	if (response.getError() == null) {
				  	JSONObject dict = user.getInnerJSONObject();
				  	
				  	try {
				  		// id, name, first_name, last_name and gender are required. If one is
				  		// missing, getString throws and the catch below skips both callbacks,
				  		// leaving the fields read so far already updated.
				  		userID = dict.getString("id");
				  		
				  		userName = dict.getString("name");
				  		userFirstname = dict.getString("first_name");
				  		userLastname = dict.getString("last_name");
				  		userGender = dict.getString("gender");
					  	// email is read separately because it can be missing, for example when the
					  	// email permission is absent. Then the fixed placeholder address is stored
					  	// and reported instead.
					  	try {
					  	userEmail = dict.getString("email");
					  	}catch (Exception e){
					  		userEmail = "noMail@mail.example";
					  	}
					  	UserDetailsCallBack();
				  		EmailCallBack(userEmail);
				  	} catch (JSONException e) {
				  		e.printStackTrace();
				  	}
		       
				}}
			}).executeAsync();
		   		}
			}
		});
	}
	
	public static String GetUserName(){
		return userName;
	}
	
	/**
	 * Strips spaces from the ID. Throws NullPointerException if PopulateUserDetails has not yet
	 * set userID.
	 */
	public static String GetUserID(){
		return userID.replaceAll(" ", "");
	}
	
	public static String GetEmail(){	
		return userEmail;
	}
	
	public static String GetFirstName(){	
		return userFirstname;
	}
	
	public static String GetLastName(){	
		return userLastname;
	}

	public static String GetGender(){
		return userGender;
	}
	
	/**
	 * Reuses the friends list: clears it, then appends each friend's id and fires FriendsCallBack.
	 * Nothing happens without an open session, and a Graph error gives no callback.
	 */
	public static void PopulateFriendsDetails(){
		((FireAndIce)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			public void run() {
		   		if (IsSessionActive()) {
				Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {
			            // callback after Graph API response with user object
					
					public void onCompleted(List<GraphUser> friendsList, Response response) {
				  	
						if (response.getError() == null) {
				  
						if (friends == null)
							friends = new ArrayList<String>();
						
						// Clearing first keeps repeated calls from piling up duplicate IDs.
						if (friends.size() != 0 )
							friends.clear();
					Iterator<GraphUser> iterator = friendsList.iterator();
					while (iterator.hasNext()) {
						GraphUser friend = iterator.next();
						JSONObject dict = friend.getInnerJSONObject();
				  	// A friend without an id is logged and skipped; the remaining friends are
				  	// still added.
				  	try {
				  		String friendID = dict.getString("id");
				  		friends.add(friendID);
				  	} catch (JSONException e) {
				  		e.printStackTrace();
				  		
				  	}
					}
					FriendsCallBack();
				}}
			}).executeAsync();
		   		}
			}
		});
	}
	
	/**
	 * Without user_friends it asks for it, and on success calls itself again. The second pass
	 * finds the permission and takes the else branch, so the recursion stops after one round. A
	 * denial or error fires the failure callback instead.
	 */
	public static void PopulatePlayingFriendsDetails(){
		if(Session.getActiveSession() != null)
		{
			final List<String> PERMISSIONS = Arrays.asList("user_friends");
			final List<String> _permissions = Session.getActiveSession().getPermissions();
			if(!_permissions.containsAll(PERMISSIONS))
			{
				Session.NewPermissionsRequest reauthRequest =
						new Session.NewPermissionsRequest((FireAndIce)CYWUtil.GetInstance().GetContext(), PERMISSIONS);

				reauthRequest.setCallback(new Session.StatusCallback() {
					public void call(Session session, SessionState state, Exception exception) {
						if (exception == null && session.getPermissions().containsAll(PERMISSIONS)) {
							PopulatePlayingFriendsDetails();
						}
						else{
							PopulatePlayingFriendsFailedCallBack();
						}
					}
				});
				Session.getActiveSession().requestNewReadPermissions(reauthRequest);
			}
			else
			{
				FireAndIce context = (FireAndIce) CYWUtil.GetInstance().GetContext();
				context.runOnUiThread(new Runnable() {
					public void run() {
						Request request = new Request(Session.getActiveSession(), "/me/friends/", null, HttpMethod.GET, new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								if(response.getError() == null)
								{
									// getGraphObject() is only read when there is no error. The
									// response holds a data array of friend objects.
									JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
									if (friends == null)
										friends = new ArrayList<String>();
									if (friends.size() != 0)
										friends.clear();
									try {
										JSONArray data = graphResponse.getJSONArray("data");
										for(int i=0;i<data.length();i++){
											// Each id is parsed as a long and turned back into a
											// string. Only IDs shorter than 17 characters are
											// kept: "1234567890" (10) is added, while any 17-digit
											// ID is skipped.
											Long id = data.getJSONObject(i).getLong("id");
											String uid = id.toString();
											if (uid.length() < 17)
												friends.add(uid);
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
									FriendsCallBack();
								}
								else
									PopulatePlayingFriendsFailedCallBack();
							}
						});
						RequestAsyncTask task = new RequestAsyncTask(request);
						task.execute();
					}
				});
			}
		}
	}
	
	/**
	 * Copies the list into a new array, so callers cannot change friends through it. Needs friends
	 * to be non-null.
	 */
	public static String[] GetFriendsData(){
		String[] arr = new String[friends.size()];
		for (int i =0; i< friends.size(); i++){
			arr[i] = friends.get(i);
		}
	return arr;
				
	}
	
	public static int GetFriendsCount(){
		return friends.size();
	}
	
	/**
	 * Same permission and retry flow as PopulatePlayingFriendsDetails, but reads invitable friends
	 * into the two parallel lists and fires the non-playing callbacks.
	 */
	public static void PopulateNonPlayingFriendsDetails(){
		if(Session.getActiveSession() != null)
		{
			final List<String> PERMISSIONS = Arrays.asList("user_friends");
			final List<String> _permissions = Session.getActiveSession().getPermissions();
			if(!_permissions.containsAll(PERMISSIONS))
			{
				Session.NewPermissionsRequest reauthRequest =
						new Session.NewPermissionsRequest((FireAndIce)CYWUtil.GetInstance().GetContext(), PERMISSIONS);

				reauthRequest.setCallback(new Session.StatusCallback() {
					public void call(Session session, SessionState state, Exception exception) {
						if (exception == null && session.getPermissions().containsAll(PERMISSIONS)) {
							PopulateNonPlayingFriendsDetails();
						}
						else{
							PopulateNonPlayingFriendsFailedCallBack();
						}
					}
				});
				Session.getActiveSession().requestNewReadPermissions(reauthRequest);
			}
			else
			{
				FireAndIce context = (FireAndIce)CYWUtil.GetInstance().GetContext();
				context.runOnUiThread(new Runnable() {
					public void run() {
						Request request = new Request(Session.getActiveSession(), "/me/invitable_friends/", null, HttpMethod.GET, new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								if(response.getError() == null)
								{
									JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
									if (nonPlayingFriendsID == null)
										nonPlayingFriendsID = new ArrayList<String>();
									if (nonPlayingFriendsName == null)
										nonPlayingFriendsName = new ArrayList<String>();
									
									// Only the ID list's size is checked, because both lists
									// always have the same length.
									if (nonPlayingFriendsID.size() != 0){
										nonPlayingFriendsID.clear();
										nonPlayingFriendsName.clear();}
									try {
										JSONArray data = graphResponse.getJSONArray("data");
										for(int i=0;i<data.length();i++){
											Long id = data.getJSONObject(i).getLong("id");
											String uid = id.toString();
											// The same 17-character cutoff as for playing friends.
											// The name is appended right after its ID so both
											// lists keep matching indexes.
											if (uid.length() < 17){
												nonPlayingFriendsID.add(uid);
												nonPlayingFriendsName.add(data.getJSONObject(i).getString("name"));}
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
									NonPlayingFriendsCallBack();
								}
								else
									PopulateNonPlayingFriendsFailedCallBack();
							}
						});
						RequestAsyncTask task = new RequestAsyncTask(request);
						task.execute();
					}
				});
			}
		}
	}
	
	/**
	 * Throws IndexOutOfBoundsException if i is outside 0 to GetNonPlayingFriendsCount() - 1, and
	 * NullPointerException before the list exists.
	 */
	public static String GetNonPlayingFriendsName(int i){
		return nonPlayingFriendsName.get(i);
	}
	
	public static String GetNonPlayingFriendsID(int i){
		return nonPlayingFriendsID.get(i);
	}
	
	public static int GetNonPlayingFriendsCount(){
		return nonPlayingFriendsName.size();
	}
	
	@SuppressWarnings("unused")
	public static void SaveFriendsProfilePicture(){
		LoadFriendsImageInBackground();
	}

	/**
	 * Starts one background task per stored friend ID. Each task gets a two-element array: the
	 * Graph picture URL for that ID at 90 by 90, and the ID itself. Every result reaches native
	 * code through onResultsSucceeded and ImageCallBack, one call per friend. Needs both friends
	 * and instance to be set.
	 */
	public static void LoadFriendsImageInBackground(){
			Iterator<String> iterator = friends.iterator();
			while (iterator.hasNext()) {
				PerformSelectorInBackground task = new PerformSelectorInBackground();
				task.setOnResultsListener(instance);
		        String[] imageURL = new String[2];
		        String friendID = iterator.next();
		        imageURL[0] = "https://graph.facebook.com/"+friendID+"/picture?width=90&height=90";
		        imageURL[1] = friendID;
		        task.execute(imageURL);
			}
	}

	@Override
	public void onResultsSucceeded(String result) {
		ImageCallBack(result);
	}

	/**
	 * Uses GetUserID, so PopulateUserDetails must have succeeded. It requests the square picture,
	 * and the result arrives through the same onResultsSucceeded path as friend pictures.
	 */
	public static void SaveUserProfilePicture(){
		String _fbId = GetUserID();
		PerformSelectorInBackground task = new PerformSelectorInBackground();
		task.setOnResultsListener(instance);
        String[] imageURL = new String[2];
        imageURL[0] = "https://graph.facebook.com/"+_fbId+"/picture?type=square";
        imageURL[1] = _fbId;
        task.execute(imageURL);
	}

    public static void SendGiftRequest(String giftName, String message, String giftablefriends,String nonGiftablefriends)
    {
		// giftablefriends is a comma-joined ID list. It is wrapped in brackets only when
		// CYWUtil.IsAmazonApp() is true, while the excluded list is always wrapped: "1,2" becomes
		// "[1,2]".
		final String giftableFriends = CYWUtil.IsAmazonApp() ? "[" + giftablefriends + "]" : giftablefriends;
		final String nonGiftableFriends = "[" + nonGiftablefriends + "]";
        ((FireAndIce)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
				Bundle params = new Bundle();
				// The dialog always sends this fixed text. _requestCallback and
				// ClearOneGiftRequest match incoming requests against the exact same string, so
				// all three must change together.
				params.putString("message", "I just sent you 1000 coins to help you on your way!");
				params.putString("suggestions", giftableFriends);
				params.putString("exclude_ids",nonGiftableFriends);
				params.putString("frictionless","1");
                WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(CYWUtil.GetInstance().GetContext(), Session.getActiveSession(), params))
                    .setOnCompleteListener(new WebDialog.OnCompleteListener()
                    {
                        public void onComplete(Bundle values, FacebookException error)
                        {

							// The result Bundle lists each recipient under a key containing "to[".
							// Keys {request, to[0]="11", to[1]="22"} build ",11,22", and the
							// leading comma is then removed to give "11,22". Order follows the
							// Bundle's key iteration, and no recipients gives an empty string.
							if(error == null)
							{
								String gifted = "";
								Set<String> keys = values.keySet();
								Iterator<String> iterator = keys.iterator();

								while (iterator.hasNext())
								{
									String key = iterator.next();
									if(key.contains("to["))
									{
										String val = values.getString(key);
										gifted += "," + val;
									}
								}
								gifted = gifted.replaceFirst(",","");
								GiftedCallBack(gifted);
							}
							else
							{
								// Case A: Error launching the dialog or sending request.
								boolean didCancel = error instanceof FacebookOperationCanceledException;
							}
                        }
                    })
                    .build();
                requestsDialog.show();
            }
        });
    }

	/**
	 * Keeps only requests whose message equals the gift text and reports each one. A missing
	 * message, id or from field throws and ends the loop, but GotRequestsCallBack still fires
	 * afterwards. A Graph error fires only GetRequestResponseCallBack.
	 */
	static private Request.Callback _requestCallback = new Request.Callback(){
		public void onCompleted(Response response) {
			GetRequestResponseCallBack();
			if(response.getError() == null)
			{
				JSONObject innerJSONObject = response.getGraphObject().getInnerJSONObject();
				try {
					JSONArray data = innerJSONObject.getJSONArray("data");
					// Clearing before the loop means the list always reflects just the latest
					// response.
					if (appRequests.size() != 0)
						appRequests.clear();
					for(int i=0;i<data.length();i++){
						HashMap<String, String> temp = new HashMap<String, String>();
						temp.put("message",data.getJSONObject(i).getString("message"));
						temp.put("request_id",data.getJSONObject(i).getString("id"));
						JSONObject fromObject = data.getJSONObject(i).getJSONObject("from");
						temp.put("name",fromObject.getString("name"));
						temp.put("id",fromObject.getString("id"));
						boolean isRequiredGiftType = (temp.get("message").contentEquals("I just sent you 1000 coins to help you on your way!"));
						if(isRequiredGiftType){
							appRequests.add(temp);
							GetRequestCallBack(temp.get("name"), temp.get("id"), temp.get("message"), temp.get("request_id"));}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				GotRequestsCallBack();
			}
		}
	};

	@SuppressWarnings("unused")
	public static void GetAllAppRequests(){
		if(appRequests == null)
			appRequests = new ArrayList<HashMap<String, String>>();
		if(!IsSessionActive())
			return;
		FireAndIce context = (FireAndIce) CYWUtil.GetInstance().GetContext();
		context.runOnUiThread(new Runnable() {
			public void run() {
				Request request = new Request(Session.getActiveSession(), "me/apprequests", null, HttpMethod.GET, _requestCallback);
				Request.executeBatchAsync(request);
			}
		});
	}
	
	/**
	 * Joins every stored friend ID with commas: ["1","2","3"] gives "1,2,3", and no friends gives
	 * an empty string. Brackets are added only when CYWUtil.IsAmazonApp() is true. The dialog
	 * outcome is not reported to native code.
	 */
	public static void SendRequestForGift(String giftName, String message)
	{
		String inv = "";
		for (int i =0;i< friends.size(); i++) {
			inv +=friends.get(i);
			if((i+1) < friends.size())
				inv +=",";
		}
    	if(CYWUtil.IsAmazonApp())
    		inv = "[" + inv + "]";
		final String invitedFriends = inv;
		((FireAndIce)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			public void run() {
				Bundle params = new Bundle();
				params.putString("message", "I need coins to help me progress!");
				params.putString("suggestions", invitedFriends);
				params.putString("frictionless","1");
				WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(CYWUtil.GetInstance().GetContext(),Session.getActiveSession(), params))
						.setOnCompleteListener(new WebDialog.OnCompleteListener()
						{
							public void onComplete(Bundle values, FacebookException error)
							{
								if (error != null) {
									boolean didCancel = error instanceof FacebookOperationCanceledException;
								} else {
									values.getString("request");
								}
							}
						})
						.build();
				requestsDialog.show();
			}
		});
	}
	
	/**
	 * Sends one DELETE for every stored gift request whose sender name equals name, so two matches
	 * send two deletes. Matching is by display name, not ID. Entries stay in appRequests until the
	 * next GetAllAppRequests response rebuilds it, and the delete response is ignored.
	 */
	public static void ClearOneGiftRequest(String name){
		if(!IsSessionActive())
			return;
		for (Iterator<HashMap<String, String>> i = appRequests.iterator(); i.hasNext();)
		{
			HashMap<String, String> item = i.next();
			String typeString = item.get("message");
			String nameString = item.get("name");
			boolean isRequiredGiftType = typeString.contentEquals("I just sent you 1000 coins to help you on your way!");
			boolean isNameMatch = nameString.contentEquals(name);
			
			if(isRequiredGiftType && isNameMatch)
			{
				String requestID = item.get("request_id");
			    // A request ID "r1" becomes the Graph path "/r1".
			    final String path = "/"+requestID;
			    FireAndIce context = (FireAndIce) CYWUtil.GetInstance().GetContext();
				context.runOnUiThread(new Runnable() {
					public void run() {
				    Request request = new Request(Session.getActiveSession(), path, null, HttpMethod.DELETE, new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								
							}
						});
				    Request.executeBatchAsync(request);
					}
					});
			}
		}
	}
	
	/**
	 * Builds a bracketed exclude list of all stored friends, so those already playing are left out
	 * of the invite dialog: ["1","2"] gives "[1,2]", and no friends gives "[]".
	 */
	public static void Invite(String text){
		String playingfriends = "";
		for (int i =0;i< friends.size(); i++) {
			playingfriends +=friends.get(i);
			if((i+1) < friends.size())
				playingfriends +=",";
		}
    	
    	playingfriends = "["+playingfriends+"]";
		final String playFriends = playingfriends;
		final String _text = text;
		FireAndIce context = (FireAndIce) CYWUtil.GetInstance().GetContext();
		context.runOnUiThread(new Runnable() {
			public void run() {
		Bundle _postParameter = new Bundle();
		_postParameter.putString("message", _text);
		_postParameter.putString("exclude_ids", playFriends);
		_postParameter.putString("frictionless","1");
		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(CYWUtil.GetInstance().GetContext(),Session.getActiveSession(), _postParameter))
				.setOnCompleteListener(new WebDialog.OnCompleteListener()
				{
					@Override
					public void onComplete(Bundle values, FacebookException error)
					{
						if(error == null)
						{
							String invited = "";
							Set<String> keys = values.keySet();
							Iterator<String> iterator = keys.iterator();
							
							while (iterator.hasNext()) {
							    String key = iterator.next(); 
							    if(key.contains("to[")){
							    	String val = values.getString(key);
							    	invited +=  "," + val;}
							}
							// ",11,22" becomes ",11,22," and then "11,22,", so the reported list
							// ends with a comma. With no recipients, "" becomes "," and then "".
							// An error produces no callback.
							invited = invited.concat(",");
							invited = invited.replaceFirst(",","");
							InvitedCallBack(invited);}
					}
				 })
				.build();
		requestsDialog.show();
			}
			});
	}

     /**
      * Joins the given IDs for the "to" field, with no brackets: ["a","b"] gives "a,b". The
      * completion listener always reports an empty string, whether the dialog succeeded, failed or
      * was cancelled.
      */
     public static void SendRequestToSelectedFriends(String text,String[] friendlist)
     {
         // This local variable hides the static friends list for the rest of the method.
         String friends = "";
         for(int i = 0;i<friendlist.length;i++)
         {
             friends += friendlist[i];
             if (i < (friendlist.length - 1))
                 friends += ",";
         }

		 final String invitedFriends = friends;
		 final String _text = text;
		 FireAndIce context = (FireAndIce) CYWUtil.GetInstance().GetContext();
		 context.runOnUiThread(new Runnable() {
			 public void run() {
				 Bundle _postParameter = new Bundle();
				 _postParameter.putString("message", _text);
				 _postParameter.putString("to",invitedFriends);
				 _postParameter.putString("frictionless","1");
				 WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(CYWUtil.GetInstance().GetContext(),Session.getActiveSession(), _postParameter))
						 .setOnCompleteListener(new WebDialog.OnCompleteListener()
						 {
							 @Override
							 public void onComplete(Bundle values, FacebookException error)
							 {
								 String invited = "";
								 InvitedCallBack(invited);
							 }
						 })
						 .build();
				 requestsDialog.show();
			 }
		 });
     }
	
	public static void dialogCompleteWithUrl(URL url){
		
	}

	public static boolean IsPageLiked()
	{
		return pageLiked;
	}

	@SuppressWarnings("unused")
	public static void GetUserLikeStatusOfPage(String pageID){
		final String req = "me/likes/"+pageID;
		if(!IsSessionActive())
			return;
		FireAndIce context = (FireAndIce) CYWUtil.GetInstance().GetContext();
		context.runOnUiThread(new Runnable() {
			public void run() {
		Bundle _postParameter = new Bundle();
		Request request = new Request(Session.getActiveSession(), req, _postParameter, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if(response.getError() == null)
				{
					JSONObject innerJSONObject = response.getGraphObject().getInnerJSONObject();
					try {
						JSONArray data = innerJSONObject.getJSONArray("data");
						if(data.length() != 0 )
							pageLiked = true;
						else pageLiked = false;
					} catch (JSONException e) {
						e.printStackTrace();
						pageLiked = false;
					}
				}
			}
		});
		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
			}});
	}
	
	/**
	 * A failed delete, such as a missing file, is only logged.
	 */
	public static void RemoveImage(String path){
		File file = new File(path);
		boolean deleted = file.delete();
		if(!deleted)
			Log.v("deleted",path +" file not deleted");
	}

 /**
  * executeAndWait blocks until the response arrives, and the callback runs before this method
  * returns. Native code is told only when a non-empty ID comes back.
  */
 public static void GetAppUserID()
 {
	 Request request = Request.newCustomAudienceThirdPartyIdRequest(null,CYWUtil.GetInstance().GetContext(),new Request.Callback() {
		public void onCompleted(Response response) {
			
			String app_user_id = null;
			GraphObject graphObject = response.getGraphObject();
			if (graphObject != null) {
				app_user_id = (String) graphObject.getProperty("custom_audience_third_party_id");
	        }
	        if (app_user_id != null && app_user_id.length() != 0) {
	        	AppUserIDCallBack(app_user_id);
	        }
		}
	});
	request.executeAndWait();
 }

	/**
	 * Logs the amount with "pack" set to parameters. Currency.getInstance throws
	 * IllegalArgumentException for an unknown currency code, and that exception is raised inside
	 * the Runnable on the UI thread.
	 */
	public static void FbLogPurchase(final double purchaseAmount, final String currency, final String parameters)
	{
		((FireAndIce)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			public void run() {
				AppEventsLogger logger = AppEventsLogger.newLogger(CYWUtil.GetInstance().GetContext());
				Bundle _postParameter = new Bundle();
				// The double is rounded to 16 significant digits: 0.99 becomes 0.9900000000000000
				// instead of the long exact binary expansion of the double.
				BigDecimal purAmount = new BigDecimal(purchaseAmount,MathContext.DECIMAL64);

				String key = "pack";
				_postParameter.putString(key, parameters);
				logger.logPurchase(purAmount, Currency.getInstance(currency), _postParameter);
			}
		});


	}
	
	/**
	 * key and value are parallel arrays, and value needs at least key.length entries. valueToSum
	 * is logged with the event.
	 */
	public static void FbLogEvent(final String[] key, final String[] value, final String appEventName,final double valueToSum)
	{
		((FireAndIce)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			public void run() {
				AppEventsLogger logger = AppEventsLogger.newLogger(CYWUtil.GetInstance().GetContext());
				Bundle _postParameter = new Bundle();
				for (int i = 0; i < key.length; i++) {
					_postParameter.putString(key[i], value[i]);
				}
				logger.logEvent(appEventName, valueToSum, _postParameter);
			}
		});
	}

	/**
	 * Needs an active session, since its permissions are read straight away. With email already
	 * granted, it just reloads the details. Otherwise it asks for email: on a callback without
	 * exception it reloads the details, which report either the real address or the placeholder;
	 * on an exception it reports the placeholder directly.
	 */
	public static void RequestEmail()
	{
		final List<String> PERMISSIONS = Arrays.asList("email");
		final List<String> _permissions = Session.getActiveSession().getPermissions();
		if(!_permissions.containsAll(PERMISSIONS))
		{
			Session.NewPermissionsRequest reauthRequest =
					new Session.NewPermissionsRequest((FireAndIce)CYWUtil.GetInstance().GetContext(), PERMISSIONS);

			reauthRequest.setCallback(new Session.StatusCallback() {
				public void call(Session session, SessionState state, Exception exception) {
					if (exception == null) {
						PopulateUserDetails();
					}
					else{
						userEmail = "noMail@mail.example";
						EmailCallBack(userEmail);
					}
				}
			});
			Session.getActiveSession().requestNewReadPermissions(reauthRequest);
		}
		else
		{
			PopulateUserDetails();
		}
	}
}
