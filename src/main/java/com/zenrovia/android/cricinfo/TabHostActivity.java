/*
 * Hosts four tabs and, on every resume, reads a serialized list of solved quizzes from the app's
 * private file storage on a worker thread, then sends their ids and given answers to a quiz server
 * in one GET request. The worker reports an outcome code through mHandler, which runs on the main
 * thread, dismisses the progress dialog shown in openFileThread, and for error codes opens a
 * dialog built by onCreateDialog. When the server accepts the answers, the stored list is replaced
 * by an empty one and two preference flags are set. An analytics session is opened in onStart and
 * closed in onStop.
 */
package com.zenrovia.android.cricinfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TabHost;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class TabHostActivity extends TabActivity {
	/**
	 * Outcome codes, used both as the what of Handler messages and as dialog ids; DEFAULT, which
	 * is 0, is also the starting result of a submit.
	 */
	private static final int NO_NETWORK = 1;
	private static final int SUCCESS_SUBMIT = 2;
	private static final int SUCCESS_FILE_READ = 3;
	private static final int FAIL_FILE_READ = 4;
	private static final int FAILURE = 5;
	private static final int DEFAULT = 0;

	/**
	 * Replaced on the worker thread by the list read from FILE, then read by submitAnswersThread
	 * on that same thread.
	 */
	private ArrayList<Quiz> mSolvedQuiz = new ArrayList<Quiz>();
	private ProgressDialog mProgressDialog;
	/**
	 * Preference keys set to true together after a successful submit.
	 */
	private static final String NEW_RESULT_RESULTTAB = "new_result_resulttab";
	private static final String NEW_RESULT_RANKTAB = "new_result_ranktab";
	/**
	 * Name of the private file passed to openFileInput, openFileOutput and getFileStreamPath.
	 */
	public static final String FILE = "file";
	public static final String server = "quiz.example";
    public static final String port = "8080";
    /**
     * Holds the error text from the response handler when the server does not report success.
     */
    private String mServerError;
	/**
	 * Every code dismisses the progress dialog. NO_NETWORK, FAILURE and DEFAULT then show a dialog,
	 * whose OK button finishes the activity.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NO_NETWORK:
				mProgressDialog.dismiss();
				showDialog(NO_NETWORK);
				break;
			case SUCCESS_SUBMIT:
				mProgressDialog.dismiss();
				break;
			case SUCCESS_FILE_READ:
				mProgressDialog.dismiss();
				break;
			case FAIL_FILE_READ:
				mProgressDialog.dismiss();
				break;
			case FAILURE:
				mProgressDialog.dismiss();
				showDialog(FAILURE);
				break;
			case DEFAULT:
				mProgressDialog.dismiss();
				showDialog(DEFAULT);
				break;
			}
		}
	};
	/**
	 * Name of the preferences file and the key of the user id; a missing id becomes an empty path
	 * segment in the submit URL.
	 */
	private String PREF = "pref";
	private String UID = "uid";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tabhostactivity);
		TabHost tabHost = getTabHost();

		TabHost.TabSpec spec;
		Intent intent;

		// Home Tab
		intent = new Intent(this, HomeTab.class);
		spec = tabHost
				.newTabSpec("Home")
				.setIndicator(
						getResources().getString(R.string.hometab_title),
						getResources().getDrawable(R.drawable.home))
				.setContent(intent);
		tabHost.addTab(spec);

		// Results Tab
		intent = new Intent(this, ResultsTab.class);
		spec = tabHost
				.newTabSpec("Results")
				.setIndicator(
						getResources().getString(R.string.resultstab_title),
						getResources().getDrawable(R.drawable.result))
				.setContent(intent);
		tabHost.addTab(spec);

		// Rankings Tab
		intent = new Intent(this, RankingsTab.class);
		spec = tabHost
				.newTabSpec("Rankings")
				.setIndicator(
						getResources().getString(R.string.rankingstab_title),
						getResources().getDrawable(R.drawable.rank))
				.setContent(intent);
		tabHost.addTab(spec);

		// Help Tab
		intent = new Intent(this, HelpTab.class);
		spec = tabHost
				.newTabSpec("Help")
				.setIndicator(getResources().getString(R.string.helptab_title),
						getResources().getDrawable(R.drawable.help))
				.setContent(intent);
		tabHost.addTab(spec);

		tabHost.setCurrentTab(0);
		// Indexes 0 to 3 match the four tabs added above, so adding or removing a tab means
		// changing these lines; the height is in pixels.
		tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = 60;
		tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = 60;
		tabHost.getTabWidget().getChildAt(2).getLayoutParams().height = 60;
		tabHost.getTabWidget().getChildAt(3).getLayoutParams().height = 60;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground retries sending any answers still stored.
		this.openFileThread();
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
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		File F = new File(FILE);
		F.delete();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// One builder serves all ids; an id with no case returns null, so no dialog is shown.
		super.onCreateDialog(id);
		Dialog dia = null;
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(this.getResources().getString(R.string.app_name))
				.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								TabHostActivity.this.finish();
							}
						});
		switch (id) {
		case NO_NETWORK:
			alert.setMessage(getResources().getString(R.string.dialog_nonetwork));
			dia = alert.create();
			break;
		case DEFAULT:
			alert.setMessage(getResources().getString(R.string.dialog_default));
			dia = alert.create();
			break;
		case FAILURE:
			alert.setMessage(getResources().getString(R.string.dialog_tabhostactivityfailure));
			dia = alert.create();
			break;
			}
		return dia;
	}

	void openFileThread() {
		// While the dialog shows, an earlier read and submit is still running and does this work.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			return;
		mProgressDialog = ProgressDialog
				.show(this,this.getResources().getString(R.string.app_name), this.getResources()
						.getString(R.string.prog_submitanswers));
		Thread check = new Thread() {
			public void run() {
				try {
					ObjectInputStream ois = new ObjectInputStream(
							TabHostActivity.this.openFileInput(FILE));
					try {
						// A missing file on first use, or contents that are not a list, throws
						// into the catch below.
						mSolvedQuiz = (ArrayList<Quiz>) ois.readObject();
					} finally {
						ois.close();
					}
					// The stored list is kept until the server has taken it, so answers that fail
					// to reach it are sent again on a later resume.
					TabHostActivity.this.submitAnswers();
				} catch (Exception e) {
					// Any failure reading the file only dismisses the progress dialog. No message
					// is shown, and the unreadable file is deleted.
					mHandler.sendEmptyMessage(FAIL_FILE_READ);
					// Resolves to the same private file that openFileInput opened.
					File toBeDeleted = getFileStreamPath(FILE);
					if (toBeDeleted.exists()) {
						toBeDeleted.delete();
					}
				}
			}
		};
		check.start();
	}

	private void submitAnswers() {
		// Runs on the worker thread; the code travels to the main thread as the message what.
		mHandler.sendEmptyMessage(submitAnswersThread());
	}

	private int submitAnswersThread() {
		int result = DEFAULT;
		SharedPreferences sPref = getSharedPreferences(PREF, MODE_PRIVATE);
		String uid = sPref.getString(UID, "");
		SubmitAnswerXMLHandler xmlHandler = new SubmitAnswerXMLHandler();

		try {
			StringBuilder urlString = new StringBuilder(); 
			// The request path is submit_answers, the key, the uid, then ids and answers. For ids
			// 7 and 9 with answers 2 and 4, the loops build 7,9, then 7,9/2,4, then 7,9/2,4,
			// giving .../uid/7,9/2,4.
			urlString.append("http://"+server+":"+port+"/" + "submit_answers" + "/"
					+ "YOUR_API_KEY" + "/" + uid + "/");
			// With an empty list no request is made and the result is SUCCESS_SUBMIT, which only
			// dismisses the progress dialog.
			if (mSolvedQuiz.size() > 0) {
				Iterator<Quiz> itQ = mSolvedQuiz.iterator();
				while (itQ.hasNext()) {
					Quiz tempQuiz = itQ.next();
					urlString.append(tempQuiz.getId() + ",");
				}

				// Turns the trailing comma after the last id into the slash that separates ids
				// from answers.
				urlString.replace(urlString.toString().length() - 1,
						urlString.toString().length(), "/");

				Iterator<Quiz> itA = mSolvedQuiz.iterator();
				while (itA.hasNext()) {
					Quiz tempQuiz = itA.next();
					urlString.append(tempQuiz.getGivenAnswer() + ",");
				}
				// Removes the trailing comma after the last answer.
				urlString.replace(urlString.toString().length() - 1,
						urlString.toString().length(), "");

				URL url = new URL(urlString.toString().trim());
				URLConnection uc = url.openConnection();
				// A connect or read timeout throws an IOException subclass that is not a
				// SocketException, so it ends in the IOException clause as NO_NETWORK.
				uc.setConnectTimeout(30000);
				uc.setReadTimeout(30000);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(uc.getInputStream()));
				StringBuffer responseXml = new StringBuffer();
				String line;
				// readLine drops line breaks, so the XML is parsed as one joined line.
				while ((line = reader.readLine()) != null) {
					responseXml.append(line);
				}
				SAXParserFactory fac = SAXParserFactory.newInstance();
				fac.setNamespaceAware(true);
				SAXParser sax = fac.newSAXParser();
				XMLReader xr = sax.getXMLReader();
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
					// parser does not support these features; parse as before
				}
				xr.setContentHandler(xmlHandler);
				xr.parse(new InputSource(new StringReader(responseXml
						.toString())));
				// Only this branch touches the stored file, so on any other outcome the same
				// answers are sent again on the next resume.
				if (xmlHandler.isSuccess()) {
					result = SUCCESS_SUBMIT;
					// The answers are sent: the stored list is overwritten with an empty one.
					ObjectOutputStream oos = new ObjectOutputStream(openFileOutput(FILE, MODE_PRIVATE));
					oos.writeObject(new ArrayList<Quiz>());
					oos.close();
					// commit writes synchronously, and this is on the worker thread, not the main
					// thread.
					SharedPreferences.Editor ed = getSharedPreferences(PREF, MODE_PRIVATE).edit();
					ed.putBoolean(NEW_RESULT_RESULTTAB, true);
					ed.putBoolean(NEW_RESULT_RANKTAB, true);
					ed.commit();
				} else {
					mServerError = xmlHandler.getError();
					// Returns at once, without an analytics error report, and the handler shows
					// the FAILURE dialog.
					return FAILURE;
				}
			}else{
				result = SUCCESS_SUBMIT;
			}
		} catch (UnsupportedEncodingException e) {
			 // UnsupportedEncodingException and MalformedURLException are IOException subclasses.
			 // They are caught ahead of the IOException clause so that they map to DEFAULT rather
			 // than NO_NETWORK. UnknownHostException and SocketException also come first and map
			 // to NO_NETWORK.
			 FlurryAgent.onError("TabHostActivityException", e.getLocalizedMessage(),
			 e.toString());
			result = DEFAULT;
		} catch (UnknownHostException e) {
			 FlurryAgent.onError("TabHostActivityException", e.getLocalizedMessage(),
			 e.toString());
			result = NO_NETWORK;
		} catch (SocketException e) {
			 FlurryAgent.onError("TabHostActivityException", e.getLocalizedMessage(),
			 e.toString());
			result = NO_NETWORK;
		} catch (MalformedURLException e) {
			 FlurryAgent.onError("TabHostActivityException", e.getLocalizedMessage(),
			 e.toString());
			result = DEFAULT;
		} catch (IOException e) {
			 // Any other I/O error, including a timeout or an error status from the server, is
			 // reported as no network.
			 FlurryAgent.onError("TabHostActivityException", e.getLocalizedMessage(),
			 e.toString());
			result = NO_NETWORK;
		} catch (Exception e) {
			 // Parser setup and SAX parse errors are not IOExceptions and fall here as DEFAULT.
			 FlurryAgent.onError("TabHostActivityException", e.getLocalizedMessage(),
			 e.toString());
			result = DEFAULT;
		}

		return result;
	}
}
