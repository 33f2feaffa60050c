/*
 * Serves the native side of the app with static helpers for saved settings, device and app facts,
 * links, share and support screens, dialogs, image downloads, HTTP posts and local notifications.
 * Calls that touch the screen are posted as Runnables to the activity from CYWUtil's context.
 * Results go back to native code through the native callback methods, and each of those calls is
 * also posted to the UI thread. GetInstance is the only place that sets up the preference store
 * and the shared instance, so it must run before any Save, Get or DownloadImages call.
 */
package com.calnolin.firenice;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings.Secure;
import android.text.Html;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.bradaza.cywjavalib.CYWActivity;
import com.bradaza.cywjavalib.CYWUtil;
import com.bradaza.cywjavalib.PerformSelectorInBackground;
import com.bradaza.cywjavalib.ResultListner;
import com.bradaza.cywjavalib.SupportTicketView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Implements ResultListner so that its single instance can receive the results of background image
 * tasks; all other members are static.
 */
public class MiscManager implements ResultListner
{

	/**
	 * Looked up on the first VibrateDevice call and reused after that.
	 */
	private static Vibrator vibrator = null;
	private static MiscManager instance = null;
	/**
	 * ShowLoader and HideLoader share this one progress dialog, which is built once and then
	 * reused.
	 */
	private static ProgressDialog dialog;
	/**
	 * Holds the last url passed to ShowWebView; GetUrl returns it.
	 */
	private static String URL;
	/**
	 * Changed only through WebViewActive and read only by IsWebViewActive.
	 */
	private static boolean webviewActive = false;
	private static boolean loadCrossPromoView = false;

	/**
	 * Synchronized, so concurrent first calls create only one instance and open the "Preferences"
	 * store once, in private mode.
	 */
	public synchronized static MiscManager GetInstance()
	{
		if (instance == null)
		{
			instance = new MiscManager();
			
			if( sharedPreferences== null)
			{
				sharedPreferences = CYWUtil
						.GetInstance()
						.GetContext()
						.getSharedPreferences(
								"Preferences", Context.MODE_PRIVATE);
				editor = sharedPreferences.edit();
				editor.commit();
			}
		}

		return instance;
	}

	public static boolean FileExistInAssets(String path)
	{
		boolean contains;
		try
		{
			// list("") returns only top-level asset names, so "a.png" can be found but "img/a.png"
			// is reported false even if it exists; an IOException while listing also gives false.
			contains = Arrays.asList(FireAndIce.this_class.getResources().getAssets().list("")).contains(path);
		} catch (IOException e)
		{
			e.printStackTrace();
			contains = false;
		}

		return contains;
	}

	public static boolean IsAppInstalled(String packageName)
	{
		PackageManager pm = FireAndIce.this_class.getPackageManager();
		boolean app_installed = false;
		try
		{
			// An unknown package throws NameNotFoundException before the flag is set, so the
			// method returns true only when the lookup succeeds.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e)
		{
		}

		return app_installed;
	}

	/**
	 * Window flags must be changed on the UI thread, so the change is posted there and may take
	 * effect after this method returns.
	 */
	public static void KeepScreenOn(final boolean screenOn)
	{
		((CYWActivity) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (screenOn)
						{
							((FireAndIce) CYWUtil.GetInstance().GetContext()).getWindow()
									.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						} else
						{
							((FireAndIce) CYWUtil.GetInstance().GetContext()).getWindow()
									.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
					}
				});
	}

	public static void Init(){}
	public static void ShowAlert(String title, String message){}

	public static String GetDeviceModel()
	{
		return Build.MODEL;
	}

	public static void OpenFacebookPage(String pageID, String pageLink)
	{
		try
		{
			String page = "fb://page/" + pageID;
			Intent browserIntent = new Intent(
					Intent.ACTION_VIEW, Uri.parse(page));
			FireAndIce.this_class.startActivity(browserIntent);
		} catch (Exception e)
		{
			OpenURL(pageLink);
		}
	}

