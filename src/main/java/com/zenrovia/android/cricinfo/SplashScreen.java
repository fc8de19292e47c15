package com.zenrovia.android.cricinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * SplashScreen gets invoked when the app is launched. It displays splash showing app name for 2 secs.
 * After 2 secs (or on touch) it starts either TabHostActivity or QuizRegistrationScreen depending upon whether the user has done registration or not.
 */
public class SplashScreen extends Activity {

	private static final String PREF = "pref";
	private static final String REG = "reg";
	Context mContext;
	protected boolean _active = true;
	protected int _splashTime = 2000; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);

		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// Polls every 100 ms, so the full 2000 ms wait is 20 ticks. A touch clears
					// _active and ends the loop early.
					while(_active && (waited < _splashTime)) {
						sleep(100);
						if(_active) {
							waited += 100;
						}
					}
				} catch(InterruptedException e) {
					// do nothing
				} finally {
					// The finally block runs after timeout, touch or interrupt, so the next screen
					// is always started. finish() keeps the splash out of the back stack.
					finish();
					//checking whether user has registered or not
					final SharedPreferences mSharedPreferences = getSharedPreferences(PREF, Context.MODE_PRIVATE);
					// reg defaults to false, so with nothing stored the user goes to registration.
					boolean reg = mSharedPreferences.getBoolean(REG, false);
					//if the reg flag is not set it means user has not done registration
					if(!reg)
					{
						//starting QuizRegistrationScreen activity
						Intent i = new Intent(SplashScreen.this, QuizRegistrationScreen.class);
						startActivity(i);
					}
					else
					{
						//starting Cricket Genius UI
						Intent i = new Intent(SplashScreen.this, TabHostActivity.class);
						startActivity(i);
					}
					interrupt();
				}
			}
		};
		splashTread.start();
	}

	//method to handle touch events
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		//if action is down
		if(e.getAction() == MotionEvent.ACTION_DOWN)
			_active = false; 
		return true;
	}
}
