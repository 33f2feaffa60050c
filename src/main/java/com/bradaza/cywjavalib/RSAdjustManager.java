/*
 * Forwards revenue and event tracking to the Adjust SDK, but only after StartSession has set the
 * static flag. Until then, each tracking call is dropped without notice.
 */
package com.bradaza.cywjavalib;

import com.adjust.sdk.Adjust;

public class RSAdjustManager {
	static public boolean isSessionStarted = false;
	
	static public void StartSession(){
		isSessionStarted = true;
	}
	
	public static void TrackRevenue(float cents) {
		if(isSessionStarted == true){
			Adjust.trackRevenue(cents);
		}
	}
	
	public static void TrackRevenueWithEvent(float cents,String orderid, String productid) {
		if(isSessionStarted == true){
			Adjust.trackRevenue(cents, productid);
		}
	}
	
	public static void TrackEvent(String eventToken) {
		if(isSessionStarted == true){
			Adjust.trackEvent(eventToken);
		}
	}
	
}
