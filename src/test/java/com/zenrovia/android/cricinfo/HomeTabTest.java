/*
 * Drives HomeTab inside the tab host against the quiz server, with the user registered through the
 * app. It checks the loaded categories, and it checks taps, sharing and logout through the intents
 * the app records. Quiz results reach HomeTab because the test hands QuizScreen's result back
 * itself. Failures are staged with unregistered uids, a stopped server, or a replacement server
 * that holds back its replies.
 */
package com.zenrovia.android.cricinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.RadioGroup;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import quizserver.QuizServer;

/** Job 4: the Home tab's categories, as the tab host opens it. */
public class HomeTabTest extends AppTest {

	private String uid;

	private HomeTab openHome() {
		HomeTab home = (HomeTab) openTab(0, "Home");
		// Waits until no dialog is showing and the sixth category button has text, so the tests
		// see loaded categories rather than the loading state.
		waitFor(() -> dialogMessage() == null && button(home, 6).getText().length() > 0);
		return home;
	}

	private static Button button(HomeTab home, int category) {
		// Categories are numbered from 1, so category 1 maps to index 0, and any number outside 1
		// to 6 throws ArrayIndexOutOfBoundsException.
		int[] ids = { R.id.category1, R.id.category2, R.id.category3, R.id.category4, R.id.category5, R.id.category6 };
		return (Button) home.findViewById(ids[category - 1]);
	}

	private void signIn() throws Exception {
		uid = registerInApp("Ann", "ann@example.com", "Leeds");
	}

	@Test
	public void categoriesAreNamedAndATapOpensTheQuizThatHandsBackItsCount() throws Exception {
		signIn();
		HomeTab home = openHome();
		String[] names = { "World Cup", "Venues", "Players", "Rules", "Records & Stats", "History" };
		for (int i = 1; i <= 6; i++)
			assertEquals(names[i - 1], button(home, i).getText().toString());

		// Venues is category 2, so the quiz opens with its name, its id stored under the name as
		// key, and 0 of 4 played.
		button(home, 2).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(QuizScreen.class.getName(), open.getComponent().getClassName());
		assertEquals("Venues", open.getStringExtra("category"));
		assertEquals("2", open.getStringExtra("Venues"));
		assertEquals(0, open.getIntExtra("played", -1));
		assertEquals(4, open.getIntExtra("total", -1));

		ActivityController<QuizScreen> quiz = Robolectric.buildActivity(QuizScreen.class, open).setup();
		RadioGroup answers = (RadioGroup) quiz.get().findViewById(R.id.radiogroup);
		waitFor(() -> answers.getChildCount() > 0);
		answers.getChildAt(0).performClick();
		quiz.get().findViewById(R.id.homebutton).performClick();
		// Robolectric does not deliver a finished activity's result by itself, so QuizScreen's
		// result is passed to HomeTab here. After one answer, the next tap carries played 1.
		shadowOf(home).receiveResult(open, shadowOf(quiz.get()).getResultCode(), shadowOf(quiz.get()).getResultIntent());

		button(home, 2).performClick();
		assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("played", -1));
	}

	@Test
	public void aCategoryWithNoneRemainingIsDimmedAndSaysSo() throws Exception {
		signIn();
		get("submit_answers/key/" + uid + "/1,2,3,4/1,1,1,1");
		// Category 1's four questions were just answered on the server, so only that category has
		// none left.
		HomeTab home = openHome();

		// Alpha 155 marks the finished category as dimmed, while the untouched category 2 stays
		// fully opaque at 255.
		assertEquals(155, button(home, 1).getBackground().getAlpha());
		assertEquals(255, button(home, 2).getBackground().getAlpha());
		button(home, 1).performClick();
		// A finished category starts no activity and explains itself in a dialog instead.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(dialogMessage().startsWith("You have answered all questions in this category."));
	}

	@Test
	public void shareOffersAPlainTextMessageAndLogoutCloses() throws Exception {
		signIn();
		HomeTab home = openHome();

		home.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Cricket Trivia"));

		home.findViewById(R.id.logout_button).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void aReturnWhileARefetchRunsThatBringsNoCategoriesLeavesNoDialog() throws Exception {
		signIn();
		openHome();
		// The saved answer gives each resume something to send, since the tab host submits saved
		// answers when it resumes.
		saveAnswer(1, 2);
		server.stop();
		Object replies = new Object();
		// Takes over the port with a server whose every reply is a bare success with no
		// categories, so each refetch brings back an empty list.
		HttpServer none = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), QuizServer.PORT), 0);
		none.createContext("/", exchange -> {
			synchronized (replies) {
				byte[] body = "<result><success>true</success></result>".getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		none.start();
		try {
			// No reply comes while the lock is held: the user leaves and comes back twice meanwhile.
			synchronized (replies) {
				host.pause().resume();
				host.pause().resume();
			}
			// Passes only if neither of the overlapping refetches leaves a dialog open once the
			// empty replies arrive.
			waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		} finally {
			none.stop(0);
		}
	}

	@Test
	public void fetchErrorsShowTheirDialog() {
		// No user is registered in this test, so uid 42 is unknown to the server and the fetch is
		// expected to show the Home tab's failure dialog.
		signIn("42", "Ann", "ann@example.com", "Leeds");
		openTab(0, "Home");
		waitFor(() -> showing(R.string.dialog_hometabfailure));

		// A uid that is not a number is expected to give the default dialog instead.
		signIn("x", "Ann", "ann@example.com", "Leeds");
		openTab(0, "Home");
		waitFor(() -> showing(R.string.dialog_default));

		// With the server down, the same fetch for uid 1 finds no network.
		server.stop();
		signIn("1", "Ann", "ann@example.com", "Leeds");
		openTab(0, "Home");
		waitFor(() -> showing(R.string.dialog_nonetwork));
	}
}
