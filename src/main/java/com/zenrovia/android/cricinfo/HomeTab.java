/*
 * Shows a home screen of six quiz-category buttons for the user whose id is kept in shared
 * preferences, loading the categories from a quiz server over HTTP. onCreate calls fetchCategory,
 * and so does onResume once mHandler has handled its first message; fetchCategory shows a progress
 * dialog and runs fetchCategoryThread on a new thread. That method does the request and SAX parse,
 * fills the shared fields mCategory and isCategory, and returns a code that mHandler turns into
 * either wired buttons or an error dialog from onCreateDialog. A button click starts QuizScreen
 * for a result, and onActivityResult keeps per-category played counts that the next click may pass
 * back to QuizScreen. Flurry records page views, sessions, clicks and errors throughout.
 */
package com.zenrovia.android.cricinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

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

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/* Error Report : Report All the Exceptions that can  occur using flurry
 *   Automated Stats : Count the Number of events that occur
*/
public class HomeTab extends Activity
{
    /*VARIABLE DECLARATION */
    private String mServerError;
    private Context mContext;
    /**
     * Set by the worker thread to whether the latest fetch received any category, and read by the
     * handler.
     */
    private boolean isCategory = false;

    /**
     * Shared-preferences key for the user id. An empty value, which is the default when the key is
     * absent, means neither onCreate nor onResume starts a fetch.
     */
    private static final String UID = "uid";
    private static final String NO_MORE_QUESTIONS = "no_more_questions";
    @SuppressWarnings("unused")
    public static final String server = "mobile.quizserver.example";
    public static final String port = "8080";
    /**
     * Intent extra key under which each click passes the category name to QuizScreen. The category
     * id goes under a second extra whose key is the name itself.
     */
    private static final String CATEGORY = "category";



    protected static final String FILE = "file";
    protected static final String REG = "reg";

    /* DIALOG DISPSLAY VALUES */
    private static final int DEFAULT = 1;
    /**
     * These codes are returned by fetchCategoryThread, become Message.what for mHandler, and are
     * reused as dialog ids for showDialog. NO_NETWORK covers both a missing connection and most
     * I/O errors during the request.
     */
    private static final int NO_NETWORK = 2;
    /**
     * FAILURE means the server answered with status 200 but its XML reported an error.
     */
    private static final int FAILURE = 3;

    /**
     * SUCCESS has no dialog of its own; onCreateDialog returns null for this id.
     */
    private static final int SUCCESS = 0;
    /**
     * Name of the private shared-preferences file that holds the user id.
     */
    private static final String PREF = "pref";



    private Bitmap[] mCategoryBitmap;


    /**
     * Obtained once in onCreate and queried on the worker thread for the active network before
     * each request.
     */
    ConnectivityManager mConnectivityManager;



    /**
     * Progress dialog of the current fetch. fetchCategory replaces it on each fetch and every
     * handler case dismisses it, so while it is showing, a fetch is still in progress.
     */
    private ProgressDialog mProgressDialog;
    private String[] mCategorString;


    // Played counts per category as reported back by the quiz screen
    int playedcat6,playedcat5,playedcat4,playedcat3,playedcat2,playedcat1,total;


    /**
     * Stays true until mHandler handles its first message. onResume runs right after onCreate,
     * which has already started a fetch, so it skips its own fetch while this is set. Later
     * resumes, such as returning from QuizScreen, fetch again to refresh the counts.
     */
    private boolean firstFetch = true;

