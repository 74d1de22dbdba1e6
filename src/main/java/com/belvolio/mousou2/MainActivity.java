/*
 * Runs a four-tab activity whose tabs each swap the whole content layout, stores the screen size
 * and action bar in public fields for views such as MakeArmEffView, and drives Twitter OAuth.
 * Tweet() checks the "status" flag in the "Twitter_seting" preferences: when it is "available" the
 * tweet screen opens; otherwise connectTwitter fetches a request token on a worker thread and
 * opens TwitterLogin. onActivityResult then trades the returned verifier for an access token,
 * saves it and opens the tweet screen. The twitter and requestToken fields carry the login state
 * between those two steps, so they must run in the same activity instance.
 */
package com.belvolio.mousou2;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Timer;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class MainActivity extends FragmentActivity implements
		ActionBar.TabListener {

	
	 public Timer timer;
	private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
	
	private final boolean DEVELOPER_MODE = true;
	/**
	 * Cached copy of the saved "status" flag; an empty string means no login has completed.
	 */
	private String nechatterStatus;
	private Twitter twitter=null;
	private RequestToken requestToken=null;
	private String consumer_key =  "YOUR_CONSUMER_KEY" ;
	private String consumer_secret = "YOUR_CONSUMER_SECRET";
	

/**
 * Public so views inflated in this activity can reach it; MakeArmEffView hides it.
 */
public ActionBar actionBar;
	
	/**
	 * Screen width and height in pixels, set in onCreate and read by views to scale their layouts.
	 */
	public float disp_w;
	public float disp_h; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Makes the platform log policy violations such as network access on the main thread,
		// which is why the Twitter calls run on worker threads.
		StrictMode.enableDefaults();
		super.onCreate(savedInstanceState);
		
		Window window = getWindow();
		WindowManager wm = window.getWindowManager();
		Display disp = wm.getDefaultDisplay();
		
		PaintDrawable color = new PaintDrawable( Color.argb(255, 0, 0, 0) );
		window.setBackgroundDrawable(color);
		
		
		Point size = new Point();
		// Display.getSize reports the area available to the app, which can be smaller than the
		// physical panel.
		disp.getSize(size);
		disp_w = size.x;
		disp_h = size.y;
		
		this.actionBar = getActionBar();
		
		
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowHomeEnabled(false);
    	actionBar.setDisplayShowTitleEnabled(false);

		
		ActionBar.Tab tab;
		
		tab = actionBar.newTab();
		// These tags are the values onTabSelected matches to pick a layout.
		tab.setTag("1");
		tab.setText(R.string.title_section1);
		tab.setTabListener(this);
		actionBar.addTab(tab);
		
		tab = actionBar.newTab();
		tab.setTag("2");
		tab.setText(R.string.title_section2);
		tab.setTabListener(this);
		actionBar.addTab(tab);
		
		tab = actionBar.newTab();
		tab.setTag("3");
		tab.setText(R.string.title_section3);
		tab.setTabListener(this);
		actionBar.addTab(tab);
		
		tab = actionBar.newTab();
		tab.setTag("4");
		tab.setText(R.string.title_section4);
		tab.setTabListener(this);
		actionBar.addTab(tab);
		        
		setContentView(R.layout.activity_main);
		
		SharedPreferences settings = getSharedPreferences("Twitter_seting", MODE_PRIVATE);
		nechatterStatus = settings.getString("status","");

	}
	
	public void Tweet(){
		
		// Read again rather than taken from the field, because onActivityResult or
		// disconnectTwitter may have changed the preference since onCreate.
		nechatterStatus = getSharedPreferences("Twitter_seting", MODE_PRIVATE).getString("status","");
		 if(isConnected(nechatterStatus)){
				Intent i = new Intent ();
				i.setClassName("com.belvolio.mousou2", "com.belvolio.mousou2.Tweet");
				i.setAction("android.intent.action.VIEW");
				startActivityForResult(i, 0);
				
				}else{
					try { connectTwitter(); } catch (TwitterException e) {
					}		
				}
			
		
}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        // requestCode is not checked, so every RESULT_OK result starts the exchange, whichever
        // screen returned it; the exchange needs the twitter and requestToken values set by
        // connectTwitter.
        if (resultCode == RESULT_OK){
        	super.onActivityResult(requestCode, resultCode, intent);
        	// The exchange is a network call, which Android refuses on the main thread.
        	new Thread(new Runnable() { public void run() {
           	  try{
            		// The verifier comes from the "oauth_verifier" extra of the returned intent.
            		AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, intent.getExtras().getString("oauth_verifier"));
            		SharedPreferences pref = getSharedPreferences("Twitter_seting", MODE_PRIVATE);
            		SharedPreferences.Editor editor = pref.edit();
            		editor.putString("oauth_token", accessToken.getToken());
            		editor.putString("oauth_token_secret", accessToken.getTokenSecret());
            		// Setting "available" makes the next Tweet() skip the login and go straight to
            		// the tweet screen.
            		editor.putString("status", "available");
            		editor.commit();
            		
            		runOnUiThread(new Runnable() { public void run() {
            		Intent i = new Intent ();
    				i.setClassName("com.belvolio.mousou2", "com.belvolio.mousou2.Tweet");
    				startActivityForResult(i, 0);
            		}});
            	}catch (TwitterException e) {
            		showError(e);
    			}
        	}}).start();
        }
    }
    
    /** Shows why a Twitter call failed, as the tweet screen does; callable from any thread. */
    private void showError(final TwitterException e) {
    	runOnUiThread(new Runnable() { public void run() {
    		Toast.makeText(MainActivity.this, e.isErrorMessageAvailable() ? e.getErrorMessage() : e.getMessage(), Toast.LENGTH_LONG).show();
    	}});
    }
	

    private void connectTwitter() throws TwitterException {
    	ConfigurationBuilder confbuilder = new ConfigurationBuilder();
    	confbuilder.setOAuthConsumerKey(consumer_key)
    	.setOAuthConsumerSecret(consumer_secret);
    	// Each call builds a new client, so a request token from an earlier attempt is replaced.
    	twitter = new TwitterFactory(confbuilder.build()).getInstance();
    	// Passed as the OAuth callback that the authorization page redirects to after the user
    	// approves.
    	final String CALLBACK_URL = "myapp://oauth";
    	// The request is a network call, which Android refuses on the main thread; the login
    	// screen is started back on the main thread.
    	new Thread(new Runnable() { public void run() {
    	try {
			requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
		} catch (TwitterException e) {
			e.printStackTrace();
			// Without a request token there is no login page to open.
			showError(e);
			return;
		}
		runOnUiThread(new Runnable() { public void run() {
		Intent intent = new Intent(MainActivity.this, TwitterLogin.class);
		intent.putExtra("auth_url",requestToken.getAuthorizationURL());
		startActivityForResult(intent, 0);
		}});
    	}}).start();
    	}
    
    private final boolean isConnected(String nechatterStatus) {
    	// Checks for null first, so a missing status counts as not connected.
    	if (nechatterStatus!=null&&nechatterStatus.equals("available")) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
	/**
	 * Removes the token, secret and status, so the next Tweet() starts the OAuth flow again.
	 */
	public void disconnectTwitter(){
		SharedPreferences pref = getSharedPreferences("Twitter_seting", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove("oauth_token");
		editor.remove("oauth_token_secret");
		editor.remove("status");
		editor.commit();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The key is present only if onSaveInstanceState stored the selected tab index.
		if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
			getActionBar().setSelectedNavigationItem(
					savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getActionBar()
				.getSelectedNavigationIndex());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		
		// Each branch replaces the entire content view, so any views from the previous layout are
		// dropped.
		if (tab.getTag() == "1"){
			setContentView(R.layout.activity_main);
			
		}else if(tab.getTag() == "2"){
			setContentView(R.layout.armlist);
			
		}else if(tab.getTag() == "3"){
			setContentView(R.layout.record);
			
		}else if(tab.getTag() == "4"){
			setContentView(R.layout.belvolio);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

}
