/*
 * Builds a leaderboard on the quiz server by registering players and submitting their answers
 * directly. It then opens the Rankings tab as one of them and checks rank order, locations, the
 * highlighted own row, the remaining-attempts message and the error dialog.
 */
package com.zenrovia.android.cricinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** Job 8: the Rankings tab. */
public class RankingsTabTest extends AppTest {

	private static final int[] CORRECT = { 2, 3, 1, 4, 2, 1, 3, 4, 2, 1, 3, 4 };

	private RankingsTab rankings;

	/** Registers a user who answers the first questions, the first {@code right} of them correctly. */
	private static String player(String name, int answered, int right) throws Exception {
		// %26 is the URL encoding of &, so the server stores a location such as Town&Bob, which
		// the rows must show unescaped.
		String uid = register(name, name + "@example.com", "Town%26" + name);
		StringBuilder ids = new StringBuilder(), answers = new StringBuilder();
		for (int i = 0; i < answered; i++) {
			ids.append(i > 0 ? "," : "").append(i + 1);
			// A wrong answer is CORRECT[i] % 4 + 1, which differs from CORRECT[i] for every value
			// from 1 to 4; for example, 2 becomes 3 and 4 becomes 1.
			answers.append(i > 0 ? "," : "").append(i < right ? CORRECT[i] : CORRECT[i] % 4 + 1);
		}
		get("submit_answers/key/" + uid + "/" + ids + "/" + answers);
		return uid;
	}

	/** Dan (60 points), Bob (50) and Cat (40), each past the minimum attempts. */
	private static void threeRankedPlayers() throws Exception {
		player("Bob", 5, 5);
		player("Cat", 6, 4);
		player("Dan", 6, 6);
	}

	private void open() {
		rankings = (RankingsTab) openTab(2, "Rankings");
		waitFor(() -> dialogMessage() == null && list().getAdapter() != null);
	}

	private ListView list() {
		return (ListView) rankings.findViewById(R.id.rankingtab_rankingslist);
	}

	private String cell(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void topUsersAreListedByScoreWithTheUsersOwnRowHighlighted() throws Exception {
		threeRankedPlayers();
		signIn(player("Ann", 5, 1), "Ann", "Ann@example.com", "Town&Ann");
		open();

		String[] names = { "Dan", "Bob", "Cat", "Ann" };
		assertEquals(4, list().getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			View row = list().getAdapter().getView(i, null, list());
			assertEquals(names[i], cell(row, R.id.name));
			assertEquals(String.valueOf(i + 1), cell(row, R.id.rank));
			assertEquals("Town&" + names[i], cell(row, R.id.location));
			// Only the signed-in user's row, Ann's at rank 4, is light grey; every other row is
			// white.
			assertEquals(i == 3 ? Color.LTGRAY : Color.WHITE, ((ColorDrawable) row.getBackground()).getColor());
		}
		float text = Color.luminance(((TextView) list().getAdapter().getView(3, null, list())
				.findViewById(R.id.name)).getCurrentTextColor()), back = Color.luminance(Color.LTGRAY);
		// The contrast ratio of the highlighted row's name text against light grey, computed from
		// relative luminances each plus 0.05, must be at least 4.5.
		assertTrue((Math.max(text, back) + 0.05) / (Math.min(text, back) + 0.05) >= 4.5);
	}

	@Test
	public void aUserUnderTheMinimumIsToldHowManyAttemptsRemain() throws Exception {
		threeRankedPlayers();
		signIn(player("Ann", 2, 2), "Ann", "Ann@example.com", "TownAnn");
		open();

		// Ann has answered two, so the message implies five are needed. She is not listed, which
		// leaves three rows.
		assertEquals("Answer 3 more questions to get a rank.",
				((TextView) rankings.findViewById(R.id.rankingstab_attempts)).getText().toString());
		assertEquals(3, list().getAdapter().getCount());
	}

	@Test
	public void aServerErrorShowsTheRankingsDialog() {
		signIn("42", "Ann", "ann@example.com", "Leeds");
		rankings = (RankingsTab) openTab(2, "Rankings");
		waitFor(() -> showing(R.string.dialog_rankingstabfailure));
		// After the error, the list never gets an adapter.
		assertNull(list().getAdapter());
	}
}