	public static void ShowLoader()
	{
		((FireAndIce) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (dialog == null)
						{
							dialog = new ProgressDialog(CYWUtil.GetInstance().GetContext());
							// The dialog can't be cancelled with the back key, so only HideLoader
							// closes it; repeated ShowLoader calls show the same dialog again.
							dialog.setCancelable(false);
						}
						if (dialog != null)
						{
							dialog.show();
						}
					}
				});
	}

	public static void HideLoader()
	{
		((FireAndIce) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (dialog != null)
						{
							dialog.dismiss();
						}
					}
				});
	}

	public static String GetVersionCode()
	{
		// Stays 1 if the package lookup throws, so the caller then gets "1"; the "" +
		// concatenation turns the int into text.
		int versionCode = 1;
		try
		{
			versionCode = CYWUtil.GetInstance()
					.GetContext().getPackageManager()
					.getPackageInfo(CYWUtil.GetInstance().GetContext().getPackageName(), 0).versionCode;
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return "" + versionCode;
	}

	public static String GetVersionName()
	{
		// Returned as is when the package lookup throws.
		String version = "1.0";
		try
		{
			version = CYWUtil.GetInstance()
					.GetContext().getPackageManager()
					.getPackageInfo(CYWUtil.GetInstance().GetContext().getPackageName(), 0).versionName;
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * Sends a blocking POST with no body, so it must be called off the main thread. The response
	 * text is handed to native together with the notification tag, which lets native match replies
	 * to requests. A failed request is tried again, up to HTTP_ATTEMPTS tries in all.
	 */
	public static void HttpRequest(String url, String notification)
	{
		HttpRequest(url, notification, HTTP_ATTEMPTS);
	}

	private static final int HTTP_ATTEMPTS = 3;

	private static void HttpRequest(String url, String notification, int attempts)
	{

		// Each attempt builds its own client, and that client is shut down at the end of the same
		// attempt.
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);

		try
		{
			// Execute HTTP Post Request
			HttpResponse httpResponse = httpclient.execute(httppost);
			HttpEntity entity = httpResponse.getEntity();

			String responseText = EntityUtils.toString(entity);
			HttpRequestCallBack(notification, responseText);

		} catch (Exception e)
		{
			e.printStackTrace();
			// Worked example: the public overload passes 3; a failure retries with 2 and then with
			// 1, and at 1 there is no further retry. That makes at most three POSTs, and if all of
			// them fail native code gets no callback for that notification.
			if (attempts > 1)
				HttpRequest(url, notification, attempts - 1);
		}
		// Runs after every attempt, including after a nested retry returns, so each client that
		// was created is shut down.
		httpclient.getConnectionManager().shutdown();

	}

	public static void OpenURL(String url)
	{
		// If no app can open the url, startActivity throws ActivityNotFoundException to the
		// caller, because nothing here catches it.
		Intent browserIntent = new Intent(
				Intent.ACTION_VIEW, Uri.parse(url));
		CYWUtil.GetInstance().GetContext().startActivity(
				browserIntent);
	}

	/**
	 * Set only in GetInstance; every Save and Get method uses them and throws NullPointerException
	 * if GetInstance has not run yet.
	 */
	private static SharedPreferences sharedPreferences;
	private static SharedPreferences.Editor editor;

	public static void SaveLong(String key, long value)
	{
		// commit writes to disk synchronously, and each Save call commits by itself, so saving
		// several keys means one write per key.
		editor.putLong(key, value);
		editor.commit();
	}

	public static void SaveBoolean(String key, boolean value)
	{
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void SaveInteger(String key, int value)
	{
		editor.putInt(key, value);
		editor.commit();
	}

	public static void SaveString(String key, String value)
	{
		editor.putString(key, value);
		editor.commit();
	}

	public static long GetLong(String key, long defaultValue)
	{
		return sharedPreferences.getLong(key, defaultValue);
	}

	public static boolean GetBoolean(String key,
			boolean defaultValue)
	{
		return sharedPreferences.getBoolean(key, defaultValue);
	}

	public static int GetInteger(String key, int defaultValue)
	{
		try
		{
			// getInt throws ClassCastException when the key holds another type, for example a
			// value stored by SaveLong; the catch logs the key and returns the caller's default.
			defaultValue = sharedPreferences.getInt(key,
					defaultValue);
		} catch (Exception e)
		{
			Log.v("Misc Manager Key", "" + key);
		}

		return defaultValue;
	}

	public static String GetString(String key, String defaultValue)
	{
		return sharedPreferences.getString(key, defaultValue);
	}

	public static boolean IsConnectedToNetwork()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) CYWUtil
				.GetInstance().GetContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Any active network counts, even one that is not yet connected; null means there is none.
		return activeNetworkInfo != null;

	}

	public static String GetDeviceID()
	{
		String android_id = Secure.getString(CYWUtil
				.GetInstance().GetContext()
				.getContentResolver(), Secure.ANDROID_ID);

		// Read once more; a device that has no id gives "".
		if (android_id == null)
		{
			android_id = Secure.getString(CYWUtil.GetInstance()
					.GetContext().getContentResolver(),
					Secure.ANDROID_ID);
		}

		return android_id == null ? "" : android_id;
	}

	public static String GetAdvertiserID()
	{
		String ID = "";
		AdvertisingIdClient.Info adInfo = null;
		try
		{
			// getAdvertisingIdInfo blocks and throws IllegalStateException on the main thread.
			// That failure, like the other caught ones, leaves adInfo null, so the method returns
			// "".
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(CYWUtil
					.GetInstance().GetContext());
		} catch (IOException | GooglePlayServicesNotAvailableException
				| IllegalStateException
				| GooglePlayServicesRepairableException e) {
		}

		if (adInfo != null)
			ID = adInfo.getId();

		return ID;
	}

	public static boolean isMainThread()
	{
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static void ShowWebView(String url)
	{
		// Only stores the url after starting the activity; GetUrl hands back this stored value.
		Intent intent = new Intent(CYWUtil.GetInstance().GetContext(),
				WebViewActivity.class);
		CYWUtil.GetInstance().GetContext().startActivity(intent);
		MiscManager.URL = url;

	}
	
	public static void ShowCrossPromo(String url)
	{
		// The cross-promo and support-ticket views load on the caller's thread, while
		// ShowLikeScreen below posts its load to the UI thread.
		CrossPromoView.LoadViewWith(url);
	}
	
	public static void ShowSupportTicket(String url)
	{
		SupportTicketView.LoadViewWith(url);
	}
	
	public static void ShowLikeScreen(final String url)
	{
		((FireAndIce) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable()
				{
					public void run()
					{
						LikeScreenView.LoadViewWith(url);
					}
				});
	}

	public static void HideWebView() {}
	
	public static void WebViewActive(boolean status)
	{
		webviewActive = status;
	}
	
	public static boolean IsWebViewActive()
	{
		return webviewActive;
	}
	
	public static String GetUrl()
	{
		return MiscManager.URL;
	}
	
	public static void ShowSearch() {}
	
	public static void HideSearch(){}
	
	public static void ShowEmailUI() {
		
		  Intent i = new Intent(Intent.ACTION_SEND);
		  i.setType("message/rfc822");
		  // A single empty address leaves the recipient blank for the user to fill in.
		  i.putExtra(Intent.EXTRA_EMAIL, new String[]
		  { "" });
		  i.putExtra(Intent.EXTRA_SUBJECT, "Slots of Plunder awaits ye!");
		  String s = "";
		  
		  // The two bodies differ only in the store link. Html.fromHtml turns the <br> and <a>
		  // markup into styled text for the mail body.
		  if(CYWUtil.GetInstance().IsAmazonApp())
		  {
			  s = "Ahoy!<br><br>I invite you to play Slots of Plunder! Spin the reels for a chance to win big! It's a fascinating game from Bluefin Games!!<br><br>"
					  + " Click the link to get it for your Android.</a> <br><br><a href = \"http://www.amazon.com/gp/product/B00CI8BEFW\">http://www.amazon.com/gp/product/B00CI8BEFW</a>";
			  
			  i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(s));
		  }
		  else
		  {
			  s = "Ahoy!<br><br>I invite you to play Slots of Plunder! Spin the reels for a chance to win big! It's a fascinating game from Bluefin Games!!<br><br>"
					  + " Click the link to get it for your Android.</a> <br><br><a href = \"https://play.google.com/store/apps/details?id=com.chayowogames.Slots\">https://play.google.com/store/apps/details?id=com.chayowogames.Slots</a>";
			  i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(s));
		  }
		  
		  // The chooser lets the user pick a mail app; if none can handle the intent, the user
		  // sees a toast instead of a crash.
		  try {
		    CYWUtil
					.GetInstance().GetContext().startActivity(Intent.createChooser(i,
		        "Send mail..."));
		  } catch (ActivityNotFoundException ex)
		  {
		    Toast.makeText(CYWUtil.GetInstance().GetContext(),
		        "There are no email clients installed.", Toast.LENGTH_SHORT)
					.show();
		  }
	}
	
	public static void ShowCustFeedEmailUI(String userId){
		  Intent i = new Intent(Intent.ACTION_SEND);
		  i.setType("message/rfc822");
		  if(CYWUtil.GetInstance().IsAmazonApp())
		  {
			  i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support.amazon@games.example"});
		  }
		  else
		  {
			  i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support.android@games.example"});
		  }
		  // userId goes into both the subject and the body, so the mail still carries it if the
		  // user edits one of them.
		  i.putExtra(Intent.EXTRA_SUBJECT, "Support Request : "+ userId);
		  String s = "";
		  			 
		  s =  "<br><br>Please do not delete the below information <br> User ID : " + userId;
		 		  
		  i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(s));
		  
		  try {
		    CYWUtil
					.GetInstance().GetContext().startActivity(Intent.createChooser(i,
		        "Send mail..."));
		  } catch (ActivityNotFoundException ex)
		  {
		    Toast.makeText(CYWUtil.GetInstance().GetContext(),
		        "There are no email clients installed.", Toast.LENGTH_SHORT)
					.show();
		  }
	}

	public static void ShowMessageUI()
	{
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		String body = "I invite you to play Slots of Plunder! Spin the reels for a chance to win big! It\ufffds a fascinating game from Bluefin Games!!";
		// The "sms_body" extra together with the mms-sms type fills in the message body in the
		// messaging app. There is no catch here, so a device without one throws to the caller.
		sendIntent.putExtra("sms_body", body);
		sendIntent.setType("vnd.android-dir/mms-sms");
		CYWUtil.GetInstance().GetContext()
				.startActivity(sendIntent);
	}

	public static void RemoveFile(String path)
	{
		File file = new File(path);
		// delete returns false for a missing file or one that can't be removed; the failure is
		// only logged.
		boolean deleted = file.delete();

		if (!deleted)
		{
			Log.v("deleted", path + " file not deleted");
		}
	}

	public static boolean ImageExistAtPath(String path)
	{
		File file = new File(path);
		return file.exists();
	}

	public static boolean ImageAtCurrentVersion(String Name, String version)
	{
		// The default "0" means an image name that was never saved matches only version "0".
		return GetString(Name, "0").contentEquals(version);
	}

	/**
	 * url and version are paired by index, so version needs at least url.length entries; instance
	 * must already be set by GetInstance, because it becomes each task's listener.
	 */
	public static void DownloadImages(String[] url, String[] version)
	{
		for (int i = 0; i < url.length; i++)
		{
			PerformSelectorInBackground task = new PerformSelectorInBackground();
			task.setOnResultsListener(instance);

			String[] imageURL = new String[2];
			imageURL[0] = url[i];

			// CHECK IF IMAGE EXIST AT LOCAL PATH
			int slash = imageURL[0].lastIndexOf("/");
			int dot = imageURL[0].lastIndexOf(".");

			String imageName = imageURL[0].substring(slash + 1, dot);

			imageURL[1] = imageName;

			File localPath = CYWUtil
					.GetInstance().GetContext()
					.getFilesDir();

			String imagePath = localPath.getAbsolutePath() + "/dictionary/"
					+ imageName + ".png";

			// An image is reused only when the file exists and its saved version equals
			// version[i]; then native gets the path at once with no download.
			if (ImageExistAtPath(imagePath)
					&& ImageAtCurrentVersion(imageName, version[i]))
			{
				ImageCallBack(imagePath);
			} else
			{
				// The new version is recorded before the task starts, not when it finishes.
				SaveString(imageName, version[i]);
				task.execute(imageURL);
			}
		}
	}

	public static boolean IsMessagingSupported()
	{
		return CYWUtil
				.GetInstance()
				.GetContext()
				.getPackageManager()
				.hasSystemFeature(
						PackageManager.FEATURE_TELEPHONY);
	}

	/**
	 * Passes the background task's result string to native unchanged, as the image path.
	 */
	@Override
	public void onResultsSucceeded(String result)
	{
		ImageCallBack(result);
	}

	public native static void nativeIconImageCallBack(String path);

	/**
	 * Posts to the UI thread, so native receives image paths on the main thread whether they come
	 * from DownloadImages directly or from a task result.
	 */
	private static void ImageCallBack(final String path)
	{
		((FireAndIce) CYWUtil.GetInstance().GetContext())
				.runOnUiThread(new Runnable()
				{
					public void run()
					{
						nativeIconImageCallBack(path);
					}
				});
	}

	public static native void nativeSaveRegistrationIDCallBack(String regId);
	private static String PushRegId = "";

	public static String GetPushRegId()
	{
		return PushRegId;
	}

	/**
	 * Stores the id for GetPushRegId and then passes it on to native on the UI thread.
	 */
	public static void SetPushRegId(String regId)
	{
		MiscManager.PushRegId = regId;
		SaveRegistrationIDCallBack(MiscManager.PushRegId);
	}

	private static void SaveRegistrationIDCallBack(String msg)
	{
		((FireAndIce) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
		{
			public void run()
			{
				nativeSaveRegistrationIDCallBack(MiscManager.PushRegId);
			}
		});
	}

	public static native void nativeCrossPromoCallBack(String status);

	private static void CrossPromoCallBack(final String msg)
	{
		((FireAndIce) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
		{
			public void run()
			{
				nativeCrossPromoCallBack(msg);
			}
		});
	}

	public static native void nativeHttpRequestCallBack(String notification, String payload);

	/**
	 * HttpRequest runs off the main thread; this moves the native callback onto the main thread.
	 */
	private static void HttpRequestCallBack(final String notification, final String payload)
	{
		((FireAndIce) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
		{
			public void run()
			{
				nativeHttpRequestCallBack(notification, payload);
			}
		});
	}
	
	public static native void nativeTextCallBack(String text);
	
	/**
	 * UserSupportDialogueBox uses this to send the typed feedback to native.
	 */
	static void TextCallBack(final String msg)
	{
		((FireAndIce) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
		{
			public void run()
			{
				nativeTextCallBack(msg);
			}
		});
	}
	
	/**
	 * Builds the dialog on the UI thread with a text field under the message; BUTTON1 sends the
	 * text and BUTTON2 only closes the dialog.
	 */
	public static void UserSupportDialogueBox(final String TITLE, final String BODY, final String BUTTON1, final String BUTTON2) 
	{
		  ((FireAndIce)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
		        public void run() {
		        	 AlertDialog.Builder alert = 
		        		 new AlertDialog.Builder(CYWUtil.GetInstance().GetContext());

		        	    alert.setTitle(TITLE);
		        	    alert.setMessage(BODY);

		        	    // Set an EditText view to get user input 
		        	    final EditText input = new EditText(CYWUtil.GetInstance().GetContext());
		        	    alert.setView(input);
		        	    

		        	    alert.setPositiveButton(BUTTON1, new DialogInterface.OnClickListener() {
		        	    public void onClick(DialogInterface dialog, int whichButton) {
		        	    // The text is read when BUTTON1 is tapped, and empty input is sent too; a
		        	    // thank-you dialog follows in every case.
		        	    String value = input.getText().toString();
		        	    TextCallBack(value);
		        	    
		        	    AlertDialog.Builder alert = new AlertDialog.Builder(CYWUtil.GetInstance().GetContext());
		        	    alert.setMessage("Thank you for your valuable feedback");
		        	    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                }});
		        	    alert.show();
		        	  }});

		        	    alert.setNegativeButton(BUTTON2,
		        	  new DialogInterface.OnClickListener() {
		        	    // The empty handler still closes the dialog, because AlertDialog closes
		        	    // itself when any button is tapped.
		        	    public void onClick(DialogInterface dialog, int whichButton) {

		        	    }});

		        	alert.show();
		      }});
	}
	
	/**
	 * The URL parameter hides the static URL field, so OpenURL(URL) opens the argument and leaves
	 * ShowWebView's stored url alone.
	 */
	public static void ShowUpdateAlert(final String TITLE, final String MSG, final String BUTTON, final String URL)
	{
		((FireAndIce) CYWUtil.GetInstance().GetContext())
		.runOnUiThread(new Runnable()
		{
			public void run()
			{
				AlertDialog.Builder alertDialogBuilder = 
						new AlertDialog.Builder(
								CYWUtil
								.GetInstance().GetContext());
				// set title
				 alertDialogBuilder.setTitle(TITLE);

				// set dialog message
				 alertDialogBuilder
					.setMessage(MSG)
					.setCancelable(false)
					.setIcon(R.drawable.icon)
					.setNeutralButton(BUTTON,new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog,int id) 
						{
							OpenURL(URL);
						}
					  });

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
					
					if(alertDialog != null)
					{
						alertDialog.show();
					}
			}
		});
	}
	
	public static void ShowQuitAlert()
	{
		((FireAndIce) CYWUtil.GetInstance().GetContext())
		.runOnUiThread(new Runnable()
		{
			public void run()
			{
				AlertDialog ad = new AlertDialog.Builder(CYWUtil
						.GetInstance().GetContext())
					    .setTitle("QUIT GAME").setMessage("Are you sure you want to quit this game?")
					    .setPositiveButton("YES",
					              new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {
					            	
					            	  // YES hands off to FireAndIce.QuitGame; NO just closes the
					            	  // dialog.
					            	  FireAndIce.QuitGame();
					            	  
					              }
					        })          
					        .setNegativeButton("NO",
					        		new DialogInterface.OnClickListener() {
					                    public void onClick(DialogInterface dialog, int which) { 
					                     
					                    }
					                }
					        )
					        .create();								    
					if(ad != null)
					{
						ad.show();
					}
			}
		});		
	}
	
	public static int GetAndroidStore()
	{
		CYWUtil.BILLING_STORE currStore = CYWUtil.GetInstance().GetTargetStore();
		
		// Maps GOOGLE to 0 and AMAZON to 1; any other store, including an unlisted one, gives 2.
		return currStore == CYWUtil.BILLING_STORE.GOOGLE ? 0 : 
			(currStore == CYWUtil.BILLING_STORE.AMAZON ? 1 : 2);
	}
	
	public static void VibrateDevice(int duration){
		if(vibrator == null){
			vibrator = (Vibrator) CYWUtil.GetInstance().GetContext().getSystemService(Context.VIBRATOR_SERVICE);
		}
		// duration is in milliseconds; the int is widened to the long that vibrate takes.
		vibrator.vibrate(duration);
		
	}
	
	public static String GetFBAppID()
	{
		// Reads the app_id string resource, so its value comes from the app's resources and not
		// from code.
		return FireAndIce.this_class.getResources().getString(R.string.app_id);
	}
	
	/************************************
	 * Local Notifications
	 *************************************/
	
	public static void SetLocalNotificationForFreshInstallWithTimeRemaining(final int timeRemaining, final String message)
	{
		// These four notification methods pass their arguments unchanged to FireAndIce, which does
		// the scheduling.
		FireAndIce.SetLocalNotificationForFreshInstallWithTimeRemaining(timeRemaining, message);
	}
	
	public static void SetLocalNotificationWithSpecificValuesWithTimeRemaining(final long timeRemaining, final String message, final String localNotificationKey)
	{
		FireAndIce.SetLocalNotificationWithSpecificValuesWithTimeRemaining(timeRemaining, message, localNotificationKey);
	}
	
	
	public static void SetLocalNotificationWithSpecificMessageswithStartDateAndEndDate(final int startDay, final int endDay, final String messageToDisplay, final String localNotificationKey)
	{
		FireAndIce.SetLocalNotificationWithSpecificMessageswithStartDateAndEndDate(startDay, endDay, messageToDisplay, localNotificationKey);
	}
	
	public static void SetLocalNotificationWithSpecificMessagesFromStartDay(final int startDay, final String messageToDisplay, final String localNotificationKey)
	{
		FireAndIce.SetLocalNotificationWithSpecificMessagesFromStartDay(startDay, messageToDisplay, localNotificationKey);
	}
	
	public static void clearAllLocalNotifications()
	{
		//clear all notifications if existed
		NotificationManager notificationManager = (NotificationManager) CYWUtil.GetInstance().GetContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll(); // cancels ALL notifications
	}
}
