/*
 * Hosts the Cocos2d-x game as an Android activity and ties outside services to its lifecycle.
 * onCreate enables billing before the base class starts, then sets up AppLovin and Tapjoy. For the
 * Google store it also loads a GCM registration id cached in shared preferences, and requests a
 * new one in the background when the id is absent or stale. The static store field decides which
 * branch each lifecycle hook takes, GameCircle or Tapjoy. Static setters schedule local
 * notifications as alarms that broadcast a message and id to NotificationReciever, through the
 * alarmMgr that onCreate fills in.
 */
package com.calnolin.firenice;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.applovin.sdk.AppLovinSdk;
import com.bradaza.cywjavalib.CYWActivity;
import com.bradaza.cywjavalib.CYWUtil;
import com.bradaza.cywjavalib.RSGenericUtils;
import com.bradaza.cywjavalib.SupportTicketView;
import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.Settings;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tapjoy.TapjoyConnect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class FireAndIce extends CYWActivity 
{
	static {
		// Both native libraries load once, when the class is initialized, so they are in place
		// before any instance or onCreate runs.
		System.loadLibrary("AmazonGamesJni");
        System.loadLibrary("cocos2dcpp");
    }
	
	/**
	 * Tapjoy is used only when this is true and the store is not Amazon; the pause, resume and
	 * destroy hooks test the store first.
	 */
	public static boolean ENABLE_TAPJOY = true;
	/**
	 * Selects the billing store and, through it, the services each hook starts and stops: AMAZON
	 * uses GameCircle, any other store uses Tapjoy when enabled, and only GOOGLE registers for
	 * GCM.
	 */
	private static CYWUtil.BILLING_STORE store = CYWUtil.BILLING_STORE.GOOGLE;
	
	/**
	 * Set in onCreate and read by LikeScreenView to reach the UI thread and add views; null until
	 * the first onCreate.
	 */
	static FireAndIce this_class;
	
	/**
	 * Null until onCreate fetches it, and every static notification setter dereferences it, so
	 * they need the activity created first.
	 */
	public static AlarmManager alarmMgr=null;
	/**
	 * Receives every PendingIntent the notification setters schedule, in call order.
	 */
	public static List<PendingIntent> alarmList=new ArrayList<PendingIntent>();
	
	// GCM details for notifications.
	Context context;
	GoogleCloudMessaging gcm;
	/**
	 * Holds the cached id after onCreate; the background registration task overwrites it from its
	 * worker thread.
	 */
	String regid;
	AtomicInteger msgId = new AtomicInteger();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Billing is enabled before super.onCreate runs; the key is the first line of the raw key
		// resource and the salt is passed in the hex form HexKey gives.
		CYWUtil.GetInstance().EnableBilling(store, LoadText(R.raw.key), HexKey("YOUR_BILLING_SALT"));
		
		super.onCreate(savedInstanceState);
		
		alarmMgr=(AlarmManager)getSystemService(ALARM_SERVICE);
		HideSystemUI();
		
		this_class = this;
		
		AppLovinSdk.initializeSdk(this);
		
        // Amazon builds skip Tapjoy even when ENABLE_TAPJOY is true.
        if(ENABLE_TAPJOY && store != CYWUtil.BILLING_STORE.AMAZON)
    	{
        	// Register Tapjoy
    		TapjoyManager.GetInstance().RegisterTapJoy();
    	}

		MiscManager.GetInstance();
		
		
		if(store == CYWUtil.BILLING_STORE.GOOGLE)
		{
			// GCM details for notifications.
			context = getApplicationContext();

			// When Play Services is unusable, CheckPlayServices shows a dialog or finishes the
			// activity, and registration is skipped for this launch.
			if (CheckPlayServices()) 
			{
				gcm = GoogleCloudMessaging.getInstance(this);
				regid = GetRegistrationId(context);
				Log.v("GCM", "GoogleCloudMessaging reg id =" + regid);

				// An empty id means none is stored or the app version changed, so a new one is
				// requested off the UI thread.
				if (regid.length() == 0) 
				{
					RegisterInBackground();
				}
			} 
			else 
			{
				Log.i("GCM", "No valid Google Play Services APK found.");
			}
		}
		
	}

	/**
	 * Calls that set a layout by resource id do nothing, so they never replace the view the base
	 * activity builds.
	 */
	@Override
	public void setContentView(int layoutResID) 
	{
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
	    super.onWindowFocusChanged(hasFocus);
	    // Sticky immersive mode can be dropped while focus is elsewhere, such as under a dialog,
	    // so it is reapplied when focus returns.
	    if (hasFocus) 
	    	HideSystemUI();	        
	}
	
	@Override
	@SuppressLint("InlinedApi")
	public void HideSystemUI()
	{
		// The immersive flags exist only from KitKat on, so older devices keep their normal system
		// bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
	      	findViewById(android.R.id.content).getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
	              View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|
	              View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
	              View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
	              View.SYSTEM_UI_FLAG_FULLSCREEN|
	              View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@Override
	public String HexKey(String dgtl)
	{
		// Reads the string's bytes in the default charset as one big-endian two's-complement
		// number and prints it in lower-case hex, zero-padded to at least 40 digits: "A" (byte
		// 0x41) gives 38 zeros then 41, and longer inputs give longer strings.
		return String.format("%040x", new BigInteger(dgtl.getBytes()));
	}
	
	@Override
	public String LoadText(int layout_id)
	{
		// Only the first line is returned; readLine gives null for an empty resource, and the
		// empty string comes back only when reading throws.
		InputStream is = getResources().openRawResource(layout_id);
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		
		String toReturn = "";
		try
		{ 
			toReturn = br.readLine();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return toReturn;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    boolean result;
	    // Handle the back button
	    if (keyCode == KeyEvent.KEYCODE_BACK && MiscManager.IsWebViewActive())
	    {
	    	LikeScreenView.DestroyView();
	    	
	    	result = true;
	    }
	    else if (keyCode == KeyEvent.KEYCODE_BACK && RSGenericUtils.isSupportTicketActive)
	    {
	    	SupportTicketView.DestroyView();
	    	result = true;
	    }
	    else
	    	result = super.onKeyDown(keyCode, event);
	    return result;
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		Adjust.onPause();
		
		// Amazon builds release GameCircle only if onServiceReady has stored a client; other
		// builds pause Tapjoy when it is enabled.
		if(store == CYWUtil.BILLING_STORE.AMAZON)
		{
			// Destroy Amazon.
			if (agsClient != null) 
			{
			    AmazonGamesClient.release();
			}
		}
		else if(ENABLE_TAPJOY)
		{
			// Stop Tapjoy.
			TapjoyManager.OnPause();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() 
	{	
		Settings.setAppVersion(MiscManager.GetVersionCode());
		AppEventsLogger.activateApp(this, getResources().getString(R.string.app_id));
		
		super.onResume();
		Adjust.onResume(this);
		
		// GameCircle is initialized on every resume to pair with the release in onPause; its
		// callback fills agsClient.
		if(store == CYWUtil.BILLING_STORE.AMAZON)
		{
			// Initialize Amazon game circle.
			AmazonGamesClient.initialize(this, callback, myGameFeatures);
		}
		else if(ENABLE_TAPJOY)
		{
			// Resume Tapjoy.
	         if (TapjoyManager.launchedOfferWall)
	         {
	         	// The flag is cleared before fetching points, so points are requested once for
	         	// each return from the offer wall.
	         	TapjoyManager.launchedOfferWall = false;
	         	TapjoyManager.GetTapPoints();
	         }
	         
	         TapjoyManager.OnResume();
		}
		HideSystemUI();
	}
	
	@Override
	public void onDestroy() 
	{
		// Mirrors onPause: Amazon builds shut GameCircle down only if a client arrived, others
		// send Tapjoy's shutdown event when enabled, and all of this runs before super.onDestroy.
		if(store == CYWUtil.BILLING_STORE.AMAZON)
		{
			// Shutdown amazon circle.
			if (agsClient != null) 
			{
	            AmazonGamesClient.shutdown();
	        }
		}
		else if(ENABLE_TAPJOY)
		{
			// Send shutdown event for tapjoy.
	        TapjoyConnect.getTapjoyConnectInstance().sendShutDownEvent();
		}
        
        super.onDestroy();
	}
	
	@Override
	public Resources getResources() 
	{
		return super.getResources();
	}
	
	@Override
	public void onLowMemory() 
	{
		System.gc();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // Results go to the Facebook session only when there is data and an active session; all
	    // results still reach the base class first.
	    if (data != null && Session.getActiveSession() != null)
	    {
	    	Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	    }
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView()
	{
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		
		// Asks for an RGB565 colour buffer with no alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		
		return glSurfaceView;
	}
	
	private boolean CheckPlayServices()
	{
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		boolean result;
		// Zero is ConnectionResult.SUCCESS, meaning Play Services is present and current.
		if (resultCode != 0)
		{
			// Fixable problems show the Play Services dialog with request code 9000, others finish
			// the activity; both paths report false.
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
			{
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
			}
			else
			{
				Log.i("GCM", "This device is not supported.");
				finish();
			}
			result = false;
		}
		else
			result = true;
		return result;
	}
	
	// Returns an empty string if there is no stored id or the app version changed since it was stored.
	private String GetRegistrationId(Context context)
	{
		SharedPreferences prefs = GetGcmPreferences(context);
		String registrationId = prefs.getString("registration_id", "");
		if (registrationId.length() == 0)
		{
			registrationId = "";
		}
		else
		{
			// A missing version reads as Integer.MIN_VALUE, which no real version code equals, so
			// such an id is dropped.
			int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
			int currentVersion = GetAppVersion(context);
			if (registeredVersion != currentVersion)
			{
				registrationId = "";
			}
		}
		return registrationId;
	}
	
	private void RegisterInBackground()
	{
		// register does blocking network I/O, so it runs on an AsyncTask; on success the id goes
		// to MiscManager and is cached with the current version, while an IOException only logs,
		// stores nothing, and leaves the next launch to try again.
		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				String msg;
				try
				{
					if (gcm == null)
					{
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					regid = gcm.register(getString(R.string.PROJECT_ID));
					msg = "Device registered, registration ID=" + regid;
					MiscManager.SetPushRegId(regid);
					StoreRegistrationId(context, regid);
				}
				catch (IOException ex)
				{
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}
			
			@Override
			protected void onPostExecute(String msg)
			{
				Log.i("GCM", msg);
			}
		}.execute(null, null, null);
	}
	
	private void StoreRegistrationId(Context context, String regId)
	{
		SharedPreferences prefs = GetGcmPreferences(context);
		// The version is stored beside the id so GetRegistrationId can tell when an app update
		// makes it stale.
		int appVersion = GetAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", regId);
		editor.putInt("appVersion", appVersion);
		// commit writes synchronously, and here it runs on the background task's thread.
		editor.commit();
	}
	
	private static int GetAppVersion(Context context)
	{
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// A missing package becomes an unchecked exception, so callers never get a fallback
			// version.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	private SharedPreferences GetGcmPreferences(Context context)
	{
		// The file is named after this class.
		return getSharedPreferences(FireAndIce.class.getSimpleName(), Context.MODE_PRIVATE);
	}
	
	/**
	 * Each day's offset counts from now. With startDay 2 and endDay 4, alarms fire about 2 and 3
	 * days out. Each request code is the key with the day appended: key "7" and
	 * day 2 give 72. A non-numeric key, or one too large for an int, throws NumberFormatException.
	 * If endDay is not above startDay, nothing is scheduled.
	 */
	static public void SetLocalNotificationWithSpecificMessageswithStartDateAndEndDate(int startDay, int endDay, String messageToDisplay, String localNotificationKey)
    {
		// Both bounds must be positive; zero or a negative day schedules nothing.
		if (startDay > 0 && endDay > 0)
		{
			// The same Intent is refilled each pass, while the request code differs per day, so
			// each day gets its own PendingIntent.
			Intent intent = new Intent(CYWUtil.GetInstance().GetContext(), NotificationReciever.class);
			
			for (int numToBeAdded = startDay; numToBeAdded < endDay; numToBeAdded++)
			{
				Calendar cal = Calendar.getInstance();
				// Offsets are in seconds at 86400 per day, so day 3 is 259200; the int product
				// overflows past about 24855 days.
				int timeInterVal = numToBeAdded * 86400, key;
				cal.add(Calendar.SECOND, timeInterVal);
			
				Log.d("setnotification", "value is 1 "+localNotificationKey );
				String id = localNotificationKey + numToBeAdded;
				Log.d("setnotification", "value is 1 "+id );
				key = Integer.parseInt(id);
			
				intent.putExtra("id", key);
				intent.putExtra("message", messageToDisplay);
			
				// FLAG_UPDATE_CURRENT rewrites the extras of a PendingIntent with the same request
				// code, and AlarmManager.set replaces an alarm with a matching PendingIntent, so
				// repeating a key and day reschedules rather than adds.
				PendingIntent sender = PendingIntent.getBroadcast(CYWUtil.GetInstance().GetContext(), key, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				alarmList.add(sender);
				// RTC_WAKEUP fires at the wall-clock time and wakes the device if asleep.
				alarmMgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
			}
		}
    }
    
	
	static public void SetLocalNotificationWithSpecificMessagesFromStartDay(int startDay, String messageToDisplay,String localNotificationKey) 
	{
		// Schedules one alarm startDay days out whose request code and id are the key: key "7"
		// with startDay 2 fires 172800 seconds from now under code 7.
		if (startDay > 0)
		{
			Calendar cal = Calendar.getInstance();
			Intent intent = new Intent(CYWUtil.GetInstance().GetContext(), NotificationReciever.class);
			int timeInterVal = startDay * 86400, key;

			cal.add(Calendar.SECOND, timeInterVal);
    	
			Log.d("setnotification", "value is 2 "+localNotificationKey);
			// A non-numeric key throws NumberFormatException, and reusing a key replaces its
			// earlier alarm.
			key = Integer.parseInt(localNotificationKey);
			intent.putExtra("id", key);
			intent.putExtra("message", messageToDisplay);
    	
			PendingIntent sender = PendingIntent.getBroadcast(CYWUtil.GetInstance().GetContext(), key, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			alarmList.add(sender);
			alarmMgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		}
	}
		
	
    
    /**
     * The key argument only reaches the logs; every call uses request code and id 0, so each call
     * replaces the previous alarm.
     */
    static public void SetLocalNotificationWithSpecificValuesWithTimeRemaining(long timeRemaining, String message, String key)
    {
    	Log.d("starting notification", "timeRemaining "+ Long.toString(timeRemaining) +" message "+message+"key"+key);
    	
    	if (timeRemaining > 0)
		{
	    	Calendar cal = Calendar.getInstance();
			Intent intent = new Intent(CYWUtil.GetInstance().GetContext(), NotificationReciever.class);
	    	// The delay is narrowed to int seconds, so values above 2147483647 wrap.
	    	int timeInterVal = (int) timeRemaining;
			
	    	cal.add(Calendar.SECOND, timeInterVal);
	    	int key1 = Integer.parseInt("000");
	    	
	    	intent.putExtra("id", key1);
	    	Log.d("setnotification", "value is  3"+key);
	    	intent.putExtra("message", message);
	    	
	    	PendingIntent sender = PendingIntent.getBroadcast(CYWUtil.GetInstance().GetContext(), key1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	
	    	alarmList.add(sender);
	    	alarmMgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		}
    }

    static public	void SetLocalNotificationForFreshInstallWithTimeRemaining(int timeRemaining, String message)
    {
    	// Uses the fixed request code 11111 and adds no id extra, so the receiver reads id 0 and
    	// repeated calls replace one alarm.
    	if (timeRemaining > 0)
        {
    	    
    		Calendar cal = Calendar.getInstance();
			Intent intent = new Intent(CYWUtil.GetInstance().GetContext(), NotificationReciever.class);
	    	cal.add(Calendar.SECOND, timeRemaining);
			    	
	    	String key = "11111";
	    	int key1 = Integer.parseInt(key);
	    	
	    	Log.d("setnotification", "value is 4 "+key1);
	    	
	    	intent.putExtra("message", message);
	    	
			PendingIntent sender = PendingIntent.getBroadcast(CYWUtil.GetInstance().GetContext(), key1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			alarmList.add(sender);
			alarmMgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
        }
    }
    
	// ---------- AMAZON STUFF ---------------------------------------------------------------------
	AmazonGamesClient agsClient = null;
	/**
	 * Only achievements are requested when GameCircle initializes in onResume.
	 */
	EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet.of(
	          AmazonGamesFeature.Achievements);
	
	/**
	 * onServiceNotReady does nothing, so agsClient stays null and onPause and onDestroy skip
	 * release and shutdown.
	 */
	AmazonGamesCallback callback = new AmazonGamesCallback()
	{
	    @Override 
	    public void onServiceNotReady( AmazonGamesStatus status ) 
	    {
	    }

	    @Override 
	    public void onServiceReady( final AmazonGamesClient amazonGamesClient ) 
	    {
	        // Keep the client so it can be released and shut down later.
	        agsClient = amazonGamesClient;
	        
	    }
	};
	// ------------------------------------------------------------------------------------------------------
}
