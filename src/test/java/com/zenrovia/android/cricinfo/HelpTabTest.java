/*
 * Opens the tab host on its fourth tab and checks that the Help screen shows the help string and
 * that its button finishes the screen.
 */
package com.zenrovia.android.cricinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

/** Job 9: the Help tab. */
public class HelpTabTest extends AppTest {

	@Test
	public void helpTabShowsTheHelpTextAndItsButtonClosesIt() {
		HelpTab help = (HelpTab) openTab(3, "Help");

		assertEquals(string(R.string.help), ((TextView) help.findViewById(R.id.help)).getText().toString());
		help.findViewById(R.id.log_button).performClick();
		assertTrue(help.isFinishing());
	}
}
