package com.calnolin.firenice;

import com.bradaza.cywjavalib.CYWUtil;
import com.kontagent.Kontagent;

import java.util.HashMap;
import java.util.Map;

/**
 * Every call is posted to the UI thread. The CYWUtil context must be a FireAndIce activity.
 */
public class KontagentManager
{
	/**
	 * Set through SetAPIKey before a session starts.
	 */
	private static String API_Key = "";
	private static String Sender_ID = "";
	
	public static void StartProductionSession()
	{
		((FireAndIce)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				Kontagent.enableDebug();
				Kontagent.startSession(API_Key, (FireAndIce) CYWUtil.GetInstance().GetContext(), "production");
				Kontagent.sendDeviceInformation(null);
				Sender_ID = Kontagent.getSenderId();
			}
	    });
	}
	
	public static void StartTestSession()
	{
		((FireAndIce)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				Kontagent.enableDebug();
				Kontagent.startSession(API_Key, (FireAndIce) CYWUtil.GetInstance().GetContext(), "test");
				Kontagent.sendDeviceInformation(null);
				Sender_ID = Kontagent.getSenderId();
			}
	    });
	}
	
	public static void StopSession()
	{
		((FireAndIce)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				Kontagent.stopSession();
			}
	    });
	}
	
	public static void SetAPIKey(String _key)
	{
		API_Key = _key;
	}
	
	public static String GetAPIKey()
	{
		return API_Key;
	}
	
	public static void LogEvent(String category, String event, String subevent, String name, String level, String value, String data)
	{
		((FireAndIce)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				Map<String, String> eventArgs = new HashMap<String, String>();
		        eventArgs.put("st1", category);
		        eventArgs.put("st2", event);
		        eventArgs.put("st3", subevent);
		        eventArgs.put("l", level);
		        eventArgs.put("v", value);
		        eventArgs.put("data", data);
				Kontagent.customEvent(name, eventArgs);
			}
	    });
	}
	
	/**
	 * Returns the id cached before the posted refresh runs. A newly fetched id only shows on a
	 * later call.
	 */
	public static String GetSenderId()
	{
		((FireAndIce)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				Sender_ID = Kontagent.getSenderId();
			}
	    });
		
		return Sender_ID;
	}
}
