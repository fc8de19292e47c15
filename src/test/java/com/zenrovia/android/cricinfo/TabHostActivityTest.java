/*
 * Checks the tab host's four tabs and the answers QuizScreen leaves in the private file. On the
 * host's next resume those answers are submitted and the file is emptied; if the server refuses
 * them, the file keeps them and a failure dialog shows. The quiz is run between the host's pause
 * and resume, as if it had been opened over the host.
 */
package com.zenrovia.android.cricinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.ObjectInputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 3: the tab host, its four tabs, and the answers QuizScreen saved on its pause. */
public class TabHostActivityTest extends AppTest {

	@Test
	public void tabHostOpensFourTitledTabsEachWithItsScreen() {
		TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		TabWidget tabs = host.getTabHost().getTabWidget();
		String[] titles = { "Home", "Results", "Rankings", "Help" };
		Class<?>[] screens = { HomeTab.class, ResultsTab.class, RankingsTab.class, HelpTab.class };

		assertEquals(4, tabs.getTabCount());
		for (int i = 0; i < 4; i++) {
			View indicator = tabs.getChildTabViewAt(i);
			assertEquals(titles[i], ((TextView) indicator.findViewById(android.R.id.title)).getText().toString());
			// Each tab indicator shows an icon as well as its title.
			assertEquals(View.VISIBLE, indicator.findViewById(android.R.id.icon).getVisibility());
			host.getTabHost().setCurrentTab(i);
			// Tab activities are looked up by the same title that names the tab.
			Activity screen = host.getLocalActivityManager().getActivity(titles[i]);
			assertEquals(screens[i], screen.getClass());
		}
	}

	@Test
	public void answersSavedByTheQuizAreSentOnTheNextResume() throws Exception {
		String uid = registerInApp("Ann", "ann@example.com", "Leeds");
		ActivityController<TabHostActivity> host = Robolectric.buildActivity(TabHostActivity.class).setup();
		// Lets the host's own start-up fetches finish before the quiz runs.
		waitFor(() -> dialogMessage() == null);

		Intent open = new Intent(app, QuizScreen.class).putExtra("category", "Venues").putExtra("Venues", "2")
				.putExtra("played", 0).putExtra("total", 4);
		host.pause();
		ActivityController<QuizScreen> quiz = Robolectric.buildActivity(QuizScreen.class, open).setup();
		RadioGroup answers = (RadioGroup) quiz.get().findViewById(R.id.radiogroup);
		waitFor(() -> answers.getChildCount() > 0);
		answers.getChildAt(1).performClick();
		// Pausing the quiz writes the picked answer, Lord's, to the private file.
		quiz.pause();

		host.resume();
		waitFor(() -> {
			try {
				// Polls the server until the one answer has been recorded.
				return get("get_results/key/" + uid + "/1/5").contains("<count>1</count>");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertTrue(get("get_results/key/" + uid + "/1/5").contains("<answer>Lord's</answer>"));
		waitFor(() -> dialogMessage() == null);
		ObjectInputStream saved = new ObjectInputStream(app.openFileInput("file"));
		// Once the answers are sent, the file holds an empty list rather than being removed.
		assertTrue(((List<?>) saved.readObject()).isEmpty());
		saved.close();
	}

	@Test
	public void savedAnswersTheServerRefusesShowTheFailureDialog() throws Exception {
		signIn("42", "Ann", "ann@example.com", "Leeds");
		saveAnswer(1, 2);

		Robolectric.buildActivity(TabHostActivity.class).setup();
		waitFor(() -> showing(R.string.dialog_tabhostactivityfailure));
		ObjectInputStream kept = new ObjectInputStream(app.openFileInput("file"));
		// The refused answer stays in the file as its one entry.
		assertEquals(1, ((List<?>) kept.readObject()).size());
		kept.close();
	}
}
