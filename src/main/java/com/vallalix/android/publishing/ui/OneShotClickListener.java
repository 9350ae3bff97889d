package com.vallalix.android.publishing.ui;

import android.content.DialogInterface;

/**
 * A click listener that runs clickHandler on the first click only, so a
 * second tap on a button does not repeat its action.
 */
public abstract class OneShotClickListener implements DialogInterface.OnClickListener {
  private boolean clicked = false;

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (!clicked) {
      clicked = true;
      clickHandler(dialog);
    }
  }

  protected abstract void clickHandler(DialogInterface dialog);
}