    // Instantiate the handle which shows the Dialog
    Handler mHandler = new Handler()
    {
        // Runs on the main thread because this Handler is created in a field initializer while the
        // activity is built on that thread. Only code on that thread may touch the buttons and
        // dialogs, which is why the worker thread sends a code here instead of updating views
        // itself.
        public void handleMessage(Message message)          // Function defining the actions to be performed on receiving a Message
        {
            // Cleared for every code, failures included, so each later onResume starts a new
            // fetch.
            firstFetch = false;
        switch (message.what)
            {

                // Reads mCategory entries 0 to 5, so when isCategory is set the list needs at
                // least six categories; entries after the sixth get no button. Each button gets
                // its own drawable, white text, the category name and a click listener.
                case SUCCESS:   // Success : Displays Category Buttons, dimmed when no questions remain
                    if (isCategory)
                    {
                        final Button category1 = (Button) findViewById(R.id.category1);
                        final Button category2 = (Button) findViewById(R.id.category2);
                        final Button category3 = (Button) findViewById(R.id.category3);
                        final Button category4 = (Button) findViewById(R.id.category4);
                        final Button category5 = (Button) findViewById(R.id.category5);
                        final Button category6 = (Button) findViewById(R.id.category6);

                        category1.setBackgroundResource(R.drawable.first);
                        category1.setTextColor(Color.WHITE);
                        category1.setText(mCategory.get(0).getName());
                        // A remaining count of zero dims the background to alpha 155 of 255, about
                        // 61 percent. The button stays enabled, so the click still reaches the
                        // listener, which then shows the all-answered alert. mutate() gives this
                        // button its own drawable state, so the alpha does not spread to other
                        // views that share the same drawable resource.
                        if(mCategory.get(0).getRemaining()==0 )
                        {
                            category1.setEnabled(true);
                            category1.getBackground().mutate().setAlpha(155);
                        }else{
                            category1.setEnabled(true);
                            category1.getBackground().mutate().setAlpha(0xFF);
                        }
                        // The listener reads mCategory when it is clicked, not when it was set.
                        // After a later fetch replaces the list, the click uses the new entry at
                        // the same index.
                        category1.setOnClickListener(new OnClickListener()              // Click on any one of the Category button
                        {
                            public void onClick(View arg0)
                            {
                                if (mCategory.get(0).getRemaining() != 0)
                                {


                                    Intent i = new Intent(HomeTab.this, QuizScreen.class);
                                    String id = mCategory.get(0).getId();   // Selection of the Category ID
                                    i.putExtra(CATEGORY, mCategory.get(0).getName());   // Including the Category name in *i*
                                    // The id is stored under a key equal to the category name. To
                                    // read it back, the name sent under CATEGORY serves as the
                                    // key.
                                    i.putExtra(mCategory.get(0).getName(), id);
                                    total=mCategory.get(0).getTotal();
                                    // Sends the played count returned by the last QuizScreen run
                                    // instead of the server's only when it is larger than the
                                    // server's and both are below the total. Example: server 4,
                                    // local 7, total 20 sends 7. Local 20 with total 20 fails the
                                    // second test and sends the server's 4. Local 0, before any
                                    // result, fails the first test for any server count of 0 or
                                    // more.
                                    if(playedcat1 > mCategory.get(0).getPlayed() && mCategory.get(0).getTotal() > playedcat1 && mCategory.get(0).getTotal() > mCategory.get(0).getPlayed())

                                    {
                                        i.putExtra("played", playedcat1);
                                    }else
                                    {
                                        i.putExtra("played", mCategory.get(0).getPlayed());
                                    }
                                    i.putExtra("total",mCategory.get(0).getTotal());

                                    FlurryAgent.onEvent(mCategory.get(0).getName() + " clicked");       // Flurry: Counting the number of clicks on Particular category

                                    // Request code 100. onActivityResult does not check this
                                    // value; it tests the result code instead.
                                    startActivityForResult(i, 100);                               // For the Request code : 100
                                }
                                else
                                {
                                    // Shown when the category has no questions left. The Ok button
                                    // only closes this alert, and the activity stays open.
                                    new AlertDialog.Builder(HomeTab.this).setTitle("Cricket Genius").setMessage("You have answered all questions in this category." + "We add questions regularly check it out in one week.")
                                            .setNeutralButton("Ok", new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int which)
                                                {

                                                }
                                            }).show();
                                }
                            }

                        });

                        // Same steps as the first button, using entry 1 and playedcat2. The extras
                        // are added in a different order, which gives the same Intent.
                        category2.setBackgroundResource(R.drawable.second);
                        category2.setTextColor(Color.WHITE);
                        category2.setText(mCategory.get(1).getName());
                        if(mCategory.get(1).getRemaining()==0 )
                        {
                            category2.setEnabled(true);
                            category2.getBackground().mutate().setAlpha(155);
                        }else{
                            category2.setEnabled(true);
                            category2.getBackground().mutate().setAlpha(0xFF);
                        }
                        category2.setOnClickListener(new OnClickListener()              // Click on any one of the Category button
                        {
                            public void onClick(View arg0)
                            {
                                if (mCategory.get(1).getRemaining() != 0)
                                {

                                    Intent i = new Intent(HomeTab.this, QuizScreen.class);
                                    String id = mCategory.get(1).getId();   // Selection of the Category ID
                                    i.putExtra(CATEGORY, mCategory.get(1).getName());   // Including the Category name in *i
                                    i.putExtra("total",mCategory.get(1).getTotal());
                                    // Same played-count rule as the first button, with playedcat2
                                    // and entry 1.
                                    if(playedcat2 > mCategory.get(1).getPlayed() && mCategory.get(1).getTotal() > playedcat2 && mCategory.get(1).getTotal() > mCategory.get(1).getPlayed())
                                    {
                                        i.putExtra("played", playedcat2);
                                    }else
                                    {
                                        i.putExtra("played", mCategory.get(1).getPlayed());
                                    }

                                    i.putExtra(mCategory.get(1).getName(), id);
                                    FlurryAgent.onEvent(mCategory.get(1).getName() + " clicked");       // Flurry: Counting the number of clicks on Particular category

                                    startActivityForResult(i, 100);                               // For the Request code : 100
                                }
                                else
                                {
                                    new AlertDialog.Builder(HomeTab.this).setTitle("Cricket Genius").setMessage("You have answered all questions in this category." + "We add questions regularly check it out in one week.")
                                            .setNeutralButton("Ok", new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int which)
                                                {

                                                }
                                            }).show();
                                }
                            }

                        });

