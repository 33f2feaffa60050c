/*
 * Answers the game's remote-content queries with empty strings or false and returns at once from
 * its setup and tracking calls. The two parts with effect build the documents folder path and hand
 * the IAP products string to native code on the UI thread.
 */
package com.calnolin.firenice;

import com.bradaza.cywjavalib.CYWUtil;

import java.io.File;

public class LeanplumManager
{
	/**
	 * Implemented in native code; receives the IAP products string.
	 */
	public native static void nativeContentLoadedCallBack(String jsonValues);
	
	private static boolean _contentLoaded = false;
	private static boolean _loadCalled = false;
	
	public static void Initialize(boolean isLive, String appId, String sandboxAccessKey, String liveAccessKey)
	{    
	}
	
	public static void LoadData()
	{
	}
	
	public static void SetUserID(String userID)
	{
	}
	
	public static void ForceReload()
	{
	}
	
	public static String GetIAPProducts()
	{
		return "";
	}
	
	public static String GetLTEMValues()
	{
		return "";
	}
	
	public static String GetNPSValues()
	{
		return "";
	}
	
	public static String GetDDValues()
	{
		return "";
	}
	
	public static String GetOOCValues()
	{
		return "";
	}
	
	public static String GetLOCValues()
	{
		return "";
	}
	
	public static String GetOfferButtonValues()
	{
		return "";
	}
	
	public static boolean IsDailyDealActive()
	{
		return false;
	}
	
	public static boolean IsGiftingActive()
	{
		return false;
	}
	
	
	public static String GetDailyDealButtonText()
	{
		return "";
	}
	
	public static void TrackPurchase(String productID, float price)
	{
	}
	
	public static void TrackEvent(String eventName)
	{
	}
	
	public static String GetResourceFolderName()
	{
		// The app's data directory is the parent of getFilesDir, and the result appends
		// /app_Leanplum_Documents with no check that it exists.
		File root = CYWUtil.GetInstance().GetContext().getFilesDir().getParentFile();
		String folderName =  root.toString() + "/app_Leanplum_Documents";
		return folderName;
	}
	
	/**
	 * Posts to the UI thread, so GetIAPProducts and the native callback both run there.
	 */
	private static void ContentLoadedCallBack()
	{
		((FireAndIce)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				String value = GetIAPProducts();
				nativeContentLoadedCallBack(value);
			}
		});
	}
}
