/*
 * Turns each alarm broadcast from FireAndIce into a status-bar notification that opens the game
 * with that alarm's id. A partial wake lock is held while the notification is built so the device
 * stays awake, then released. An exception while building is printed and the broadcast is dropped.
 */
package com.calnolin.firenice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

public class NotificationReciever extends BroadcastReceiver 
{
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
		wl.acquire();
		
		try
		{
			Bundle extras =  intent.getExtras();
			
			String message = extras.getString("message");
			// A missing id extra reads as 0, as with the fresh-install alarm.
			int id = extras.getInt("id");
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent launchIntent = new Intent(context, FireAndIce.class);
			launchIntent.putExtra("id", id);
			// One pending intent per id, so each notification opens the game with its own id.
			PendingIntent contentIntent=PendingIntent.getActivity(context, id, launchIntent, 0);
			Resources res = context.getResources();
			
			NotificationCompat.Builder builder = new  NotificationCompat.Builder(context);
			builder.setContentIntent(contentIntent)
			.setSmallIcon(R.drawable.icon)
			.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.icon))
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true)
			.setContentTitle("FireAndIce")
			.setContentText(message)
			.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
			.setNumber(++count);
			
			Notification notify = builder.build();
			// Posting with the alarm id replaces any shown notification that has the same id.
			notificationManager.notify(id, notify);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		wl.release();
	}
	
	/**
	 * Counts notifications since the process started and feeds the number shown on each; it resets
	 * to 0 when the process dies.
	 */
	private static int count = 0;
	
}