                        // Same steps as the first button, using entry 2 and playedcat3.
                        category3.setBackgroundResource(R.drawable.third);
                        category3.setTextColor(Color.WHITE);
                        category3.setText(mCategory.get(2).getName());

                        if(mCategory.get(2).getRemaining()==0 )
                        {
                            category3.setEnabled(true);
                            category3.getBackground().mutate().setAlpha(155);
                        }else{
                            category3.setEnabled(true);
                            category3.getBackground().mutate().setAlpha(0xFF);
                        }
                        category3.setOnClickListener(new OnClickListener()              // Click on any one of the Category button
                        {
                            public void onClick(View arg0)
                            {
                                if (mCategory.get(2).getRemaining() != 0)
                                {

                                    Intent i = new Intent(HomeTab.this, QuizScreen.class);
                                    String id = mCategory.get(2).getId();   // Selection of the Category ID
                                    i.putExtra(CATEGORY, mCategory.get(2).getName());   // Including the Category name in *i*
                                    if(playedcat3 > mCategory.get(2).getPlayed() && mCategory.get(2).getTotal() > playedcat3 && mCategory.get(2).getTotal() > mCategory.get(2).getPlayed())
                                    {
                                        i.putExtra("played", playedcat3);
                                    }else
                                    {
                                        i.putExtra("played", mCategory.get(2).getPlayed());
                                    }

                                    i.putExtra("total",mCategory.get(2).getTotal());
                                    i.putExtra(mCategory.get(2).getName(), id);
                                    FlurryAgent.onEvent(mCategory.get(2).getName() + " clicked");       // Flurry: Counting the number of clicks on Particular category
                                    startActivityForResult(i, 100);                               // For the Request code : 100
                                }
                                else
                                {
                                    new AlertDialog.Builder(HomeTab.this).setTitle("Cricket Genius").setMessage("You have answered all questions in this category." + "We add questions regularly check it out in one week.")
                                            .setNeutralButton("Ok", new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int which)
                                                {

                                                }
                                            }).show();
                                }
                            }

                        });

                        // Same steps as the first button, using entry 3 and playedcat4.
                        category4.setBackgroundResource(R.drawable.fourth);
                        category4.setTextColor(Color.WHITE);
                        category4.setText(mCategory.get(3).getName());

                        if(mCategory.get(3).getRemaining()==0 )
                        {

                            category4.setEnabled(true);
                            category4.getBackground().mutate().setAlpha(155);
                        }else{

                            category4.setEnabled(true);
                            category4.getBackground().mutate().setAlpha(0xFF);
                        }
                        category4.setOnClickListener(new OnClickListener()              // Click on any one of the Category button
                        {
                            public void onClick(View arg0)
                            {
                                if (mCategory.get(3).getRemaining() != 0)
                                {


                                    Intent i = new Intent(HomeTab.this, QuizScreen.class);
                                    String id = mCategory.get(3).getId();   // Selection of the Category ID
                                    i.putExtra(CATEGORY, mCategory.get(3).getName());   // Including the Category name in *i
                                    i.putExtra(mCategory.get(3).getName(), id);

                                    if(playedcat4 > mCategory.get(3).getPlayed() &&mCategory.get(3).getTotal() > playedcat4 && mCategory.get(3).getTotal() > mCategory.get(3).getPlayed())
                                    {
                                        i.putExtra("played", playedcat4);
                                    }else
                                    {
                                        i.putExtra("played", mCategory.get(3).getPlayed());
                                    }
                                    i.putExtra("total",mCategory.get(3).getTotal());
                                    FlurryAgent.onEvent(mCategory.get(3).getName() + " clicked");       // Flurry: Counting the number of clicks on Particular category
                                    startActivityForResult(i, 100);                               // For the Request code : 100
                                }
                                else
                                {
                                    new AlertDialog.Builder(HomeTab.this).setTitle("Cricket Genius").setMessage("You have answered all questions in this category." + "We add questions regularly check it out in one week.")
                                            .setNeutralButton("Ok", new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int which)
                                                {

                                                }
                                            }).show();

                                }
                            }

                        });

                        // Same steps as the first button, using entry 4 and playedcat5.
                        category5.setBackgroundResource(R.drawable.fifth);
                        category5.setTextColor(Color.WHITE);
                        category5.setText(mCategory.get(4).getName());

                        if(mCategory.get(4).getRemaining()==0 )
                        {

                            category5.setEnabled(true);
                            category5.getBackground().mutate().setAlpha(155);
                        }else{

                            category5.setEnabled(true);
                            category5.getBackground().mutate().setAlpha(0xFF);
                        }

                        category5.setOnClickListener(new OnClickListener()
                        {
                            public void onClick(View arg0)
                            {
                                if (mCategory.get(4).getRemaining() != 0)
                                {

                                    Intent i = new Intent(HomeTab.this, QuizScreen.class);
                                    String id = mCategory.get(4).getId();   // Selection of the Category ID
                                    if(playedcat5 > mCategory.get(4).getPlayed() && mCategory.get(4).getTotal() > playedcat5 && mCategory.get(4).getTotal() > mCategory.get(4).getPlayed())
                                    {
                                        i.putExtra("played", playedcat5);
                                    }else
                                    {
                                        i.putExtra("played", mCategory.get(4).getPlayed());
                                    }
                                    i.putExtra("total",mCategory.get(4).getTotal());
                                    i.putExtra(CATEGORY, mCategory.get(4).getName());   // Including the Category name in *i
                                    i.putExtra(mCategory.get(4).getName(), id);
                                    FlurryAgent.onEvent(mCategory.get(4).getName() + " clicked");       // Flurry: Counting the number of clicks on Particular category
                                    startActivityForResult(i, 100);                               // For the Request code : 100
                                }
                                else
                                {
                                    new AlertDialog.Builder(HomeTab.this).setTitle("Cricket Genius").setMessage("You have answered all questions in this category.We add questions regularly check it out in one week.")
                                            .setNeutralButton("Ok", new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int which)
                                                {

                                                }
                                            }).show();

                                }
                            }

                        });

                        // Same steps as the first button, using entry 5 and playedcat6.
                        category6.setBackgroundResource(R.drawable.sixth);
                        category6.setTextColor(Color.WHITE);
                        category6.setText(mCategory.get(5).getName());
                        if(mCategory.get(5).getRemaining()==0 )
                        {
                            category6.setEnabled(true);
                            category6.getBackground().mutate().setAlpha(155);
                        }else{
                            category6.setEnabled(true);
                            category6.getBackground().mutate().setAlpha(0xFF);
                        }
                        category6.setOnClickListener(new OnClickListener()             // Click on any one of the Category button
                        {
                            public void onClick(View arg0)
                            {
                                if (mCategory.get(5).getRemaining() != 0)
                                {
                                    Intent i = new Intent(HomeTab.this, QuizScreen.class);
                                    String id = mCategory.get(5).getId();   // Selection of the Category ID
                                    i.putExtra(CATEGORY, mCategory.get(5).getName());   // Including the Category name in *i*
                                    i.putExtra(mCategory.get(5).getName(), id);
                                    if(playedcat6 > mCategory.get(5).getPlayed() && mCategory.get(5).getTotal() > playedcat6 && mCategory.get(5).getTotal() > mCategory.get(5).getPlayed())
                                    {
                                        i.putExtra("played", playedcat6);
                                    }else
                                    {
                                        i.putExtra("played", mCategory.get(5).getPlayed());
                                    }
                                    i.putExtra("total",mCategory.get(5).getTotal());
                                    FlurryAgent.onEvent(mCategory.get(5).getName() + " clicked");
                                    startActivityForResult(i, 100);
                                }
                                else
                                {
                                    new AlertDialog.Builder(HomeTab.this).setTitle("Cricket Genius").setMessage("You have answered all questions in this category." + "We add questions regularly check it out in one week.")
                                            .setNeutralButton("Ok", new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                }
                                            }).show();

                                }
                            }

                        });
                    }
                    // Dismissed on SUCCESS whether or not buttons were built. With isCategory
                    // false, the buttons keep their layout state or the labels from an earlier
                    // successful fetch.
                    mProgressDialog.dismiss();
                    break;

                case DEFAULT:
                    mProgressDialog.dismiss();
                    // showDialog builds the dialog through onCreateDialog the first time an id is
                    // used and reuses that dialog afterwards. Its Ok button finishes the activity.
                    showDialog(DEFAULT);                // Displays the Alert Dialog for a general failure
                    break;

                case NO_NETWORK:
                    mProgressDialog.dismiss();
                    showDialog(NO_NETWORK);             // Displays the Alert Dialog for No  Network on the phone
                    break;

                case FAILURE:
                    mProgressDialog.dismiss();
                    showDialog(FAILURE);                // Displays the Alert Dialog for an error reported by the server
                    break;

            }

        }
    };

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // setContentView must come before any findViewById, which returns null for views not yet
        // inflated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hometab);
        // Counts one Flurry page view each time the activity is created.
        FlurryAgent.onPageView();
        mContext = getApplicationContext();         // Get Context
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);    // Check for the Connectivity of the phone
        // Returns the empty default when no user id was stored. In that case no fetch starts, and
        // the buttons stay as the layout defines them.
        String uid = getSharedPreferences(PREF, MODE_PRIVATE).getString(UID, "");                       //   Fetch User ID from shared preference

        if(!uid.equals(""))
        {
            fetchCategory(uid);
        }
        // Logging out only ends this activity; the stored user id is left in preferences.
        final Button logButton = (Button) findViewById(R.id.logout_button);    // Logout Button
        logButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                FlurryAgent.onEvent("HomeTab: Logout Button Clicked");            // Flurry: Count the number of clicks of Logout Button
                finish();
            }
        });

        final Button share = (Button)findViewById(R.id.share);
        share.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // Shares a plain-text message through ACTION_SEND with a chooser. The chooser
                // lists activities that accept text/plain, not only email apps.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT," Cricket Genius");
                emailIntent.putExtra(Intent.EXTRA_TEXT,"This is a Cricket Trivia game to check how well you know your cricket.  Compete with fellow players and make it to the top 10 on the rankings' board."+" \n" +"https://market.android.com/details?id=com.zenrovia.android.cricinfo&feature=search_result");
                try
                {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                }
               catch (ActivityNotFoundException ex)
                {
                    // Reached when no activity can take the chooser intent. The toast uses the
                    // application context because it needs no window of its own.
                    Toast.makeText(getApplicationContext(), "There is no email client installed.", Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 100 updates the counts. Other results, including RESULT_CANCELED
        // (0) from a back press, leave them unchanged.
        if(resultCode== 100)
        {
            String category = data.getExtras().getString("category");
            // The returned name is compared with each of the six current category names, which
            // needs six entries in mCategory. A name that matches none changes nothing, and
            // duplicate names would update every match.
            if(category.equals(mCategory.get(0).getName()))
                playedcat1=data.getExtras().getInt("played");

        if(category.equals(mCategory.get(1).getName()))
            playedcat2=data.getExtras().getInt("played");

        if(category.equals(mCategory.get(2).getName()))
            playedcat3=data.getExtras().getInt("played");

        if(category.equals(mCategory.get(3).getName()))
            playedcat4=data.getExtras().getInt("played");

        if(category.equals(mCategory.get(4).getName()))
            playedcat5=data.getExtras().getInt("played");

        if(category.equals(mCategory.get(5).getName()))
            playedcat6=data.getExtras().getInt("played");
        }

    }
    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with onEndSession in onStop, so each visible period of the activity forms one
        // Flurry session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");    //  StartSession Method
    }

    /**
     * Ends the Flurry session
     */
    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);                 // Stop Session and End
    }

    protected void onPause()
    {
        super.onPause();

    }

    protected void onResume()
    {
        super.onResume();

        if  ( ! firstFetch)
        {
            String uid = getSharedPreferences(PREF, MODE_PRIVATE).getString(UID, "");
            // With no stored user id, resuming does not fetch.
            if(!uid.equalsIgnoreCase(""))
            {
                   fetchCategory(uid);
            }
        }
    }

    /**
    * Function to display a Alert Dialog with a single button
    */

    protected Dialog onCreateDialog(int id)
    {
    super.onCreateDialog(id);
    // One builder serves all three error ids. Its positive button finishes the activity, so
    // acknowledging any error dialog ends this screen.
    AlertDialog.Builder alert = new AlertDialog.Builder(HomeTab.this);
    alert.setTitle(getResources().getString(R.string.app_name)).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
    {
    public void onClick(DialogInterface dialog, int which)
    {
        finish();
    }
    });
    AlertDialog alertDialog;
    switch (id)
    {
        case DEFAULT:
        {
            alert.setMessage(getResources().getString(R.string.dialog_default));
            alertDialog=alert.create();
        }
            return alertDialog;
        case NO_NETWORK:
        {
            alert.setMessage(getResources().getString(R.string.dialog_nonetwork));
            alertDialog=alert.create();
        }
            return alertDialog;
        case FAILURE:
        {
            alert.setMessage(getResources().getString(R.string.dialog_hometabfailure));
            alertDialog=alert.create();
        }
            return alertDialog;
    }
        // Any other id, including SUCCESS, gets no dialog.
        return  null;
    }

    /**
     * Must be called on the main thread because it shows a dialog. The network request and parse
     * run on a new thread for each call, and their result reaches the views only through the
     * message sent to mHandler.
     */
    private void fetchCategory(final String uid)
    {
        // Each fetch opens a progress dialog, which the handler dismisses. While it shows, a fetch
        // is still running and brings the counts this call would, so no second one starts.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            return;
        // ProgressDialog.show both creates and shows the dialog. The handler dismisses it whatever
        // code comes back.
        mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.app_name), getResources().getString(R.string.prog_fetchcategory));             // Shows the progress dialog while fetching content
        new Thread()
        {
            public void run() {
                // The code returned by fetchCategoryThread becomes message.what, so mHandler picks
                // its case from it.
                mHandler.sendEmptyMessage(fetchCategoryThread(uid));            // Fetches all category from server and passes message to handler
            }
        } .start();
    }

    /**
     * Written on the worker thread by fetchCategoryThread, which clears it and then replaces it
     * with the parser's list. It is read on the main thread by the handler, the click listeners
     * and onActivityResult. Entry i drives button i+1 and playedcat(i+1).
     */
    ArrayList<Category> mCategory = new ArrayList<Category>();

    /**
     * Blocks on network I/O, so it runs only on the thread started by fetchCategory. It returns
     * NO_NETWORK without a request when no network is connected, SUCCESS when the server's XML
     * reports success, FAILURE with mServerError set when the XML reports an error, and DEFAULT
     * for a non-200 status. Exceptions map to codes in the catch blocks below.
     */
    private int fetchCategoryThread(final String uid)
    {


        InputStream inputStream = null;
        int nStatus;
        NetworkInfo ni = mConnectivityManager.getActiveNetworkInfo();


        // getActiveNetworkInfo returns null when there is no default network at all, and a
        // non-null but disconnected value while a network is still connecting. Both cases return
        // NO_NETWORK.
        if (ni == null || !ni.isConnected())
        {
            FlurryAgent.onError("HomeTab: ConnectivityManager-No Network", "", "");
            return NO_NETWORK;
        }
        else
        {
            try
            {
                  // The path is the fixed endpoint, then the app key segment, then the user id
                  // appended as is without URL encoding.
                  String s = "http://" + server + ":" + port + "/get_question_categories"
                        + "/android_" + "YOUR_APP_KEY" + "/" + uid;

                URL url = new URL(s.trim());
                HttpURLConnection uc = (HttpURLConnection) url.openConnection();
                // Each timeout is 30000 ms, so a stalled server fails after about 30 s on connect
                // or on any single read. A timeout arrives as SocketTimeoutException, which is an
                // IOException, and maps to NO_NETWORK.
                uc.setConnectTimeout(30000);
                uc.setReadTimeout(30000);
                // getResponseCode opens the connection and sends the request, so most network
                // exceptions surface here.
                nStatus = uc.getResponseCode();

                if (nStatus == HttpURLConnection.HTTP_OK)
                {
                inputStream = uc.getInputStream();
                // With no charset given, the reader decodes with the platform default. readLine
                // drops line breaks, so the lines are joined with nothing between them; text that
                // spans lines inside one element is run together.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                StringBuffer responseXml = new StringBuffer();
                while ((line = reader.readLine()) != null)
                {
                    responseXml.append(line);
                }
                SAXParserFactory spf = SAXParserFactory.newInstance();          // Get SAX Parser Factory
                // Namespace awareness makes the parser pass a namespace URI and local name for
                // each element to the content handler.
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();                              // Create the SAX parser
                XMLReader xr = sp.getXMLReader();
                try
                {
                    // Do not resolve external entities in the server response
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                }
                catch (SAXException e)
                {
                    // Reader does not support these features; it keeps its defaults
                }

                FetchCategoryXMLHandler xmlHandler = new FetchCategoryXMLHandler();       // Create a new ContentHandler and apply it to the XML-Reader
                xr.setContentHandler(xmlHandler);
                // Parses the buffered string, so parsing starts only after the whole response has
                // been read. Malformed XML throws SAXException, which reaches the last catch and
                // returns DEFAULT.
                xr.parse(new InputSource(new StringReader(responseXml.toString())));

                // Cleared before the result is checked, so after a FAILURE the list the handler
                // and listeners read is empty. On success it is replaced by the parser's list.
                mCategory.clear();                                               // clearing the category arraylist

                if (xmlHandler.isSuccess())
                {
                    mCategory = xmlHandler.getCategoryList();                          // get all category from the parsing categoryid handler

                    // Set when at least one category arrived, cleared otherwise. The SUCCESS
                    // branch builds buttons only when it is set, and only dismisses the progress
                    // dialog otherwise.
                    if(mCategory.size()>0)
                    {
                        isCategory=true;
                    }
                    else
                    {
                        isCategory=false;
                    }
                    return SUCCESS;
                }
                else                                                         // the server reported an error
                {
                    // The FAILURE dialog shows a fixed resource string, not this server message.
                    mServerError = xmlHandler.getError();                               // including error message to *mServerError
                    FlurryAgent.onError("HomeTab: Server returned error", "", xmlHandler.getError());
                    return FAILURE;
                }
            }
                // A status other than 200 reaches this line without reading the body.
                return DEFAULT;
            }
            catch (UnsupportedEncodingException e)
        {
            // UnsupportedEncodingException, UnknownHostException, SocketException and
            // MalformedURLException all extend IOException. They must be caught before the
            // IOException block, or the compiler rejects the later catches as already covered.
            // Each catch logs the exception's localized message and toString to Flurry.
            FlurryAgent.onError("HomeTabException", e.getLocalizedMessage(), e.toString());
            return DEFAULT;
        }
        catch (UnknownHostException e)
        {
            FlurryAgent.onError("HomeTabException", e.getLocalizedMessage(), e.toString());
            // A failed host lookup maps to NO_NETWORK and shows the same dialog as having no
            // connection.
            return NO_NETWORK;
        }
            catch (SocketException e)
            {
                FlurryAgent.onError("HomeTabException", e.getLocalizedMessage(), e.toString());
                // Covers refused or reset connections; ConnectException extends SocketException.
                return NO_NETWORK;
            }
            catch (MalformedURLException e)
            {
                FlurryAgent.onError("HomeTabException", e.getLocalizedMessage(), e.toString());
                return DEFAULT;
            }
        catch (IOException e)
        {
            FlurryAgent.onError("HomeTabException", e.getLocalizedMessage(), e.toString());
            // Any other I/O error, including read or connect timeouts, maps to NO_NETWORK.
            return NO_NETWORK;
        }
        catch (Exception e)
        {
            FlurryAgent.onError("HomeTabException", e.getLocalizedMessage(), e.toString());
            // Any other exception returns DEFAULT and the general failure dialog. Examples are a
            // SAXException from bad XML and a ParserConfigurationException from parser setup.
            return DEFAULT;
        }
        }
    }
}
