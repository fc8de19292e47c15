/*
 * Fills in QuizRegistrationScreen's form and checks what reaches the quiz server and the
 * preferences. A valid form stores the user and opens the tab host, and a bad form shows a dialog
 * and sends nothing. A duplicate email or a missing server each show their own dialog.
 */
package com.zenrovia.android.cricinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 2: registration against the quiz server. */
public class RegistrationTest extends AppTest {

	private QuizRegistrationScreen screen = Robolectric.buildActivity(QuizRegistrationScreen.class).setup().get();

	private void waitForDialog() {
		// Skips the progress dialog, whose message starts with Registering, so only the outcome
		// dialog counts.
		waitFor(() -> dialogMessage() != null && !dialogMessage().startsWith("Registering"));
	}

	@Test
	public void registrationStoresTheUserAndOpensTheTabHost() {
		fillIn(screen, " Ann Lee ", "ann@example.com", "New Delhi");
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

		assertEquals(TabHostActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		SharedPreferences pref = app.getSharedPreferences("pref", 0);
		// The first user on a fresh server gets uid 1, and the name is stored trimmed of its outer
		// spaces.
		assertEquals("1", pref.getString("uid", null));
		assertTrue(pref.getBoolean("reg", false));
		assertEquals("Ann Lee", pref.getString("name", null));
		assertEquals("ann@example.com", pref.getString("email", null));
		assertEquals("New Delhi", pref.getString("location", null));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void mistakesInTheFormShowTheirDialogAndSendNothing() throws Exception {
		fillIn(screen, "Ann", "", "Leeds");
		assertEquals(string(R.string.dialog_emptyfields), dialogMessage());
		fillIn(screen, "Ann", "ann@example", "Leeds");
		assertEquals(string(R.string.dialog_invalidemail), dialogMessage());
		fillIn(screen, "Ann2", "ann@example.com", "Leeds");
		assertEquals(string(R.string.dialog_invalidname), dialogMessage());

		assertNull(shadowOf(app).getNextStartedActivity());
		// Registering directly still gets uid 1, which shows that none of the three bad forms
		// reached the server.
		assertEquals("1", register("Ann", "ann@example.com", "Leeds"));
	}

	@Test
	public void anEmailAlreadyRegisteredShowsTheDuplicateDialog() throws Exception {
		register("Ann", "ann@example.com", "Leeds");
		// This email differs from the registered one only in case and still counts as a duplicate.
		fillIn(screen, "Bob", "ANN@example.com", "York");
		waitForDialog();
		assertEquals(string(R.string.dialog_duplicateregistration), dialogMessage());
		// A refused registration stores no uid.
		assertNull(app.getSharedPreferences("pref", 0).getString("uid", null));
	}

	@Test
	public void noServerShowsTheNoNetworkDialog() {
		server.stop();
		fillIn(screen, "Ann", "ann@example.com", "Leeds");
		waitForDialog();
		assertEquals(string(R.string.dialog_nonetwork), dialogMessage());
	}
}
