/*
 * Keeps one lazily made notifier that connects to Tapjoy with ids read from string resources and
 * receives point balances, which it only logs. RegisterTapJoy is the step that asks TapjoyConnect
 * for its connection, which the static pause, resume and points calls then use through
 * TapjoyConnect's shared instance.
 */
package com.calnolin.firenice;

import android.content.Context;
import android.util.Log;

import com.bradaza.cywjavalib.CYWUtil;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;

/**
 * Tapjoy connection and offer wall points, driven by FireAndIce's lifecycle.
 */
public class TapjoyManager implements TapjoyNotifier
{
	private static TapjoyManager instance = null;

	/**
	 * Set when the offer wall was opened; the next resume asks for the points.
	 */
	public static boolean launchedOfferWall = false;

	public static TapjoyManager GetInstance()
	{
		if (instance == null)
		{
			instance = new TapjoyManager();
		}
		return instance;
	}

	public void RegisterTapJoy()
	{
		Context context = CYWUtil.GetInstance().GetContext();
		TapjoyConnect.requestTapjoyConnect(context, context.getString(R.string.tapjoy_app_id),
				context.getString(R.string.tapjoy_secret_key));
	}

	public static void OnPause()
	{
		TapjoyConnect.getTapjoyConnectInstance().appPause();
	}

	public static void OnResume()
	{
		TapjoyConnect.getTapjoyConnectInstance().appResume();
	}

	public static void GetTapPoints()
	{
		// The balance comes back to getUpdatePoints or getUpdatePointsFailed on the shared
		// manager.
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(GetInstance());
	}

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal)
	{
		Log.i("Tapjoy", "points " + currencyName + " = " + pointTotal);
	}

	@Override
	public void getUpdatePointsFailed(String error)
	{
		Log.i("Tapjoy", "points failed: " + error);
	}
}
