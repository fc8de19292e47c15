/*
 * Starts whatever activity the manifest names as launcher, using its launch intent, and checks
 * where that activity sends the user. An unregistered user goes to registration after at least two
 * seconds, and a registered one goes to the tab host as soon as the screen is touched.
 */
package com.zenrovia.android.cricinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the launcher from the manifest, SplashScreen, opens registration or the tab host. */
public class LaunchTest extends AppTest {

	@SuppressWarnings("unchecked")
	private Activity launch() throws ClassNotFoundException {
		// The intent comes from the package manager, so the test follows the manifest instead of
		// naming SplashScreen. The cast is unchecked because the class is loaded by name.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity((Class<Activity>) Class.forName(launcher.getComponent().getClassName()), launcher)
				.setup().get();
	}

	private Intent nextScreen() {
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void unregisteredUserIsSentToRegistrationAfterTheWait() throws Exception {
		long start = System.currentTimeMillis();
		Activity splash = launch();
		assertTrue(splash instanceof SplashScreen);

		Intent next = nextScreen();
		assertEquals(QuizRegistrationScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void registeredUserIsSentToTheTabHostOnTouch() throws Exception {
		signIn("1", "Ann", "ann@example.com", "Leeds");
		Activity splash = launch();
		long touched = System.currentTimeMillis();
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

		Intent next = nextScreen();
		assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
		// Arriving under a second after the touch shows that the touch cut the wait short.
		assertTrue(System.currentTimeMillis() - touched < 1000);
	}
}
