/*
 * Opens QuizScreen with the extras HomeTab sends and plays it against the quiz server for a
 * freshly registered user. It checks the questions shown, the played count in the title, the
 * submission of the set and the following fetch, the result handed back on Home or Back, and the
 * failure dialogs. The stored answers are verified by reading get_results from the server
 * directly.
 */
package com.zenrovia.android.cricinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 5: the quiz, with the extras HomeTab opens it with. */
public class QuizScreenTest extends AppTest {

	private QuizScreen quiz;
	private String uid;

	/**
	 * Answers questions 1 up to played with answer 1 on the server first, so World Cup (id 1, four
	 * questions) opens with that many already played. open(4) leaves none.
	 */
	private void open(int played) throws Exception {
		uid = registerInApp("Ann", "ann@example.com", "Leeds");
		for (int id = 1; id <= played; id++)
			get("submit_answers/key/" + uid + "/" + id + "/1");
		Intent intent = new Intent(app, QuizScreen.class).putExtra("category", "World Cup").putExtra("World Cup", "1")
				.putExtra("played", played).putExtra("total", 4);
		quiz = Robolectric.buildActivity(QuizScreen.class, intent).setup().get();
	}

	private String question() {
		return ((TextView) quiz.findViewById(R.id.quizscreen_quizquestion)).getText().toString().trim();
	}

	private String title() {
		return ((TextView) quiz.findViewById(R.id.quizscreen_title)).getText().toString();
	}

	private RadioGroup answers() {
		return (RadioGroup) quiz.findViewById(R.id.radiogroup);
	}

	@Test
	public void answeringWalksTheSetSubmitsItAndFetchesTheNext() throws Exception {
		open(0);
		waitFor(() -> answers().getChildCount() > 0);
		assertEquals("Which team won the first men's Cricket World Cup in 1975?", question());
		assertEquals(4, answers().getChildCount());
		assertEquals("West Indies", ((RadioButton) answers().getChildAt(1)).getText().toString().trim());
		// The title counts answered questions: 0/4 before any choice, and 1/4 as soon as one is
		// picked, before Next is pressed.
		assertTrue(title().endsWith("World Cup : 0/4"));

		answers().getChildAt(1).performClick();
		assertTrue(title().endsWith("World Cup : 1/4"));
		quiz.findViewById(R.id.next_button).performClick();
		assertEquals("Who captained India to the 1983 World Cup title?", question());
		answers().getChildAt(0).performClick();
		quiz.findViewById(R.id.next_button).performClick();
		assertEquals("Which team won the 1992 World Cup in Australia & New Zealand?", question());
		answers().getChildAt(0).performClick();
		assertTrue(title().endsWith("World Cup : 3/4"));
		// Next on the third answer submits the set, and the question that follows arrives from a
		// new fetch.
		quiz.findViewById(R.id.next_button).performClick();

		waitFor(() -> question().startsWith("Which team won the 2019"));
		String results = get("get_results/key/" + uid + "/1/5");
		// The server stored three answers, and the West Indies answer was graded correct.
		assertTrue(results.contains("<count>3</count>"));
		assertTrue(results.contains("<answer>West Indies</answer><correct-answer>West Indies</correct-answer><is-correct>true"));
	}

	@Test
	public void aCategoryWithNoQuestionsLeftSaysSo() throws Exception {
		open(4);
		waitFor(() -> showing(R.string.dialog_quizscreennoquestions));
	}

	@Test
	public void homeAndBackHandBackPlayedAndCategory() throws Exception {
		open(1);
		waitFor(() -> answers().getChildCount() > 0);
		answers().getChildAt(2).performClick();
		quiz.findViewById(R.id.homebutton).performClick();
		// Result code 100 hands back played raised from 1 to 2 by the one answer, along with the
		// category name.
		assertEquals(100, shadowOf(quiz).getResultCode());
		assertEquals(2, shadowOf(quiz).getResultIntent().getIntExtra("played", -1));
		assertEquals("World Cup", shadowOf(quiz).getResultIntent().getStringExtra("category"));
		assertTrue(quiz.isFinishing());

		Intent intent = new Intent(app, QuizScreen.class).putExtra("category", "Rules").putExtra("Rules", "4")
				.putExtra("played", 3).putExtra("total", 4);
		QuizScreen other = Robolectric.buildActivity(QuizScreen.class, intent).setup().get();
		// Back with no answer picked hands back played unchanged at 3.
		other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(100, shadowOf(other).getResultCode());
		assertEquals(3, shadowOf(other).getResultIntent().getIntExtra("played", -1));
		assertEquals("Rules", shadowOf(other).getResultIntent().getStringExtra("category"));
	}

	@Test
	public void serverErrorsOnFetchAndSubmitShowTheirDialogs() throws Exception {
		open(3);
		waitFor(() -> answers().getChildCount() > 0);
		answers().getChildAt(0).performClick();
		// Switching the stored uid to the unregistered 42 before Next is expected to make the
		// submission fail.
		signIn("42", "Ann", "ann@example.com", "Leeds");
		quiz.findViewById(R.id.next_button).performClick();
		waitFor(() -> showing(R.string.dialog_quizscreenfailuresubmit));

		// Without played or total extras, a fetch for uid 42 is expected to fail with the fetch
		// dialog.
		Intent intent = new Intent(app, QuizScreen.class).putExtra("category", "Rules").putExtra("Rules", "4");
		Robolectric.buildActivity(QuizScreen.class, intent).setup();
		waitFor(() -> showing(R.string.dialog_quizscreenfailurefetch));
	}
}
