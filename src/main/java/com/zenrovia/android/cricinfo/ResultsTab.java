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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * This class fetches requested number of results from the server in every request with the help of uid.
 * It then display in a list which show whether the given answer is correct or wrong. Then the detail result
 * of each question can be fetch by clicking on the list item.
 * And when the user clicks on more button then it fetches new results which is current page number + 1.
 */

public class ResultsTab extends Activity {

	protected static final int SUCCESS_FETCH = 0;
	protected static final int NO_NETWORK = 1;
	protected static final int DEFAULT = 2;
	private static final int FAILURE = 3;
	private static final String PREF = "pref";
	private static final String UID = "uid";
	private static final String NEW_RESULT_RESULTTAB = "new_result_resulttab";
	public static final String server = "quiz.example";
	public static final String port = "8080";
	private ConnectivityManager mConnectivityManager;
	private ProgressDialog mProgressDialog;
	/**
	 * The fetch thread appends to this list and the UI thread reads it. Each ResultAdapter gets a
	 * copy taken on the UI thread, so the list view never sees its data change behind its back.
	 */
	private ArrayList<Quiz> mQuiz = new ArrayList<Quiz>();
	/**
	 * 1-based page number in the URL. Both the More button and the detail chain advance it.
	 */
	private int mPageCount = 1;
	private int mTotalCount = 0;
	private String mServerError;
	private boolean isQuizList = false; 
	/**
	 * Stays true until the first handler message, so the first onResume does not refetch what
	 * onCreate already requested.
	 */
	private boolean isCreated = true;
	/**
	 * Index in mQuiz of the next result the detail-screen chain will open, always one past the
	 * result last shown.
	 */
	int totalAttempt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resultstab);

		//getting connectivity manager object
		mConnectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

		//fetching results
		fetchResults(mPageCount);

		totalAttempt=0;

		//getting reference to the resultslist from layout
		ListView result = (ListView)findViewById(R.id.resultslist);
		//setting click listener on it
		result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				FlurryAgent.onEvent("ResultTab: ListItem Clicked");
				if(mQuiz.size()>0)
				{
					Quiz tempQuiz = mQuiz.get(position);
					// Example: clicking position 3 opens item 3 and leaves totalAttempt at 4.
					totalAttempt = position;
					//starting activity to show details of each result
					Intent i = new Intent(ResultsTab.this, ResultTabDetailScreen.class);
					i.putExtra("Question", tempQuiz.getQuestion());
					i.putExtra("GivenAnswer", tempQuiz.getGivenAnswerString());
					i.putExtra("CorrectAnswer", tempQuiz.getCorrectAnswerString());
					Log.i("position clicked", "as    "+position);
					startActivityForResult(i,10);
					totalAttempt++;
					
					//if total attempt is multiple of 5 then increase the page count and fetch 5 new results
					if(totalAttempt%5==0)
					{
						fetchResults(++mPageCount);
						Log.i("Total attempt in %5", "as  "+totalAttempt);
					}
				}
			}
		});

		//getting reference to the logout button from layout
		Button logButton = (Button)findViewById(R.id.logout_button);
		logButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//close ResultsTab activity
				finish();
				FlurryAgent.onEvent("ResultsTab: Logout Button Clicked");
			}
		});

		//getting reference to the more button from layout
		final Button more = (Button)findViewById(R.id.more_button);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("ResultsTab: More Button Clicked");
				//disabling more button
				more.setEnabled(false);
				//fetching results of next page
				fetchResults(++mPageCount);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==10)
		{
			if(data.getExtras().getString("website").equals("true") && mQuiz.size()>0)
			{
				// If item totalAttempt is not in the list yet, the last shown result is reopened
				// with noMore. This happens when the page fetch is still running or the server has
				// no more.
				if(mQuiz.size()>totalAttempt)
				{
					Quiz tempQuiz = mQuiz.get(totalAttempt);
					Log.i("mQuiz size", "  "+mQuiz.size());
					Log.i("Total attempt", "as  "+totalAttempt);
					Intent i2 = new Intent(ResultsTab.this, ResultTabDetailScreen.class);
					i2.putExtra("Question", tempQuiz.getQuestion());
					i2.putExtra("GivenAnswer", tempQuiz.getGivenAnswerString());
					i2.putExtra("CorrectAnswer", tempQuiz.getCorrectAnswerString());
					startActivityForResult(i2,10);
					totalAttempt++;
					
					//if total attempt is multiple of 5 then increase the page count and fetch 5 new results
					if(totalAttempt%5==0)
					{
						fetchResults(++mPageCount);
						Log.i("Total attempt in %5", "as  "+totalAttempt);
					}
				}
				//if there is no more results to display
				else
				{
					// totalAttempt - 1 is the result that was just shown.
					Quiz tempQuiz = mQuiz.get(totalAttempt-1);
					Log.i("Total attempt", "as  "+totalAttempt);
					Intent i2 = new Intent(ResultsTab.this, ResultTabDetailScreen.class);
					i2.putExtra("Question", tempQuiz.getQuestion());
					i2.putExtra("GivenAnswer", tempQuiz.getGivenAnswerString());
					i2.putExtra("CorrectAnswer", tempQuiz.getCorrectAnswerString());
					i2.putExtra("noMore", true);
					// It is started without a result request, so the next-result chain ends here.
					startActivity(i2);
				}
			}
		}
	}

	//method executes on starting of the activity
	@Override
	public void onStart()
	{
		super.onStart();
		//start a Flurry session
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	//method executes on closing of the activity
	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		//getting shared preferences
		final SharedPreferences mSharedPreferences = getSharedPreferences(PREF, Context.MODE_PRIVATE);
		//getting new quiz status, whether a new result has come or not 
		Boolean isNewResult = mSharedPreferences.getBoolean(NEW_RESULT_RESULTTAB, false);
		//if there is new result and this is not the first time this activity has come on foreground
		if(isNewResult && !isCreated)
		{
			//resetting page count to 1
			mPageCount = 1;
			//clearing previous list
			mQuiz.clear();
			isCreated = false;
			
			//getting reference to more button from the layout
			Button more = (Button)findViewById(R.id.more_button);
			//enabling it
			more.setEnabled(true);
			
			//setting new quiz status to false
			SharedPreferences.Editor ed = getSharedPreferences(PREF,Context.MODE_PRIVATE).edit();
			ed.putBoolean(NEW_RESULT_RESULTTAB, false);
			// Cleared right away so later resumes do not reload again.
			ed.commit();
			
			fetchResults(mPageCount);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		AlertDialog ad = null;
		alert.setTitle(getResources().getString(R.string.app_name))
		.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				//close ResultsTab activity
				finish();
			}
		});
		// Dialog ids are the same codes fetchResultsThread returns. An id not listed here returns
		// null. Every dialog's OK closes this activity.
		switch (id) {
		case NO_NETWORK:
			alert.setMessage(getResources().getString(R.string.dialog_nonetwork));
			ad = alert.create();
			break;
		case DEFAULT:
			alert.setMessage(getResources().getString(R.string.dialog_default));
			ad = alert.create();
			break;
		case FAILURE:
			alert.setMessage(getResources().getString(R.string.dialog_resulttabfailure));
			ad = alert.create();
			break;
		}
		return ad;
	}

	/**
	 * fetchResults method displays the progress dialog and call fetchResultsThread method which then executes
	 * in a separate thread 
	 * @param PageNum page number of result that has to fetched e.g. If page count is 1 then it will fetch 5
	 * 			  result starting from 1st result else it will fetch 5 result starting from ((pagecount-1)*5)+1
	 */
	void fetchResults(final int PageNum)
	{
		// Must run on the UI thread. The handler dismisses this dialog for every result code, so
		// each code needs a case there. A fetch started while an earlier one runs keeps its dialog.
		if (mProgressDialog == null || !mProgressDialog.isShowing())
			mProgressDialog = 
				ProgressDialog.show(ResultsTab.this, getResources().getString(R.string.app_name), getResources().getString(R.string.prog_fetchresults));

		Thread t = new Thread()
		{
			@Override
			public void run() {
				// mHandler was created on the UI thread, so handleMessage runs there and may touch
				// views.
				mHandler.sendEmptyMessage(fetchResultsThread(PageNum));
			}
		};
		t.start();
	}

	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			isCreated = false;
			Button more = (Button)findViewById(R.id.more_button);
			ListView result = (ListView)findViewById(R.id.resultslist);
			switch(msg.what)
			{
			case SUCCESS_FETCH:
				if(isQuizList)
				{
					result.setAdapter(new ResultAdapter(ResultsTab.this, new ArrayList<Quiz>(mQuiz)));
					// More stays enabled only while fewer results are loaded than the server's
					// total. Example: 10 loaded of 12 keeps it on.
					if(mQuiz.size()>=mTotalCount)
						more.setEnabled(false);
					else
						more.setEnabled(true);
				}
				else
				{
					// A successful reply with an empty list disables More.
					more.setEnabled(false);
				}
				//dismissing progress dialog
				mProgressDialog.dismiss();
				break;

			case NO_NETWORK:
				more.setEnabled(false);
				//dismissing progress dialog
				mProgressDialog.dismiss();
				showDialog(NO_NETWORK);
				break;

			case DEFAULT:
				more.setEnabled(false);
				//dismissing progress dialog
				mProgressDialog.dismiss();
				showDialog(DEFAULT);
				break;
			case FAILURE:
				more.setEnabled(false);
				//dismissing progress dialog
				mProgressDialog.dismiss();
				//displaying dialog
				showDialog(FAILURE);
				break;
			}
		}

	};

	/**
	 * fetchResultsThread executes in a separate thread. According to the XML response it
	 * returns the message to a handler which then updates the UI according to the response.
	 * Fetches run one at a time: a page waits for an earlier one still loading.
	 */
	synchronized int fetchResultsThread(int PageNum){
		//fetching stored shared preferences
		SharedPreferences sPref = getSharedPreferences(PREF, Context.MODE_PRIVATE);
		String uid = sPref.getString(UID, "");

		//instantiating xml handler
		FetchResultsXMLHandler xmlHandler = new FetchResultsXMLHandler();

		//if end user has network connection available
		if(mConnectivityManager.getActiveNetworkInfo()!=null && mConnectivityManager.getActiveNetworkInfo().isConnected())
		{
			HttpURLConnection uc;
			try {
				int HandlerMessageWhat = DEFAULT;
				//creating fetch_results url
				StringBuilder urlString = new StringBuilder();
				urlString.append("http://");
				urlString.append(server);
				urlString.append(":");
				urlString.append(port);
				urlString.append("/get_results/YOUR_APP_KEY/");
				urlString.append(uid);
				urlString.append("/");
				urlString.append(PageNum);
				// The URL ends in <uid>/<page>/5, where 5 is the page size. Example: page 3 asks
				// for results 11-15, since (3-1)*5+1 = 11.
				urlString.append("/5");
				URL url = new URL(urlString.toString().trim());

				//opening url connection
				uc = (HttpURLConnection)url.openConnection();

				// 30 s each for connect and read. A timeout is an IOException and maps to
				// NO_NETWORK.
				uc.setConnectTimeout(30000);
				uc.setReadTimeout(30000);
				int response = uc.getResponseCode(); 
				//if response code is 200
				if(response == HttpURLConnection.HTTP_OK)
				{
					//getting response through buffered reader
					BufferedReader reader = new BufferedReader(new InputStreamReader(uc.getInputStream()));
					StringBuffer responseXml = new StringBuffer();
					String line = null;
					while((line = reader.readLine())!=null)
					{
						// readLine drops line breaks, so lines are joined with no separator.
						responseXml.append(line);
					}

					//parsing xml
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					SAXParser parser = spf.newSAXParser();
					XMLReader xr = parser.getXMLReader();
					//not resolving external entities where the parser supports it
					try {
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception featureException) {
						//parser does not support these features
					}
					xr.setContentHandler(xmlHandler);
					xr.parse(new InputSource(new StringReader(responseXml.toString())));
					if(xmlHandler.isSuccess())
					{
						HandlerMessageWhat = SUCCESS_FETCH;
						//setting new_quiz status to false
						SharedPreferences.Editor ed = getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
						ed.putBoolean(NEW_RESULT_RESULTTAB, false);
						ed.commit();
						// New pages are appended after earlier ones, so list position matches
						// result order. A first page starts the list anew.
						if(PageNum==1)
							mQuiz.clear();
						if(mQuiz.size()==0)
							mQuiz.addAll(xmlHandler.getQuizList());
						else
							mQuiz.addAll(mQuiz.size(), xmlHandler.getQuizList());
						if(mQuiz.size()>0)
						{
							isQuizList= true;
							int tempCount = xmlHandler.getCount();
							// A count of -1 keeps the previous total in place.
							if(tempCount!=-1)
								mTotalCount = tempCount;
						}
						else
						{
							isQuizList= false;
						}
					}
					else
					{
						HandlerMessageWhat =  FAILURE;
						mServerError = xmlHandler.getError();
						FlurryAgent.onError("ResultsTab: Server returned error", "", xmlHandler.getError());
					}
					return HandlerMessageWhat;
				}
			} 
			catch (UnsupportedEncodingException e) {
				FlurryAgent.onError("ResultssTab", e.getLocalizedMessage(), e.toString());
				return DEFAULT;
			}
			catch (UnknownHostException e) {
				FlurryAgent.onError("ResultssTab", e.getLocalizedMessage(), e.toString());
				return NO_NETWORK;
			}
			catch (SocketException e) {
				FlurryAgent.onError("ResultssTab", e.getLocalizedMessage(), e.toString());
				return NO_NETWORK;
			}
			catch (MalformedURLException e) {
				FlurryAgent.onError("ResultssTab", e.getLocalizedMessage(), e.toString());
				return DEFAULT;
			} 
			catch (IOException e) {
				FlurryAgent.onError("ResultssTab", e.getLocalizedMessage(), e.toString());
				return NO_NETWORK;
			}
			catch(Exception e)
			{
				FlurryAgent.onError("ResultssTab", e.getLocalizedMessage(), e.toString());
				return DEFAULT;
			}
		}
		else
		{
			// With no active connection, no request is made.
			FlurryAgent.onError("ResultssTab: ConnectivityMagager-No Network", "", "");
			return NO_NETWORK;
		}
		// Reached only for a non-200 response code.
		return DEFAULT;
	}

	/** This class is the subclass of BaseAdapter which acts as the base adapter for result list.
	 */
	private class ResultAdapter extends BaseAdapter
	{
		private ArrayList<Quiz> quizList = new ArrayList<Quiz>();
		private Context context;

		ResultAdapter(Context context,ArrayList<Quiz> list)
		{
			this.context = context;
			this.quizList = list;
		}

		@Override
		public int getCount() {
			return quizList.size();
		}

		@Override
		public Object getItem(int position) {
			return quizList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LayoutInflater inflator = getLayoutInflater();
			View view = inflator.inflate(R.layout.resulttab_list_item, null);
			TextView text = (TextView)view.findViewById(R.id.text1);
			ImageView image = (ImageView)view.findViewById(R.id.image);
			text.setTextSize(15);
			Quiz tempQuiz = quizList.get(position);
			String question = tempQuiz.getQuestion();
			if(tempQuiz.isCorrect())
				image.setImageResource(R.drawable.tick);
			else
				image.setImageResource(R.drawable.finalwrong);
			// Long questions are cut to 25 characters plus "...". Example: a 40-character question
			// shows 28 characters.
			if(question.length()>25)
				text.setText(question.substring(0, 25).concat("..."));
			else
				text.setText(question);
			return view;
		}

	}
}
