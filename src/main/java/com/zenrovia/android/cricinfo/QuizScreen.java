/*
 * Runs a quiz screen that loads a batch of questions for one category from an HTTP server, shows
 * them one at a time as radio buttons, records the option picked for each, and posts the answers
 * back when the batch runs out. Each network call runs on a new thread that returns an int status
 * code and sends it as an empty message to mHandler; the handler then runs on the UI thread and
 * updates the views or shows a dialog built by onCreateDialog. A successful submit starts a fresh
 * fetch for the same category, so the screen cycles fetch, answer, submit. Answers collect in
 * mSolvedQuiz, which onPause writes to a private file and then clears. Home and Back return the
 * played count and category to the caller with result code 100.
 */
package com.zenrovia.android.cricinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class QuizScreen extends Activity {
	/**
	 * Status codes are used both as Message.what values and as dialog ids, so they must stay
	 * distinct; DEFAULT covers non-200 responses and unexpected exceptions, NO_NETWORK covers
	 * missing connectivity and socket-level failures.
	 */
	private static final int DEFAULT = 1;
	private static final int NO_NETWORK = 2;
	private static final int    SUCCESS_FETCH = 0;
	private static final int    FAILURE_FETCH = 4;
	private static final int    SUCCESS_SUBMIT = 3;
	private static final int    FAILURE_SUBMIT = 5;
	/**
	 * Shown when a fetch succeeds but the server sends an empty question list.
	 */
	protected static final int NO_QUESTIONS = 6;
	
	
	
	/**
	 * PREF names the SharedPreferences file shared by fetch, submit and onPause; the two
	 * NEW_RESULT flags are set true whenever answers are saved or submitted.
	 */
	private static final String CATEGORY = "category";
	private static final String UID = "uid";
	private static final String PREF = "pref";
	private static final String NEW_RESULT_RESULTTAB = "new_result_resulttab";
	private static final String NEW_RESULT_RANKTAB = "new_result_ranktab";
	
	// settings - keys
	public static final String server = "quiz.example";
	public static final String port = "8080";
	
	// Connection
	private ProgressDialog                      mProgressDialog;
	private Context                             mContext;
	private ConnectivityManager                 mConnectivityManager;
	
	/**
	 * Filled on the worker thread by fetchQuestionsThread and read on the UI thread by the
	 * handler; the iterator is created from it only in the SUCCESS_FETCH case. isQuizList gates
	 * the Next button, becomes true only when a fetch returns at least one question, and is never
	 * set back to false here.
	 */
	private ArrayList<Quiz>                     mQuiz = new ArrayList<Quiz>();
	private Iterator<Quiz>						mQuizIterator;
	private boolean								isQuizList = false;
	
	
	/**
	 * When true, fetchQuestions shows no progress dialog of its own, so the dialog opened by
	 * submitAnswers stays up through the follow-up fetch and is dismissed by whichever handler
	 * case ends that fetch.
	 */
	private boolean								isFetchingNextQuestion = false;
	private String mCategoryId;
	private String mServerError;
	
	private TextView							mQuestion;
	protected RadioGroup						mRadioGroup;
	private RadioButton[]						mRadioOptions;
	private Spinner								mAnswers;
	private Quiz								mCurrentQuiz;
	/**
	 * Questions answered since the last submit or pause, in the order first answered; each appears
	 * once because the listener checks contains before adding. The submit URL lists ids and then
	 * answers in this same order, so they pair by position.
	 */
	private ArrayList<Quiz>						mSolvedQuiz = new ArrayList<Quiz>();
	/**
	 * Set true by onPause when there were answers to save and false when there were none; public
	 * static, so it can be read without a reference to this activity.
	 */
	public static boolean mSubmitAnswerFlag = false;
	private static final  String FILE = "file"; 
	//Variables to count the number of questions solved in the quiz
	int total;
	int played;
	String cat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quizscreen);
		FlurryAgent.onPageView();
		
		mContext = getApplicationContext();
		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		// Get intent data and fetch question
		Intent recvdIntent = getIntent();
		// Two-step lookup: the "category" extra holds the name of another extra, and that extra's
		// string is the category id. For example, if "category" is "Tests" and the extra "Tests"
		// holds "7", the id is "7". The same id is used in request URLs and parsed as an int when
		// no questions come back.
		String categoryId = recvdIntent.getStringExtra(recvdIntent.getStringExtra(CATEGORY));
		
		// cat is the "category" extra itself and is used only for the title text and the result
		// intent; getExtras() must not be null here.
		cat=getIntent().getExtras().getString(CATEGORY);
		total=getIntent().getExtras().getInt("total");
		played=getIntent().getExtras().getInt("played");
		
		//Set the title with question category, number of questions solved of total questions
		TextView category = (TextView) findViewById(R.id.quizscreen_title);
		category.setText(
				"Question          " + cat + " : " + played + "/" + total);
		
		mCategoryId = categoryId;
		// The fetch result is delivered through the handler on the main thread, so it is handled
		// only after onCreate returns, by which time the Next listener below is in place.
		fetchQuestions(categoryId);
		final Button next = (Button) findViewById(R.id.next_button);
		next.setEnabled(true);
		next.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//isQuizList : Indicates if the list of questions is obtained from server or not
				if (isQuizList) {
					FlurryAgent.onEvent("QuizScreen: Next Button Clicked");
					//Check here and fetch the next question, if none present then submit answers 
					if (mQuizIterator.hasNext()) {
						// Advancing only shows the next question; the answer to the previous one
						// was already stored by the radio listener, so Next never reads the
						// group's selection.
						Quiz q = mQuizIterator.next();
						mCurrentQuiz = q;
						mQuestion = (TextView) findViewById(R.id.quizscreen_quizquestion);
						mQuestion.setText(q.getQuestion());
						int length = q.getAnswers().size();
						
						TextView category = (TextView) findViewById(R.id.quizscreen_title);
						category.setText(
								"Question          " + cat + " : " + played + "/" + total);
						// Options are rebuilt for each question. clearCheck reports a checked id
						// of -1 to the listener, which the listener skips.
						mRadioOptions = new RadioButton[length];
						mRadioGroup.removeAllViews();
						mRadioGroup.clearCheck();
						for (int i = 0; i < length; i++) {
							mRadioOptions[i] = new RadioButton(QuizScreen.this);
							mRadioOptions[i].setText(" " + q.getAnswers().get(i));
							mRadioOptions[i].setTextColor(Color.WHITE);
							mRadioOptions[i].setTypeface(Typeface.create(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.BOLD));

							LinearLayout.LayoutParams params = new RadioGroup.LayoutParams(
									LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							mRadioGroup.addView(mRadioOptions[i], i, params);
							// The plain index id is replaced by radio0 to radio9 for indexes 0 to
							// 9, and the listener maps those ids back to 1-based answers. An
							// option at index 10 or later keeps its index as its id, and the
							// listener's switch has no case for it.
							mRadioOptions[i].setId(i);
							
							switch (i) {
							case 0:
								mRadioOptions[i].setId(R.id.radio0);
								break;
							case 1:
								mRadioOptions[i].setId(R.id.radio1);
								break;
							case 2:
								mRadioOptions[i].setId(R.id.radio2);
								break;
							case 3:
								mRadioOptions[i].setId(R.id.radio3);
								break;
							case 4:
								mRadioOptions[i].setId(R.id.radio4);
								break;
							case 5:
								mRadioOptions[i].setId(R.id.radio5);
								break;
							case 6:
								mRadioOptions[i].setId(R.id.radio6);
								break;
							case 7:
								mRadioOptions[i].setId(R.id.radio7);
								break;
							case 8:
								mRadioOptions[i].setId(R.id.radio8);
								break;
							case 9:
								mRadioOptions[i].setId(R.id.radio9);
								break;
							}
						}
					}
					else {
						// No questions left, so submit. The flag makes the follow-up fetch reuse
						// the submit's progress dialog, and Next stays disabled until
						// SUCCESS_FETCH enables it again.
						isFetchingNextQuestion = true;
						next.setEnabled(false);
						submitAnswers();
					}
				}
			}
		});
		
		// Home does the same as Back: it returns played and cat with result code 100 and closes
		// the screen.
		Button home = (Button) findViewById(R.id.homebutton);
		home.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("played", played);
				intent.putExtra("category", cat);
				setResult(100, intent);
				finish();
			}
		});
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event counts (repeat count 0), so holding the key does not finish
		// twice; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK &&
	            event.getRepeatCount() == 0) {			
			Intent intent = new Intent();
			intent.putExtra("played", played);
			intent.putExtra("category", cat);
			setResult(100, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pending answers are serialized into the private file FILE. writeObject needs every Quiz
		// in the list to be serializable, and any failure is caught silently. The flag is set
		// before the try, so it is true even when the write fails.
		if (mSolvedQuiz.size() > 0) {
			mSubmitAnswerFlag=true;
			try{
				ObjectOutputStream oos=new ObjectOutputStream(openFileOutput(FILE, MODE_PRIVATE));
				oos.writeObject(mSolvedQuiz);
				oos.close();
				
				SharedPreferences sPref = getSharedPreferences(PREF, MODE_PRIVATE);
				SharedPreferences.Editor ed = sPref.edit();
				// Marks the result and rank tabs as having new data, the same flags the submit
				// path sets.
				ed.putBoolean(NEW_RESULT_RESULTTAB, true);
				ed.putBoolean(NEW_RESULT_RANKTAB, true);
				ed.commit();
			} catch(FileNotFoundException e){
				
			} catch(IOException e){
				
			} catch (Exception e){
				
			}
		}else{
			mSubmitAnswerFlag=false;
		}
		// Cleared on every pause, so answers chosen before a pause stay in the file and are not
		// part of the next submit request.
		mSolvedQuiz.clear();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Move focus to the title
		TextView p = (TextView) findViewById(R.id.quizscreen_title);
        p.setFocusableInTouchMode(true);
	    p.requestFocus();
	    
	}
	
	@Override
	public void onStart()
	{
	    super.onStart();
	    // Starts a Flurry analytics session that onStop ends.
	    FlurryAgent.onStartSession(this,"YOUR_FLURRY_API_KEY");
	}
	
	@Override
	public void onStop()
	{
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}
	
	
	
	/**
	 * Every dialog here has an OK button that finishes the activity, so any error closes the
	 * screen. An unknown id leaves dialog null. Android caches the dialog by id, so each one is
	 * built only the first time showDialog asks for that id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.app_name)).setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		AlertDialog dialog = null;
		switch (id) {
		case DEFAULT:
			alert.setMessage(getResources().getString(R.string.dialog_default));
			dialog = alert.create();
			break;
		case NO_NETWORK:
			alert.setMessage(getResources().getString(R.string.dialog_nonetwork));
			dialog = alert.create();
			break;
		case FAILURE_FETCH:
			alert.setMessage(getResources().getString(R.string.dialog_quizscreenfailurefetch));
			dialog = alert.create();
			break;
		case FAILURE_SUBMIT:
			alert.setMessage(getResources().getString(R.string.dialog_quizscreenfailuresubmit));
			dialog = alert.create();
			break;
		case NO_QUESTIONS:
			// The positive button is set again with the same finish action.
			alert.setMessage(getResources().getString(R.string.dialog_quizscreennoquestions))
			.setPositiveButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			dialog = alert.create();
			break;
		}
		return dialog;
	}
	
	/**
	 * Must be called on the UI thread, since it may show a dialog. The fetch runs on a new thread,
	 * and its status code reaches mHandler, which dismisses mProgressDialog in every fetch
	 * outcome.
	 */
	private void fetchQuestions(final String catId) {
		if (!isFetchingNextQuestion) {
			mProgressDialog = ProgressDialog.show(
					this, 
					getResources().getString(R.string.app_name),
					getResources().getString(R.string.prog_fetchquestions)
			);
		}
		final Thread thread = new Thread() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(fetchQuestionsThread(catId));
			}
		};
		thread.start();
	}
	
	/**
	 * Runs on the worker thread. mQuiz is cleared first so a new batch replaces the old one; uid
	 * is an empty string when none is stored. The request path puts the uid and then the category
	 * id after the get_questions segment.
	 */
	private int fetchQuestionsThread(final String catId) {
		SharedPreferences sPref = getSharedPreferences(PREF, MODE_PRIVATE);
		String uid = sPref.getString(UID, "");
		mQuiz.clear();
		FetchQuestionsXMLHandler xmlHandler = new FetchQuestionsXMLHandler();
		if (mConnectivityManager.getActiveNetworkInfo() != null && 
				mConnectivityManager.getActiveNetworkInfo().isConnected()) {
			try {
				StringBuilder urlString = new StringBuilder();
				urlString.append(
						"http://" + server + ":" + port +
	            		"/get_questions/android_YOUR_APP_KEY/"
	        			).append(uid
						).append(
						"/"
	        			).append(catId
						).append(
	        			"/3"
						);
				HttpURLConnection uc = (HttpURLConnection) new URL(urlString.toString().trim()).openConnection();
				uc.setConnectTimeout(30 * 1000); //30secs
				uc.setReadTimeout(30 * 1000); //30secs
				
				// Any status other than 200 gives DEFAULT without reading the body.
				if (uc.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
					StringBuffer responseXml = new StringBuffer();
					String responseLine;
					// Lines are joined without their line breaks before the whole body is parsed
					// as XML.
					while ((responseLine = reader.readLine()) != null)
						responseXml.append(responseLine);
					
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					xr.setContentHandler(xmlHandler);
					InputSource src = new InputSource(new StringReader(responseXml.toString()));
					xr.parse(src);
					// A success with an empty list still returns SUCCESS_FETCH; the handler then
					// shows the NO_QUESTIONS dialog.
					if (xmlHandler.isSuccess()) {
						mQuiz.addAll(xmlHandler.getQuizList());
						if (mQuiz.size() > 0) {
							isQuizList = true;
						}
						return SUCCESS_FETCH;
					}
					else {
						mServerError = xmlHandler.getError();
						FlurryAgent.onError("QuizScreen: Server returned false", "", xmlHandler.getError());
						return FAILURE_FETCH;
					}
				}
				else {
					return DEFAULT;
				}
			}
			catch (UnsupportedEncodingException e) {
				FlurryAgent.onError("QuizScreenException", e.getLocalizedMessage(), e.toString());
				return DEFAULT;
			}
			catch(UnknownHostException e){
				FlurryAgent.onError("QuizScreenException", e.getLocalizedMessage(), e.toString());
				return NO_NETWORK;
			}
			catch (SocketException e){
				FlurryAgent.onError("QuizScreenException", e.getLocalizedMessage(), e.toString());
				return NO_NETWORK;
			}
			catch(MalformedURLException e){
				FlurryAgent.onError("QuizScreenException", e.getLocalizedMessage(), e.toString());
				return DEFAULT;
			}
			catch (IOException e) {
				FlurryAgent.onError("QuizScreenException", e.getLocalizedMessage(), e.toString());
				return NO_NETWORK;
			}
			catch (Exception e){
				FlurryAgent.onError("QuizScreenException", e.getLocalizedMessage(), e.toString());
				return DEFAULT;
			}
		}
		// Reached only when there is no active, connected network.
		FlurryAgent.onError("QuizScreen: ConnectivityManager-No Network", "", "");
		return NO_NETWORK;
	}
	
	/**
	 * Always shows a progress dialog. Failure cases in the handler dismiss it; SUCCESS_SUBMIT
	 * leaves it open for the fetch it starts.
	 */
	private void submitAnswers() {
		mProgressDialog = ProgressDialog.show(
				this, 
				getResources().getString(R.string.app_name),
				getResources().getString(R.string.prog_submitanswers)
		);
		final Thread thread = new Thread() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(submitAnswersThread());
			}
		};
		thread.start();
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there. This is why the
	 * worker threads send codes here instead of touching views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final Button next = (Button) findViewById(R.id.next_button);
			switch (msg.what) {
			case SUCCESS_FETCH:
				//Check here if there are no questions in the category
				if (mQuiz.size()>0){
					mQuizIterator = mQuiz.iterator();
					if (mQuizIterator.hasNext()) {
						Quiz q = mQuizIterator.next();
						mCurrentQuiz = q;
						mQuestion = (TextView) findViewById(R.id.quizscreen_quizquestion);
						mQuestion.setText(" " + q.getQuestion());
						
						// Lets a long question scroll inside its TextView.
						mQuestion.setMovementMethod(ScrollingMovementMethod.getInstance());
						int length = q.getAnswers().size();
						mRadioOptions = new RadioButton[length];
						mRadioGroup.removeAllViews();
						mRadioGroup.clearCheck();
						for (int i = 0; i < length; i++) {
							mRadioOptions[i] = new RadioButton(QuizScreen.this);
							mRadioOptions[i].setText(q.getAnswers().get(i));
							mRadioOptions[i].setTextColor(Color.WHITE);
							mRadioOptions[i].setTypeface(Typeface.create(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.BOLD));
							LinearLayout.LayoutParams params = new RadioGroup.LayoutParams(
									LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							mRadioGroup.addView(mRadioOptions[i], i, params);
							mRadioOptions[i].setId(i);
							
							switch (i) {
							case 0:
								mRadioOptions[i].setId(R.id.radio0);
								break;
							case 1:
								mRadioOptions[i].setId(R.id.radio1);
								break;
							case 2:
								mRadioOptions[i].setId(R.id.radio2);
								break;
							case 3:
								mRadioOptions[i].setId(R.id.radio3);
								break;
							case 4:
								mRadioOptions[i].setId(R.id.radio4);
								break;
							case 5:
								mRadioOptions[i].setId(R.id.radio5);
								break;
							case 6:
								mRadioOptions[i].setId(R.id.radio6);
								break;
							case 7:
								mRadioOptions[i].setId(R.id.radio7);
								break;
							case 8:
								mRadioOptions[i].setId(R.id.radio8);
								break;
							case 9:
								mRadioOptions[i].setId(R.id.radio9);
								break;
							}
						}
						
						// A new listener is attached after each fetch; it works on mCurrentQuiz,
						// so it always records against the question now on screen.
						mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
			                public void onCheckedChanged(RadioGroup group, int checkedId) {
								FlurryAgent.onEvent("QuizScreen: Option Button Clicked");
								if(checkedId!=-1){
									// A question's first answer adds it to mSolvedQuiz, bumps
									// played and refreshes the title. A later change only
									// overwrites the answer and is not counted again. Answers are
									// 1-based: picking the third option (radio2) stores 3.
									if(!mSolvedQuiz.contains(mCurrentQuiz)){
										switch (checkedId) {
	
										case R.id.radio0:
											mCurrentQuiz.setGivenAnswer(1);
											break;
										case R.id.radio1:
											mCurrentQuiz.setGivenAnswer(2);
											break;
										case R.id.radio2:
											mCurrentQuiz.setGivenAnswer(3);
											break;
										case R.id.radio3:
											mCurrentQuiz.setGivenAnswer(4);
											break;
										case R.id.radio4:
											mCurrentQuiz.setGivenAnswer(5);
											break;
										case R.id.radio5:
											mCurrentQuiz.setGivenAnswer(6);
											break;
										case R.id.radio6:
											mCurrentQuiz.setGivenAnswer(7);
											break;
										case R.id.radio7:
											mCurrentQuiz.setGivenAnswer(8);
											break;
										case R.id.radio8:
											mCurrentQuiz.setGivenAnswer(9);
											break;
										case R.id.radio9:
											mCurrentQuiz.setGivenAnswer(10);
											break;
										}
										played++;
										TextView category = (TextView) findViewById(R.id.quizscreen_title);
										category.setText(
												"Question          " + cat + " : " + played + "/" + total);
										mSolvedQuiz.add(mCurrentQuiz);
									}
									else{
										// The same object is stored back at its old position, so
										// the list order, and with it the id-to-answer pairing in
										// the submit URL, does not change.
										int indx = mSolvedQuiz.indexOf(mCurrentQuiz);
										switch (checkedId) {
	
										case R.id.radio0:
											mCurrentQuiz.setGivenAnswer(1);
											mSolvedQuiz.set(indx, mCurrentQuiz);
											break;
										case R.id.radio1:
											mCurrentQuiz.setGivenAnswer(2);
											mSolvedQuiz.set(indx, mCurrentQuiz);
											break;
										case R.id.radio2:
											mCurrentQuiz.setGivenAnswer(3);
											mSolvedQuiz.set(indx, mCurrentQuiz);
											break;
										case R.id.radio3:
											mCurrentQuiz.setGivenAnswer(4);
											mSolvedQuiz.set(indx, mCurrentQuiz);
											break;
										case R.id.radio4:
											mCurrentQuiz.setGivenAnswer(5);
											mSolvedQuiz.set(indx, mCurrentQuiz);
											break;
										case R.id.radio5:
											mCurrentQuiz.setGivenAnswer(6);
											mSolvedQuiz.set(indx, mCurrentQuiz);
											break;
										case R.id.radio6:
											mCurrentQuiz.setGivenAnswer(7);
											mSolvedQuiz.set(indx, mCurrentQuiz);
											break;
										case R.id.radio7:
											mCurrentQuiz.setGivenAnswer(8);
											mSolvedQuiz.set(indx, mCurrentQuiz);
											break;
										case R.id.radio8:
											mCurrentQuiz.setGivenAnswer(9);
											mSolvedQuiz.set(indx, mCurrentQuiz);
											break;
										case R.id.radio9:
											mCurrentQuiz.setGivenAnswer(10);
											mSolvedQuiz.set(indx, mCurrentQuiz);
											break;
										}
									}
								}
			                }
			            });
					}
				}
				else{
					// An empty category shows NO_QUESTIONS and stores the category id as an int
					// under "no_more_questions". Integer.parseInt throws NumberFormatException if
					// the id is not numeric.
					showDialog(NO_QUESTIONS);
					SharedPreferences sPref = getSharedPreferences(PREF, MODE_PRIVATE);
					SharedPreferences.Editor ed = sPref.edit();
					ed.putInt("no_more_questions", Integer.parseInt(mCategoryId));
					ed.commit();
				}
				// Re-enables Next, which was disabled when the previous batch was submitted.
				next.setEnabled(true);
				mProgressDialog.dismiss();
				break;
			case FAILURE_FETCH:
				mProgressDialog.dismiss();
				showDialog(FAILURE_FETCH);
				break;
			case FAILURE_SUBMIT:
				mProgressDialog.dismiss();
				showDialog(FAILURE_SUBMIT);
				break;
			case NO_NETWORK:
				mProgressDialog.dismiss();
				showDialog(NO_NETWORK);
				break;
			case DEFAULT:
				mProgressDialog.dismiss();
				showDialog(DEFAULT);
				break;
			case SUCCESS_SUBMIT:
				// After a successful submit the list is cleared and the category id is looked up
				// again with the same two-step read. The flag is set so fetchQuestions keeps the
				// submit's progress dialog, and the next batch is then requested.
				mSolvedQuiz.clear();
				Intent recvdIntent = getIntent();
				String categoryId = recvdIntent.getStringExtra(recvdIntent.getStringExtra(CATEGORY));
				isFetchingNextQuestion = true;
				SharedPreferences sPref = getSharedPreferences(PREF, MODE_PRIVATE);
				SharedPreferences.Editor ed = sPref.edit();
				ed.putBoolean(NEW_RESULT_RESULTTAB, true);
				ed.putBoolean(NEW_RESULT_RANKTAB, true);
				ed.commit();
				fetchQuestions(categoryId);
				TextView category = (TextView) findViewById(R.id.quizscreen_title);
				category.setText(
						"Question          " + cat + " : " + played + "/" + total);
				
				break;
			}
		}
	};
	
	/**
	 * Builds the path uid/ids/answers. For solved ids 12 and 15 with answers 2 and 4, the id loop
	 * gives ".../12,15,"; its last comma becomes "/"; the answer loop then adds "2,4,", and the
	 * trailing comma is removed, giving ".../12,15/2,4".
	 */
	private int submitAnswersThread() {
		SharedPreferences sPref = getSharedPreferences(PREF, MODE_PRIVATE);
		String uid = sPref.getString(UID, "");
		SubmitAnswerXMLHandler xmlHandler = new SubmitAnswerXMLHandler();
		if (mConnectivityManager.getActiveNetworkInfo() != null && 
				mConnectivityManager.getActiveNetworkInfo().isConnected()) {
			try {
				StringBuilder urlString = new StringBuilder();
				urlString.append(
						"http://" + server + ":" + port +
						"/submit_answers/android_YOUR_APP_KEY/"
					).append(uid
					).append(
						"/");
				// Request is only sent when there are answered questions
				if (mSolvedQuiz.size() > 0) {
					Iterator<Quiz> itQ = mSolvedQuiz.iterator();
					Quiz tempQuiz;
					while (itQ.hasNext()) {
						tempQuiz = itQ.next();
						urlString.append(tempQuiz.getId()).append(",");
					}
					urlString.replace(urlString.toString().length() - 1,
							urlString.toString().length(), "/");
					
					Iterator<Quiz> itA = mSolvedQuiz.iterator();
					while (itA.hasNext()) {
						tempQuiz = itA.next();
						urlString.append(tempQuiz.getGivenAnswer()).append(",");
					}
					urlString.replace(urlString.toString().length() - 1,
							urlString.toString().length(), "");
					
					HttpURLConnection uc = (HttpURLConnection) new URL(urlString.toString().trim()).openConnection();
					uc.setConnectTimeout(30 * 1000);
					uc.setReadTimeout(30 * 1000);
					int responseCode = uc.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
						StringBuffer responseXml = new StringBuffer();
						String responseLine;
						while ((responseLine = reader.readLine()) != null) {
							responseXml.append(responseLine);
						}
						SAXParserFactory spf = SAXParserFactory.newInstance();
						spf.setNamespaceAware(true);
						SAXParser sp = spf.newSAXParser();
						XMLReader xr = sp.getXMLReader();
						xr.setContentHandler(xmlHandler);
						InputSource src = new InputSource(new StringReader(responseXml.toString()));
						xr.parse(src);
						// Only a server-reported failure returns early here; a success falls
						// through past the catches to the flag updates below.
						if (!xmlHandler.isSuccess()) {
							mServerError = xmlHandler.getError();
							FlurryAgent.onError("QuizScreen: Server returned false", "", xmlHandler.getError());
							return FAILURE_SUBMIT;
						}
					}
					else{
						return DEFAULT;
					}				
				}
			}
			catch (UnsupportedEncodingException e) {
				FlurryAgent.onError("QuizScreenException", e.getLocalizedMessage(), e.toString());
				return DEFAULT;
			}
			catch(UnknownHostException e){
				FlurryAgent.onError("QuizScreenException", e.getLocalizedMessage(), e.toString());
				return NO_NETWORK;
			}
			catch (SocketException e){
				FlurryAgent.onError("QuizScreenException", e.getLocalizedMessage(), e.toString());
				return NO_NETWORK;
			}
			catch(MalformedURLException e){
				FlurryAgent.onError("QuizScreenException", e.getLocalizedMessage(), e.toString());
				return DEFAULT;
			}
			catch (IOException e) {
				FlurryAgent.onError("QuizScreenException", e.getLocalizedMessage(), e.toString());
				return NO_NETWORK;
			}
			catch (Exception e){
				FlurryAgent.onError("QuizScreenException", e.getLocalizedMessage(), e.toString());
				return DEFAULT;
			}
			// Reached after a successful submit or after skipping an empty one; the flags are
			// committed here and again in the handler.
			SharedPreferences sPref2 = getSharedPreferences(PREF, MODE_PRIVATE);
			SharedPreferences.Editor ed = sPref2.edit();
			ed.putBoolean(NEW_RESULT_RESULTTAB, true);
			ed.putBoolean(NEW_RESULT_RANKTAB, true);
			ed.commit();
			return SUCCESS_SUBMIT;
		}
		// Reached only when there is no active, connected network; nothing is sent.
		FlurryAgent.onError("QuizScreen: ConnectivityManager-No Network", "", "");
		return NO_NETWORK;
	}
}
