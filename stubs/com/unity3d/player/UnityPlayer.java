// Stand-in for the Unity engine's UnityPlayer: the engine is not part of this project. A game's
// own Unity build supplies the real class; this one only logs what the game would be sent.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
  private static final String LOG_TAG = "UnityPlayer";

  public static void UnitySendMessage(String gameObject, String methodName, String message) {
    Log.i(LOG_TAG, gameObject + "." + methodName + "(" + message + ")");
  }
}
