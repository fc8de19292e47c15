/*
 * Shows the help text on a screen whose button closes it, and reports the page view and the click
 * to Flurry analytics. A session opens in onStart and closes in onStop.
 */
package com.zenrovia.android.cricinfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class HelpTab extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helptab);
		TextView help = (TextView) findViewById(R.id.help);
		help.setText(getResources().getString(R.string.help));
		FlurryAgent.onPageView();

		Button logButton = (Button) findViewById(R.id.log_button);

		logButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// finish only asks for the screen to close, so the event below is still logged
				// before onStop ends the session.
				finish();
				FlurryAgent.onEvent("HelpTab: Logout Button Clicked");

			}

		});

	}
	
	
	@Override
	public void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);

	}

}
