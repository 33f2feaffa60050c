/*
 * Keeps one Kontagent session per key in a static map. Each map access and session call is posted
 * to the UI thread, so the map is only touched there. StartSession creates a session, sends device
 * information twice (first with no values, then with the version name) and starts it. StopSession
 * removes the session and stops it. LogEvent maps its arguments to fixed keys. GetSenderId blocks
 * its caller for up to a second while the UI thread reads the id.
 */
package com.bradaza.cywjavalib;

import com.kontagent.Kontagent;
import com.kontagent.session.ISession;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RSKontagentManager {
	
	/**
	 * A plain HashMap is enough because only runnables on the UI thread read or change it.
	 */
	private static Map<String, ISession> sessionDic = new HashMap<String, ISession>(); 
	/**
	 * volatile makes the id written on the UI thread visible to the caller waiting in GetSenderId.
	 */
	private static volatile String Sender_ID = "";
	
	public static void StartSession (final String key,final int enableTestmode) {
		((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			 public void run() { 
				// A second start with a key that is already present does nothing, and the existing
				// session stays.
				if(sessionDic.containsKey(key) == false) {
				
					String mode;
					
					 // Only 1 selects test mode; 0 or any other value means production.
					 if (enableTestmode == 1) mode= "test";
				            else mode = "production";
				            		
					ISession session;
					
					session = Kontagent.createSession(CYWUtil.GetInstance().GetContext(),key, null, mode, true, null);
					sessionDic.put(key, session);
					session.sendDeviceInformation(null);
					
					Map<String, String> vars = new HashMap<String, String>();
					vars.put("v_maj", RSGenericUtils.GetVersionName());
					session.sendDeviceInformation(vars);
					
					// The session starts only after both rounds of device information have been
					// handed over.
					session.start();
				}
			}
		});
	}
	
	public static void StopSession (final String key) {
		((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			 public void run() { 
				if(sessionDic.containsKey(key) == true) {
					
					final ISession currentSession = sessionDic.get(key);
					// Removing the key before stop lets a later StartSession with the same key
					// create a fresh session.
					sessionDic.remove(key);
					currentSession.stop();
				}
			}
		});
	}
	
	public static void LogEvent(final String key, final String category, final String event, final String subevent,final String name, final String level, final String value, final String data) {
		((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			 public void run() { 
				 // An event for a key with no session is dropped. name becomes the event name, and
				 // the rest map to st1–st3, l, v and data.
				 if(sessionDic.containsKey(key) == true) {
					 
					 ISession currentSession = sessionDic.get(key);
					 Map<String, String> custom_vars = new HashMap<String, String>();
					 
					 custom_vars.put("st1", category);
					 custom_vars.put("st2", event);
					 custom_vars.put("st3", subevent);
					 
					 custom_vars.put("l", level);
					 custom_vars.put("v", value);
					 custom_vars.put("data", data);
					 currentSession.customEvent(name, custom_vars);
				 }
			}
		});	
	}
	
	/**
	 * A caller off the UI thread waits for the lookup there, after what was posted before it; a
	 * second at most, so that a UI thread that waits on the caller can't hang both.
	 */
	public static String GetSenderId(final String key) {
		final CountDownLatch looked = new CountDownLatch(1);
		((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			 public void run() { 
				// The global sender id is the fallback; a session stored for the key overrides it.
				Sender_ID = Kontagent.getSenderId();
				 if(sessionDic.containsKey(key) == true) {
					 ISession currentSession = sessionDic.get(key);
					 Sender_ID = currentSession.getSenderId();
				 }
				 // The count drops only after Sender_ID is written, so a caller released by it
				 // reads the new value.
				 looked.countDown();
			}
		});
		try {
			// Called on the UI thread, runOnUiThread runs the runnable at once, so the count is
			// already zero. On timeout or interrupt, the caller gets whatever Sender_ID last held,
			// either an earlier result or "".
			looked.await(1, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return Sender_ID;
	}
}
