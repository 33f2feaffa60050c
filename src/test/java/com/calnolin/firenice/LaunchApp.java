package com.calnolin.firenice;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does (README: the start command): Robolectric launches FireAndIce,
 * which runs its start; the screen's views and what the stand-ins logged are printed.
 */
public class LaunchApp extends GameTest {

	@Test
	public void launchFireAndIce() throws Exception {
		ShadowLog.stream = System.out;
		launch();
		waitFor(() -> !MiscManager.GetPushRegId().isEmpty());
		System.out.println("FireAndIce started; on screen:");
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getName());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
