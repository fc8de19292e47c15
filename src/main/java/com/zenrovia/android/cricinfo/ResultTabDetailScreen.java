package com.zenrovia.android.cricinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

/** 
 * it display the question, user's answer and correct answer in the detail screen 
 * when user clicks on a list item in the results tab list. 
 * And if user does not press the back button then shows next set of results. 
 */
public class ResultTabDetailScreen extends Activity {

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resulttabdetailscreen);
		FlurryAgent.onPageView();
		
		//get the intent received
		Intent recvdIntent = getIntent();
		
		//if there is no more results to display
		boolean noMore = recvdIntent.getBooleanExtra("noMore", false);
		// ResultsTab sets noMore only when no result after the one just shown is loaded. The views
		// are filled as in the other branch, and the dialog is shown on top.
		if(noMore == true)
		{
			//get question, given answer & correct answer received in intent
			String question = recvdIntent.getStringExtra("Question");
			String givenAnswer = recvdIntent.getStringExtra("GivenAnswer");
			String correctAnswer = recvdIntent.getStringExtra("CorrectAnswer");
			
			//get quizquestion textview object from the layout
			TextView questionTextView = (TextView)findViewById(R.id.resulttabdetailscreen_quizquestion);
			questionTextView.setText(question);
			
			//get youranswer textview object from the layout
			TextView givenTextView = (TextView)findViewById(R.id.resulttabdetailscreen_youranswer);
			// A missing extra is concatenated as the text "null".
			givenTextView.setText(getResources().getString(R.string.youranswer)+" "+givenAnswer);
			
			//get the image which indicate correct or wrong answer
			ImageView image = (ImageView)findViewById(R.id.imagerightwrong);
			//if the given answer is same as correct answer set the tick mark
			if(givenAnswer.equals(correctAnswer))
				image.setBackgroundResource(R.drawable.tick);
			//if the given answer is wrong set the cross sign
			else
				image.setBackgroundResource(R.drawable.finalwrong);
			
			//get correctanswer textview object from the layout
			TextView correctTextView = (TextView)findViewById(R.id.resulttabdetailscreen_correctanswer);
			correctTextView.setText(getResources().getString(R.string.correctanswer)+" "+correctAnswer);
			
			// Finishing without setResult returns RESULT_CANCELED, so ResultsTab opens nothing
			// further.
			Button backButton = (Button)findViewById(R.id.allresults);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//go back to the previous activity
					finish();
				}
			});
			
			Button more = (Button)findViewById(R.id.nextresult);
			more.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					Intent i = new Intent();
					i.putExtra("website", "true");
					// Code 10 with "website" = "true" is exactly what ResultsTab.onActivityResult
					// checks before opening the next result. Any other code or value sends the
					// user back to the list.
					setResult(10, i);
					finish();
				}

			});
			
			//display alert message of no more requests 
			AlertDialog.Builder alert;
	    	alert = new AlertDialog.Builder(ResultTabDetailScreen.this);
	    	alert.setTitle("Cricket Genius");
	    	alert.setMessage("No more questions to show.");
	    	// ResultsTab opens this noMore screen with startActivity, not for a result, so code 10
	    	// set here reaches no onActivityResult. Pressing Ok just closes the screen.
	    	alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent();
					i.putExtra("website", "true");
					setResult(10, i);
					finish();
				}
			});
	    	alert.show();
			
		}
		else
		{
			//get question, given answer & correct answer received in intent
			String question = recvdIntent.getStringExtra("Question");
			String givenAnswer = recvdIntent.getStringExtra("GivenAnswer");
			String correctAnswer = recvdIntent.getStringExtra("CorrectAnswer");
			
			//get quizquestion textview object from the layout
			TextView questionTextView = (TextView)findViewById(R.id.resulttabdetailscreen_quizquestion);
			questionTextView.setText(question);
			
			//get youranswer textview object from the layout
			TextView givenTextView = (TextView)findViewById(R.id.resulttabdetailscreen_youranswer);
			givenTextView.setText(getResources().getString(R.string.youranswer)+" "+givenAnswer);
			
			//get the image which indicate correct or wrong answer
			ImageView image = (ImageView)findViewById(R.id.imagerightwrong);
			//if the given answer is same as correct answer set the tick mark
			if(givenAnswer.equals(correctAnswer))
				image.setBackgroundResource(R.drawable.tick);
			//if the given answer is wrong set the cross sign
			else
				image.setBackgroundResource(R.drawable.finalwrong);
			
			//get correctanswer textview object from the layout
			TextView correctTextView = (TextView)findViewById(R.id.resulttabdetailscreen_correctanswer);
			correctTextView.setText(getResources().getString(R.string.correctanswer)+" "+correctAnswer);
			
			//get the allresults button object from the layout
			Button backButton = (Button)findViewById(R.id.allresults);
			//set the click listener on the button
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//go back to the previous activity
					finish();
				}
			});
			
			Button more = (Button)findViewById(R.id.nextresult);
			more.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					Intent i = new Intent();
					i.putExtra("website", "true");
					setResult(10, i);
					finish();
				}

			});
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	    //start a Flurry session
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// Ends the session opened in onStart; the two calls must stay paired.
		FlurryAgent.onEndSession(this);
	}

}
