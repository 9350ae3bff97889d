package com.vallalix.android.publishing.model;

/** One cross-promoted game, as handed to PGXPromoUtility.setXPromoGameData. */
public class XPromoGameData {
  public final String schema;
  private final String appId;
  private final String webUrl;

  public XPromoGameData(String schema, String appId, String webUrl) {
    this.schema = schema;
    this.appId = appId;
    this.webUrl = webUrl;
  }

  // The game's package name.
  public String getAppId() {
    return appId;
  }

  // The store url; it may hold <adv_referring_game>, <UDID> and <SOURCESTORE>.
  public String getWebUrl() {
    return webUrl;
  }
}
