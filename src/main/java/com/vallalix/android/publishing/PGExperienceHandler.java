package com.vallalix.android.publishing;

/**
 * Implemented by the game and handed in through PGConfig; receives the
 * experience that the server sets.
 */
public interface PGExperienceHandler {
  void setExperience(long experience);
}
