/*
 * Stand-in for the Unity engine's UnityPlayer, which is not served as a package. It has only the
 * member the project calls: each message is logged and kept in sentMessages as
 * {gameObject, method, message}, where the code playing the game's Unity side reads it.
 */
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static final List<String[]> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d("Unity", gameObject + "." + method + "(" + message + ")");
        // Only recorded here; Unity would deliver it to the named GameObject.
        sentMessages.add(new String[]{gameObject, method, message});
    }
}
