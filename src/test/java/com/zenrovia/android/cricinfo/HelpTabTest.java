package com.zenrovia.android.cricinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 9: the Help tab. */
public class HelpTabTest extends AppTest {

	@Test
	public void helpTabShowsTheHelpTextAndItsButtonClosesIt() {
		TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		host.getTabHost().setCurrentTab(3);
		HelpTab help = (HelpTab) host.getLocalActivityManager().getActivity("Help");

		assertEquals(string(R.string.help), ((TextView) help.findViewById(R.id.help)).getText().toString());
		help.findViewById(R.id.log_button).performClick();
		assertTrue(help.isFinishing());
	}
}
