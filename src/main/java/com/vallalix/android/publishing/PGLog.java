package com.vallalix.android.publishing;

import android.util.Log;

/** The library's debug log. */
public class PGLog {
  public static void d(String tag, String message) {
    Log.d(tag, message);
  }
}
