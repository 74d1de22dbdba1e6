/*
 * Exercises the Nakamap SDK under Robolectric against a NakamapService HTTP server that is started
 * fresh for each test. setUp starts the server with KEY, gives its host to the SDK through the
 * nakamap.host property, clears the SDK's static client and invitation by reflection, then calls
 * Nakamap.setup; tearDown undoes this in reverse. API callbacks collect in results and bridge
 * replies in UnityPlayer.messages, and result and unity block on them by pumping the main looper.
 * signIn plays the browser's part. Each test then checks result codes: 0 on success, 102 when
 * refused, 101 on an error status or a non-JSON body, and 100 when the server is down.
 */
package com.melvodor.nakamap.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.melvodor.nakamap.sdk.activity.NakamapActivity;
import com.melvodor.nakamap.sdk.api.ApiClient;
import com.melvodor.nakamap.sdk.api.PreferenceStore;
import com.melvodor.nakamap.sdk.exception.NakamapInvalidInvitaionPrameterException;
import com.melvodor.nakamap.sdk.unity.NakamapBridge;
import com.melvodor.nakamap.sdk.util.UrlParams;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.service.NakamapService;

/** The SDK's service calls, sign-in and Unity bridge against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class NakamapServiceTest {
    /**
     * Sixteen bytes, so an AES-128 key; the server and encrypt share it, which lets the server
     * recover the plain external ID, as externalIdKeptUntilSignInThenSentOnce checks.
     */
    static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);

    NakamapService service;
    Nakamap nakamap;
    /**
     * Results queue in arrival order and result takes the oldest, so a test reads them in the
     * order the calls complete; each entry is a code with its JSON, which may be null.
     */
    final List<Object[]> results = new ArrayList<Object[]>();
    final Nakamap.NakamapApiCallback callback = (code, json) -> results.add(new Object[] {code, json});

    @Before
    public void setUp() throws Exception {
        // The server starts first because its host, set as a property below, is only known once it
        // runs.
        service = NakamapService.start(KEY);
        // gold is the only stamp the server offers, which is why silver is refused with 102 in the
        // stamp tests.
        service.stamps.add("gold");
        System.setProperty("nakamap.host", service.host());
        // Reset here as well as in tearDown, so static state left by any earlier use of Nakamap in
        // this JVM cannot reach the client built next.
        resetSdk();
        Nakamap.setup(RuntimeEnvironment.getApplication(), "client1", "player");
        nakamap = Nakamap.sharedClient();
        // UnityPlayer.messages is static, so it is emptied here and unity() sees only this test's
        // messages.
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() throws Exception {
        nakamap.stopUnreadObserver();
        service.stop();
        resetSdk();
    }

    /** Each test is a new process for the SDK: no shared client and no invitation. */
    static void resetSdk() throws Exception {
        // Nulling the static sharedInstance makes the next setup build a new client instead of
        // reusing one.
        final Field shared = Nakamap.class.getDeclaredField("sharedInstance");
        shared.setAccessible(true);
        shared.set(null, null);
        final Field invitation = Nakamap.class.getDeclaredField("invitation");
        invitation.setAccessible(true);
        // The invitation object is kept and only its ready flag is turned off;
        // invitation.get(null) reads the static field, so that field must already hold an object.
        final Field ready = invitation.getType().getDeclaredField("ready");
        ready.setAccessible(true);
        ready.set(invitation.get(null), false);
    }

    /**
     * Polls up to 1000 times with a 10 ms sleep, about ten seconds, before failing. Each pass
     * idles the Robolectric main looper, which otherwise never runs what is posted to the main
     * thread, and the sleep gives the HTTP threads time to answer.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            // The condition is checked before idling, so one that is already met returns at once.
            if (done.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * Waits for any result, removes the oldest and checks its code. The JSON is returned for
     * further checks and is null for the failed calls in resultCodesForRefusedFailedAndUnanswered.
     */
    JSONObject result(int expectedCode) throws InterruptedException {
        await(() -> !results.isEmpty());
        final Object[] result = results.remove(0);
        assertEquals(expectedCode, result[0]);
        return (JSONObject) result[1];
    }

    /**
     * Like result, but for the bridge: element 2 of the oldest message is the JSON text that the
     * tests compare.
     */
    String unity() throws InterruptedException {
        await(() -> !UnityPlayer.messages.isEmpty());
        return UnityPlayer.messages.remove(0)[2];
    }

    /** The browser's part: follows the sign-up page and hands the callback URL to the SDK. */
    NakamapService.User signIn() throws Exception {
        // Redirects are off, so the 302 stops here and its Location, the callback URL, goes to the
        // SDK instead of being followed by HttpURLConnection.
        final HttpURLConnection page = (HttpURLConnection) new URL(ApiClient.buildSignupUrl(nakamap)).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        // The SDK takes this URL itself, answering false, and stores a token; the server user
        // holding that token is the one just signed up.
        assertFalse(nakamap.shouldStartLoadingUrl(null, page.getHeaderField("Location")));
        for (NakamapService.User user : service.users) {
            if (user.token.equals(Nakamap.accessToken())) {
                return user;
            }
        }
        // Reached when no server user holds the SDK's token.
        throw new AssertionError("not signed in");
    }

    /**
     * Encrypts with KEY and a fixed IV under AES/CBC/PKCS5Padding and returns the ciphertext and
     * the IV, both in Base64, the pair that sendEncryptedExternalIDWithIV takes. The fixed IV
     * gives the same output for the same ID. For player-1, 8 bytes pad to one 16-byte block, so
     * the ciphertext is 24 Base64 characters.
     */
    static String[] encrypt(String exId) throws Exception {
        final byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        final Base64.Encoder b64 = Base64.getEncoder();
        return new String[] {b64.encodeToString(cipher.doFinal(exId.getBytes(StandardCharsets.UTF_8))), b64.encodeToString(iv)};
    }

    @Test
    public void signUpSavesTokenFetchesMeAndOpensChat() throws Exception {
        final List<String> opened = new ArrayList<String>();
        // Registered before sign-in, since signing in sends the open broadcast and a receiver
        // added later would miss it.
        NakamapBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                opened.add(intent.getStringExtra("url"));
            }
        }, new IntentFilter(NakamapActivity.OPEN_ACTION));
        assertFalse(Nakamap.isSignedIn());

        final NakamapService.User me = signIn();
        assertTrue(Nakamap.isSignedIn());
        // The server names the new user from the player prefix given to setup.
        assertTrue(me.name.startsWith("player"));
        await(() -> !opened.isEmpty());
        assertEquals(me.id, nakamap.userInfo.id);
        // The URL opened must be the route built from the client id and the new token.
        assertEquals(NakamapUrls.resolveRoute("client1", me.token), opened.get(0));
        // The first report the server got carries this client and the install id stored on the
        // device.
        assertEquals("client1", service.reports.get(0).get("client_id"));
        assertEquals(PreferenceStore.get("installId"), service.reports.get(0).get("install_id"));

        final Object installId = PreferenceStore.get("installId");
        // clear signs out but leaves installId, so the install keeps its id across users.
        Nakamap.clear();
        assertFalse(Nakamap.isSignedIn());
        assertEquals(installId, PreferenceStore.get("installId"));
    }

    @Test
    public void friendsAndGroupsByExternalId() throws Exception {
        // bob exists on the server with an external ID before sign-in, so the calls below can find
        // him by bob-ex.
        final NakamapService.User bob = service.signUp("bob");
        bob.exId = "bob-ex";
        final NakamapService.User me = signIn();

        Nakamap.addFriendsWithExternalIDs(Arrays.asList("bob-ex"), callback);
        assertEquals("1", result(0).getString("success"));
        assertTrue(me.friends.contains(bob));
        Nakamap.removeFriendWithExternalID("bob-ex", callback);
        result(0);
        assertFalse(me.friends.contains(bob));
        // Removing a friend who was already removed is refused with 102.
        Nakamap.removeFriendWithExternalID("bob-ex", callback);
        result(102);

        Nakamap.makeGroupWithNameAndExternalIds("party", Arrays.asList("bob-ex"), callback);
        result(0);
        assertEquals("party", service.groups.get(0).name);
        // The group's members are the creator first, then the users named.
        assertEquals(Arrays.asList(me, bob), service.groups.get(0).members);
        Nakamap.makeGroupWithNameAndExternalIds("party", Arrays.asList("nobody"), callback);
        result(102);
    }

    @Test
    public void stampLockedThenUnlocked() throws Exception {
        signIn();
        Nakamap.askStampUnlocked("gold", callback);
        // A known stamp starts locked, reading 0, and reads 1 after unlockStamp.
        assertEquals("0", result(0).getString("unlocked"));
        Nakamap.unlockStamp("gold", callback);
        result(0);
        Nakamap.askStampUnlocked("gold", callback);
        assertEquals("1", result(0).getString("unlocked"));
        // silver is not a stamp the server knows, so unlocking it gives 102.
        Nakamap.unlockStamp("silver", callback);
        result(102);
    }

    @Test
    public void externalIdKeptUntilSignInThenSentOnce() throws Exception {
        final String[] encrypted = encrypt("player-1");
        // Before sign-in there is no token, so the ID is kept and not yet sent.
        Nakamap.sendEncryptedExternalIDWithIV(encrypted[0], encrypted[1]);
        assertFalse(Nakamap.isExternalIDSent());

        final NakamapService.User me = signIn();
        // The ID is sent in the background after sign-in, and the server then holds the decrypted
        // ID.
        await(Nakamap::isExternalIDSent);
        assertEquals("player-1", me.exId);
        final String[] other = encrypt("player-2");
        // A second ID after one was sent is not taken: the stored encryptedId is still the first.
        Nakamap.sendEncryptedExternalIDWithIV(other[0], other[1]);
        assertEquals(encrypted[0], PreferenceStore.get("encryptedId"));
    }

    @Test
    public void invitationNeedsTitleAndUrl() throws Exception {
        // getInvitation gives the invitation as URL-encoded JSON with title, url and code.
        Nakamap.setInvitation("Join us", new URL("https://game.example/invite"), "c-1");
        final JSONObject json = new JSONObject(URLDecoder.decode(Nakamap.getInvitation(), "UTF-8"));
        assertEquals("Join us", json.getString("title"));
        assertEquals("https://game.example/invite", json.getString("url"));
        assertEquals("c-1", json.getString("code"));

        // An empty title or a null URL is rejected with this exception, in the two-argument form
        // as well.
        assertThrows(NakamapInvalidInvitaionPrameterException.class,
                () -> Nakamap.setInvitation("", new URL("https://game.example/invite")));
        assertThrows(NakamapInvalidInvitaionPrameterException.class, () -> Nakamap.setInvitation("Join us", null));
    }

    @Test
    public void unityBridgeSendsResultJson() throws Exception {
        service.signUp("bob").exId = "bob-ex";
        signIn();
        // Bridge calls take an object name, a method name and a call id before their own
        // arguments; the reply wraps the result with that id.
        NakamapBridge.addFriendWithExternalIds("Game", "OnAdded", "1", "bob-ex");
        assertEquals("{\"result\":{\"success\":\"1\"},\"id\":\"1\"}", unity());
        NakamapBridge.unlockStamp("Game", "OnUnlocked", "2", "gold");
        assertEquals("{\"result\":{\"success\":\"1\"},\"id\":\"2\"}", unity());
        NakamapBridge.askUnlockStamp("Game", "OnAsked", "3", "gold");
        assertEquals("{\"result\":{\"success\":\"1\",\"unlocked\":\"1\"},\"id\":\"3\"}", unity());

        // With the server down the bridge still answers, with success 0 and no code.
        service.stop();
        NakamapBridge.askUnlockStamp("Game", "OnAsked", "4", "gold");
        assertEquals("{\"result\":{\"success\":\"0\"},\"id\":\"4\"}", unity());
    }

    @Test
    public void resultCodesForRefusedFailedAndUnanswered() throws Exception {
        // Before signIn there is no token, so the call is refused with 102.
        Nakamap.unlockStamp("gold", callback);
        result(102);

        signIn();
        // /1/groups is made to fail with 503, which gives 101 and no JSON.
        service.route("/1/groups", (ex, p) -> NakamapService.error(ex, 503, "maintenance"));
        Nakamap.makeGroupWithNameAndExternalIds("party", Arrays.asList("bob-ex"), callback);
        assertNull(result(101));

        // a body that is not JSON is reported once, as 101
        for (String path : new String[] {"/1/me/contacts", "/1/groups", "/1/stamp/"}) {
            service.route(path, (ex, p) -> NakamapService.reply(ex, 200, ""));
        }
        Nakamap.addFriendsWithExternalIDs(Arrays.asList("bob-ex"), callback);
        Nakamap.removeFriendWithExternalID("bob-ex", callback);
        Nakamap.makeGroupWithNameAndExternalIds("party", Arrays.asList("bob-ex"), callback);
        Nakamap.unlockStamp("gold", callback);
        Nakamap.askStampUnlocked("gold", callback);
        // Five calls give exactly five 101 results and nothing more, so no call reports twice.
        for (int i = 0; i < 5; i++) {
            assertNull(result(101));
        }
        assertTrue(results.isEmpty());

        // With the server stopped the call cannot connect and gives 100 with no JSON.
        service.stop();
        Nakamap.addFriendsWithExternalIDs(Arrays.asList("bob-ex"), callback);
        assertNull(result(100));
    }

    @Test
    public void fragmentValuesKeepTheirEncodedAmpersandsAndEquals() throws Exception {
        // Values are decoded only after the split on & and =, so %2B%3D%3D becomes a+b== and x%26y
        // becomes x&y without starting a new pair.
        final Bundle params = UrlParams.parseFragment(new URI("https://localhost/oauth_callback#access_token=a%2Bb%3D%3D&state=x%26y"));
        assertEquals("a+b==", params.getString("access_token"));
        assertEquals("x&y", params.getString("state"));
    }

    @Test
    public void tokenRefreshedAfter24Hours() throws Exception {
        final NakamapService.User me = signIn();
        final String first = me.token;
        // The user has just signed in, so no refresh is due.
        assertFalse(nakamap.shouldRefreshToken());

        // 25 hours back is 90,000,000 ms, past the 24 hours, so refreshTokenIfNeeded fetches a new
        // token, which is the one the server now holds for me.
        PreferenceStore.put("lastRefreshedDate", System.currentTimeMillis() - 25L * 60 * 60 * 1000);
        nakamap.refreshTokenIfNeeded();
        await(() -> !first.equals(Nakamap.accessToken()));
        assertEquals(me.token, Nakamap.accessToken());

        // The server's token changes, so this refresh cannot succeed: lastRefreshedDate stays 0,
        // the SDK keeps its old token and shouldRefreshToken stays true.
        me.token = "revoked";
        PreferenceStore.put("lastRefreshedDate", 0L);
        nakamap.refreshTokenIfNeeded();
        await(() -> Long.valueOf(0L).equals(PreferenceStore.get("lastRefreshedDate")));
        assertNotEquals("revoked", Nakamap.accessToken());
        assertTrue(nakamap.shouldRefreshToken());
    }

    @Test
    public void bindStartsSsoOnceThenSaysAlreadyDone() throws Exception {
        signIn();
        assertFalse(nakamap.shouldStartLoadingUrl(null, "nakamap-sso://"));
        final Intent[] sso = new Intent[1];
        // The array lets the lambda keep the activity it found.
        await(() -> (sso[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertTrue(sso[0].getDataString().matches("nakamap-sso://bind\\?bind_token=\\w+&client_id=client1"));

        // Asking a second time gives the already-bound toast instead.
        nakamap.shouldStartLoadingUrl(null, "nakamap-sso://");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nakamapsdk_error_already_sso_bound),
                ShadowToast.getTextOfLatestToast());
    }
}
