/*
 * Wraps Kontagent analytics so each call runs on the UI thread of the context CYWUtil holds, which
 * must be a FireAndIce. A session start reads API_Key when its runnable runs, so SetAPIKey needs
 * to come first. Each start and each GetSenderId call refreshes the stored sender id.
 */
package com.calnolin.firenice;

import com.bradaza.cywjavalib.CYWUtil;
import com.kontagent.Kontagent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class KontagentManager
{
	private static String API_Key = "";
	/**
	 * Volatile because the UI thread writes it while GetSenderId reads it on the caller's thread.
	 */
	private static volatile String Sender_ID = "";
	
	/**
	 * Production and test sessions differ only in the mode string passed to startSession.
	 */
	public static void StartProductionSession()
	{
		((FireAndIce)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				Kontagent.enableDebug();
				Kontagent.startSession(API_Key, CYWUtil.GetInstance().GetContext(), "production");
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
				Kontagent.startSession(API_Key, CYWUtil.GetInstance().GetContext(), "test");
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
	
	/**
	 * The arguments map to the st1, st2, st3, l, v and data keys, and name becomes the event name.
	 */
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
	 * A caller off the UI thread waits for the refresh there, after what was posted before it; a
	 * second at most, so that a UI thread that waits on the caller can't hang both.
	 */
	public static String GetSenderId()
	{
		final CountDownLatch refreshed = new CountDownLatch(1);
		((FireAndIce)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				Sender_ID = Kontagent.getSenderId();
				refreshed.countDown();
			}
	    });
		
		try
		{
			// After a timeout or an interrupt, the last stored id is returned, which is empty if
			// no session or refresh has run.
			refreshed.await(1, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		return Sender_ID;
	}
}
