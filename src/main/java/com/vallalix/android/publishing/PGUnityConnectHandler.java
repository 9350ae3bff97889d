package com.vallalix.android.publishing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import com.vallalix.android.publishing.ui.FullScreenWebDialog;
import com.vallalix.android.publishing.ui.MessageDialog;
import com.vallalix.android.publishing.ui.OneShotClickListener;
import com.unity3d.player.UnityPlayer;

import java.util.Date;

/**
 * A very basic implementation of the Connect Handler interface.  This allows
 * you to get up and running very quickly without implementing the interface
 * yourself.  These are the defaults...
 *   - The retry dialog is a standard Android AlertDialog.
 *   - FullScreen messages are displayed with an FullScreenWebDialog.
 *   - Server messages are shown as appropriately styled MessageDialogs.
 *   - setTotalOfferCurrency forwards the currency totals and the PGID to the
 *     Unity "GameOperator" object.
 *   - Server set Experience will just set the experience by calling
 *     <code>PGConnector.getConfig().getExperienceHandler().setExperience()</code>.
 */
public class PGUnityConnectHandler implements PGConnectHandler {
  private static final String LOG_TAG = "PGUnityConnectHandler";

  // These text properties can be modified by derived classes or through
  // the setters below.
  protected String retryDialogText = "Failed to connect to the server.\nPlease check your internet connection and try again.";
  protected String retryButtonText = "Retry";
  protected String cancelButtonText = "Cancel";

  /** Whether to exit the app if user cancels retry. */
  protected boolean exitOnCancelledRetry = true;

  protected final Activity activity;

  public PGUnityConnectHandler(Activity activity) {
    this.activity = activity;
  }

  public void setExitOnCancelledRetry(boolean value) {
    exitOnCancelledRetry = value;
  }

  public void setRetryDialogText(String text) {
    retryDialogText = text;
  }

  public void setRetryButtonText(String text) {
    retryButtonText = text;
  }

  public void setCancelButtonText(String text) {
    cancelButtonText = text;
  }

  /**
   * Called by PG system when server communication completes (regardless of 
   * success or failure).
   * 
   * It is safe to access any potentially server dependent objects as long as
   * server was successfully contacted (check boolean result).
   */
  @Override
  public void onResponse(boolean success) {
    PGLog.d(LOG_TAG, "onResponse");
  }

  /**
   * Sends the total offer currency to Unity as "primary|secondary", then
   * sends the current UDID as the PGID.
   *
   * @param primary The primary currency total.
   * @param secondary The secondary currency total.
   */
  @Override
  public void setTotalOfferCurrency(long primary, long secondary) {
    // UnitySendMessage carries a single string, so both totals are joined with "|". For example,
    // primary 120 and secondary 5 give "120|5", and the receiver has to split on that separator.
    String sCurrency = String.valueOf(primary) + "|" + String.valueOf(secondary);
    PGLog.d(LOG_TAG, "setTotalOfferCurrency: " + sCurrency);
    UnityPlayer.UnitySendMessage("GameOperator", "SetTotalOfferCurrency", sCurrency);

    // This is sent as a second, separate message to the same "GameOperator" object, after the
    // currency totals.
    String sUDID = PGConnector.getInfo().getUDID();
    UnityPlayer.UnitySendMessage("GameOperator", "SetPGID", sUDID);
  }

  /**
   * Called when connector wants to update current game time. 
   * Override it to actually update what current game time shows. 
   */
  @Override
  public void setServerTime(Date time) {
  }

  @Override
  public void setServerExperience(long experience) {
    PGConnector.getConfig().getExperienceHandler().setExperience(experience);
  }

  @Override
  public void setServerMessage(String message, String optionalTitle,
      String optionalUrl) {
    showServerMessage(message, optionalTitle, optionalUrl);
  }

