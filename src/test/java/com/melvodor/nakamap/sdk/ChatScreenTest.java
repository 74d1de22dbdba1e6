/*
 * Tests the Nakamap SDK's chat screen (NakamapActivity), its URL handling, screen capture, unread
 * badge and nakamapbridge page bridge against a NakamapService run in the test. setUp starts the
 * service and points the SDK at it through the nakamap.host property. It then clears the static
 * Nakamap and NakamapBroadcastManager instances by reflection so that each test builds fresh ones,
 * registers MediaProvider for the "media" authority and calls Nakamap.setup. tearDown undoes this.
 * The helpers sign in through the OAuth callback, make groups, post as other members over HTTP and
 * read what the web view last loaded, which is how the bridge's replies reach the page. waitFor
 * polls for asynchronous results while running the main looper.
 */
package com.melvodor.nakamap.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.nakamap.sdk.activity.NakamapActivity;
import com.melvodor.nakamap.sdk.api.Actions;
import com.melvodor.nakamap.sdk.api.PreferenceStore;
import com.melvodor.nakamap.sdk.media.ImagePicker;
import com.melvodor.nakamap.sdk.view.NakamapBadgeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.media.MediaProvider;
import stub.service.NakamapService;

/** The chat screen, screen capture, unread badge and page bridge against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    /**
     * Static so that the static helpers (group, post, waitFor callers) reach the current test's
     * service; setUp replaces it each time.
     */
    static NakamapService service;

    Context app;
    NakamapService.User me;

    @Before
    public void setUp() throws Exception {
        service = NakamapService.start(new byte[16]);
        System.setProperty("nakamap.host", service.host());
        final Field shared = Nakamap.class.getDeclaredField("sharedInstance");
        shared.setAccessible(true);
        // Without this reset, Nakamap.setup could reuse the client of an earlier test, bound to
        // that test's host and state.
        shared.set(null, null);
        final Field broadcasts = NakamapBroadcastManager.class.getDeclaredField("instance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null); // no receivers of the screens of earlier tests
        app = RuntimeEnvironment.getApplication();
        // Serves the content URIs that the chat hands to the camera, which takePhoto writes
        // through.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // client1 shows up later in the sign-up URL, in the client_id query and in the
        // nakamapapp-client1 deep-link scheme.
        Nakamap.setup(app, "client1", "player");
    }

    @After
    public void tearDown() {
        Nakamap.sharedClient().stopUnreadObserver();
        // The host property is cleared so that no later test, or classifyUrl's default hosts,
        // inherits this service's host.
        System.clearProperty("nakamap.host");
        service.stop();
    }

    // the page's sign-in ends on the OAuth callback, which the web view hands to the SDK
    private void signIn() throws InterruptedException {
        me = service.signUp("me");
        // A null web view: the callback goes straight to the client, and its fragment carries the
        // access token of the newly signed-up user.
        Nakamap.sharedClient().shouldStartLoadingUrl(null, "https://localhost/oauth_callback#access_token=" + me.token);
        // The user info is filled in asynchronously once the token is taken.
        waitFor(() -> Nakamap.sharedClient().userInfo != null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms (about 10 s), then asserts, so a condition that is never met
        // fails the test here.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static NakamapService.Group group(String name, NakamapService.User... others) throws Exception {
        final String[] exIds = new String[others.length];
        for (int i = 0; i < others.length; i++) {
            // Groups are made by external ids, so each member first gets one derived from its id,
            // for example id 3 becomes "ex-3".
            others[i].exId = "ex-" + others[i].id;
            exIds[i] = others[i].exId;
        }
        // An array so the callback lambda can write to it; it stays -1 until the callback runs,
        // and 0 is the code waited for.
        final int[] result = {-1};
        Nakamap.makeGroupWithNameAndExternalIds(name, Arrays.asList(exIds), (code, json) -> result[0] = code);
        waitFor(() -> result[0] == 0);
        // Takes the newest group in the service's list as the one just made.
        return service.groups.get(service.groups.size() - 1);
    }

    // another member's app posts to the group
    static void post(NakamapService.User user, NakamapService.Group group, String text) throws Exception {
        // Posts straight to the service with the member's own token, bypassing the SDK, so the
        // signed-in user sees a message from someone else.
        final HttpURLConnection conn = (HttpURLConnection) new URL("https://" + service.host() + "/1/chat?token=" + user.token
                + "&group=" + group.id + "&message=" + URLEncoder.encode(text, "UTF-8")).openConnection();
        conn.setRequestMethod("POST");
        assertEquals(200, conn.getResponseCode());
    }

    static ActivityController<NakamapActivity> chatScreen(Intent intent) {
        return Robolectric.buildActivity(NakamapActivity.class, intent).setup();
    }

    static Intent startedChat(Context app) {
        // showChatView starts the screen from the application context, so the application's shadow
        // records the intent.
        final Intent intent = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(NakamapActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static WebView webView(Activity activity) {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    static String loaded(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    // what the bridge handed back to the page: {"result": ...} or {"error": ...}
    static JSONObject returned(WebView webView, String id) throws Exception {
        final String js = loaded(webView);
        final String prefix = "javascript:bridge.returnValueFromObjectiveC('" + id + "', '";
        assertTrue(js, js.startsWith(prefix));
        // Removes the prefix and the closing three characters, then undoes the escaping of quotes
        // and backslashes to leave the JSON text.
        return new JSONObject(js.substring(prefix.length(), js.length() - 3).replace("\\'", "'").replace("\\\\", "\\"));
    }

    static void page(WebView webView, String url) {
        Nakamap.sharedClient().shouldStartLoadingUrl(webView, url);
        // Runs what the bridge call posted to the main looper, so its reply is loaded before the
        // caller reads it.
        idle();
    }

    @Test
    public void chatScreenOpensOnTheChatUrlAndTheBackViewClosesIt() throws Exception {
        signIn();
        Nakamap.setInvitation("Play with me", new URL("https://game.example/invite"));
        Nakamap.showChatView();
        final NakamapActivity chat = chatScreen(startedChat(app)).get();
        final String url = loaded(webView(chat));
        assertTrue(url, url.startsWith("https://" + service.host() + "/sdk/chat?"));
        // The invitation set beforehand is carried in the chat URL along with the token.
        assertTrue(url, url.contains("token=" + me.token) && url.contains("&invitation=" + Nakamap.getInvitation()));

        Nakamap.openChatWithGroupID("team-1", "Team");
        final String groupUrl = loaded(webView(chatScreen(startedChat(app)).get()));
        assertTrue(groupUrl, groupUrl.contains("/sdk/group?") && groupUrl.contains("group_ex_id=team-1"));

        // The back view's click listener is only checked after focus arrives, and waitFor allows
        // for it being attached later.
        chat.onWindowFocusChanged(true);
        final View back = ((ViewGroup) webView(chat).getParent()).getChildAt(1);
        waitFor(back::hasOnClickListeners);
        back.performClick();
        waitFor(chat::isFinishing);
    }

    @Test
    public void signedOutShowsSignUpAndDeepLinksOpenOnlyTheChatHost() throws Exception {
        Nakamap.showChatView();
        // When signed out, the screen opens the sign-up page with the client id.
        assertTrue(loaded(webView(chatScreen(startedChat(app)).get())).contains("/sdk/signup?client_id=client1"));

        signIn();
        final String page = "https://localhost:1/sdk/chat?x=1";
        final Intent open = new Intent(Intent.ACTION_VIEW,
                Uri.parse("nakamapapp-client1://open?url=" + URLEncoder.encode(page, "UTF-8")));
        final NakamapActivity chat = chatScreen(new Intent(open).setClass(app, NakamapActivity.class)).get();
        // The deep link's url parameter is loaded with client_id appended, and the screen stays
        // open.
        assertEquals(page + "&client_id=client1", loaded(webView(chat)));
        assertFalse(chat.isFinishing());

        final Intent other = new Intent(Intent.ACTION_VIEW,
                Uri.parse("nakamapapp-client1://open?url=" + URLEncoder.encode("https://evil.example/sdk/chat", "UTF-8")));
        // A url on any other host makes the screen finish without staying open.
        assertTrue(chatScreen(other.setClass(app, NakamapActivity.class)).get().isFinishing());

        final Intent bound = new Intent(Intent.ACTION_VIEW, Uri.parse("nakamapapp-client1://bind/finished?success=1"));
        assertTrue(chatScreen(bound.setClass(app, NakamapActivity.class)).get().isFinishing());
        // The bind-finished link records ssoBound and closes the screen.
        assertEquals(Boolean.TRUE, PreferenceStore.get("ssoBound"));
    }

    @Test
    public void classifyUrlSortsEachKind() throws Exception {
        // Cleared so that classifyUrl checks against its built-in host names rather than the local
        // service.
        System.clearProperty("nakamap.host"); // the service's own host names
        final Method classify = Class.forName("com.melvodor.nakamap.sdk.client.WebViewManager")
                .getDeclaredMethod("classifyUrl", String.class);
        classify.setAccessible(true);
        // Each row pairs a URL with the code that classifyUrl, a private static method reached by
        // reflection, must return for it.
        final String[][] kinds = {
            {"about:blank", "2"}, {"nakamap-sso://", "14"}, {"https://service.example/sdk/signin", "1"},
            {"https://api.twitter.com/oauth/authorize", "3"}, {"https://apps.service.example/a/signin/twitter", "3"},
            {"https://apps.service.example/oauth_callback#access_token=t", "4"},
            {"https://service.example/sdk/signup?client_id=c", "12"}, {"nakamapsdk://groups", "5"},
            {"mailto:team@service.example", "6"}, {"nakamap://invited?code=1", "7"},
            {"nakamapbridge://kvs.getValueForKey?key=a", "8"}, {"http://service.example/terms", "9"},
            {"https://other.example/page", "11"}, {"https://apps.service.example/sdk/chat", "0"},
        };
        for (String[] kind : kinds) {
            assertEquals(kind[0], Integer.parseInt(kind[1]), classify.invoke(null, kind[0]));
        }
    }

    @Test
    public void screenCaptureDrawsTheView() {
        final Bitmap picture = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        final ImageView view = new ImageView(app);
        view.setImageBitmap(picture);
        // Layout gives the view its 20x10 bounds; with zero size, drawing would leave the capture
        // blank.
        view.layout(0, 0, 20, 10);
        final Bitmap capture = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        Nakamap.getScreenCapture(capture, view);
        // A red middle pixel shows that the view's picture was drawn into the given bitmap.
        assertEquals(Color.RED, capture.getPixel(5, 5));
    }

    @Test
    public void badgeCountsGroupsWithNewMessagesUntilTheChatIsSeen() throws Exception {
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final NakamapBadgeView badge = new NakamapBadgeView(host);
        host.setContentView(badge);
        // Before sign-in the badge shows "!", and after sign-in it shows "0".
        assertEquals("!", badgeText(badge));

        signIn();
        waitFor(() -> "0".equals(badgeText(badge)));
        final NakamapService.User friend = service.signUp("friend");
        final NakamapService.Group group = group("Team", friend);
        // Waits until the user's chat stream is open, so the posts below reach the badge.
        waitFor(() -> service.chat.streaming(me));

        post(friend, group, "hello");
        post(friend, group, "again");
        // Two messages in one group give "1": the badge counts groups, not messages.
        waitFor(() -> "1".equals(badgeText(badge)));

        // Opening and pausing the chat screen marks the groups seen, which brings the badge back
        // to 0.
        chatScreen(new Intent(app, NakamapActivity.class)).pause();
        waitFor(() -> "0".equals(badgeText(badge)));
    }

    @Test
    public void badgeShowsNinePlusAboveNine() throws Exception {
        signIn();
        final NakamapService.User friend = service.signUp("friend");
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final NakamapBadgeView badge = new NakamapBadgeView(host);
        host.setContentView(badge);
        waitFor(() -> service.chat.streaming(me));
        for (int i = 0; i < 10; i++) {
            // Ten groups with one message each give a count of 10, which is above nine and so
            // shows "9+".
            post(friend, group("Group " + i, friend), "hi");
        }
        waitFor(() -> "9+".equals(badgeText(badge)));
    }

    static String badgeText(NakamapBadgeView badge) {
        // The SDK's badge layout is found through the app's R class, where its ids are generated.
        return ((TextView) badge.findViewById(com.belvolio.mousou2.R.id.nakamapsdk_badge_unread_groups_text))
                .getText().toString();
    }

    @Test
    public void pagePostsToTheGroupAndKeepsValues() throws Exception {
        signIn();
        final NakamapService.User friend = service.signUp("friend");
        final NakamapService.Group group = group("Team", friend);
        final NakamapActivity chat = chatScreen(new Intent(app, NakamapActivity.class)).get();
        final WebView web = webView(chat);

        // __id keys the reply and __url is the encoded API path /1/chat; "hi+all" decodes to the
        // message "hi all".
        page(web, "nakamapbridge://nakamap.post?__id=1&__url=%2F1%2Fchat&group=" + group.id + "&message=hi+all");
        waitFor(() -> loaded(web).contains("'1'"));
        assertEquals(loaded(web), "hi all", returned(web, "1").getJSONObject("result").getString("message"));
        assertEquals("hi all", service.chat.messages.get(service.chat.messages.size() - 1).getString("message"));

        page(web, "nakamapbridge://nakamap.post?__id=2&__url=%2F1%2Fchat&group=nope&message=hi");
        waitFor(() -> loaded(web).contains("'2'"));
        // An unknown group id comes back as an error object instead of a result.
        assertTrue(returned(web, "2").has("error"));

        page(web, "nakamapbridge://kvs.setValueForKey?__id=3&key=color&value=red");
        page(web, "nakamapbridge://kvs.getValueForKey?__id=4&key=color");
        // The key-value calls answer at once, so no waitFor is needed.
        assertEquals("red", returned(web, "4").getString("result"));
        NakamapBroadcastManager.getInstance(app).sendBroadcast(new Intent(Actions.CALL_JS_BRIDGE)
                .putExtra("url", "nakamapbridge://kvs.getValueForKey?__id=7&key=color"));
        idle();
        assertEquals("red", returned(web, "7").getString("result"));

        page(web, "nakamapbridge://pasteboard.copy?__id=5&text=copied");
        final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        page(web, "nakamapbridge://logout?__id=6");
        // The logout call signs the SDK out.
        assertFalse(Nakamap.isSignedIn());
    }

    @Test
    public void pagePicksAPictureFromTheGalleryOrTheCameraAndPostsIt() throws Exception {
        signIn();
        final NakamapService.User friend = service.signUp("friend");
        final NakamapService.Group group = group("Team", friend);
        final NakamapActivity chat = chatScreen(new Intent(app, NakamapActivity.class)).get();
        final WebView web = webView(chat);

        // Item 1 of the menu is the gallery and item 0 the camera; a canceled result is answered
        // with the error "canceled".
        final Intent canceled = pictureMenu(chat, "1", "pic1", 1); // the gallery
        shadowOf(chat).receiveResult(canceled, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("canceled", returned(web, "1").getString("error"));

        final Intent pick = pictureMenu(chat, "2", "pic2", 1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        final File picture = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        // A picked picture is answered with an empty result and kept under the given file name,
        // here pic2.
        assertEquals("", returned(web, "2").getString("result"));

        assertPostsImage(web, group, "3", "pic2");

        final Intent capture = pictureMenu(chat, "4", "pic3", 0); // the camera
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        takePhoto(capture);
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        assertEquals("", returned(web, "4").getString("result"));

        assertPostsImage(web, group, "5", "pic3");

        // the app's process was restarted while the camera was open: the photo is still posted
        final Intent restarted = pictureMenu(chat, "6", "pic4", 0);
        takePhoto(restarted);
        // Clears the SDK's record of the open camera request; the screen then reloads with
        // resume_file, and the photo can still be posted by name.
        ImagePicker.setCurrentRequest(null);
        shadowOf(chat).receiveResult(restarted, Activity.RESULT_OK, null);
        idle();
        assertTrue(loaded(web), loaded(web).endsWith("&resume_file=pic4"));
        assertPostsImage(web, group, "7", "pic4");
    }

    @Test
    public void cancelledMessageStaysClosedWhenTheScreenComesBack() {
        final ActivityController<NakamapActivity> first = chatScreen(new Intent(app, NakamapActivity.class));
        NakamapBroadcastManager.getInstance(app).sendBroadcast(new Intent(Actions.SHOW_DIALOG).putExtra("message", "Try again"));
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Backing out cancels the dialog. The count checked after the second screen opens stays at
        // 1, so the message is not shown again.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        first.pause().stop().destroy();
        chatScreen(new Intent(app, NakamapActivity.class));
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void onlyTheServicesPagesMayCloseTheChat() throws Exception {
        final List<Intent> closes = new ArrayList<Intent>();
        NakamapBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                closes.add(intent);
            }
        }, new IntentFilter(Actions.CLOSE));
        signIn();
        final WebView web = webView(chatScreen(new Intent(app, NakamapActivity.class)).get());
        final String chatPage = loaded(web);
        final Object page = shadowOf(web).getJavascriptInterface("nakamapsdk_android_webkit_interface");
        final Method close = page.getClass().getMethod("close");
        // The page interface's class may not be public, so setAccessible is needed to call close
        // by reflection.
        close.setAccessible(true);

        web.loadUrl("https://api.twitter.com/oauth/authorize");
        close.invoke(page);
        idle();
        // Two idles let any broadcast posted by close run before checking that none arrived while
        // another site's page was loaded.
        idle();
        assertTrue(closes.isEmpty());

        web.loadUrl(chatPage);
        close.invoke(page);
        // Back on the chat page, close sends exactly one CLOSE broadcast.
        waitFor(() -> closes.size() == 1);
    }

    // the camera's part: it writes the photo through the content URI that it was handed
    void takePhoto(Intent capture) throws Exception {
        final Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output must be a content URI, which MediaProvider serves, so the photo lands where
        // the chat expects it.
        assertEquals("content", output.getScheme());
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    // the page asks for a picture and the player picks an item of the picture menu; returns what it starts
    static Intent pictureMenu(NakamapActivity chat, String id, String file, int item) {
        page(webView(chat), "nakamapbridge://camera.getPicture?__id=" + id + "&file=" + file);
        // Clicks the given item in the picture menu dialog that the bridge call opened, then
        // returns the intent the chat started for a result.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    // the page posts the picture kept under file to the group
    static void assertPostsImage(WebView web, NakamapService.Group group, String id, String file) throws Exception {
        page(web, "nakamapbridge://nakamap.post?__id=" + id + "&__url=%2F1%2Fchat&group=" + group.id + "&image=file%3A%2F%2F" + file);
        waitFor(() -> loaded(web).contains("'" + id + "'"));
        assertTrue(loaded(web), returned(web, id).getJSONObject("result").getInt("image_bytes") > 0);
    }
}
