/*
 * Static helpers that reach Android through the context held by CYWUtil's singleton, which must be
 * a CYWActivity for anything posted to the UI thread. They answer device and app queries, show and
 * hide dialogs and the loader on the UI thread, and open URLs or the web view. The shared state is
 * small: URL keeps the last address given to ShowWebView for GetUrl. dialog is the one reused
 * progress loader. alertView tracks the plain alert so that HideAlertView can dismiss it.
 * pushNotifRegID just stores what SetPushRegistrationID was given.
 */
package com.bradaza.cywjavalib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings.Secure;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class RSGenericUtils {
	
	private static String URL = "";
	public static boolean isSupportTicketActive = false;
	private static String pushNotifRegID = "";
	private static ProgressDialog dialog;
	/**
	 * Only ShowAlert sets this; the force-update and quit dialogs are not tracked, so
	 * HideAlertView never closes them.
	 */
	public static AlertDialog alertView = null;
	
	public static String GetPushRegistrationID() {
		return pushNotifRegID;
	}
	
	public static void SetPushRegistrationID(String regID) {
		pushNotifRegID = regID;
	}
	
	public static String GetFacebookAppID() {
		return CYWUtil.GetInstance().GetContext().getString(R.string.app_id);
	}
	
	public static String GetGameVersion() {
		// Falls back to 1 if the package lookup throws; a versionCode of 42 is returned as "42".
		int version_code = 1;
		try {
			PackageInfo pinfo = CYWUtil.GetInstance().GetContext().getPackageManager().getPackageInfo(CYWUtil.GetInstance().GetContext().getPackageName(), 0);
			version_code = pinfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return String.valueOf(version_code);
	}
	
	public static String GetPlatform() {
		
		String platform = "android";
		if(CYWUtil.GetInstance().IsAmazonApp() == true) {
			platform = "amazon";
		}
		return platform;
	}
	
	public static String GetDeviceModel() {
		return Build.MODEL;
	}
	
	public static String GetDeviceIdentifier() {
		String android_id = Secure.getString(CYWUtil.GetInstance().GetContext().getContentResolver(),Secure.ANDROID_ID); 
		// Read once more; a device that has no id gives "".
		if(android_id == null) {
			android_id = Secure.getString(CYWUtil.GetInstance().GetContext().getContentResolver(),Secure.ANDROID_ID);
		}
		
		// A null id still left after the second read is returned as "", so callers never get null.
		return android_id == null ? "" : android_id;
	}
	
	public static String GetAdvertisingIdentifier() {
		
		String ID = "";
		
		AdvertisingIdClient.Info adInfo = null;

        try {
            // This call blocks, and on the main thread it throws IllegalStateException. That
            // exception is caught here, so a main-thread caller gets "".
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(CYWUtil.GetInstance().GetContext());
        } catch (IOException | GooglePlayServicesNotAvailableException | IllegalStateException |
				GooglePlayServicesRepairableException e) {
            // Google Play services unavailable; the identifier stays empty.
        }

        if (adInfo != null) {
           
            ID = adInfo.getId();
        } 
		
        return ID;
	}
	
	public static boolean IsConnectedToNetwork() {
		
		boolean status = false;
		ConnectivityManager cm = 
		        (ConnectivityManager) CYWUtil.GetInstance().GetContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// Only whether an active network exists is checked; its connected state is not read.
		if (activeNetwork != null) // connected to the internet
		{
			
			status = true;
		}
		
		return status;
	}
	
	public static void SetAutomaticSleepModeDisable(final boolean sleep) {
		((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			 public void run() {
				 // true adds FLAG_KEEP_SCREEN_ON, which stops the screen from sleeping; false
				 // removes it again.
				 if(sleep == true) {
					 ((CYWActivity)CYWUtil.GetInstance().GetContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				 }
				 else {
					 ((CYWActivity)CYWUtil.GetInstance().GetContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				 }
			 }
		 });
	}

	//for force update
	public static void ShowNativeForceUpdateAlert(final String title, final String msg, final String button, final String URL) {
		
		((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			 public void run() {
				 
				 // The dialog cannot be cancelled, so the only way out is the button. The button
				 // opens URL, and AlertDialog buttons also close the dialog.
				 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CYWUtil.GetInstance().GetContext());
        
				// set title
			        alertDialogBuilder.setTitle(title);
	        
			        // set dialog message
			        alertDialogBuilder
			                .setMessage(msg)
			                .setCancelable(false)
			                .setIcon(R.drawable.icon)
			                .setNeutralButton(button, new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int id) {
			                        OpenURL(URL);
			                    }
			                });
	        
			        // create alert dialog
			        AlertDialog alertDialog = alertDialogBuilder.create();
	 
			        // show it
			        if(alertDialog != null) {
			        	alertDialog.show();
			        }
			 }
		 });
	}
	
	public static void ShowWebView(String URL) {
		
		// startActivity only queues the launch, and the address is kept in the static field that
		// GetUrl returns.
		Intent intent = new Intent(CYWUtil.GetInstance().GetContext(), WebViewActivity.class);
		CYWUtil.GetInstance().GetContext().startActivity(intent);
		RSGenericUtils.URL = URL;
	}
	
	public static void ShowSupportTicket(String URL) {
		SupportTicketView.LoadViewWith(URL);
	}

	//for showing alerts
	public static void ShowAlert(final String title, final String message ) {
		
		((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			 public void run() {
				 
				 // This alert has no buttons and cannot be cancelled, so it stays until
				 // HideAlertView or a later ShowAlert dismisses it.
				 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CYWUtil.GetInstance().GetContext());
        
				// set title
			        alertDialogBuilder.setTitle(title);
	        
			        // set dialog message
			        alertDialogBuilder
			                .setMessage(message)
			                .setCancelable(false)
			                .setIcon(R.drawable.icon);
			                
	        
			        // create alert dialog
			        AlertDialog alertDialog = alertDialogBuilder.create();
	 
			        // show it
			        if(alertDialog != null) {
			        	// A second ShowAlert replaces this reference, so the earlier dialog goes
			        	// first: HideAlertView could no longer reach it.
			        	if(alertView != null) {
			        		alertView.dismiss();
			        	}
			        	alertView = alertDialog;
			        	alertDialog.show();
			        }
			 }
		 });
	}
	
	public static void HideAlertView() {
		// The null check runs on the caller's thread, while dismissing happens later on the UI
		// thread, where an earlier call may already have dismissed the dialog.
		if(alertView != null) {
		((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			 public void run() { 
				 if(alertView != null) {
				 	alertView.dismiss();
				 	// Clearing the field makes later HideAlertView calls do nothing until
				 	// ShowAlert shows a new dialog.
				 	alertView = null;
				 }
			 }
		 });
		}
	}

	public static void OpenURL(String url){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// If no app can handle the URI, startActivity throws ActivityNotFoundException.
		CYWUtil.GetInstance().GetContext().startActivity(browserIntent);
	}
	
	public static void ShowLoader() {
		((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			 
			 @Override
			 public void run() { 
			
				// The loader is built once and reused, so repeated ShowLoader calls show the same
				// dialog instead of stacking new ones.
				if(dialog == null) {
					dialog = new ProgressDialog(CYWUtil.GetInstance().GetContext());
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
				} 
				if(dialog != null) {
					dialog.show();
				}
			 }
		 });
	}
	
	public static void HideLoader() {
	((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
		 public void run() { 
			 
			 if(dialog != null) {
				 // dismiss keeps the object, so the next ShowLoader shows it again.
				 dialog.dismiss();
			 }
		}
	 });
	}
	
	public static String GetVersionName() {
		// Falls back to "1.0" if the package lookup throws.
		String version_name = "1.0";
		try {
			PackageInfo pinfo = CYWUtil.GetInstance().GetContext().getPackageManager().getPackageInfo(CYWUtil.GetInstance().GetContext().getPackageName(), 0);
			version_name = pinfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version_name;
	}

	
	public static void ShowQuitAlert() {
		((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			 public void run() {
				 AlertDialog ad = new AlertDialog.Builder(CYWUtil.GetInstance().GetContext())
				.setTitle("QUIT GAME")
				.setMessage("Are you sure you want to quit this game?")
				.setIcon(R.drawable.icon)
				.setPositiveButton("YES",
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface v, int buttonId){
						QuitGame();
				}
				})
				.setNegativeButton("NO",
				new DialogInterface.OnClickListener(){
					// The NO button does nothing else; pressing it only closes the dialog.
					public void onClick(DialogInterface v, int buttonId){
				}
				})
				.create();
				if(ad != null) {
					ad.show();
				}
			 }
		 });
	}
	
	public static void QuitGame() {
		CYWActivity.QuitGame();
	}

	public static String GetUrl() {
		return URL;
	}
	
	public static String GetDeviceDetails(){
		String device = Build.MANUFACTURER;
		String model = Build.MODEL;
		String version = Build.VERSION.RELEASE;
		
		// Values are put in as they are, e.g. "Acme", "X1", "10" give
		// {"device":"Acme","model":"X1","version":"10"}.
		String result = "{\"device\":\""+device+"\",\"model\":\""+model+"\",\"version\":\""+version+"\"}";
		
		
			return result;
	}
	
	public static boolean IsAppInstalled(String appScheme)
	{
		final Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(appScheme));
		// This uses CYWActivity._activity rather than the CYWUtil context. resolveActivity returns
		// null when no installed activity handles the scheme.
		PackageManager pm = CYWActivity._activity.getPackageManager();
		ResolveInfo result = pm.resolveActivity(intent, 0);
		if( result == null ) {
	    	return false;
		} else {
		    return true;
		}
	}

}
