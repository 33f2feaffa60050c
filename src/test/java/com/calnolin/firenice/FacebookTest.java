/*
 * Tests both Facebook managers, CYWFacebookManager and RSFacebookManager, through login, graph
 * reads, publishing, requests, likes and app events. Graph answers are registered per path with
 * Request.putGraphObject before a manager asks for them. Login and permission screens are answered
 * by feeding a result back to the activity, and dialogs are finished by completing the latest
 * WebDialog. Results are read from the managers' getters, from the Facebook classes' log tags, and
 * from the callbacks NativeCallbacks records, with idle or waitFor running main-thread and
 * background work in between. Picture downloads from https graph.facebook.com go to a loopback
 * HTTP server.
 */
package com.calnolin.firenice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.bradaza.cywjavalib.RSFacebookManager;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.widget.LikeView;
import com.facebook.widget.WebDialog;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FacebookTest extends GameTest {
	/**
	 * Port of the loopback picture server. The picture test sets it before any download; until
	 * then it is 0.
	 */
	private static int picturePort;

	static {
		// Facebook's picture server, answered by the test's loopback server.
		try {
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws IOException {
					if (!"graph.facebook.com".equals(u.getHost()))
						throw new IOException("no network in tests: " + u);
					return new URL("http", "127.0.0.1", picturePort, u.getFile()).openConnection();
				}
			});
		} catch (Error alreadySet) {
		}
	}

	private static void graph(String path, String json) throws Exception {
		// The JSON uses single quotes and unquoted keys, which the org.json parser accepts.
		Request.putGraphObject(path, new JSONObject(json));
	}

	/** The stand-in's login screen, answered as the user would; Android hands the result back. */
	private void answerLoginScreen(int result) {
		// Taking the next started activity consumes it, so each call answers the oldest unanswered
		// screen. The call fails if the manager opened no screen.
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(screen, result, new Intent());
		// Runs whatever the result handling left on the main thread before the test reads any
		// state.
		idle();
	}

	private static WebDialog completeDialog(String... keysAndValues) {
		WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
		Bundle values = new Bundle();
		// Arguments come in key-value pairs: ("to[0]", "33") puts to[0]=33. An odd count throws at
		// keysAndValues[i + 1], and passing no arguments completes the dialog with an empty
		// Bundle.
		for (int i = 0; i < keysAndValues.length; i += 2)
			values.putString(keysAndValues[i], keysAndValues[i + 1]);
		// null is passed as the error argument.
		dialog.complete(values, null);
		idle();
		return dialog;
	}

	private static String lastLog(String tag) {
		List<String> logged = logs(tag);
		// Throws IndexOutOfBoundsException when nothing was logged under the tag.
		return logged.get(logged.size() - 1);
	}

	@Test
	public void cywSessionLogsInFailsAndReopensFromTheCache() throws Exception {
		launch();
		assertFalse(CYWFacebookManager.IsLoggedIn());
		CYWFacebookManager.OpenSessionWithAllowLoginUI(true);
		// Cancelling leaves no active session and records loginFail.
		answerLoginScreen(Activity.RESULT_CANCELED);
		assertNull(Session.getActiveSession());
		CYWFacebookManager.SetPermissions(new String[] { "email" });
		// Both permissions appear in the next login request, so a second SetPermissions call adds
		// to the first instead of replacing it.
		CYWFacebookManager.SetPermissions(new String[] { "user_friends" });
		CYWFacebookManager.OpenSessionWithAllowLoginUI(true);
		assertTrue(lastLog("FacebookSessionStandIn").endsWith("[email, user_friends]"));
		answerLoginScreen(Activity.RESULT_OK);
		assertEquals("[CYW.loginFail[], CYW.loginSuccess[]]", NativeCallbacks.named("CYW.").toString());
		assertTrue(CYWFacebookManager.IsLoggedIn());

		// After the statics are restored and the game is launched again, the user is still logged
		// in with both permissions. The session therefore comes back from state held outside the
		// static fields.
		restoreFirstState();
		launch();
		assertTrue(CYWFacebookManager.IsLoggedIn());
		assertEquals("[email, user_friends]", Session.getActiveSession().getPermissions().toString());
		// The reset cleared the callbacks. Reopening without UI and then closing records only
		// loginFail, with no loginSuccess.
		CYWFacebookManager.OpenSessionWithAllowLoginUI(false);
		CYWFacebookManager.CloseSession();
		idle();
		assertFalse(CYWFacebookManager.IsLoggedIn());
		assertEquals("[CYW.loginFail[]]", NativeCallbacks.named("CYW.").toString());
	}

	@Test
	public void rsSessionLogsInFailsAndReopensFromTheCache() throws Exception {
		launch();
		assertFalse(RSFacebookManager.IsLoggedIn());
		RSFacebookManager.OpenSessionWithAllowLoginUI(true);
		answerLoginScreen(Activity.RESULT_CANCELED);
		assertNull(Session.getActiveSession());
		// Follows the same flow as the CYW test, with one permission that HasGranted confirms
		// after the OK answer.
		RSFacebookManager.SetPermissions(new String[] { "user_likes" });
		RSFacebookManager.OpenSessionWithAllowLoginUI(true);
		answerLoginScreen(Activity.RESULT_OK);
		assertEquals("[RS.loginFail[], RS.loginSuccess[]]", NativeCallbacks.named("RS.").toString());
		assertTrue(RSFacebookManager.HasGranted("user_likes"));

		restoreFirstState();
		launch();
		assertTrue(RSFacebookManager.IsLoggedIn());
		RSFacebookManager.OpenSessionWithAllowLoginUI(false);
		RSFacebookManager.CloseSession();
		idle();
		assertFalse(RSFacebookManager.IsLoggedIn());
	}

	private void logIn() throws Exception {
		launch();
		CYWFacebookManager.OpenSessionWithAllowLoginUI(true);
		answerLoginScreen(Activity.RESULT_OK);
		// Clearing here leaves each test with only the callbacks from its own steps.
		NativeCallbacks.calls.clear();
	}

	@Test
	public void cywPeopleFillFromTheGraph() throws Exception {
		logIn();
		// The id "10 20" comes back from GetUserID as "1020", without the space.
		graph("me", "{id:'10 20',name:'Ann Lee',first_name:'Ann',last_name:'Lee',gender:'female'}");
		graph("me/friends", "{data:[{id:'11',name:'Bo'},{id:'22',name:'Cy'}]}");
		// These ids are JSON numbers, 16 and 17 digits long. Of the two, only the 16-digit one,
		// with the name Di, is kept as a non-playing friend.
		graph("me/invitable_friends", "{data:[{id:1234567890123456,name:'Di'},{id:12345678901234567,name:'Ed'}]}");
		CYWFacebookManager.PopulateUserDetails();
		idle();
		assertEquals("1020", CYWFacebookManager.GetUserID());
		assertEquals("Ann Lee/Lee/female", CYWFacebookManager.GetUserName() + "/" + CYWFacebookManager.GetLastName() + "/" + CYWFacebookManager.GetGender());
		CYWFacebookManager.PopulateFriendsDetails();
		idle();
		assertEquals(2, CYWFacebookManager.GetFriendsCount());

		CYWFacebookManager.PopulateNonPlayingFriendsDetails();
		// Loading non-playing friends first opens a login screen, and the data arrives only after
		// that screen is answered.
		answerLoginScreen(Activity.RESULT_OK);
		assertEquals(1, CYWFacebookManager.GetNonPlayingFriendsCount());
		assertEquals("1234567890123456 Di", CYWFacebookManager.GetNonPlayingFriendsID(0) + " " + CYWFacebookManager.GetNonPlayingFriendsName(0));
		graph("me/friends", "{data:[{id:1234567890123456},{id:12345678901234567}]}");
		// me/friends is replaced with numeric ids, and again only the 16-digit id reaches
		// GetFriendsData.
		CYWFacebookManager.PopulatePlayingFriendsDetails();
		idle();
		assertEquals("[1234567890123456]", java.util.Arrays.toString(CYWFacebookManager.GetFriendsData()));

		CYWFacebookManager.RequestEmail();
		answerLoginScreen(Activity.RESULT_OK);
		assertEquals("[CYW.userDetails[], CYW.email[noMail@mail.example], CYW.friends[], CYW.nonPlaying[], CYW.friends[],"
				+ " CYW.userDetails[], CYW.email[noMail@mail.example]]", NativeCallbacks.calls.toString());
		// The permissions granted on the screens are now user_friends and then email, in that
		// order.
		assertEquals("[user_friends, email]", Session.getActiveSession().getPermissions().toString());
	}

	@Test
	public void cywPlayingFriendsLoadOnceTheFriendsPermissionIsGranted() throws Exception {
		logIn();
		graph("me/friends", "{data:[{id:11}]}");
		CYWFacebookManager.PopulatePlayingFriendsDetails();
		// The friends data loads only after the login screen is answered: one friends callback is
		// recorded and GetFriendsData holds 11.
		answerLoginScreen(Activity.RESULT_OK);
		assertEquals("[CYW.friends[]]", NativeCallbacks.calls.toString());
		assertEquals("[11]", java.util.Arrays.toString(CYWFacebookManager.GetFriendsData()));
	}

	@Test
	public void rsPeopleFillFromTheGraphWithTheirPictures() throws Exception {
		// Every picture request, whatever its path, is answered with the bytes of the project's
		// icon.png.
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/icon.png").toPath());
		// Port 0 picks a free port, which picturePort then passes on to the https redirect.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		picturePort = server.getAddress().getPort();
		try {
			logIn();
			RSFacebookManager.GetInstance();
			graph("me", "{id:'30',name:'Fay',first_name:'Fay',last_name:'Ng',gender:'female',email:'fay@mail.example'}");
			graph("me/friends", "{data:[{id:'11',name:'Bo'}]}");
			graph("me/invitable_friends", "{data:[{id:'i1',name:'Gus'}]}");
			// The fql path answers the playing-friends query, giving friend 12.
			graph("fql", "{data:[{uid:'12',name:'Hal'}]}");
			RSFacebookManager.PopulateUserDetails();
			RSFacebookManager.PopulateFriendsDetails();
			RSFacebookManager.PopulateInvitableFriendsDetails();
			idle();
			assertEquals("fay@mail.example", RSFacebookManager.GetEmail());
			assertEquals("Bo", RSFacebookManager.GetFriendsName()[0]);
			assertEquals("i1 Gus", RSFacebookManager.GetInvitableFriendsID(0) + " " + RSFacebookManager.GetInvitableFriendsName(0));
			// Pictures are saved as <id>.png in the dictionary folder under the files directory.
			String dir = activity.getFilesDir().getAbsolutePath() + "/dictionary/";
			// Downloads finish on background threads, so waitFor polls until both the user's
			// picture (30) and the friend's (11) are reported.
			waitFor(() -> NativeCallbacks.named("RS.image").size() == 2);
			assertTrue(NativeCallbacks.named("RS.image").contains("RS.image[" + dir + "30.png]"));
			assertTrue(new File(dir + "11.png").exists());
			RSFacebookManager.RemoveImage(dir + "11.png");
			assertFalse(new File(dir + "11.png").exists());

			RSFacebookManager.PopulatePlayingFriendsDetails();
			idle();
			assertEquals("[12]", java.util.Arrays.toString(RSFacebookManager.GetFriendsData()));
			// A third image callback arrives after the playing friends are loaded.
			waitFor(() -> NativeCallbacks.named("RS.image").size() == 3);
			graph("me/invitable_friends", "{data:[{id:1234567890123456,name:'Di'}]}");
			RSFacebookManager.PopulateNonPlayingFriendsDetails();
			idle();
			assertEquals("1234567890123456 Di", RSFacebookManager.GetNonPlayingFriendsID(0) + " " + RSFacebookManager.GetNonPlayingFriendsName(0));
			assertEquals(1, RSFacebookManager.GetNonPlayingFriendsCount());
			// The regex removes the image callbacks because their position among the other
			// callbacks depends on when the downloads finish.
			assertEquals("[RS.userDetails[], RS.friends[], RS.invitable[], RS.friends[], RS.nonPlaying[]]",
					NativeCallbacks.named("RS.").toString().replaceAll("RS.image\\[[^\\]]*\\], ", ""));
		} finally {
			// stop(0) closes the server without waiting, and the finally block frees the port even
			// when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void cywPublishesInvitesGiftsAndClearsRequests() throws Exception {
		logIn();
		graph("me/friends", "{data:[{id:'11'},{id:'22'}]}");
		CYWFacebookManager.PopulateFriendsDetails();
		idle();
		// Publishing in the background first opens a login screen; once it is answered, the post
		// goes to "feed".
		CYWFacebookManager.PublishToFeedInBackground(new String[] { "message" }, new String[] { "I won" });
		answerLoginScreen(Activity.RESULT_OK);
		assertEquals("POST feed {message=I won}", lastLog("FacebookGraphStandIn"));
		CYWFacebookManager.PublishToFeed(new String[] { "name" }, new String[] { "Win" });
		// Each feed dialog is finished, the first with no values and the second with post_id p1.
		completeDialog();
		CYWFacebookManager.PublishToFeed(new String[] { "name" }, new String[] { "Win" });
		completeDialog("post_id", "p1");
		CYWFacebookManager.PublishOpenGraphStory("me/game:win", "level", "http://levels.example/1");
		assertEquals("POST me/game:win {level=http://levels.example/1}", lastLog("FacebookGraphStandIn"));

		CYWFacebookManager.Invite("Join me");
		// The friends loaded at the start, 11 and 22, appear as exclude_ids.
		assertEquals("apprequests {exclude_ids=[11,22], frictionless=1, message=Join me}", lastLog("FacebookDialogStandIn"));
		// The request id and the two to[] entries produce the callback invited[11,22,], with a
		// comma after each id.
		completeDialog("request", "r1", "to[0]", "11", "to[1]", "22");
		CYWFacebookManager.SendGiftRequest("coins", "Here", "33", "44");
		// Completing the gift dialog with to[0]=33 records gifted[33].
		completeDialog("to[0]", "33");
		CYWFacebookManager.SendRequestToSelectedFriends("Help", new String[] { "11", "22" });
		// The selected ids are joined with commas into the to parameter.
		assertTrue(lastLog("FacebookDialogStandIn").contains("to=11,22"));
		completeDialog();

		String gift = "I just sent you 1000 coins to help you on your way!";
		// Of the three requests, r1 and r3 carry the gift message and r2 does not. Only r1 and r3
		// produce request callbacks, each giving sender name, sender id, message and request id.
		graph("me/apprequests", "{data:[{id:'r1',message:'" + gift + "',from:{id:'5',name:'Bo'}},"
				+ "{id:'r2',message:'Hello',from:{id:'5',name:'Bo'}},{id:'r3',message:'" + gift + "',from:{id:'6',name:'Cy'}}]}");
		// Registers a graph answer for r1, the request the next step deletes.
		graph("r1", "{}");
		CYWFacebookManager.GetAllAppRequests();
		idle();
		// Of Bo's two requests, only r1 carries the gift message, and r1 is the one deleted.
		CYWFacebookManager.ClearOneGiftRequest("Bo");
		idle();
		assertEquals("DELETE r1 {}", lastLog("FacebookGraphStandIn"));
		// The third-party id tp-9 is passed to the appUserId callback.
		graph("me/custom_audience_third_party_id", "{custom_audience_third_party_id:'tp-9'}");
		CYWFacebookManager.GetAppUserID();
		idle();
		assertEquals("[CYW.friends[], CYW.published[], CYW.published[], CYW.invited[11,22,], CYW.gifted[33], CYW.invited[],"
				+ " CYW.requestResponse[], CYW.request[Bo, 5, " + gift + ", r1], CYW.request[Cy, 6, " + gift + ", r3],"
				+ " CYW.gotRequests[], CYW.appUserId[tp-9]]", NativeCallbacks.calls.toString());
	}

	@Test
	public void rsPublishesInvitesAndRequests() throws Exception {
		logIn();
		// Unlike the CYW call, this background publish needs no login screen and posts to me/feed.
		RSFacebookManager.PublishToFeedInBackground(new String[] { "message" }, new String[] { "I won" });
		idle();
		assertEquals("POST me/feed {message=I won}", lastLog("FacebookGraphStandIn"));
		RSFacebookManager.RSPublishOpenGraphStory("me/game:win", "level", "http://levels.example/2");
		// The open graph story waits for a login screen to be answered before it posts.
		answerLoginScreen(Activity.RESULT_OK);
		assertEquals("POST me/game:win {level=http://levels.example/2}", lastLog("FacebookGraphStandIn"));
		// The friend ids arrive as one comma-separated string and go into to unchanged.
		RSFacebookManager.InviteFriends("Join", "11,22");
		idle();
		assertEquals("apprequests {frictionless=1, message=Join, to=11,22}", lastLog("FacebookDialogStandIn"));
		completeDialog();
		// Both invite dialogs are completed with no values, and each records invited[].
		RSFacebookManager.InviteFriendsWithLog("Join", "33");
		idle();
		completeDialog();
		RSFacebookManager.SendGiftRequest("coins", "Here", new String[] { "7", "8" });
		// Here the gift recipients go into suggestions rather than to.
		assertTrue(lastLog("FacebookDialogStandIn").contains("suggestions=7,8"));
		RSFacebookManager.SendRequestToSelectedFriends("Help", new String[] { "11", "22" });
		// Requests to selected friends use the frictionless form and add no callback to the
		// expected list.
		assertEquals("apprequests frictionless {message=Help, to=11,22}", lastLog("FacebookDialogStandIn"));
		// Called before any me/apprequests answer exists, this still records gotRequests[].
		RSFacebookManager.GetAllAppRequests();
		idle();
		graph("me/apprequests", "{data:[{id:'r5',message:'Hi',from:{name:'Bo'},data:'coins'},{id:'r6',message:'Hi'}]}");
		RSFacebookManager.GetAllAppRequests();
		idle();
		// Of r5, which has a sender and data, and r6, which has neither, only one request is
		// counted.
		assertEquals(1, RSFacebookManager.GetAppRequestCount());
		// An empty third-party id records no appUserId callback, unlike the CYW test.
		graph("me/custom_audience_third_party_id", "{custom_audience_third_party_id:''}");
		RSFacebookManager.GetAppUserID();
		idle();
		assertEquals("[RS.published[], RS.invited[], RS.invited[], RS.gotRequests[], RS.gotRequests[]]", NativeCallbacks.named("RS.").toString());
	}

	@Test
	public void likesAndAppEvents() throws Exception {
		logIn();
		graph("me/likes/page1", "{data:[{id:'page1'}]}");
		CYWFacebookManager.GetUserLikeStatusOfPage("page1");
		idle();
		// The page counts as liked because me/likes/page1 returns data containing it.
		assertTrue(CYWFacebookManager.IsPageLiked());
		graph("me/likes", "{data:[{id:'41'},{id:'42'}]}");
		RSFacebookManager.GetUserPageLikes();
		// Loading page likes opens a login screen first; after it is answered, the liked ids 41
		// and 42 are checked synchronously.
		answerLoginScreen(Activity.RESULT_OK);
		assertTrue(RSFacebookManager.GetUserLikeStatusOfPage("42"));
		assertFalse(RSFacebookManager.GetUserLikeStatusOfPage("43"));
		RSFacebookManager.GetUserLikes();
		idle();
		// GetUserPageLikes and GetUserLikes each record one likes callback.
		assertEquals("[RS.likes[], RS.likes[]]", NativeCallbacks.named("RS.").toString());

		ViewGroup content = activity.findViewById(android.R.id.content);
		RSFacebookManager.ShowFBLikeButton("https://facebook.example/page", 100, 200);
		// The like button is added as the last child of the content view.
		assertTrue(lastContentChild() instanceof LikeView);
		int shown = content.getChildCount();
		RSFacebookManager.ShowFBLikeButton("https://facebook.example/page", 100, 200);
		// Showing the button again adds no second view, and hiding removes the one already shown.
		assertEquals(shown, content.getChildCount());
		RSFacebookManager.HideFBLikeButton();
		assertEquals(shown - 1, content.getChildCount());

		CYWFacebookManager.FbLogPurchase(0.99, "USD", "pack1");
		// The amount is logged with 16 significant digits, so 0.99 becomes 0.9900000000000000 and
		// 4.99 becomes 4.990000000000000. It sits after the package name and before the currency
		// and parameters.
		assertEquals("com.calnolin.firenice purchase 0.9900000000000000 USD {pack=pack1}", lastLog("FacebookEventsStandIn"));
		RSFacebookManager.FbLogPurchase(4.99, "EUR", "pack2");
		assertEquals("com.calnolin.firenice purchase 4.990000000000000 EUR {pack=pack2}", lastLog("FacebookEventsStandIn"));
		RSFacebookManager.FbLogEvent(new String[] { "level", "mode" }, new String[] { "3", "hard" }, "win", 2.5);
		// Parameter names and values pair by index, and the value 2.5 follows the event name.
		assertEquals("com.calnolin.firenice event win 2.5 {level=3, mode=hard}", lastLog("FacebookEventsStandIn"));
		try {
			// XXQ is not a known currency code, so logging this purchase throws
			// IllegalArgumentException.
			CYWFacebookManager.FbLogPurchase(1, "XXQ", "pack3");
			fail("an unknown currency code is refused");
		} catch (IllegalArgumentException expected) {
		}
	}
}
