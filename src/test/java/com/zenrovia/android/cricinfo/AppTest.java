package com.zenrovia.android.cricinfo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import quizserver.QuizServer;

/** Runs each test against a fresh stand-in quiz server, reached through the hosts file. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected QuizServer server;
	protected Application app;

	@Before
	public void startServer() throws IOException {
		app = RuntimeEnvironment.getApplication();
		server = QuizServer.start(QuizServer.PORT);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** One request to the quiz server, as the app sends it; returns the reply. */
	protected static String get(String path) throws IOException {
		InputStream in = new URL("http://quiz.example:8080/" + path).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		return out.toString(StandardCharsets.UTF_8);
	}

	/** Registers a user with the server and returns the uid. */
	protected static String register(String name, String email, String location) throws IOException {
		Matcher m = Pattern.compile("<uid>(\\d+)</uid>").matcher(
				get("register_user/key?name=" + name + "&location=" + location + "&email=" + email));
		if (!m.find())
			fail("not registered");
		return m.group(1);
	}

	/** Stores a registered user in the preferences, as QuizRegistrationScreen does. */
	protected void signIn(String uid, String name, String email, String location) {
		app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("uid", uid).putBoolean("reg", true)
				.putString("name", name).putString("email", email).putString("location", location).commit();
	}

	/** Fills in QuizRegistrationScreen's form and presses Register. */
	protected static void fillIn(QuizRegistrationScreen screen, String name, String email, String location) {
		((EditText) screen.findViewById(R.id.quizregistrationscreen_quizregistrationname)).setText(name);
		((EditText) screen.findViewById(R.id.quizregistrationscreen_quizregistrationemail)).setText(email);
		((EditText) screen.findViewById(R.id.quizregistrationscreen_quizregistrationlocation)).setText(location);
		screen.findViewById(R.id.log_button).performClick();
	}

	/** Registers a user through QuizRegistrationScreen, as a new user does; returns the stored uid. */
	protected String registerInApp(String name, String email, String location) {
		fillIn(Robolectric.buildActivity(QuizRegistrationScreen.class).setup().get(), name, email, location);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		shadowOf(app).getNextStartedActivity();
		return app.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("uid", null);
	}

	/** Leaves one answer in the private file, as QuizScreen.onPause saves it. */
	protected void saveAnswer(int id, int given) throws IOException {
		Quiz answered = new Quiz();
		answered.setId(id);
		answered.setGivenAnswer(given);
		ArrayList<Quiz> saved = new ArrayList<Quiz>();
		saved.add(answered);
		ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("file", 0));
		out.writeObject(saved);
		out.close();
	}

	/** The tab host that openTab opened last. */
	protected ActivityController<TabHostActivity> host;

	/** Opens the tab host on the tab at {@code index} and returns that tab's activity, {@code tag}. */
	protected Activity openTab(int index, String tag) {
		host = Robolectric.buildActivity(TabHostActivity.class).setup();
		host.get().getTabHost().setCurrentTab(index);
		return host.get().getLocalActivityManager().getActivity(tag);
	}

	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Whether a dialog showing now, on any screen, has the string's text as its message. */
	protected boolean showing(int stringId) {
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& string(stringId).equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
				return true;
		return false;
	}

	protected String string(int id) {
		return app.getString(id);
	}
}
