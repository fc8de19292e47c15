/*
 * Registers a user for the quiz from a form holding name, email and location. Input is validated
 * on the UI thread, then a background thread sends it to the registration server and parses the
 * XML reply. The thread's result code goes to mHandler, which runs on the main thread, dismisses
 * the progress dialog, and then either stores the uid and details in shared preferences and opens
 * TabHostActivity, or shows the dialog for that code. validate() must succeed before
 * registerThread() runs, because it is what fills mName, mEmail and mLocation.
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
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/*
 * Activity for registering for the Quiz
 */
public class QuizRegistrationScreen extends Activity {
	/**
	 * The same codes serve as results of validate() and registerThread(), as Message.what values
	 * and as showDialog ids, so they must stay distinct.
	 */
	private static final int EMPTY_FIELDS = 0;
	private static final int SUCCESS = 1;
	private static final int INVALID_EMAIL = 2;
	private static final int FAILURE = 3;
	private static final int NO_NETWORK = 4;
	private static final int DEFAULT = 5;
	private static final int INVALID_NAME = 6;
	private String mName;
	private String mEmail;
	private String mLocation;
	private ProgressDialog mProgressDialog;
	private Context mContext;
	/**
	 * Host and port are joined into the registration URL built in registerThread().
	 */
	public static final String server = "quizserver.example";
	public static final String port = "8080";
	private String mUid;
    /**
     * Set only when the server's reply reports failure; onCreateDialog reads it for FAILURE to
     * choose the duplicate-email message.
     */
    private String mServerError;
	private static final String PREF = "pref";
	private static final String REG = "reg";
	private static final String UID = "uid";
	private static final String NAME = "name";
	private static final String EMAIL = "email";
	private static final String LOCATION = "location";
	/**
	 * Obtained in onCreate; registerThread checks it for a connected network before any request is
	 * made.
	 */
	ConnectivityManager mConnectivityManager;
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there and
	 * may touch dialogs and start activities, which the worker thread cannot do.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
			SharedPreferences.Editor ed = settings.edit();
			// The registered flag is cleared on every message, so any outcome other than SUCCESS
			// leaves the app marked as not registered.
			ed.putBoolean(REG, false);
			ed.commit();
			switch (msg.what) {
			case INVALID_EMAIL:
				mProgressDialog.dismiss();
				showDialog(INVALID_EMAIL);
				break;

			case SUCCESS:
				// Reuses the same editor, so this commit replaces the false flag with true and
				// saves the uid and the entered details along with it.
				ed.putString(UID, mUid);
				ed.putBoolean(REG, true);
				ed.putString(NAME, mName);
				ed.putString(EMAIL, mEmail);
				ed.putString(LOCATION, mLocation);
				ed.commit();
				// Finishing before starting TabHostActivity keeps this screen off the back stack.
				QuizRegistrationScreen.this.finish();
				Intent i = new Intent(QuizRegistrationScreen.this, TabHostActivity.class);
				startActivity(i);
				FlurryAgent.onEvent("User successfully registered");
				mProgressDialog.dismiss();
				break;

			case EMPTY_FIELDS:
				mProgressDialog.dismiss();
				showDialog(EMPTY_FIELDS);
				break;
				
			case INVALID_NAME:
				mProgressDialog.dismiss();
				showDialog(INVALID_NAME);

			case FAILURE:
				mProgressDialog.dismiss();
				showDialog(FAILURE);
				break;

			case NO_NETWORK:
				mProgressDialog.dismiss();
				showDialog(NO_NETWORK);
				break;

			case DEFAULT:
				mProgressDialog.dismiss();
				showDialog(DEFAULT);
				break;
			}
		}
	};

	/**
	 * Registration starts only from the button; validation errors are shown by validate() itself.
	 */
	@SuppressWarnings("static-access")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quizregistrationscreen);
		FlurryAgent.onPageView();
		mContext = getApplicationContext();
        mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		Button loginButton = (Button) findViewById(R.id.log_button);
		loginButton.setText(getResources().getString(R.string.register));
		loginButton.setEnabled(true);
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				register();
				FlurryAgent.onEvent("User applied for registration");
			}
		});
	}

	@Override
	public void onStart() {

		super.onStart();
		// The analytics session is opened here and closed in onStop, so the events and errors
		// logged in between belong to one session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {

		super.onStop();

		FlurryAgent.onEndSession(this);
	}
    @Override
    protected void onResume() {
        super.onResume();
        // Moves focus to the title on each resume, so the first edit field does not take it.
        TextView t = (TextView) findViewById(R.id.quizregistrationscreen_title);
        t.setFocusableInTouchMode(true);
        t.requestFocus();
    }

	// Builds the dialog shown for each error
	protected Dialog onCreateDialog(int id) {
		// Android calls this only the first time an id is shown and then reuses that dialog, so
		// the FAILURE dialog keeps whichever message it chose on its first display.
		super.onCreateDialog(id);
		Dialog dialog = null;
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// Every dialog gets the app name as title and an OK button that only closes it; NO_NETWORK
		// replaces that button with one that also finishes the activity.
		alert.setTitle(getResources().getString(R.string.app_name)).setPositiveButton(
				getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(
							@SuppressWarnings("unused") DialogInterface dialog,
							@SuppressWarnings("unused") int which) {
					}
				});
		switch (id) {
		case EMPTY_FIELDS:
			alert.setMessage(getResources().getString(R.string.dialog_emptyfields));
			dialog = alert.create();
			break;

		case INVALID_EMAIL:
			alert.setMessage(getResources().getString(R.string.dialog_invalidemail));
			dialog = alert.create();
			break;
			
		case INVALID_NAME:
			alert.setMessage(getResources().getString(R.string.dialog_invalidname));
			dialog = alert.create();
			break;

		case FAILURE:
		    // registerThread returns FAILURE only after setting mServerError from the reply, so
		    // the text is filled on that path.
		    if(mServerError.equalsIgnoreCase("duplicate_email")){
		        alert.setMessage(getResources().getString(R.string.dialog_duplicateregistration));
		    } else {
		        alert.setMessage(getResources().getString(R.string.dialog_registrationfailure));
		    }
			dialog = alert.create();
			break;

		case NO_NETWORK:
			alert.setMessage(getResources().getString(R.string.dialog_nonetwork)).setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(
								@SuppressWarnings("unused") DialogInterface dialog,
								@SuppressWarnings("unused") int which) {
							QuizRegistrationScreen.this.finish();
						}
					});
			dialog = alert.create();
			break;

		case DEFAULT:
			alert.setMessage(getResources().getString(R.string.dialog_default));
			dialog = alert.create();
			break;
		}
		return dialog;
	}

	// Initializes the Progress Dialog to display for registration
	private void register() {
		// On failure validate() has already shown its dialog, so only the button is re-enabled
		// here.
		if (validate() == SUCCESS) {
			mProgressDialog = ProgressDialog.show(QuizRegistrationScreen.this, getResources().getString(R.string.app_name),
					getResources().getString(R.string.prog_register));
			// Network work runs off the main thread; the returned code is passed back through
			// mHandler, which dismisses mProgressDialog.
			new Thread() {
				public void run() {
					mHandler.sendEmptyMessage(registerThread());
				}
			}.start();
		} else {
			Button loginButton = (Button) findViewById(R.id.log_button);
			loginButton.setEnabled(true);
		}
	}

	// Makes the URL String, attempts to register the user and parses the
	// response
	private int registerThread() {
		// Without an active, connected network no request is attempted and NO_NETWORK is returned
		// directly.
		if (mConnectivityManager.getActiveNetworkInfo() != null && mConnectivityManager.getActiveNetworkInfo().isConnected()) {
			// The catch order matters: unknown-host, socket, encoding and malformed-URL exceptions
			// all extend IOException, so they must come before it. Host, socket and other I/O
			// failures map to NO_NETWORK, while encoding, URL and any other errors, including
			// parser ones, map to DEFAULT.
			try {
				// Each value is URL-encoded as UTF-8; for example the location "New York" is sent
				// as New+York.
				String addr = "http://" + server + ":" + port + "/register_user/android_YOUR_APP_ID?name="
							  + URLEncoder.encode(mName, "UTF-8") + "&location=" + URLEncoder.encode(mLocation, "UTF-8") + "&email="
							  + URLEncoder.encode(mEmail, "UTF-8");
				addr = addr.trim();
				URL url = new URL(addr);
				HttpURLConnection uc = (HttpURLConnection) url.openConnection();
				// Connect and read each time out after 30 s; a timeout throws an IOException
				// subtype and so ends as NO_NETWORK.
				uc.setConnectTimeout(30 * 1000);
				uc.setReadTimeout(30 * 1000);
				// Any status other than 200 returns DEFAULT without reading the body.
				if (uc.getResponseCode() == HttpURLConnection.HTTP_OK) {
					String line;
					BufferedReader reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
					StringBuffer responseXml = new StringBuffer();
					// Lines are appended without their line breaks before the whole reply is
					// parsed as one string.
					while ((line = reader.readLine()) != null) {
						responseXml.append(line);
					}
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// Do not resolve external entities from the server response
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					QuizRegistrationXMLHandler xmlHandler = new QuizRegistrationXMLHandler();
					xr.setContentHandler(xmlHandler);
					xr.parse(new InputSource(new StringReader(responseXml.toString())));
					// On success the uid is kept for the handler to save; otherwise the server's
					// error text is kept for the FAILURE dialog.
					if (xmlHandler.isSuccess() == true) {
						mUid = xmlHandler.getUid();
						return SUCCESS;
					} else {
					    mServerError = xmlHandler.getError();
					    FlurryAgent.onError("QuizRegistrationScreen: Server returned error", "", xmlHandler.getError());
						return FAILURE;
					}
				} else {
					return DEFAULT;
				}

			} catch (UnsupportedEncodingException e) {
				FlurryAgent.onError("QuizRegistrationScreenException", e.getLocalizedMessage(), e.toString());
				return DEFAULT;
			} catch (UnknownHostException e) {
				FlurryAgent.onError("QuizRegistrationScreenException", e.getLocalizedMessage(), e.toString());
				return NO_NETWORK;
			} catch (SocketException e) {
				FlurryAgent.onError("QuizRegistrationScreenException", e.getLocalizedMessage(), e.toString());
				return NO_NETWORK;
			} catch (MalformedURLException e) {
				FlurryAgent.onError("QuizRegistrationScreenException", e.getLocalizedMessage(), e.toString());
				return DEFAULT;
			} catch (IOException e) {
				FlurryAgent.onError("QuizRegistrationScreenException", e.getLocalizedMessage(), e.toString());
				return NO_NETWORK;
			} catch (Exception e) {
				FlurryAgent.onError("QuizRegistrationScreenException", e.getLocalizedMessage(), e.toString());
				return DEFAULT;
			}
		} else {
		    FlurryAgent.onError("QuizRegistrationScreen: ConnectivityManager-No Network", "", "");
			return NO_NETWORK;
		}
	}

	// Checks if all the required fields have been filled in and if the email and name are valid
	private int validate() {
		// Checks run in order (empty fields, then email format, then name) and stop at the first
		// failure, which shows its own dialog.
		int result = 0;
		EditText name = (EditText) findViewById(R.id.quizregistrationscreen_quizregistrationname);
		EditText email = (EditText) findViewById(R.id.quizregistrationscreen_quizregistrationemail);
		EditText location = (EditText) findViewById(R.id.quizregistrationscreen_quizregistrationlocation);
		if ((name.getText().toString().trim().equals("")) || (email.getText().toString().trim().equals("")) ||
			(location.getText().toString().trim().equals(""))) {
			showDialog(EMPTY_FIELDS);
			result = EMPTY_FIELDS;
		} else {
			String ePattern = ".+@.+\\.[a-z]+";
			Pattern p = Pattern.compile(ePattern);
			Matcher m = p.matcher(email.getText().toString().trim());
			if (!m.matches()) {
				showDialog(INVALID_EMAIL);
				result = INVALID_EMAIL;
			} else {
                // The name may contain only ASCII letters and whitespace: "Ab Cd" passes, but
                // "Ab2" or a name with an apostrophe fails.
                String p2 = "([a-zA-Z]|\\s)+";
                Pattern p1 = Pattern.compile(p2);
                Matcher m1 = p1.matcher(name.getText().toString().trim());
                if(!m1.matches()){
                    showDialog(INVALID_NAME);
                    result = INVALID_NAME;
                } else {
                    // The trimmed values are stored only here, so registerThread always sends the
                    // fields from the last successful validation.
                    mName = name.getText().toString().trim();
                    mEmail = email.getText().toString().trim();
                    mLocation = location.getText().toString().trim();
                    result = SUCCESS;
                }
			}
		}
		return result;
	}
}
