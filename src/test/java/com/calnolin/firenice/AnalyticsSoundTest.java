/*
 * Checks the analytics managers and the sound manager from the test side. Each test launches the
 * game, drives static manager calls, and then compares one of three things: what the managers
 * wrote under their log tags, what NativeCallbacks recorded, or the state of Robolectric's
 * SoundPool and MediaPlayer shadows. Managers for the same service write under one tag, such as
 * FlurryStandIn or KontagentStandIn, so a single list collects entries from both. The GameTest
 * reset before each test empties the logs and restores the statics, so expected lists start with
 * the test's own calls.
 */
package com.calnolin.firenice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.bradaza.cywjavalib.CYWSoundManager;
import com.bradaza.cywjavalib.CYWUtil;
import com.bradaza.cywjavalib.RSAdjustManager;
import com.bradaza.cywjavalib.RSFlurryManager;
import com.bradaza.cywjavalib.RSKontagentManager;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool.Playback;

public class AnalyticsSoundTest extends GameTest {

	@Test
	public void flurryLogsOnlyInsideASessionAndNotForSamsung() throws Exception {
		launch();
		// Before StartSession the revenue event logs nothing, and onStop without a session logs
		// nothing either, so the list stays empty.
		RSFlurryManager.LogRevenueEvent("gold", 4.99);
		RSFlurryManager.onStop();
		assertTrue(logs("FlurryStandIn").isEmpty());
		RSFlurryManager.StartSession();
		RSFlurryManager.LogRevenueEvent("gold", 4.99);
		RSFlurryManager.LogEconomyEvent("Spend", "hat", 10);
		RSFlurryManager.LogCustomEvent("Win", new String[] { "level", "mode" }, new String[] { "3", "hard" });
		// From here on the target store is SAMSUNG, and the silver revenue event is missing from
		// the expected list.
		CYWUtil.GetInstance().SetTargetStore(CYWUtil.BILLING_STORE.SAMSUNG);
		RSFlurryManager.LogRevenueEvent("silver", 0.99);
		// Stopping the activity ends the session, so "end session" is the last entry logged.
		controller.pause().stop();
		// Economy events reuse the revenue field names and show the int 10 as 10.0. Custom events
		// pair names with values by index, giving level=3 and mode=hard.
		assertEquals("[start session FLURRY_API_KEY version 2, event Revenue {PackName=gold, Price=4.99},"
				+ " event Spend {PackName=hat, Price=10.0}, event Win {level=3, mode=hard}, end session FLURRY_API_KEY]",
				logs("FlurryStandIn").toString());
	}

