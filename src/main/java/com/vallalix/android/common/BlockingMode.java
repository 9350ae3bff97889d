package com.vallalix.android.common;

/** How ThreadHelper.runThisOnMainThread waits for its runnable. */
public enum BlockingMode {
  // Runs at once when already on the main thread, otherwise posts and returns.
  SOMETIMES
}
