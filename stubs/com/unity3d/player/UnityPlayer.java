// Stand-in for the Unity engine's UnityPlayer (the Unity Android player is a host program, not
// served by any registry). It holds the current activity and, in place of the engine, prints each
// message sent to a game object and keeps it for whoever reads it.
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent to Unity, oldest first, as "gameObject|method|message". */
    public static final List<String> SENT = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "|" + method + "|" + message;
        System.out.println("Unity <- " + line);
        SENT.add(line);
    }
}
