/*
 * Sends analytics to Flurry, with every method gated by the static isSessionStarted flag.
 * StartSession sets the flag at once and posts the SDK setup to the UI thread, so calls made
 * before that runnable runs pass the gate before init has happened. Init runs only for the GOOGLE
 * and AMAZON stores; for any other store the flag is set but Flurry is never initialised. The
 * three logging methods also skip the SAMSUNG store.
 */
package com.bradaza.cywjavalib;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class RSFlurryManager {

	static public boolean isSessionStarted = false;
	
	static public void StartSession(){
		isSessionStarted = true;
		((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() { 
				String api_key  = CYWUtil.GetInstance().GetContext().getString(R.string.flurry_key);
				FlurryAgent.setVersionName(CYWUtil.GetVersionCode());
				// Both branches do the same init; a target store that matches neither gets no init
				// and no session.
				if(CYWUtil.GetInstance().GetTargetStore() == CYWUtil.BILLING_STORE.GOOGLE) {
					FlurryAgent.init(CYWUtil.GetInstance().GetContext(), api_key);
					FlurryAgent.onStartSession(CYWUtil.GetInstance().GetContext());
				}
				else if(CYWUtil.GetInstance().GetTargetStore() == CYWUtil.BILLING_STORE.AMAZON) {
					FlurryAgent.init(CYWUtil.GetInstance().GetContext(), api_key);
					FlurryAgent.onStartSession(CYWUtil.GetInstance().GetContext());
				}
			}
		});
	}
	
	public static void onStart(){
	 }
	 
	public static void onStop(){
		if(isSessionStarted == true){
	     FlurryAgent.onEndSession(CYWUtil.GetInstance().GetContext());
		}
	 }
	
	public static void SetUserID(String UserID){
		if(isSessionStarted == true){
			FlurryAgent.setUserId(UserID);
		}
	}
	
	public static void LogRevenueEvent(String PackName,double PriceValue){
		if(isSessionStarted == true){
			// Samsung builds set the flag but log no revenue.
			if(CYWUtil.GetInstance().GetTargetStore() != CYWUtil.BILLING_STORE.SAMSUNG) {
				// String.valueOf(double) gives "1.99" for 1.99 and "2.0" for 2.
				String Price = String.valueOf(PriceValue);
				Map<String, String> revenueData = new HashMap<String, String>();
				revenueData.put("PackName",PackName);
				revenueData.put("Price",Price);
				FlurryAgent.logEvent("Revenue",revenueData);
			}
		}
	}
	
	public static void LogEconomyEvent(String EventType,String PackName,double PriceValue){
		if(isSessionStarted == true){
			if(CYWUtil.GetInstance().GetTargetStore() != CYWUtil.BILLING_STORE.SAMSUNG) {
				String Price = String.valueOf(PriceValue);
				Map<String, String> eventData = new HashMap<String, String>();
				eventData.put("PackName",PackName);
				eventData.put("Price",Price);
				FlurryAgent.logEvent(EventType,eventData);
			}
		}
	}
	
	public static void LogCustomEvent(String EventName,String[] paramNames,String[] paramValues){
		if(isSessionStarted == true){
			if(CYWUtil.GetInstance().GetTargetStore() != CYWUtil.BILLING_STORE.SAMSUNG) {
				// paramCount only sizes the map. The loop runs over paramValues, so paramNames
				// must be at least as long, and any extra names are ignored. For a repeated name,
				// the last value is kept.
				int paramCount = paramNames.length;
				Map<String, String> paramData = new HashMap<String, String>(paramCount);
				for(int i=0;i<paramValues.length;i++) {
					paramData.put(paramNames[i], paramValues[i]);
				}
				FlurryAgent.logEvent(EventName,paramData);
			}
		}
	}
	
	public static void EnableLogging(boolean enableLogging){
		if(isSessionStarted == true){
			FlurryAgent.setLogEnabled(enableLogging);
		}
	}
	
	
	
}