  // Puts up a dialog displaying the message and OK (and Cancel if url exists)
  // button.  Pressing the OK button will result in either the dialog being
  // dismissed *or* the url being handled by goToUrl.
  public void showServerMessage(final String message, final String optionalTitle, 
      final String optionalUrl) {
    // A non-empty url both adds the Cancel button and makes OK go to the url. A null or empty url
    // counts as having none.
    boolean hasCancelButton = (optionalUrl != null && optionalUrl.length() != 0);
    final MessageDialog msgDialog = new MessageDialog(activity, hasCancelButton) {
      @Override public String getTitleText() {
        // A null or empty title falls back to the dialog's default title.
        if (optionalTitle == null || optionalTitle.length() == 0) {
          return super.getTitleText();
        }
        return optionalTitle;
      }

      @Override public String getMessageText() {
        return message;
      }

      @Override protected void onOkClicked() {
        // When there is a url, this branch does not call dismiss(). Only goToUrl decides what
        // happens next.
        if (optionalUrl != null && optionalUrl.length() != 0) {
          goToUrl(optionalUrl);
        } else {
          dismiss();
        }
      }
    };
    // Showing fails with BadTokenException when the activity's window is gone or not attached yet.
    // In that case the message is logged and dropped, and it is never retried.
    try {
      msgDialog.show();
    } catch (WindowManager.BadTokenException e) {
      PGLog.d(LOG_TAG, "Server Message not shown: " + e);
    }
  }

  /**
   * Called when the user selects [Ok] on a server message that has a url.
   *
   * Special cases:
   *  "showfriendreferral" is ignored.
   *  "showOfferWall" opens the offer wall dialog.
   * Any other non-empty url is opened with an ACTION_VIEW intent.
   *
   * @param url the url to go to, or null if none was provided.
   */
  public void goToUrl(String url) {
    // These reserved names are checked before the generic branch, so they never reach an
    // ACTION_VIEW intent. Matching is case-sensitive, and a null or empty url does nothing.
    if ("showfriendreferral".equals(url)) {
      // do nothing
    } else if ("showOfferWall".equals(url)) {
      FullScreenWebDialog.showOfferWall(activity);
    } else if (url != null && url.length() > 0) {
      // This starts from the activity, so no FLAG_ACTIVITY_NEW_TASK is needed here.
      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
  }

  @Override
  public void setFullScreenAd(String fullScreenAdUrl) {
    showFullScreenAd(fullScreenAdUrl);
  }

  public void showFullScreenAd(String fullScreenAdUrl) {
    try {
      // As with server messages, an ad that cannot be shown is only logged.
      new FullScreenWebDialog(activity, fullScreenAdUrl, null).show();
    } catch (WindowManager.BadTokenException e) {
      PGLog.d(LOG_TAG, "FullScreen Ad not shown: " + e);
    }
  }

  /**
   * Called immediately when a PG system method fails to reach the server.
   *
   * The default implementation shows a retry dialog; choosing retry runs
   * the given action.
   */
  @Override
  public void promptForRetry(final Runnable retryAction) {
    showRetryDialog(retryAction);
  }

  // Displays Alert dialog asking user figure out their internet connection.
  // User can retry (reconnect) or cancel, which finishes the activity when
  // exitOnCancelledRetry is set and otherwise does nothing.
  protected AlertDialog showRetryDialog(final Runnable retryAction) {
    // Because the dialog is cancelable, the back key fires the OnCancelListener below.
    // setCanceledOnTouchOutside(false) stops outside touches from doing the same.
    AlertDialog.Builder dialogBuilder
        = new AlertDialog.Builder(activity)
        .setMessage(retryDialogText)
        .setCancelable(true)
        .setPositiveButton(retryButtonText, new OneShotClickListener() {
            @Override protected void clickHandler(DialogInterface dialog) {
              retryAction.run();
            }
          });
    // With exitOnCancelledRetry set, both the Cancel button and the back key finish the activity.
    // The user can only retry or leave.
    if (exitOnCancelledRetry) {
      dialogBuilder
        .setNegativeButton(cancelButtonText, new OneShotClickListener() {
          @Override protected void clickHandler(DialogInterface dialog) {
            activity.finish();
          }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
              activity.finish();
            }
          });
    } else {
      // Here cancelling just closes the dialog. retryAction never runs, so the failed request is
      // dropped.
      dialogBuilder
        .setNegativeButton(cancelButtonText, new OneShotClickListener() {
          @Override protected void clickHandler(DialogInterface dialog) {
            // do nothing
          }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
              // do nothing
            }
          });
    }
    AlertDialog alert = dialogBuilder.create();
    alert.setCanceledOnTouchOutside(false);
    alert.show();
    // The dialog is returned so subclasses can keep a reference or dismiss it themselves.
    return alert;
  }

  /**
   * Called when the setup steps have run and completed successfully.
   *
   * You can safely use all functionality from connect library when this
   * method is called.  By default, this method only logs.  Override
   * this method to put code that should be run after successful
   * communication with the server
   */
  @Override
  public void onSetupComplete() {
    PGLog.d(LOG_TAG, "onSetupComplete");
  }
}
