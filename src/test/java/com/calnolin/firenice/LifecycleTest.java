/*
 * Drives FireAndIce through launch, pause, stop and destroy under Robolectric, and checks what
 * each step reaches. The checks cover the GCM registration kept in the "FireAndIce" preferences,
 * the lines logged under each service's name, the back key against open overlays, local
 * notification alarms, the notifications the receiver posts, and ADM registration and messages.
 * Each test begins with launch(). Most tests read results through logs(name), waitFor or idle, so
 * work queued on the main looper has run before an assertion. A relaunch after
 * controller.pause().stop().destroy() still sees the same preferences, which is how a test can
 * tell that a registration outlived a restart.
 */
package com.calnolin.firenice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.bradaza.cywjavalib.ADMMessageHandler;
import com.bradaza.cywjavalib.CYWUtil;
import com.bradaza.cywjavalib.RSGenericUtils;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

public class LifecycleTest extends GameTest {
	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000), used for the day-based alarm offsets below.
	 */
	private static final long DAY = 86400000L;

	/**
	 * Waits for three conditions together: the GcmStandIn log count equals registrations, the
	 * stored appVersion is 2, and registration_id is not empty. It then returns that id. Checking
	 * all three means a second registration only counts once its log line, version and id are all
	 * in place.
	 */
	private String awaitRegistration(SharedPreferences gcm, int registrations) throws Exception {
		waitFor(() -> logs("GcmStandIn").size() == registrations && gcm.getInt("appVersion", 0) == 2
				&& !gcm.getString("registration_id", "").isEmpty());
		return gcm.getString("registration_id", "");
	}

	@Test
	public void startReadsTheKeyAndKeepsTheGcmIdUntilTheVersionChanges() throws Exception {
		launch();
		assertEquals("1111111111111111111111111111111111111111", activity.LoadText(R.raw.key));
		// The key read from R.raw.key has 40 characters, and HexKey("AB") is expected to be 40
		// characters as well: 36 zeros followed by 4142.
		assertEquals("000000000000000000000000000000000000" + "4142", activity.HexKey("AB"));

		SharedPreferences gcm = activity.getSharedPreferences("FireAndIce", 0);
		// First launch: exactly one registration, whose id is kept so later launches can be
		// compared against it.
		String first = awaitRegistration(gcm, 1);
		// Teardown and relaunch with appVersion still 2: the log count stays at 1 and the id is
		// unchanged, so no second registration was made.
		controller.pause().stop().destroy();
		launch();
		idle();
		assertEquals(1, logs("GcmStandIn").size());
		assertEquals(first, gcm.getString("registration_id", ""));

		// Storing appVersion 1 makes the stored version differ from the app's version 2. The next
		// launch then registers again, which gives a second log line and a new id.
		gcm.edit().putInt("appVersion", 1).commit();
		controller.pause().stop().destroy();
		launch();
		assertNotEquals(first, awaitRegistration(gcm, 2));
	}

	@Test
	public void withoutPlayServicesNoRegistrationIsTried() throws Exception {
		// The availability has to be set before launch so that start sees it. With Play services
		// missing, no GCM registration is logged and a dialog is left showing.
		GooglePlayServicesUtil.setAvailability(GooglePlayServicesUtil.SERVICE_MISSING);
		launch();
		assertTrue(logs("GcmStandIn").isEmpty());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void lifecycleReachesAdjustTapjoyAndFacebook() throws Exception {
		// Facebook's activateApp is logged with the app id and version 2. After that, each resume
		// logs a resumed session and each pause a paused one for Adjust. Tapjoy also logs connect
		// at start and shutdown at teardown. Start, pause, resume and the final teardown therefore
		// give four Adjust entries and six Tapjoy entries.
		launch();
		assertTrue(logs("FacebookEventsStandIn").contains("activateApp 000000000000000 version 2"));
		controller.pause();
		controller.resume();
		controller.pause().stop().destroy();
		assertEquals("[session resumed com.calnolin.firenice, session paused, session resumed com.calnolin.firenice, session paused]",
				logs("AdjustStandIn").toString());
		assertEquals("[connect TAPJOY_APP_ID, resume TAPJOY_APP_ID, pause TAPJOY_APP_ID, resume TAPJOY_APP_ID, pause TAPJOY_APP_ID, shutdown TAPJOY_APP_ID]",
				logs("TapjoyStandIn").toString());
	}

	@Test
	public void amazonStoreRunsGameCircleInsteadOfTapjoy() throws Exception {
		// buildForStore must run before launch. Under the Amazon store, GameCircle logs exactly
		// three entries across launch and teardown, while Tapjoy and GCM log nothing.
		buildForStore(CYWUtil.BILLING_STORE.AMAZON);
		launch();
		idle();
		controller.pause().stop().destroy();
		assertEquals("[initialize [Achievements], release true, shutdown true]", logs("GameCircleStandIn").toString());
		assertTrue(logs("TapjoyStandIn").isEmpty());
		assertTrue(logs("GcmStandIn").isEmpty());
	}

	/**
	 * Sends a full back press (down, then up) and runs posted work. It returns whether the
	 * activity began finishing, which is true only when back reached the activity's default
	 * action.
	 */
	private boolean pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		return activity.isFinishing();
	}

	@Test
	public void backClosesTheOpenOverlayAndOnlyThenIsConsumed() throws Exception {
		launch();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The like screen is added to the content frame on the main looper, hence idle. One back
		// press closes it, clears LikeScreenView.webView and leaves only the game's own view,
		// while the activity keeps running.
		MiscManager.ShowLikeScreen("https://like.example/index.php");
		idle();
		assertTrue(MiscManager.IsWebViewActive());
		assertFalse(pressBack());
		assertFalse(MiscManager.IsWebViewActive());
		assertNull(LikeScreenView.webView);
		assertEquals(1, content.getChildCount());

		// The support ticket adds a second child to the content frame. Back removes it, clears
		// isSupportTicketActive and again does not finish the activity.
		MiscManager.ShowSupportTicket("https://support.example/ticket");
		idle();
		assertEquals(2, content.getChildCount());
		assertFalse(pressBack());
		assertFalse(RSGenericUtils.isSupportTicketActive);
		assertEquals(1, content.getChildCount());

		// With no overlay left, back reaches the activity and finishes it.
		assertTrue(pressBack());
	}

	/**
	 * Every alarm Robolectric recorded on the AlarmManager. The callers sort the list themselves
	 * rather than rely on its order.
	 */
	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/**
	 * Checks the PendingIntent request code, a trigger time fromNow milliseconds ahead within one
	 * minute of slack, the NotificationReciever target and message "m". It returns the saved
	 * intent so callers can check more extras.
	 */
	private static Intent assertAlarm(ScheduledAlarm alarm, int requestCode, long fromNow) {
		assertEquals(requestCode, shadowOf(alarm.operation).getRequestCode());
		assertEquals(System.currentTimeMillis() + fromNow, alarm.triggerAtTime, 60000);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(NotificationReciever.class.getName(), intent.getComponent().getClassName());
		assertEquals("m", intent.getStringExtra("message"));
		return intent;
	}

	/**
	 * A null id means the intent must carry no id extra at all. Any other value must equal the
	 * stored int extra.
	 */
	private static void assertAlarm(ScheduledAlarm alarm, int requestCode, long fromNow, Integer id) {
		Intent intent = assertAlarm(alarm, requestCode, fromNow);
		assertEquals(id, intent.hasExtra("id") ? Integer.valueOf(intent.getIntExtra("id", -1)) : null);
	}

	@Test
	public void localNotificationsScheduleTheirAlarms() throws Exception {
		launch();
		// Five alarms are expected from four calls, because the start-and-end form schedules one
		// alarm per day from day 2 up to, but not including, day 4.
		FireAndIce.SetLocalNotificationWithSpecificMessageswithStartDateAndEndDate(2, 4, "m", "7");
		MiscManager.SetLocalNotificationWithSpecificMessagesFromStartDay(4, "m", "5");
		FireAndIce.SetLocalNotificationWithSpecificValuesWithTimeRemaining(60, "m", "9");
		MiscManager.SetLocalNotificationForFreshInstallWithTimeRemaining(120, "m");
		List<ScheduledAlarm> alarms = alarms();
		assertEquals(5, alarms.size());
		// Sorted by trigger time, the order is 60 s, 120 s, 2 days, 3 days, 4 days.
		alarms.sort((a, b) -> Long.compare(a.triggerAtTime, b.triggerAtTime));
		// Traced: 60 s with key "9" gives request code 0 and id 0. Fresh install at 120 s gives
		// code 11111 and no id. Key "7" on days 2 and 3 gives codes 72 and 73, the key followed by
		// the day, and only 73 is checked for an id. Start day 4 with key "5" gives code 5 and id
		// 5.
		assertAlarm(alarms.get(0), 0, 60000, 0);
		assertAlarm(alarms.get(1), 11111, 120000, null);
		assertAlarm(alarms.get(2), 72, 2 * DAY);
		assertAlarm(alarms.get(3), 73, 3 * DAY, 73);
		assertAlarm(alarms.get(4), 5, 4 * DAY, 5);
		// FireAndIce.alarmList holds one entry for each of the five scheduled alarms.
		assertEquals(5, FireAndIce.alarmList.size());
	}

	@Test
	public void notificationTimesOutOfRangeScheduleNothingAndKeysMustBeNumbers() throws Exception {
		launch();
		// A start day of 0 or -1, a time remaining of 0, and a fresh-install time of -5 each
		// schedule no alarm.
		MiscManager.SetLocalNotificationWithSpecificMessageswithStartDateAndEndDate(0, 4, "m", "7");
		FireAndIce.SetLocalNotificationWithSpecificMessagesFromStartDay(-1, "m", "5");
		MiscManager.SetLocalNotificationWithSpecificValuesWithTimeRemaining(0, "m", "9");
		FireAndIce.SetLocalNotificationForFreshInstallWithTimeRemaining(-5, "m");
		assertTrue(alarms().isEmpty());
		// The key must parse as a number: "seven" raises NumberFormatException out of the call
		// rather than being ignored.
		try {
			FireAndIce.SetLocalNotificationWithSpecificMessagesFromStartDay(1, "m", "seven");
			fail("a non-numeric key is refused");
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void receiverPostsTheNotificationAndClearAllClearsThem() throws Exception {
		launch();
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		// The first intent carries id 72. The second carries no id and is expected under
		// notification id 0.
		new NotificationReciever().onReceive(activity, new Intent().putExtra("id", 72).putExtra("message", "Come back"));
		new NotificationReciever().onReceive(activity, new Intent().putExtra("message", "Fresh"));

		// The first post has title "FireAndIce", the message as its text, number 1, and a content
		// intent that opens FireAndIce.
		Notification posted = notifications.getNotification(72);
		assertEquals("FireAndIce", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1, posted.number);
		assertEquals(FireAndIce.class.getName(),
				shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
		// The second post carries number 2 where the first carried 1, and its content intent holds
		// id 0.
		assertEquals(2, notifications.getNotification(0).number);
		assertEquals(0, shadowOf(notifications.getNotification(0).contentIntent).getSavedIntent().getIntExtra("id", -1));

		// Clearing empties the notification manager of both posts.
		MiscManager.clearAllLocalNotifications();
		assertEquals(0, notifications.size());
	}

	@Test
	public void admRegistersOnceAndPostsMessages() throws Exception {
		launch();
		// RegisterADM starts a service. Running that intent through ADMMessageHandler yields an id
		// with the amzn1.adm-registration. prefix.
		ADMMessageHandler.RegisterADM(activity);
		idle();
		Intent registration = shadowOf(activity.getApplication()).getNextStartedService();
		Robolectric.buildIntentService(ADMMessageHandler.class, registration).create().handleIntent();
		String id = RSGenericUtils.GetPushRegistrationID();
		assertTrue(id, id.startsWith("amzn1.adm-registration."));

		// After the stored id is blanked, a second RegisterADM starts no service, yet the first id
		// is back afterwards.
		RSGenericUtils.SetPushRegistrationID("");
		ADMMessageHandler.RegisterADM(activity);
		idle();
		assertNull(shadowOf(activity.getApplication()).getNextStartedService());
		assertEquals(id, RSGenericUtils.GetPushRegistrationID());

		// A RECEIVE intent whose id is the string "42" is posted as notification 42, with the
		// FireAndIce title, the message text and an intent that opens FireAndIce.
		Intent message = new Intent("com.amazon.device.messaging.intent.RECEIVE").putExtra("message", "Spin!").putExtra("id", "42");
		Robolectric.buildIntentService(ADMMessageHandler.class, message).create().handleIntent();
		Notification posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(42);
		assertEquals("FireAndIce", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Spin!", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(FireAndIce.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
