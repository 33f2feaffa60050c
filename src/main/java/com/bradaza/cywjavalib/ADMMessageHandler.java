/*
 * Registers the app with Amazon Device Messaging and turns each incoming push message into a
 * system notification. RegisterADM is the entry point: it either starts an asynchronous
 * registration, whose result arrives in onRegistered, or hands an already known registration ID
 * straight to RSGenericUtils. onMessage builds a notification from the message extras that opens
 * the app's launcher activity when tapped. ADMReceiver ties the platform's message broadcasts to
 * this handler class.
 */
package com.bradaza.cywjavalib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

public class ADMMessageHandler extends ADMMessageHandlerBase 
{

    public ADMMessageHandler()
	{
        super(ADMMessageHandler.class.getName());
    }

    public ADMMessageHandler(String className)
	{
        super(className);
    }
    
    /**
     * Does nothing on devices where ADM is unsupported. A null ID means the device is not yet
     * registered, so registration is started and the new ID is later delivered to onRegistered
     * rather than returned here.
     */
    public static void RegisterADM(Context context)
    {
        ADM adm = new ADM(context);
        if (adm.isSupported()) 
        {
            final String regId = adm.getRegistrationId();
            if (regId == null) 
            {
                adm.startRegister();
            }
            else
            {
            	Log.v("ADM", "reg id = " + regId);
            	RSGenericUtils.SetPushRegistrationID(regId);
            }
                
        }
    }

    ///////ADM stuff
    @Override
    protected void onRegistered(String newRegistrationId)
    {
    	Log.v("ADM", "reg id = " + newRegistrationId);
    	RSGenericUtils.SetPushRegistrationID(newRegistrationId);
    }

    @Override
    protected void onUnregistered(String registrationId)
    {
    	Log.v("ADM", "onUnregistered reg id = " + registrationId);
    }

    @Override
    protected void onRegistrationError(String errorId)
    {
        Log.v("ADM", "error id = " + errorId);
    }
    
    @Override
    protected void onMessage(Intent intent) 
    {
    	// The launcher activity of this package is looked up so that the notification reopens
    	// whichever activity the app declares as its entry point.
    	final Context context = this.getApplicationContext();
    	String packageName =   context.getPackageName();
    	
    	PackageManager pm = context.getPackageManager();
		Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
		String activityName = launchIntent.getComponent().getClassName();
    	
		
    	final Bundle extras = intent.getExtras();
     	String message = extras.getString("message");
     	// The "id" extra must be a decimal integer string. It becomes the notification ID, so a
     	// second message with the same id replaces the earlier notification instead of adding
     	// another.
     	final int messageID = Integer.parseInt(extras.getString("id"));
        
     	final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
     	
        // CYWActivity is the fallback target when the launcher class name cannot be loaded.
        Class<?> activityClass = CYWActivity.class;
        try 
        {
			activityClass = Class.forName(activityName);
		} 
        catch (ClassNotFoundException e) 
        {
			e.printStackTrace();
		}
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, activityClass), 0);
           
     	Resources res = context.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // Tapping the notification dismisses it through auto-cancel. The sound is the
        // rsnotification raw resource, addressed by an android.resource URI built from the package
        // name.
        builder.setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.icon)
                    .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.icon))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(res.getString(R.string.app_name))
                    .setContentText(message)
        			.setSound(Uri.parse("android.resource://" + packageName + "/" + R.raw.rsnotification))
                    .setDefaults(Notification.DEFAULT_VIBRATE);

        Notification notif = builder.build();
     	mNotificationManager.notify(messageID, notif);
    }
    
    /**
     * The receiver registered with the platform; passing the handler class makes the ADM library
     * route message intents to ADMMessageHandler.
     */
    public static class ADMReceiver extends ADMMessageReceiver
    {
        public ADMReceiver() {
          super(ADMMessageHandler.class);
        }
    }
}
