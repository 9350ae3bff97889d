package com.vallalix.android.common;

import android.os.Handler;
import android.os.Looper;

public class ThreadHelper {
  /**
   * Runs the runnable on the main thread.  With SOMETIMES, a call made on
   * the main thread runs it at once; any other thread posts it to the main
   * looper and returns without waiting.
   */
  public static void runThisOnMainThread(Runnable runnable, BlockingMode mode) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      runnable.run();
    } else {
      new Handler(Looper.getMainLooper()).post(runnable);
    }
  }
}
