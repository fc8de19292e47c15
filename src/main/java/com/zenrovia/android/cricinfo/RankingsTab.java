/*
 * Shows a ranked player list fetched from a quiz server as XML, with the current user's own row
 * merged in from stored preferences. onCreate and some later onResume calls start fetchRankings,
 * which shows a progress dialog and runs fetchRankingsThread on a worker thread. The worker's
 * status code is posted to mHandler, which dismisses the dialog and either fills the list through
 * prepareList and RankAdapter or shows an error dialog whose OK button closes the activity. The
 * preference flag NEW_RESULT_RANKTAB is shared between fetches, prepareList and onResume, and
 * marks that a later resume must fetch again.
 */
package com.zenrovia.android.cricinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RankingsTab extends Activity
{
	/**
	 * Host and port are joined into the request URL in fetchRankingsThread.
	 */
	public static final String server="quiz.example";
	public static final String port="8080";
	private static final String PREF = "pref";
    private static final String UID = "uid";	
	private static final String NEW_RESULT_RANKTAB = "new_result_ranktab";
	private static final String EMAIL = "email";
	private static final String NAME = "name";
	private static final String LOCATION = "location";
	/**
	 * Replaced on the worker thread by the parsed result, then read and trimmed on the UI thread
	 * by prepareList.
	 */
	private ArrayList<Person> mPersonList = new ArrayList<Person>(); 
	private  ProgressDialog mProgressDialog;
	private ConnectivityManager mConnectivityManager;	
	private String mServerError;
	private int mOwnRank;
	 /**
	  * True only until the first onResume, which follows onCreate's own fetch, so that resume does
	  * not fetch a second time.
	  */
	 private boolean isCreated = true;
	
	//Error reporting for HTTP calls
	protected static final int SUCCESS_FETCH=0;
	/**
	 * Each code serves both as the Message.what sent to mHandler and as the dialog id given to
	 * showDialog and onCreateDialog.
	 */
	protected static final int FAILURE_FETCH=1;
	protected static final int NO_NETWORK=2;
	protected static final int DEFAULT=3;
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views and dialogs posted from the worker.
	 */
	Handler mHandler=new Handler()
	{
		public void handleMessage(Message mg)
		{
			switch(mg.what)
			{				
				case SUCCESS_FETCH:
					// An empty result skips the list setup but still dismisses the progress
					// dialog.
					if(mPersonList.size()>0)
					{
						// Must run before the adapter is built, because it may remove the user's
						// own last row.
						prepareList();
						ListView rankingsList = (ListView) findViewById(R.id.rankingtab_rankingslist);
						rankingsList.setItemsCanFocus(false);
						RankAdapter rankadapter = new RankAdapter(RankingsTab.this,mPersonList);
						rankadapter.notifyDataSetChanged();
						rankingsList.setAdapter(rankadapter);
					}
					mProgressDialog.dismiss();
				break;
				
				case FAILURE_FETCH:
					mProgressDialog.dismiss();
					showDialog(FAILURE_FETCH);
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


	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rankingstab);
        FlurryAgent.onPageView();
        
        mConnectivityManager =(ConnectivityManager) RankingsTab.this.getSystemService(Context.CONNECTIVITY_SERVICE);

		// The fetch starts before the button is wired, and the progress dialog covers the screen
		// until the result arrives.
		fetchRankings();
		
		Button logButton = (Button)findViewById(R.id.log_button);
		
		logButton.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{				
				// Logging out only finishes this activity; no preferences are cleared here.
				RankingsTab.this.finish();
				FlurryAgent.onEvent("RankingsTab: Logout Button Clicked");
			}
		});
		
    }
	@Override 
	public void onStart()
	{
		super.onStart();		
		// Paired with onEndSession in onStop so analytics sessions follow the activity's visible
		// lifetime.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		Boolean b=getSharedPreferences(PREF,MODE_PRIVATE).getBoolean(NEW_RESULT_RANKTAB, false);
		// Refetches on a later resume only when a fetch or prepareList left the flag set, for
		// example after a rank of -1.
		if(b&&!isCreated)
		{
			// The flag is cleared before fetching, so a failed fetch does not trigger another on
			// the next resume.
			SharedPreferences.Editor ed =getSharedPreferences(PREF,MODE_PRIVATE).edit();
			ed.putBoolean(NEW_RESULT_RANKTAB, false);
			ed.commit();
			fetchRankings(); 
		}
		isCreated=false;
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		
		super.onCreateDialog(id);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		Dialog dialog = null;
		// Every dialog shares this title and an OK button that finishes the activity.
		alert.setTitle(getResources().getString(R.string.app_name))
			.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				RankingsTab.this.finish();
				
			}
		});
		switch (id) 
		{
		case FAILURE_FETCH:
			alert.setMessage(getResources().getString(R.string.dialog_rankingstabfailure)); 
			dialog = alert.create();
			break;
			
		case NO_NETWORK:
			alert.setMessage(getResources().getString(R.string.dialog_nonetwork)); 
			dialog = alert.create();
			break;
			
		case DEFAULT:
			alert.setMessage(getResources().getString(R.string.dialog_default)); 
			dialog = alert.create();
			break;

		}
		// Stays null for any id outside the three error codes.
		return dialog;
	}

	
	private void fetchRankings()
	{
		// Shown on the UI thread; the handler dismisses it whatever status the worker returns.
		mProgressDialog = ProgressDialog.show(RankingsTab.this,getResources().getString(R.string.app_name),getResources().getString(R.string.prog_fetchresults));
		new Thread()
		{
			public void run()
			{
				// The blocking network call and parse stay off the UI thread; only the status code
				// crosses back through the handler.
				mHandler.sendEmptyMessage(fetchRankingsThread());
			}
		}.start();
	}
	
	@SuppressWarnings("deprecation")
	int fetchRankingsThread()
	{
    	// Stays DEFAULT when the server answers with any status other than 200, so that case shows
    	// the generic dialog.
    	int returnVal=DEFAULT;
		SharedPreferences sPref =  getSharedPreferences(PREF,MODE_PRIVATE);
		// With no stored uid an empty segment is sent in the path.
		String uid = sPref.getString(UID, "");
		HttpURLConnection conn = null;
		FetchRanksXMLHandler fetchranksxmlhandler = new FetchRanksXMLHandler();
		
		if(mConnectivityManager.getActiveNetworkInfo()!=null && mConnectivityManager.getActiveNetworkInfo().isConnected())
		{
			try{
				StringBuilder sb  = new StringBuilder();
				sb.append("http://"+server+":"+port+"/get_ranks/android_YOUR_APP_KEY/");
				// The final segment is the fixed number 10, sent after the user's uid.
				sb.append(uid+"/10");
				URL url = new URL(sb.toString().trim());
				conn = (HttpURLConnection)url.openConnection();
				// A timeout throws an IOException subclass, which the handlers below report as
				// NO_NETWORK.
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				
				if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					InputStream inputStream = conn.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
					StringBuffer responseXml = new StringBuffer();
					String responseLine;
					// readLine drops line breaks, so the XML is parsed as one joined string.
					while((responseLine = reader.readLine())!=null)
					{
						responseXml.append(responseLine);
					}
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					SAXParser sp = spf.newSAXParser();
				    XMLReader xr = sp.getXMLReader();
				    // Do not resolve external entities from the server response
				    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				    xr.setContentHandler(fetchranksxmlhandler);
				    StringReader stringReader = new StringReader(responseXml.toString()); 
				    InputSource src = new InputSource(stringReader);
				    xr.parse(src);
				    
				    
				    if(fetchranksxmlhandler.isSuccess())
				    {
				    	// A successful fetch clears the refresh flag; prepareList may set it
				    	// again.
				    	SharedPreferences.Editor ed =getSharedPreferences(PREF,MODE_PRIVATE).edit();
				    	ed.putBoolean(NEW_RESULT_RANKTAB, false);
				    	ed.commit();
				    	
				    	mPersonList = fetchranksxmlhandler.getPersonList();
				    	returnVal=SUCCESS_FETCH;
				    }
				    else
				    {
				    	// The server's error text is stored in mServerError and logged, but the
				    	// dialog shows a fixed message.
				    	mServerError=fetchranksxmlhandler.getError();
				    	FlurryAgent.onError("RankingsTab: Server returned error", "",fetchranksxmlhandler.getError());
				    	returnVal=FAILURE_FETCH;
				    }
				}
				
			}catch (UnsupportedEncodingException e)
			{
				// Catch order matters: the first five handlers all catch IOException subclasses,
				// so the specific ones must come before IOException itself.
				FlurryAgent.onError("RankingsTab",e.getLocalizedMessage(),e.toString());
				returnVal=DEFAULT;
				
			}catch (UnknownHostException e)
			{
				FlurryAgent.onError("RankingsTab",e.getLocalizedMessage(),e.toString());
				returnVal=NO_NETWORK;
				
			}catch (SocketException e)
			{
				FlurryAgent.onError("RankingsTab",e.getLocalizedMessage(),e.toString());
				returnVal=NO_NETWORK;
				
			}
			catch (MalformedURLException e)
			{
				FlurryAgent.onError("RankingsTab",e.getLocalizedMessage(),e.toString());
				returnVal=DEFAULT;
				
			}
			catch (IOException e)
			{
				FlurryAgent.onError("RankingsTab",e.getLocalizedMessage(),e.toString());
				// Any other I/O failure, including a read timeout, is treated as a network
				// problem.
				returnVal=NO_NETWORK;
				
			} catch(Exception e){
				// Catches parser setup and XML parse failures, among others.
				FlurryAgent.onError("RankingsTab",e.getLocalizedMessage(),e.toString());
				returnVal=DEFAULT;
			}
			
			
		}
		else
		{
			FlurryAgent.onError("RankingsTab: ConnectivityManager-No network", "","");
			returnVal=NO_NETWORK;
		}
		return returnVal;	
		
	}

	void prepareList()
	{
		SharedPreferences sPref =  getSharedPreferences(PREF,MODE_PRIVATE);
		String name = sPref.getString(NAME, "");
		String location = sPref.getString(LOCATION, "");
		String email = sPref.getString(EMAIL, "");
		// Runs only for a user with a stored name; the list's last entry is taken as that user's
		// own row and given the stored name, location and email.
		if(!name.equals(""))
		{		
			Person p = mPersonList.get(mPersonList.size()-1);
			
			p.setName(name);
			p.setLocation(location);
			p.setEmail(email);
			mPersonList.set(mPersonList.size()-1, p);
			
			TextView attempts = (TextView)findViewById(R.id.rankingstab_attempts);
			
			// With three or fewer entries the own row is kept and the list is only sorted.
			if(mPersonList.size()>3)
			{
				// Attempts still needed before ranking, e.g. a minimum of 5 with 3 made gives 2,
				// shown between the two message strings, and the own row is dropped.
				int rem = mPersonList.get(mPersonList.size()-1).getMinAttempts()-mPersonList.get(mPersonList.size()-1).getUserAttempts();
				if(rem>0)
				{
					attempts.setVisibility(View.VISIBLE);
					attempts.setText(this.getResources().getString(R.string.rankingstab_attemptspre)+" "+rem+" "+this.getResources().getString(R.string.rankingstab_attemptspost));					
					mPersonList.remove(mPersonList.size()-1);
				}
				else 
				{
					// A rank of -1 after enough attempts shows a wait message and sets the flag so
					// the next resume fetches again.
					if(mPersonList.get(mPersonList.size()-1).getRank()==-1)
					{
						attempts.setText(this.getResources().getString(R.string.rankingstab_attemptwait));					
						SharedPreferences.Editor ed =getSharedPreferences(PREF,MODE_PRIVATE).edit();
						ed.putBoolean(NEW_RESULT_RANKTAB, true);
						ed.commit();
						mPersonList.remove(mPersonList.size()-1);
					}
					else
					{
						// A real rank hides the message and clears the flag.
						attempts.setVisibility(View.GONE);
						SharedPreferences.Editor ed =getSharedPreferences(PREF,MODE_PRIVATE).edit();
						ed.putBoolean(NEW_RESULT_RANKTAB, false);
						ed.commit();
						// A rank number no higher than the entry before it means the user already
						// appears among the listed entries, so the duplicate own row is removed.
						if(p.getRank()<=mPersonList.get(mPersonList.size()-2).getRank())
							mPersonList.remove(mPersonList.size()-1);
					}
				}
			}
			else
			{
				// The order comes from Person's own compareTo.
				Collections.sort(mPersonList);
			}
		}
	}
	
	private class RankAdapter extends BaseAdapter implements ListAdapter 
	{
		/**
		 * Holds the list object passed in, so later removals from mPersonList also change what
		 * this adapter shows.
		 */
		Context mContext;
		ArrayList<Person> mPersons = new ArrayList<Person>();
		
		
		public RankAdapter(Context mcontext,ArrayList<Person> mpersons)
		{	
			mContext = mcontext;
			mPersons = mpersons;
		}
		
		public int getCount() {
			return mPersons.size();
		}

		public Object getItem(int position) {
			return mPersons.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the id, because rows have no stable key.
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			
			// Inflates a fresh row on every call and does not reuse convertView.
			View vi=RankingsTab.this.getLayoutInflater().inflate(R.layout.rankingstable,null);
			TextView name = (TextView)vi.findViewById(R.id.name);
			TextView rank = (TextView)vi.findViewById(R.id.rank);
			TextView location = (TextView)vi.findViewById(R.id.location);
			name.setTextSize(15);
			rank.setTextSize(15);
			location.setTextSize(15);	
			
			Person tempPerson = mPersons.get(position);
			String userEmail=RankingsTab.this.getSharedPreferences(PREF, MODE_PRIVATE).getString(EMAIL, "");
			// The user's own row is found by a case-insensitive match against the stored email and
			// drawn with a light gray background.
			if((userEmail.equalsIgnoreCase(tempPerson.getEmail())))
			{
				vi.setBackgroundColor(Color.LTGRAY);
			}
			name.setText(tempPerson.getName());
			rank.setText(String.valueOf(tempPerson.getRank()));
			location.setText(tempPerson.getLocation());

			return vi;
		}
	}
	
}
