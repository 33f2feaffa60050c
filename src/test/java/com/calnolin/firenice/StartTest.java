/*
 * Launches the game and checks its startup: the shared utility and activity field point at the
 * launched activity, Google is the billing store, a Cocos2d-x GL view is on screen, and one push
 * registration id appears in the "FireAndIce" preferences, the Misc.regId callback list and
 * MiscManager.
 */
package com.calnolin.firenice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.bradaza.cywjavalib.CYWActivity;
import com.bradaza.cywjavalib.CYWUtil;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;

public class StartTest extends GameTest {

	@Test
	public void startMakesStoresAndHandsOnTheGcmRegistrationId() throws Exception {
		launch();

		assertSame(activity, CYWUtil.GetInstance().GetContext());
		assertSame(activity, CYWActivity._activity);
		assertEquals(CYWUtil.BILLING_STORE.GOOGLE, CYWUtil.GetInstance().GetTargetStore());
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The GL view sits two levels below the content view, as the first child of the content
		// view's first child.
		assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);

		final SharedPreferences gcm = activity.getSharedPreferences("FireAndIce", 0);
		// Registration finishes asynchronously, so the test polls until the app version is saved
		// and a Misc.regId callback has been recorded before reading either.
		waitFor(() -> gcm.contains("appVersion") && !NativeCallbacks.named("Misc.regId").isEmpty());
		String regId = gcm.getString("registration_id", "");
		assertTrue(regId, regId.startsWith("gcm:com.calnolin.firenice:000000000000:"));
		assertEquals(2, gcm.getInt("appVersion", 0));
		assertEquals("[Misc.regId[" + regId + "]]", NativeCallbacks.named("Misc.regId").toString());
		assertEquals(regId, MiscManager.GetPushRegId());
	}
}
