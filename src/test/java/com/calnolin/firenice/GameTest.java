package com.calnolin.firenice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bradaza.cywjavalib.CYWUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Base of the tests: each starts from the program's first state (every static of the project
 * and the stand-ins as it was after class loading) with the native callbacks recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { NativeCallbacks.Misc.class, NativeCallbacks.GoogleBilling.class,
		NativeCallbacks.AmazonBilling.class, NativeCallbacks.RSFacebook.class, NativeCallbacks.CYWFacebook.class,
		NativeCallbacks.Sounds.class })
public abstract class GameTest {
	private static Map<Field, Object> firstState;

	protected ActivityController<FireAndIce> controller;
	protected FireAndIce activity;

	@Before
	public void restoreFirstState() throws Exception {
		if (firstState == null) {
			firstState = new LinkedHashMap<Field, Object>();
			File root = new File(getClass().getClassLoader().getResource("com/calnolin/firenice/FireAndIce.class").toURI())
					.getParentFile().getParentFile().getParentFile().getParentFile();
			for (String name : classNames(root, "")) {
				try {
					for (Field field : Class.forName(name, true, getClass().getClassLoader()).getDeclaredFields()) {
						if (Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
							field.setAccessible(true);
							firstState.put(field, field.get(null));
						}
					}
				} catch (Throwable notLoadable) {
					// classes that cannot load here hold no state to restore
				}
			}
		}
		for (Map.Entry<Field, Object> entry : firstState.entrySet()) {
			Object first = entry.getValue();
			if (!Modifier.isFinal(entry.getKey().getModifiers()))
				entry.getKey().set(null, first);
			if (first instanceof Collection)
				((Collection<?>) first).clear();
			if (first instanceof Map)
				((Map<?, ?>) first).clear();
		}
		NativeCallbacks.calls.clear();
		ShadowLog.clear();
	}

	private static List<String> classNames(File dir, String prefix) {
		List<String> names = new ArrayList<String>();
		for (File file : dir.listFiles()) {
			if (file.isDirectory())
				names.addAll(classNames(file, prefix + file.getName() + "."));
			else if (file.getName().endsWith(".class"))
				names.add(prefix + file.getName().substring(0, file.getName().length() - 6));
		}
		return names;
	}

	/**
	 * Android starts the game: created, started, resumed and visible, with the GCM registration
	 * it started in the background finished, so that nothing of it reaches a later step.
	 */
	protected FireAndIce launch() throws Exception {
		controller = Robolectric.buildActivity(FireAndIce.class).setup();
		activity = controller.get();
		waitFor(() -> {
			List<String> gcm = logs("GCM");
			long started = gcm.stream().filter(m -> m.equals("GoogleCloudMessaging reg id =")).count();
			return gcm.stream().filter(m -> m.startsWith("Device registered") || m.startsWith("Error :")).count() >= started;
		});
		return activity;
	}

	/** The view put on the screen's content last. */
	protected View lastContentChild() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return content.getChildAt(content.getChildCount() - 1);
	}

	/** Runs what is posted to the main thread. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread until the condition holds, for work done on background threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(10);
		}
	}

	/** A private static of the program, read as the class holds it. */
	protected static Object staticField(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/** Builds the game for another store, as FireAndIce's store field sets it. */
	protected static void buildForStore(CYWUtil.BILLING_STORE store) throws Exception {
		Field field = FireAndIce.class.getDeclaredField("store");
		field.setAccessible(true);
		field.set(null, store);
	}

	/** What a stand-in wrote to the log under its tag. */
	protected static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}
}
