/*
 * Walks through the SDK in one Robolectric run and prints each step instead of asserting. It
 * starts NakamapService and signs in by handing the sign-up redirect to the SDK. It then sends
 * encrypted external IDs, calls the friend, group and stamp APIs, builds an invitation, and
 * watches the unread badge while the friend posts to the shared group. Finally it repeats the
 * calls through NakamapBridge and ends signed out. The print callback keeps only the latest result
 * in last, which await prints and clears, while awaitUnity and idle only pump the main looper.
 */
package com.melvodor.nakamap.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melvodor.nakamap.sdk.api.ApiClient;
import com.melvodor.nakamap.sdk.unity.NakamapBridge;
import com.unity3d.player.UnityPlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.service.NakamapService;

/**
 * The SDK example: a calling app, then a Unity game through NakamapBridge, against the stand-in
 * service. Run: mvn -B test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    /**
     * Holds one code and JSON pair; a second result that arrives before await reads it would
     * overwrite the first.
     */
    Object[] last;

    final Nakamap.NakamapApiCallback print = (code, json) -> last = new Object[] {code, json};

    void await(String what) throws InterruptedException {
        // Stops early once print has set last, after at most 1000 passes of 10 ms.
        for (int i = 0; i < 1000 && last == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println(what + " -> result " + last[0] + " " + last[1]);
        last = null;
    }

    void awaitUnity() throws InterruptedException {
        // Messages are never removed here, so the wait is for the list to grow past its size at
        // the call, and nothing is printed.
        final int before = UnityPlayer.messages.size();
        for (int i = 0; i < 1000 && UnityPlayer.messages.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * A fixed 50 passes, about half a second, for steps that have no callback, such as sign-in and
     * sending the external ID.
     */
    void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        // The key must be the one with which the Base64 ciphertexts passed to
        // sendEncryptedExternalIDWithIV below were made.
        final NakamapService service = NakamapService.start("0123456789abcdef".getBytes("UTF-8"));
        service.stamps.add("gold");
        // friend is signed up on the server first, so later lines read the player who signs in as
        // users.get(1).
        final NakamapService.User friend = service.signUp("friend");
        friend.exId = "friend-1";
        System.setProperty("nakamap.host", service.host());
        System.out.println("stand-in service at https://" + service.host());

        Nakamap.setup(RuntimeEnvironment.getApplication(), "example-client", "player");
        final Nakamap nakamap = Nakamap.sharedClient();
        System.out.println("signed in: " + Nakamap.isSignedIn());
        // "player-1" encrypted with the key the app shares with the service
        Nakamap.sendEncryptedExternalIDWithIV("i9axKnZ3e+Ir3jnYFgbekQ==", "ZmVkY2JhOTg3NjU0MzIxMA==");
        System.out.println("external id sent before sign-in: " + Nakamap.isExternalIDSent());

        // the browser's part: open the sign-up page and hand where it leads to the SDK's web view routing
        final String signup = ApiClient.buildSignupUrl(nakamap);
        final HttpURLConnection page = (HttpURLConnection) new URL(signup).openConnection();
        // Redirects are off, so the Location header, the callback URL, is read here and handed to
        // the SDK.
        page.setInstanceFollowRedirects(false);
        final String callback = page.getHeaderField("Location");
        System.out.println("sign-up page " + signup + "\n  -> " + page.getResponseCode() + " " + callback);
        nakamap.shouldStartLoadingUrl(null, callback);
        // Sign-in has no callback, so the looper is pumped for a fixed time before userInfo is
        // read.
        idle();
        System.out.println("signed in: " + Nakamap.isSignedIn() + ", user " + nakamap.userInfo.id
                + ", external id sent: " + Nakamap.isExternalIDSent() + " (stand-in: " + service.users.get(1).exId + ")");

        // This ID is sent after the first one was sent; the print shows that the server keeps its
        // earlier value.
        Nakamap.sendEncryptedExternalIDWithIV("4snJKz2eNwZJQLvY02HWqA==", "ZmVkY2JhOTg3NjU0MzIxMA==");
        idle();
        System.out.println("external id \"player-2\" after it was sent: stand-in still has " + service.users.get(1).exId);

        // Each call is awaited before the next, because print keeps only one result.
        Nakamap.addFriendsWithExternalIDs(Arrays.asList("friend-1"), print);
        await("addFriendsWithExternalIDs [friend-1]");
        System.out.println("  stand-in friends: " + service.users.get(1).friends.size());
        Nakamap.removeFriendWithExternalID("friend-1", print);
        await("removeFriendWithExternalID friend-1");
        System.out.println("  stand-in friends: " + service.users.get(1).friends.size());
        // The friend was removed just above, so this removal prints a refusal.
        Nakamap.removeFriendWithExternalID("friend-1", print);
        await("removeFriendWithExternalID friend-1 again");
        Nakamap.makeGroupWithNameAndExternalIds("party", Arrays.asList("friend-1"), print);
        await("makeGroupWithNameAndExternalIds party [friend-1]");
        System.out.println("  stand-in groups: " + service.groups.size() + ", members of party: " + service.groups.get(0).members.size());
        Nakamap.askStampUnlocked("gold", print);
        await("askStampUnlocked gold");
        Nakamap.unlockStamp("gold", print);
        await("unlockStamp gold");
        Nakamap.askStampUnlocked("gold", print);
        await("askStampUnlocked gold");
        // silver is not on the server, so this prints a refused result.
        Nakamap.unlockStamp("silver", print);
        await("unlockStamp silver (no such stamp)");

        Nakamap.setInvitation("Play with me", new URL("https://game.example/invite"), "code-1");
        System.out.println("invitation: " + new JSONObject(URLDecoder.decode(Nakamap.getInvitation(), "UTF-8")));
        // The empty title makes setInvitation throw, and the exception is printed.
        try {
            Nakamap.setInvitation("", new URL("https://game.example/invite"));
        } catch (RuntimeException e) {
            System.out.println("invitation without title: " + e);
        }

        // the unread badge: the friend's app posts to the shared group "party"
        for (int i = 0; i < 500 && !service.chat.streaming(service.users.get(1)); i++) {
            idle();
        }
        System.out.println("badge before the friend posts: " + nakamap.badgeValue());
        // The friend posts as an HTTP client of its own, with its token and the id of party, the
        // first group, which both users belong to.
        final HttpURLConnection post = (HttpURLConnection) new URL("https://" + service.host() + "/1/chat?token="
                + friend.token + "&group=" + service.groups.get(0).id + "&message=hello").openConnection();
        post.setRequestMethod("POST");
        System.out.println("friend posts to party -> " + post.getResponseCode());
        // Waits up to 100 idle rounds while the badge still reads 0.
        for (int i = 0; i < 100 && "0".equals(nakamap.badgeValue()); i++) {
            idle();
        }
        System.out.println("badge after the friend posted: " + nakamap.badgeValue());

        System.out.println("Unity, through NakamapBridge:");
        // Bridge replies arrive in UnityPlayer.messages carrying the id given, 1 to 7 here, and
        // each call is awaited before the next.
        NakamapBridge.addFriendWithExternalIds("Game", "OnAddFriends", "1", "friend-1");
        awaitUnity();
        NakamapBridge.removeFriendWithExternalId("Game", "OnRemoveFriend", "2", "friend-1");
        awaitUnity();
        NakamapBridge.makeGroupWithNameAndExternalIds("Game", "OnMakeGroup", "3", "friend-1", "guild");
        awaitUnity();
        NakamapBridge.unlockStamp("Game", "OnUnlockStamp", "4", "gold");
        awaitUnity();
        NakamapBridge.askUnlockStamp("Game", "OnAskUnlockStamp", "5", "gold");
        awaitUnity();
        NakamapBridge.askUnlockStamp("Game", "OnAskUnlockStamp", "6", "silver");
        awaitUnity();

        // After clear no token remains, so the next SDK call and bridge call show the results a
        // signed-out user gets.
        Nakamap.clear();
        System.out.println("after clear, signed in: " + Nakamap.isSignedIn());
        Nakamap.unlockStamp("gold", print);
        await("unlockStamp gold without a token");
        NakamapBridge.askUnlockStamp("Game", "OnAskUnlockStamp", "7", "gold");
        awaitUnity();
        // Unlike NakamapServiceTest, nothing resets the SDK's static state afterwards.
        nakamap.stopUnreadObserver();
        service.stop();
    }
}
