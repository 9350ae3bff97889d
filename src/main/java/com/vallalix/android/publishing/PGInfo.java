package com.vallalix.android.publishing;

import android.content.Context;
import android.provider.Settings;

/** What the library knows of the device. */
public class PGInfo {
  private final Context context;

  PGInfo(Context context) {
    this.context = context;
  }

  // The device's ANDROID_ID, sent to Unity as the PGID.
  public String getUDID() {
    return Settings.Secure.getString(context.getContentResolver(),
        Settings.Secure.ANDROID_ID);
  }
}
