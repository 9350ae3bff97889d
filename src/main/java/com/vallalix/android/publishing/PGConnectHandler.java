package com.vallalix.android.publishing;

import java.util.Date;

/**
 * Receives what the publishing server answers and decides how the game
 * shows it.  PGUnityConnectHandler is a ready-made implementation.
 */
public interface PGConnectHandler {
  void onResponse(boolean success);

  void setTotalOfferCurrency(long primary, long secondary);

  void setServerTime(Date time);

  void setServerExperience(long experience);

  void setServerMessage(String message, String optionalTitle, String optionalUrl);

  void setFullScreenAd(String fullScreenAdUrl);

  void promptForRetry(Runnable retryAction);

  void onSetupComplete();
}
