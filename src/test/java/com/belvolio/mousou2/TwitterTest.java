/*
 * Runs MainActivity.Tweet() through the TwitterLogin and Tweet screens with Robolectric, against a
 * TwitterStub started before each test. Each test sets the default preferences that the tweet flow
 * reads (Tweet_str, Tweet_type) and then walks the started activities by hand. logIn builds
 * TwitterLogin from MainActivity's started intent, follows the authorize page's redirect over
 * HTTP, gives the callback to the web view client and delivers the result back to MainActivity.
 * openTweet builds the Tweet screen from the next started intent. await covers the work done off
 * the main thread, and every test checks the outcome itself after waiting.
 */
package com.belvolio.mousou2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** MainActivity.Tweet() through TwitterLogin and Tweet against the Twitter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
	private TwitterStub stub;
	/**
	 * The stub's status count taken at setup; newStatuses counts only what came after it, so posts
	 * made before this test are ignored.
	 */
	private int posted;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		stub = TwitterStub.start();
		posted = stub.statuses().size();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void tweetLogsInThenPostsThePreparedText() throws Exception {
		prefs().edit().putString("Tweet_str", "成功！ #新型中二病 ").putInt("Tweet_type", 1).commit();
		// logIn returns main, whose login result has started the Tweet screen; openTweet takes
		// that intent.
		Tweet tweet = openTweet(logIn(null));
		assertEquals("成功！ #新型中二病 ", ((EditText) tweet.findViewById(R.id.editText1)).getText().toString());
		tweet.findViewById(R.id.tweet).performClick();
		// Posting finishes asynchronously, and await does not fail on a timeout, so the assertion
		// on the next line is what fails if the screen never closes.
		await(tweet::isFinishing);
		assertTrue(tweet.isFinishing());
		assertNotEquals(Activity.RESULT_OK, shadowOf(tweet).getResultCode());
		assertEquals(List.of("成功！ #新型中二病"), newStatuses());
		// A type 1 post sets the Tweet_B counter to 1.
		assertEquals(1, prefs().getInt("Tweet_B", 0));
	}

	/** Connected: the next tweet skips the login (no bonus for a reply, type 2); disconnected: it logs in again. */
	@Test
	public void secondTweetSkipsLoginUntilDisconnected() throws Exception {
		logIn(null);
		shadowOf(main).getNextStartedActivityForResult();
		prefs().edit().putString("Tweet_str", "@chara hi").putInt("Tweet_type", 2).commit();
		// There is no await here: while connected, the Tweet screen must be started synchronously,
		// or openTweet finds no intent and fails.
		main.Tweet();
		Tweet tweet = openTweet(main);
		tweet.findViewById(R.id.tweet).performClick();
		await(tweet::isFinishing);
		assertEquals(List.of("@chara hi"), newStatuses());
		assertEquals(0, prefs().getInt("Tweet_B", 0));

		main.disconnectTwitter();
		main.Tweet();
		// Once disconnected, the login start comes asynchronously, so the test waits for it before
		// checking the component.
		await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		assertEquals(TwitterLogin.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void emptyTweetIsRefusedWithTheReason() throws Exception {
		prefs().edit().putInt("Tweet_type", 1).commit();
		Tweet tweet = openTweet(logIn(null));
		((EditText) tweet.findViewById(R.id.editText1)).setText("");
		tweet.findViewById(R.id.tweet).performClick();
		// The service's error text arrives as a toast, and the screen stays open.
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Missing required parameter: status.", ShadowToast.getTextOfLatestToast());
		assertFalse(tweet.isFinishing());
		assertEquals(List.of(), newStatuses());
		assertEquals(0, prefs().getInt("Tweet_B", 0));
	}

	@Test
	public void deniedLoginLeavesTheAppLoggedOut() throws Exception {
		// The extra query makes the stub deny the login; logIn then expects RESULT_CANCELED and
		// does not wait for a Tweet start.
		logIn("&deny=1");
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		// The status preference stays empty, so the app still counts as logged out.
		assertEquals("", main.getSharedPreferences("Twitter_seting", Activity.MODE_PRIVATE).getString("status", ""));
	}

	/** No request token (the service can't be reached): the reason is shown and no login page opens. */
	@Test
	public void failedRequestTokenShowsTheReason() throws Exception {
		String url = System.getProperty("twitter4j.oauth.requestTokenURL");
		// The bad path makes the request-token call fail. The finally block restores the property
		// so that later tests reach the stub again.
		System.setProperty("twitter4j.oauth.requestTokenURL", url.replace("/oauth/", "/none/"));
		try {
			main.Tweet();
			await(() -> ShadowToast.getLatestToast() != null);
		} finally {
			System.setProperty("twitter4j.oauth.requestTokenURL", url);
		}
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	/** Tweet() -> TwitterLogin; the browser's part follows the authorize page to the callback. */
	private MainActivity logIn(String extra) throws Exception {
		main.Tweet();
		await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(TwitterLogin.class.getName(), login.intent.getComponent().getClassName());
		TwitterLogin page = Robolectric.buildActivity(TwitterLogin.class, login.intent).setup().get();
		WebView web = page.findViewById(R.id.twitterlogin);
		// This is the authorize URL that TwitterLogin loaded, with an optional extra query such as
		// a denial.
		String url = shadowOf(web).getLastLoadedUrl() + (extra == null ? "" : extra);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the Location header, which holds the app's callback URL,
		// can be read rather than fetched.
		c.setInstanceFollowRedirects(false);
		String callback = c.getHeaderField("Location");
		// true means the client took the callback itself, and it must also finish the page.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		assertTrue(page.isFinishing());
		assertEquals(extra == null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
		// Hands TwitterLogin's result to MainActivity, as the platform would on return.
		shadowOf(main).receiveResult(login.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		// After a success, waits for the Tweet start; after a denial there is nothing to wait for.
		await(() -> extra != null || shadowOf(main).peekNextStartedActivityForResult() != null);
		return main;
	}

	private static Tweet openTweet(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(Tweet.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Tweet.class, intent).setup().get();
	}

	private List<String> newStatuses() {
		List<String> all = stub.statuses();
		// subList is a view over the stub's list from the count saved at setup onward.
		return all.subList(posted, all.size());
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(main);
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 100 rounds of 50 ms (about 5 s), running the main looper's due tasks each
		// round.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
