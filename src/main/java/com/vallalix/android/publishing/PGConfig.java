package com.vallalix.android.publishing;

/** What the game hands to PGConnector.initialize. */
public class PGConfig {
  private final String sourceStore;
  private final String offerWallUrl;
  private final PGExperienceHandler experienceHandler;

  public PGConfig(String sourceStore, String offerWallUrl,
      PGExperienceHandler experienceHandler) {
    this.sourceStore = sourceStore;
    this.offerWallUrl = offerWallUrl;
    this.experienceHandler = experienceHandler;
  }

  // Put into cross-promotion urls in place of <SOURCESTORE>.
  public String getSourceStore() {
    return sourceStore;
  }

  public String getOfferWallUrl() {
    return offerWallUrl;
  }

  public PGExperienceHandler getExperienceHandler() {
    return experienceHandler;
  }
}
