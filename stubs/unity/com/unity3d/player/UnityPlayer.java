package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's player (stubs/unity): UnitySendMessage prints each message that the SDK's
 * NakamapBridge sends to a game object, and keeps it in messages.
 */
public final class UnityPlayer {
    /** Each message as {gameObject, method, message}. */
    public static final List<String[]> messages = new ArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
        messages.add(new String[] {gameObject, method, message});
    }

    private UnityPlayer() {
    }
}
