/*
 * Lets the player edit and post a prepared message. onCreate fills the text box from the Tweet_str
 * preference and wires the button to post. post configures a client from the app's consumer pair
 * and the access token and secret saved under Twitter_seting, then sends the status in the
 * background.
 */
package com.belvolio.mousou2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The tweet screen: shows Tweet_str and posts it with the access token that MainActivity stored.
 * It never returns RESULT_OK, since MainActivity reads every RESULT_OK as a login result.
 */
public class Tweet extends Activity {

	private String consumer_key =  "YOUR_CONSUMER_KEY" ;
	private String consumer_secret = "YOUR_CONSUMER_SECRET";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tweet);
		final EditText edit = (EditText) findViewById(R.id.editText1);
		edit.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("Tweet_str", ""));
		findViewById(R.id.tweet).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				post(edit.getText().toString());
			}
		});
	}

	private void post(final String text) {
		// A token that was never saved is read as null.
		SharedPreferences pref = getSharedPreferences("Twitter_seting", MODE_PRIVATE);
		ConfigurationBuilder confbuilder = new ConfigurationBuilder();
		confbuilder.setOAuthConsumerKey(consumer_key)
		.setOAuthConsumerSecret(consumer_secret)
		.setOAuthAccessToken(pref.getString("oauth_token", null))
		.setOAuthAccessTokenSecret(pref.getString("oauth_token_secret", null));
		final Twitter twitter = new TwitterFactory(confbuilder.build()).getInstance();
		// The post runs off the main thread; its outcome comes back on it.
		new AsyncTask<Void, Void, TwitterException>() {
			@Override
			protected TwitterException doInBackground(Void... params) {
				try {
					twitter.updateStatus(text);
					return null;
				} catch (TwitterException e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(TwitterException e) {
				if (e == null) {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Tweet.this);
					// Tweet_type 1 earns the tweet bonus flag; other types post without setting
					// it.
					if (sp.getInt("Tweet_type", 0) == 1) {
						sp.edit().putInt("Tweet_B", 1).commit();
					}
					finish();
				} else {
					// On failure the screen stays open so the user can try again; the toast
					// prefers the service's own error message.
					Toast.makeText(Tweet.this, e.isErrorMessageAvailable() ? e.getErrorMessage() : e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
}
