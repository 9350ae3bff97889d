package com.vallalix.android.publishing;

import android.app.Application;

/**
 * The library's static entry.  The game calls initialize once at start,
 * before any other part of the library is used.
 */
public class PGConnector {
  private static Application application;
  private static PGConfig config;
  private static PGInfo info;

  public static void initialize(Application application, PGConfig config) {
    PGConnector.application = application;
    PGConnector.config = config;
    PGConnector.info = new PGInfo(application);
  }

  public static Application getApplication() {
    return application;
  }

  public static PGInfo getInfo() {
    return info;
  }

  public static PGConfig getConfig() {
    return config;
  }

  public static String getOfferWallURL() {
    return config.getOfferWallUrl();
  }
}