	/** Runs the call as the game's own thread would, while the main thread runs what is posted. */
	private static String offMainThread(Callable<String> call) throws Exception {
		// A one-element array holds the result because the lambda cannot assign a local variable.
		String[] result = new String[1];
		Thread game = new Thread(() -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				// An exception ends the game thread with result[0] still null, so the caller then
				// receives null rather than the exception.
				throw new IllegalStateException(e);
			}
		});
		game.start();
		// waitFor idles the main looper on each poll. A plain join() would leave anything the call
		// posts to the main thread unrun.
		waitFor(() -> !game.isAlive());
		return result[0];
	}

	@Test
	public void kontagentSessionsSendWhatTheyAreGiven() throws Exception {
		launch();
		KontagentManager.SetAPIKey("k1");
		String sender = offMainThread(() -> {
			KontagentManager.StartTestSession();
			return KontagentManager.GetSenderId();
		});
		// The arguments map to st1=shop, st2=buy, st3=hat, event name purchase, l=4, v=10 and
		// data=x. The logged map prints its keys in sorted order.
		KontagentManager.LogEvent("shop", "buy", "hat", "purchase", "4", "10", "x");
		KontagentManager.StopSession();
		// Entry 0 is not checked; entries 1 to 4 belong to the k1 session.
		List<String> sent = logs("KontagentStandIn");
		assertEquals("start k1 test sender " + sender, sent.get(1));
		assertEquals("device k1 {}", sent.get(2));
		assertEquals("event purchase k1 {data=x, l=4, st1=shop, st2=buy, st3=hat, v=10}", sent.get(3));
		assertEquals("stop k1", sent.get(4));

		// The two StartSession calls for k2 log one start and two device entries, so starting a
		// key that is already open adds no second start.
		RSKontagentManager.StartSession("k2", 1);
		RSKontagentManager.StartSession("k2", 0);
		// k3 has no session, so this event is absent from the expected entries.
		RSKontagentManager.LogEvent("k3", "shop", "buy", "hat", "purchase", "4", "10", "x");
		RSKontagentManager.LogEvent("k2", "shop", "sell", "hat", "sale", "5", "2", "y");
		String k2Sender = offMainThread(() -> RSKontagentManager.GetSenderId("k2"));
		RSKontagentManager.StopSession("k2");
		// After StopSession the late event logs nothing. The total of 10, five entries up to "stop
		// k1" plus five for k2, confirms it.
		RSKontagentManager.LogEvent("k2", "shop", "buy", "hat", "late", "4", "10", "x");
		assertEquals("[start k2 test sender " + k2Sender + ", device k2 {}, device k2 {v_maj=1.1},"
				+ " event sale k2 {data=y, l=5, st1=shop, st2=sell, st3=hat, v=2}, stop k2]",
				logs("KontagentStandIn").subList(5, 10).toString());
		assertEquals(10, logs("KontagentStandIn").size());
	}

	@Test
	public void adjustTracksOnlyAfterStartAndLeanplumAnswersEmpty() throws Exception {
		launch();
		// Neither call made before StartSession reaches the log.
		RSAdjustManager.TrackRevenue(150);
		RSAdjustManager.TrackEvent("tok");
		// Starting the session logs "session resumed" with the app's package name.
		RSAdjustManager.StartSession();
		RSAdjustManager.TrackRevenue(150);
		// The order id does not appear in the log; only the amount, as 99.0, and the event token
		// gold do.
		RSAdjustManager.TrackRevenueWithEvent(99, "order-1", "gold");
		RSAdjustManager.TrackEvent("tok");
		// AdjustManager logs under the same tag and counts the session that RSAdjustManager
		// started.
		AdjustManager.TrackRevenue(5);
		assertEquals("[session resumed com.calnolin.firenice, revenue 150.0, revenue 99.0 event gold, event tok, revenue 5.0]",
				logs("AdjustStandIn").toString());

		LeanplumManager.Initialize(true, "app", "dev", "live");
		LeanplumManager.LoadData();
		// A null among these values would print "null", so an empty total means every getter
		// returned an empty string.
		assertEquals("", LeanplumManager.GetIAPProducts() + LeanplumManager.GetLTEMValues() + LeanplumManager.GetNPSValues()
				+ LeanplumManager.GetDDValues() + LeanplumManager.GetOOCValues() + LeanplumManager.GetLOCValues()
				+ LeanplumManager.GetOfferButtonValues() + LeanplumManager.GetDailyDealButtonText());
		assertFalse(LeanplumManager.IsDailyDealActive() || LeanplumManager.IsGiftingActive());
		// The resource folder sits beside the files directory, inside the app's data directory.
		assertEquals(activity.getFilesDir().getParent() + "/app_Leanplum_Documents", LeanplumManager.GetResourceFolderName());
	}

	@Test
	public void soundEffectsAndBackgroundMusicPlayFromRawResources() throws Exception {
		launch();
		CYWSoundManager.LoadSoundEffect("RSNotification");
		int sample = CYWSoundManager.PlaySoundEffect("RSNotification", false, 0.5f);
		// Playing the same effect again, this time looping, returns the same value as the first
		// play.
		assertEquals(sample, CYWSoundManager.PlaySoundEffect("RSNotification", true, 1f));
		// The pool is private, so it is read by reflection. The effect name RSNotification
		// resolves to R.raw.rsnotification.
		List<Playback> plays = shadowOf((SoundPool) staticField(CYWSoundManager.class, "soundPool"))
				.getResourcePlaybacks(R.raw.rsnotification);
		assertEquals(2, plays.size());
		assertEquals(0.5f, plays.get(0).leftVolume, 0);
		// In SoundPool, loop 0 plays once and -1 loops forever, matching the false and true loop
		// flags.
		assertEquals(0, plays.get(0).loop);
		assertEquals(-1, plays.get(1).loop);
		assertTrue(CYWSoundManager.IsSoundEffectPlaying(sample));
		CYWSoundManager.SetSoundEffectVolume(sample, 0.2f);
		CYWSoundManager.SetAllSoundEffectsVolume(0.3f);
		CYWSoundManager.StopSoundEffect(sample);
		CYWSoundManager.UnloadAllSoundEffects();
		assertFalse(CYWSoundManager.IsSoundEffectPlaying(sample));
		// The two volume setters reach the pool in call order, followed by two stop entries after
		// StopSoundEffect and UnloadAllSoundEffects.
		assertEquals("[SoundPool.volume[102, 0.2], SoundPool.volume[102, 0.3], SoundPool.stop[102], SoundPool.stop[102]]",
				NativeCallbacks.named("SoundPool.").toString());

		// Every source reports a duration of 1000 ms and no preparation delay, so preparing
		// completes at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer[] music = new ShadowMediaPlayer[1];
		MediaPlayer[] player = new MediaPlayer[1];
		// Each MediaPlayer created from here on overwrites both holders, so they always refer to
		// the newest player.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> {
			player[0] = created;
			music[0] = shadow;
		});
		// PlayBackgroundMusic returns the id of the raw resource it plays.
		assertEquals(R.raw.rsnotification, CYWSoundManager.PlayBackgroundMusic("RSNotification", 0.7f));
		// as on a device: a call in a state that doesn't allow it throws IllegalStateException
		music[0].setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		assertEquals(ShadowMediaPlayer.State.STARTED, music[0].getState());
		assertTrue(player[0].isLooping());
		assertEquals(0.7f, music[0].getLeftVolume(), 0);
		assertTrue(CYWSoundManager.IsBackgroundMusicPlaying());
		CYWSoundManager.PauseBackgroundMusic();
		assertEquals(ShadowMediaPlayer.State.PAUSED, music[0].getState());
		// Under EMULATE, this resume would throw if the player were in a state that forbids
		// starting.
		CYWSoundManager.ResumeBackgroundMusic();
		CYWSoundManager.SetBackgroundMusicVolume(0.3f);
		assertEquals(0.3f, music[0].getLeftVolume(), 0);
		CYWSoundManager.StopBackgroundMusic();
		assertEquals(ShadowMediaPlayer.State.END, music[0].getState());
		assertFalse(CYWSoundManager.IsBackgroundMusicPlaying());
		// The player has already ended. With EMULATE set, these stop and resume calls must not
		// throw.
		CYWSoundManager.StopBackgroundMusic();
		CYWSoundManager.ResumeBackgroundMusic();
		CYWSoundManager.PlayBackgroundMusic("RSNotification", 0.7f);
		// Playing again while music is playing ends the earlier player and starts a new one, which
		// the listener stores in music[0].
		ShadowMediaPlayer first = music[0];
		CYWSoundManager.PlayBackgroundMusic("RSNotification", 0.7f);
		assertEquals(ShadowMediaPlayer.State.END, first.getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, music[0].getState());
	}
}
