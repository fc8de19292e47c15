/*
 * Seeds seven graded answers for a registered user and opens the Results tab. It checks the pages
 * of five, the tick or cross on each row, the More button, overlapping fetches, and walking
 * through result details with Next result. Detail screens are started from the intents ResultsTab
 * records, and their results are passed back to it with receiveResult so it can open the next one.
 */
package com.zenrovia.android.cricinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 6 and 7: the Results tab, its More paging and the result detail screen. */
public class ResultsTabTest extends AppTest {

	private ResultsTab results;

	/** Seven graded answers; newest first they are questions 7 to 1, with 6 and 2 wrong. */
	@Before
	public void answerSevenQuestions() throws Exception {
		String uid = register("Ann", "ann@example.com", "Leeds");
		signIn(uid, "Ann", "ann@example.com", "Leeds");
		get("submit_answers/key/" + uid + "/1,2,3,4,5,6,7/2,1,1,4,2,2,3");
		results = (ResultsTab) openTab(1, "Results");
		// Ready once the loading dialog has gone and the first page is in the adapter.
		waitFor(() -> dialogMessage() == null && list().getAdapter() != null);
	}

	private ListView list() {
		return (ListView) results.findViewById(R.id.resultslist);
	}

	private View row(int position) {
		return list().getAdapter().getView(position, null, list());
	}

	/** A first touch of the screen after keys, which lays the list out again. */
	private void touchTheScreen() {
		list().onTouchModeChanged(true);
	}

	private String rowText(int position) {
		return ((TextView) row(position).findViewById(R.id.text1)).getText().toString();
	}

	private static int imageOf(View view) {
		ImageView image = (ImageView) view;
		// Reads the resource the image was created from, taking the drawable if one is set and the
		// background otherwise.
		return shadowOf(image.getDrawable() != null ? image.getDrawable() : image.getBackground()).getCreatedFromResId();
	}

	private Intent openDetail(int position) {
		// Clicks the row at position as a touch would, passing the position as the row id too, and
		// returns the detail intent that the click starts.
		list().performItemClick(null, position, position);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void resultsArePagedNewestFirstWithTickOrCross() throws Exception {
		View more = results.findViewById(R.id.more_button);
		// The first page holds five rows, questions 7 down to 3, and titles are cut to 25
		// characters plus three dots.
		assertEquals(5, list().getAdapter().getCount());
		assertEquals("Which ground hosts the Bo...", rowText(0));
		assertEquals(R.drawable.tick, imageOf(row(0).findViewById(R.id.image)));
		assertEquals(R.drawable.finalwrong, imageOf(row(1).findViewById(R.id.image)));
		assertEquals("Which team won the 1992 W...", rowText(4));
		assertTrue(more.isEnabled());

		// The click starts the page 2 fetch. The loop after it waits up to ten seconds until the
		// finished page is queued on the main handler but not yet handled, since nothing idles the
		// main looper before waitFor.
		more.performClick();
		// A touch while the page is on its way: the list's rows are still the ones it was given.
		for (long end = System.currentTimeMillis() + 10000; !results.mHandler.hasMessages(ResultsTab.SUCCESS_FETCH)
				&& System.currentTimeMillis() < end;)
			Thread.sleep(10);
		touchTheScreen();
		waitFor(() -> dialogMessage() == null && list().getAdapter().getCount() == 7);
		// Question 2, now at position 5, is the second wrong answer, and with all seven shown More
		// is disabled.
		assertEquals(R.drawable.finalwrong, imageOf(row(5).findViewById(R.id.image)));
		assertFalse(more.isEnabled());
	}

	@Test
	public void aFetchWhileAnotherRunsKeepsTheListInOrderAndLeavesNoDialog() {
		// The server answers no request while its lock is held here. Opening result 5 loads page 2;
		// coming back from it to new results loads page 1 while page 2 still runs.
		synchronized (server) {
			list().performItemClick(null, 4, 4);
			app.getSharedPreferences("pref", 0).edit().putBoolean("new_result_resulttab", true).commit();
			// The flag just set makes this resume reload page 1.
			host.pause().resume();
			touchTheScreen();
		}
		// Passes when no dialog is left open and the newest result, question 7, is first again.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)
				&& rowText(0).equals("Which ground hosts the Bo..."));
	}

	@Test
	public void detailShowsTheAnswerAndNextResultWalksToTheLast() {
		// Position 1 is question 6, which was answered wrong.
		Intent open = openDetail(1);
		ResultTabDetailScreen detail = Robolectric.buildActivity(ResultTabDetailScreen.class, open).setup().get();
		assertEquals("In which city is Eden Gardens?", text(detail, R.id.resulttabdetailscreen_quizquestion));
		assertEquals("Your answer: Mumbai", text(detail, R.id.resulttabdetailscreen_youranswer));
		assertEquals("Correct answer: Kolkata", text(detail, R.id.resulttabdetailscreen_correctanswer));
		assertEquals(R.drawable.finalwrong, imageOf(detail.findViewById(R.id.imagerightwrong)));

		// Five Next steps walk from position 1 to position 6, crossing into page 2, so a step may
		// fetch, and the wait lets any loading dialog close.
		for (int shown = 1; shown < 6; shown++) {
			detail.findViewById(R.id.nextresult).performClick();
			shadowOf(results).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
			waitFor(() -> dialogMessage() == null);
			open = shadowOf(app).getNextStartedActivity();
			detail = Robolectric.buildActivity(ResultTabDetailScreen.class, open).setup().get();
			assertFalse(open.getBooleanExtra("noMore", false));
		}
		assertEquals("Which team won the first men's Cricket World Cup in 1975?",
				text(detail, R.id.resulttabdetailscreen_quizquestion));
		assertEquals(R.drawable.tick, imageOf(detail.findViewById(R.id.imagerightwrong)));

		// From the last result, Next hands back an intent flagged noMore that reopens the same
		// question with a dialog.
		detail.findViewById(R.id.nextresult).performClick();
		shadowOf(results).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		Intent last = shadowOf(app).getNextStartedActivity();
		assertTrue(last.getBooleanExtra("noMore", false));
		detail = Robolectric.buildActivity(ResultTabDetailScreen.class, last).setup().get();
		assertEquals("Which team won the first men's Cricket World Cup in 1975?",
				text(detail, R.id.resulttabdetailscreen_quizquestion));
		assertEquals("No more questions to show.", dialogMessage());
	}

	@Test
	public void allResultsGoesBackWithoutOpeningAnother() {
		Intent open = openDetail(0);
		ResultTabDetailScreen detail = Robolectric.buildActivity(ResultTabDetailScreen.class, open).setup().get();
		detail.findViewById(R.id.allresults).performClick();
		assertTrue(detail.isFinishing());
		shadowOf(results).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// All results closes the detail, and ResultsTab starts nothing in response to its result.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aServerErrorOnMoreShowsTheResultsDialog() {
		// With uid 42 the page 2 fetch fails, and More is left disabled.
		signIn("42", "Ann", "ann@example.com", "Leeds");
		results.findViewById(R.id.more_button).performClick();
		waitFor(() -> showing(R.string.dialog_resulttabfailure));
		assertFalse(results.findViewById(R.id.more_button).isEnabled());
	}

	private static String text(ResultTabDetailScreen detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}
}
