/*
 * Static entry point that wraps a chat web service for a host Android app. setup() must run first:
 * it prepares the preference store and HTTP client, then creates the singleton that holds the
 * application context and client ID. sharedClient() and everything that calls it throw
 * NakamapIllegalStateException until then. The access token lives in PreferenceStore under
 * "token". Most static API methods send that token as a form-encoded POST through ApiClient, and a
 * callback wrapper adapts the response for the caller's NakamapApiCallback. The WebView hook
 * shouldStartLoadingUrl routes intercepted URLs to token capture, chat screens, the share chooser,
 * the JS bridge or e-mail.
 */
package com.melvodor.nakamap.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.melvodor.nakamap.sdk.activity.NakamapActivity;
import com.melvodor.nakamap.sdk.api.ApiClient;
import com.melvodor.nakamap.sdk.api.PreferenceStore;
import com.melvodor.nakamap.sdk.api.UnreadObserver;
import com.melvodor.nakamap.sdk.api.UserInfo;
import com.melvodor.nakamap.sdk.api.Actions;
import com.melvodor.nakamap.sdk.client.HttpResponseCallback;
import com.melvodor.nakamap.sdk.exception.NakamapIllegalStateException;
import com.melvodor.nakamap.sdk.exception.NakamapInvalidInvitaionPrameterException;
import com.melvodor.nakamap.sdk.media.ImagePicker;
import com.melvodor.nakamap.sdk.media.JsBridge;
import com.melvodor.nakamap.sdk.util.Logger;
import com.melvodor.nakamap.sdk.util.ResourceUtils;
import com.melvodor.nakamap.sdk.util.ScreenCapture;
import com.melvodor.nakamap.sdk.util.SdkInitializer;
import com.melvodor.nakamap.sdk.util.UrlParams;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class Nakamap {
	/**
	 * Result codes handed to callers. notifyResult maps HTTP status codes of 500 or above to
	 * RESPONSE_ERROR with a null JSON object. Any other status it receives becomes FATAL_ERROR
	 * with the JSON passed through.
	 */
	public static interface NakamapApiCallback {
		public static final int SUCCESS = 0;
		public static final int NETWORK_ERROR = 100;
		public static final int RESPONSE_ERROR = 101;
		public static final int FATAL_ERROR = 102;

		public void onResult(int result, JSONObject json);
	}

	/**
	 * Holds the single shared invitation. It stays not ready, and encodes to null, until update
	 * has validated and stored a title and URL.
	 */
	private static final class InvitationBuilder {

		private String title = null;
		private String code = null;
		private URL url = null;
		private boolean ready = false;

		/**
		 * Builds a JSON object with keys title, code and url, then URL-encodes its text as UTF-8.
		 * A null code or URL becomes an empty string. For example, title "Hi" with no code yields
		 * a "code" entry of "". JSON and encoding failures are rethrown as
		 * NakamapInvalidInvitaionPrameterException.
		 */
		private String encodeInvitation() {
			if (!ready) {
				return null;
			}

			try {
				final JSONObject json = new JSONObject();
				json.put("title", title);
				json.put("code", code != null ? code : "");
				json.put("url", url != null ? url.toString() : "");
				return URLEncoder.encode(json.toString(), "UTF-8");
			} catch (JSONException e) {
				e.printStackTrace();
				throw new NakamapInvalidInvitaionPrameterException(e);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new NakamapInvalidInvitaionPrameterException(e);
			}
		}

		/**
		 * Rejects a null or empty title and a null URL before touching any field. ready is set
		 * before the trial encode because encodeInvitation returns null, and would skip the check,
		 * while ready is false.
		 */
		public void update(String title, URL url, String code) {
			if (title == null || title.length() == 0) {
				throw new NakamapInvalidInvitaionPrameterException("Title must be non null or non empty string.");
			}
			if (url == null) {
				throw new NakamapInvalidInvitaionPrameterException("URL must be non null.");
			}
			this.title = title;
			this.code = code;
			this.url = url;
			this.ready = true;
			this.encodeInvitation(); // Fails early if the invitation cannot be encoded
		}
	}

	/**
	 * Called when new message was received.
	 */
	public static final String RECEIVED_NEW_MESSAGE = Nakamap.class.getCanonicalName()+".RECEIVED_NEW_MESSAGE";

	static final Logger logger = new Logger("nakamap-sdk [nakamap]");

	/**
	 * Shared by all callers and created lazily. It is only read or replaced inside the
	 * class-synchronized initUnreadObserver and releaseUnreadObserver, apart from badgeValue,
	 * which reads it after forcing creation.
	 */
	private static UnreadObserver unreadObserver;

	/**
	 * Assigned once by the first setup call and never reset, so later setup calls keep the first
	 * client ID and context.
	 */
	private static Nakamap sharedInstance = null;

  /**
   * Both callbacks keep a reference to this instance so that responses can act on the singleton.
   */
  private final HttpResponseCallback refreshCallback = new RefreshTokenCallback(this);
	private final HttpResponseCallback meCallback = new MeFetchCallback(this);

	/**
	 * One invitation for the whole process; each setInvitation call overwrites the previous title,
	 * URL and code.
	 */
	private static final InvitationBuilder invitation = new InvitationBuilder();

	/**
	 * IDs are joined with commas, so ["a","b"] is sent as "a,b". If building the form entity
	 * fails, the error is only logged and the request is still sent.
	 */
	public static void addFriendsWithExternalIDs(final List<String> externalIDs, final NakamapApiCallback c) {
		final HttpPost req = new HttpPost(NakamapUrls.buildUrl("/1/me/contacts"));

		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", accessToken()));
		params.add(new BasicNameValuePair("user_ex_ids", TextUtils.join(",", externalIDs)));
		try {
			req.setEntity(new UrlEncodedFormEntity(params));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ApiClient.send(req, new AddFriendsCallback(c));
	}

	/**
	 * The stamp ID is placed into the path as given, without escaping, and the request goes
	 * through ApiClient.request with the stored token.
	 */
	public static void askStampUnlocked(final String stampId, final NakamapApiCallback c) {
		final String path = String.format("/1/stamp/%s/unlocked", stampId);
		ApiClient.request(path, accessToken(), new AskStampUnlockedCallback(c));
	}

	/**
	 * Reads installId first so that it survives the wipe of every other key. If no installId was
	 * stored, an empty string is written back.
	 */
	public static void clear() {
		// Current implementation clears all key-value storage.
		final String installId = (String) PreferenceStore.getOrDefault("installId", "");
		PreferenceStore.clear();
		PreferenceStore.put("installId", installId);
	}

	/**
	 * Records the save time, which shouldRefreshToken measures its 24-hour window from. It then
	 * retries any external ID that was stored before a token existed.
	 */
	synchronized void saveAccessToken(final String token) {
		PreferenceStore.put("token", token);
		PreferenceStore.put("lastRefreshedDate", Long.valueOf(System.currentTimeMillis()));

		// Send saved external id
		sendSavedExternalId();
	}

	/**
	 * Returns null when no token was saved or after clear(); isSignedIn and every request builder
	 * depend on this value.
	 */
	public static String accessToken() {
		return (String) PreferenceStore.get("token");
	}

	/**
	 * Sends only when the encrypted ID, the IV and the token are all non-empty.
	 * sendEncryptedExternalIDWithIV also skips the send once the sent flag is set.
	 */
	private static void sendSavedExternalId() {
		final String encryptedId = (String) PreferenceStore.getOrDefault("encryptedId", "");
		final String encryptedIv = (String) PreferenceStore.getOrDefault("encryptedIv", "");
		final String token = accessToken();
		if (!TextUtils.isEmpty(encryptedId) && !TextUtils.isEmpty(encryptedIv) && !TextUtils.isEmpty(token)) {
			sendEncryptedExternalIDWithIV(encryptedId, encryptedIv);
		}
	}

	/**
	 * Calls sharedClient, so it throws before setup. Repeat calls do nothing while an observer
	 * exists. The observer is started only if a token is stored, otherwise it is just created.
	 */
	private static synchronized void initUnreadObserver() {
		// Initialize UnreadObserver
		if (unreadObserver == null) {
			final Nakamap client = Nakamap.sharedClient();
			unreadObserver = new UnreadObserver(client.context);
			if (PreferenceStore.get("token") != null) {
				unreadObserver.start();
			}
		}
	}

	/**
	 * Returns null until setInvitation has succeeded at least once.
	 */
	public static final String getInvitation() {
		return invitation.encodeInvitation();
	}

	public static final void getScreenCapture(Bitmap screenShot, View view) {
		ScreenCapture.drawViewTo(screenShot, view);
	}

	/**
	 * Reads GL pixels into the caller's buffer asynchronously and reports through cb.
	 */
	public static final void getScreenCapture(byte[] buffer, GLSurfaceView view, ScreenCaptureCallback cb) {
		ScreenCapture.readPixelsAsync(buffer, view, cb);
	}

	/**
	 * Stops the observer, releases it and clears the field, so the next initUnreadObserver builds
	 * a fresh one.
	 */
	private static synchronized void releaseUnreadObserver() {
		logger.debug("stopUnreadObserver:", unreadObserver);
		if (unreadObserver != null) {
			unreadObserver.stop();
			unreadObserver.release();
  		unreadObserver = null;
		}
	}

	/**
	 * Reads the "sentExternalId" flag and defaults to false when it was never written.
	 */
	public static boolean isExternalIDSent() {
		return ((Boolean) PreferenceStore.getOrDefault("sentExternalId", false)).booleanValue();
	}

	/**
	 * Signed in only means a token value is present; an empty stored string counts here, though
	 * the external-ID senders treat it as absent.
	 */
	public static boolean isSignedIn() {
		return (accessToken() != null);
	}

	/**
	 * Member IDs are comma-joined like addFriendsWithExternalIDs; the response goes to
	 * SuccessCallback.
	 */
	public static void makeGroupWithNameAndExternalIds(final String groupName,
			final List<String> externalIDs, final NakamapApiCallback c) {
		final HttpPost req = new HttpPost(NakamapUrls.buildUrl("/1/groups"));

		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", accessToken()));
		params.add(new BasicNameValuePair("name", groupName));
		params.add(new BasicNameValuePair("member_user_ex_ids", TextUtils.join(",", externalIDs)));
		try {
			req.setEntity(new UrlEncodedFormEntity(params));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ApiClient.send(req, new SuccessCallback(c));
	}

	/**
	 * Passes the group ID and name as bundle entries that NakamapUrls turns into a chat route;
	 * requires setup to have run.
	 */
	public static void openChatWithGroupID(final String exId, final String groupName) {
		final Bundle bundle = new Bundle();
		bundle.putString("group_ex_id", exId);
		bundle.putString("name", groupName);
		startChatActivity(bundle);
	}

	/**
	 * Same form-building pattern as adding friends, but with a single user_ex_id value.
	 */
	public static void removeFriendWithExternalID(final String externalID, final NakamapApiCallback callback) {
		final HttpPost req = new HttpPost(NakamapUrls.buildUrl("/1/me/contacts/remove"));

		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", accessToken()));
		params.add(new BasicNameValuePair("user_ex_id", externalID));
		try {
			req.setEntity(new UrlEncodedFormEntity(params));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ApiClient.send(req, new RemoveFriendCallback(callback));
	}

	/**
	 * Save external id of this user
	 * @param encryptedId encrypted external id
	 * @param encryptIV initialization vector used in encryption
	 */
	public static void sendEncryptedExternalIDWithIV(final String encryptedId, final String encryptIV) {
		// Returns before storing anything once the server send has been recorded, so repeat calls
		// are ignored.
		if (isExternalIDSent()) {
			return;
		}

		// Stored before the token check so that saveAccessToken can send them later through
		// sendSavedExternalId once a token exists.
		PreferenceStore.put("encryptedId", encryptedId);
		PreferenceStore.put("encryptedIv", encryptIV);

		final String token = accessToken();

		if (!TextUtils.isEmpty(token)) {
			final HttpPost req = new HttpPost(NakamapUrls.buildUrl("/1/me/ex_id"));

			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("encrypted_ex_id", encryptedId));
			params.add(new BasicNameValuePair("iv", encryptIV));
			try {
				req.setEntity(new UrlEncodedFormEntity(params));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			ApiClient.send(req, new SentExternalIdCallback());
		}
	}

	/**
	 * Without a code, the encoded invitation carries an empty "code" entry.
	 */
	public static final void setInvitation(String title, URL url) {
		invitation.update(title, url, null);
	}

	public static final void setInvitation(String title, URL url, String code) {
		invitation.update(title, url, code);
	}

	/**
	 * PreferenceStore.init runs on every call, but the rest runs only the first time. The HTTP
	 * client is initialized before the constructor because the constructor sends a report through
	 * ApiClient. initUnreadObserver runs after sharedInstance is assigned because it calls
	 * sharedClient.
	 */
	public static synchronized void setup(Context context, final String clientID, final String accountBaseName) {
		PreferenceStore.init(context);
		if (sharedInstance == null) {
			SdkInitializer.init(context, clientID);
			ApiClient.initHttpClient(context);
			SdkInitializer.init(context);
			sharedInstance = new Nakamap(context, clientID, accountBaseName);
			initUnreadObserver();
		}
	}

	public static synchronized Nakamap sharedClient() {
		if (sharedInstance == null) {
			throw new NakamapIllegalStateException("Nakamap class should be initialized before sharedClient called");
		}
		return sharedInstance;
	}

	/**
	 * The route is built from the client ID and the stored token, which may be null when not
	 * signed in.
	 */
	public static void showChatView() {
		final String url = NakamapUrls.resolveRoute(Nakamap.sharedClient().clientID, Nakamap.accessToken());
		startNakamapActivity(url);
	}

	/**
	 * Posts only the token; ApiCallbackAdapter forwards the response to c.
	 */
	public static void unlockStamp(final String stampId, final NakamapApiCallback c) {
		final HttpPost req = new HttpPost(NakamapUrls.buildUrl(String.format("/1/stamp/%s/unlock", stampId)));

		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", accessToken()));
		try {
			req.setEntity(new UrlEncodedFormEntity(params));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ApiClient.send(req, new ApiCallbackAdapter(c));
	}

	private static void startChatActivity(final Bundle bundle) {
		final String clientId = sharedClient().clientID;
		final String accessToken = accessToken();
		final String url = NakamapUrls.resolveRouteWithBundle(clientId, accessToken, bundle);
		startNakamapActivity(url);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because the stored context is the application context,
	 * not an Activity. The target URL travels as the "url" extra.
	 */
	static void startNakamapActivity(final String url) {
		final Nakamap client = Nakamap.sharedClient();
		final Intent intent = new Intent(client.context, NakamapActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("url", url);
		client.context.startActivity(intent);
	}

	public final String clientID;
	private String newAccountBaseName;
	final Context context;
	/**
	 * Read by sendFeedbackEmail, which falls back to "NA" while it is null.
	 */
	UserInfo userInfo;

	/**
	 * Keeps the application context so that the long-lived singleton does not hold on to the
	 * caller's Activity. It then reports the package name and app label through ApiClient.
	 */
	private Nakamap(Context context, final String clientID, String newAccountBaseName) {
		this.context = context.getApplicationContext();
		this.clientID = clientID;
		this.setNewAccountBaseName(newAccountBaseName);

		final String appLabel = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
		ApiClient.sendReport(context, clientID, context.getPackageName(), appLabel);
	}

	private void requestOneTimeToken() {
		Log.v("nakamap-sdk", "fetchOneTimeToken");
		final String accessToken = accessToken();
		Log.v("nakamap-sdk", "accessToken: " + (accessToken != null ? "<set>" : "null"));
		final HttpPost req = new HttpPost(NakamapUrls.buildUrl("/1/bind/start"));

		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client_id", clientID));
		params.add(new BasicNameValuePair("token", accessToken));

		try {
			req.setEntity(new UrlEncodedFormEntity(params));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		ApiClient.send(req, new BindCallback(this));
	}

	public Context getContext() {
		return context;
	}

	public synchronized String getNewAccountBaseName() {
		return newAccountBaseName;
	}

	public void onActivityResult(NakamapActivity activity, int requestCode, int resultCode, Intent data) {
		ImagePicker.onActivityResult(activity, requestCode, resultCode, data);
	}

	/**
	 * Fallback for invitation links that no installed app handles; if no store app exists either,
	 * the error is only logged.
	 */
	void openAppStore() {
		try {
			this.context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.melvodor.nakamap")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void openGroupChat(final Bundle bundle, final WebView webView) {
		final String accessToken = accessToken();
		final String clientId = this.clientID;
		final String url = NakamapUrls.resolveRouteWithBundle(clientId, accessToken, bundle);
		startNakamapActivity(url);
	}

	/**
	 * shouldRefreshToken updates the stored timestamp itself whenever it returns true.
	 */
	public void refreshTokenIfNeeded() {
		logger.verbose("refreshTokenIfNeeded");
		if (shouldRefreshToken()) {
			this.refreshToken();
		}
	}

	/**
	 * Composes a support e-mail whose recipient is the part of the mailto URI after the scheme.
	 * The body is a localized greeting, a separator, and device, OS, package, SDK version and user
	 * ID fields joined by commas. If package lookup fails, the app name and version stay "NA". A
	 * missing mail app is only logged.
	 */
	void sendFeedbackEmail(URI uri) {
		final String platform = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.PRODUCT;
		final String os = "Android " + Build.VERSION.RELEASE;
		final String packageName = this.context.getPackageName();
		String appName = "NA";
		String appVersion = "NA";
		try {
			final PackageInfo info = this.context.getPackageManager().getPackageInfo(packageName, 0);
			appName = info.packageName;
			appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		final String username = (this.userInfo == null) ? "NA" : this.userInfo.id;

		final String sdkVersion = "1.61";

		final StringBuilder sb = new StringBuilder();
		sb.append(ResourceUtils.getStringResource(this.context, "nakamapsdk_dear_nakamap_team"));
		sb.append("\n\n\n---\n");
        sb.append(TextUtils.join(", ", new Object[]{
                "app: " + appName,
                "version: " + appVersion,
                "sdkversion: " + sdkVersion,
                "platform: " + platform,
                "os: " + os,
                "u: " + username}));

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
		intent.putExtra(Intent.EXTRA_SUBJECT, "[NakamapSDK]");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { uri.getSchemeSpecificPart() });
		intent.setType("message/rfc822");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void showChatFromBundle(Bundle bundle, WebView webView) {
		showChatView();
	}

	public void startUnreadObserver() {
		Nakamap.initUnreadObserver();
	}

	public void stopUnreadObserver() {
		Nakamap.releaseUnreadObserver();
	}

	/**
	 * Forces the observer to exist, then formats its count: 3 gives "3", 12 gives "9+". Without a
	 * token it returns "!" and the count is not read.
	 */
	public String badgeValue() {
		startUnreadObserver();
		if (PreferenceStore.get("token") != null) {
			final int unreadCount = unreadObserver.unreadCount();
			return unreadCount > 9 ? "9+" : "" + unreadCount;
		} else {
			return "!";
		}
	}

	public synchronized void setNewAccountBaseName(String newAccountBaseName) {
		this.newAccountBaseName = newAccountBaseName;
	}

	/**
	 * Returns true only when the WebView itself should load the URL. That happens for plain http
	 * or https pages that match no earlier branch, and for other schemes no installed app can
	 * open. Every handled case returns false. The branch order matters: the OAuth callback is an
	 * https URL and must be caught before the generic http/https branch.
	 */
	public boolean shouldStartLoadingUrl(WebView webView, String urlStr) {
		if (urlStr == null || "about:blank".equals(urlStr)) {
			return false;
		}

		// Compared as an exact string before URI parsing, so a variant with a path or query does
		// not match this branch.
		if ("nakamap-sso://".equals(urlStr)) {
			this.requestOneTimeToken();
			return false;
		}

		URI uri;
		try {
			uri = new URI(urlStr);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return false;
		}

		final String scheme = uri.getScheme();
		final String host = uri.getHost();
		logger.debug("[nakamap-sdk]", "[shouldStartLoadingUrl] " + uri);

		if ("nakamap".equals(scheme)) {
			// Tries to open the invitation URL in an installed app, and falls back to the store
			// page when no app can handle it.
			if ("invited".equals(host)) {
				try {
					this.context
							.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} catch (ActivityNotFoundException e) {
					openAppStore();
				}
			} else if ("chat".equals(host)) {
				logger.debug("[nakamap-sdk]", "share");
				// Shares the "message" query value through a chooser; an empty or missing message
				// is only logged, and a missing share target shows a toast.
				final Bundle bundle = UrlParams.parseUri(uri);
				final String message = bundle.getString("message");
				if (message != null && message.length() != 0) {
					try {
						final Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, message);
						final String title = ResourceUtils.getStringResource(this.context, "nakamapsdk_invaite");
						this.context.startActivity(Intent.createChooser(intent, title)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					} catch (ActivityNotFoundException e) {
						final String error =
								ResourceUtils.getStringResource(this.context, "nakamapsdk_invaite_application_not_found");
						Toast.makeText(this.context, error, Toast.LENGTH_LONG).show();
					}
				} else {
					logger.debug("[nakamap-sdk]", "empty message");
				}
			}
		} else if ("https".equals(scheme) && NakamapUrls.getBaseUrl().equals(host) && NakamapUrls.getOauthCallbackPath().equals(uri.getPath())) {
			this.handleImplicitGrant(uri);
		} else if ("nakamapsdk".equals(scheme)) {
			final Bundle bundle = UrlParams.parseUri(uri);
			if ("groups".equals(host)) {
				this.showChatFromBundle(bundle, webView);
			} else if ("group".equals(host)) {
				this.openGroupChat(bundle, webView);
			}
		} else if (JsBridge.getBridgeName().equals(scheme)) {
			final String methodName = host.replace('.', '_');
			final Bundle bundle = UrlParams.parseUri(uri);
			final String callbackId = bundle.getString("__id");
			bundle.remove("__id");
			if (JsBridge.isSupportedAction(methodName)) {
				JsBridge.dispatch(methodName, bundle, webView, callbackId);
			} else {
				logger.error("unkown method NakamapJSBridge." + methodName + "(Bundle,WebView,String)");
				JsBridge.returnErrorValue(webView, callbackId, "unknown method: " + methodName);
			}
		} else if ("mailto".equals(scheme)) {
			this.sendFeedbackEmail(uri);
		} else if ("http".equals(scheme) || "https".equals(scheme)) {
			return true;
		} else {
			// Any other scheme is offered to installed apps. If none can handle it, returning true
			// lets the WebView try to load it instead.
			try {
				this.context
						.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} catch (ActivityNotFoundException e) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Receives the captured pixels from the asynchronous GL capture.
	 */
	public interface ScreenCaptureCallback {
		public void onScreenCaptured(byte[] rgbArray);
	}

	/**
	 * Reads the token from the URI fragment. An "error" entry, or a missing access_token,
	 * broadcasts ACTION_ERROR with a localized message. Otherwise the token is saved before the
	 * /1/me request so that accessToken() already returns the new value, and the fetched-token
	 * broadcast follows.
	 */
	void handleImplicitGrant(URI uri) {
		logger.debug("handleImplicitGrantAccessTokenRequest");
		final Bundle params = UrlParams.parseFragment(uri);

		final NakamapBroadcastManager broadcastManager = NakamapBroadcastManager.getInstance(this.context);

		if (params.containsKey("error")) {
			logger.error("[toekn] accessToken error: " + params.getString("error"));
			final String message = ResourceUtils.getStringResource(this.context, "nakamapsdk_access_token_response_error");
			broadcastManager.sendBroadcast(new Intent(Actions.ACTION_ERROR).putExtra("message", message));
		} else if (!params.containsKey("access_token")) {
			logger.error("[toekn] accessToken not found in url: " + uri);
			final String message = ResourceUtils.getStringResource(this.context, "nakamapsdk_access_token_response_empty_error");
			broadcastManager.sendBroadcast(new Intent(Actions.ACTION_ERROR).putExtra("message", message));
		} else {
			saveAccessToken(params.getString("access_token"));
			logger.verbose("accessToken: " + (accessToken() != null ? "<set>" : "null"));
			ApiClient.request("/1/me", accessToken(), this.meCallback);
			broadcastManager.sendBroadcast(new Intent(ApiClient.ACTION_ACCESS_TOKEN_FETCHED));
		}
	}

  /**
   * Returns true only when signed in and more than 86,400,000 ms (24 hours) have passed since the
   * stored time. For example, a stored time of 0 and a current time of 90,000,000 gives true. The
   * timestamp is reset as soon as it returns true, so further calls return false for another day
   * regardless of the refresh outcome.
   */
  boolean shouldRefreshToken() {
	  logger.verbose("shouldRefreshToken");

		if (!isSignedIn()) {
			logger.info("not signed in!");
			return false;
		}

		// A missing entry or a stored null both become 0, which makes the first check after
		// sign-in refresh unless saveAccessToken has recorded a time.
		Long lastRefreshedDate = (Long) PreferenceStore.getOrDefault("lastRefreshedDate", 0L);
		if (lastRefreshedDate == null) {
			lastRefreshedDate = 0L;
		}
		if (System.currentTimeMillis() - lastRefreshedDate.longValue() > 1000L * 60 * 60 * 24) {
			logger.verbose("should refresh token!");
			PreferenceStore.put("lastRefreshedDate", Long.valueOf(System.currentTimeMillis()));
			return true;
		} else {
			logger.debug("last refresh: " + lastRefreshedDate.longValue());
			return false;
		}
	}

  /**
   * Sends the current token to ApiClient; RefreshTokenCallback handles the response.
   */
  void refreshToken() {
		logger.verbose("refreshToken");
		ApiClient.refreshAccessToken(accessToken(), this.refreshCallback);
	}

	/**
	 * For example, a status of 503 reports RESPONSE_ERROR with no JSON, while 404 reports
	 * FATAL_ERROR and passes the server's JSON through.
	 */
	static void notifyResult(NakamapApiCallback callback, int statusCode, JSONObject json) {
		if (statusCode >= 500) {
			callback.onResult(NakamapApiCallback.RESPONSE_ERROR, null);
		} else {
			callback.onResult(NakamapApiCallback.FATAL_ERROR, json);
		}
	}
}
