/*
 * Tests PGUnityConnectHandler on Robolectric against a fresh activity in each test. setUp gives
 * the device an ANDROID_ID, then initializes PGConnector with a config whose experience handler
 * records into a list, and only then builds the handler. The tests expect the handler's calls to
 * reach both that handler and that ID. The helpers read logs by tag, read a dialog's text views,
 * and click a view and then idle the main looper, so posted work has run before anything is
 * asserted.
 */
package com.vallalix.android.publishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.vallalix.android.publishing.ui.FullScreenWebDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PGUnityConnectHandlerTest {
  /**
   * JUnit makes a new test instance for each test method, so this list and the retry count start
   * empty every time.
   */
  private final List<Long> experiences = new ArrayList<>();
  private Activity activity;
  private PGUnityConnectHandler handler;
  /**
   * Counts how often a runnable from countRetries has run; the retry tests expect 1 after Retry
   * and 0 after any cancel.
   */
  private int retries;

  @Before
  public void setUp() {
    Application app = RuntimeEnvironment.getApplication();
    // With this ID set, PGInfo.getUDID returns device-42, which the first test expects to be sent
    // as the PGID.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
    PGConnector.initialize(app, new PGConfig("googleplay", "https://offers.example/wall",
        new PGExperienceHandler() {
          @Override public void setExperience(long experience) {
            experiences.add(experience);
          }
        }));
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    handler = new PGUnityConnectHandler(activity);
  }

  /**
   * Returns the messages logged under tag, in order. Callers compare the whole list, so any extra
   * log line under that tag makes them fail.
   */
  private static List<String> logged(String tag) {
    List<String> messages = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      messages.add(item.msg);
    }
    return messages;
  }

  private static String text(Dialog dialog, int id) {
    return ((TextView) dialog.findViewById(id)).getText().toString();
  }

  private static void click(Dialog dialog, int id) {
    dialog.findViewById(id).performClick();
    // Clicks may post work to the main looper; idling runs it before the caller asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private Runnable countRetries() {
    return new Runnable() {
      @Override public void run() {
        retries++;
      }
    };
  }

  @Test
  public void totalOfferCurrencyIsSentToUnityThenThePGID() {
    handler.setTotalOfferCurrency(120, 5);
    // UnityPlayer.UnitySendMessage logs object.method(message) under the tag UnityPlayer. The
    // currency is expected first, as primary|secondary (120|5), and the PGID call must follow it.
    assertEquals(Arrays.asList("GameOperator.SetTotalOfferCurrency(120|5)",
        "GameOperator.SetPGID(device-42)"), logged("UnityPlayer"));
  }

  @Test
  public void serverExperienceGoesToTheGamesHandler() {
    handler.setServerExperience(3400);
    assertEquals(Arrays.asList(3400L), experiences);
  }

  @Test
  public void responseAndSetupCompleteAreLogged() {
    handler.onResponse(true);
    handler.onSetupComplete();
    assertEquals(Arrays.asList("onResponse", "onSetupComplete"),
        logged("PGUnityConnectHandler"));
  }

  @Test
  public void serverMessageWithoutUrlHasDefaultTitleAndOkAloneDismisses() {
    // An empty title and a null url are expected to give the default title "Message" and no Cancel
    // button. OK then only closes the dialog and starts nothing.
    handler.setServerMessage("Welcome back", "", null);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Message", text(dialog, android.R.id.title));
    assertEquals("Welcome back", text(dialog, android.R.id.message));
    assertNull(dialog.findViewById(android.R.id.button2));
    click(dialog, android.R.id.button1);
    assertFalse(dialog.isShowing());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void serverMessageWithUrlOkGoesToUrlAndCancelOnlyDismisses() {
    handler.setServerMessage("New game out", "News", "https://game.example/new");
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals("News", text(dialog, android.R.id.title));
    // With a url, OK is expected to open it as an ACTION_VIEW intent and leave the dialog showing.
    // Cancel then closes it without starting anything more.
    click(dialog, android.R.id.button1);
    assertTrue(dialog.isShowing());
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals("https://game.example/new", started.getDataString());

    click(dialog, android.R.id.button2);
    assertFalse(dialog.isShowing());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void goToUrlHandlesReservedNamesAndEmptyUrls() {
    // The name showfriendreferral, an empty url and a null url are all expected to start nothing
    // and show no dialog. showOfferWall is expected to open the config's offer wall url in a
    // FullScreenWebDialog instead of starting an activity.
    handler.goToUrl("showfriendreferral");
    handler.goToUrl("");
    handler.goToUrl(null);
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertNull(ShadowDialog.getLatestDialog());

    handler.goToUrl("showOfferWall");
    FullScreenWebDialog wall = (FullScreenWebDialog) ShadowDialog.getLatestDialog();
    assertTrue(wall.isShowing());
    assertEquals("https://offers.example/wall", shadowOf(wall.getWebView()).getLastLoadedUrl());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void retryRunsTheActionOnceHoweverOftenTapped() {
    handler.setRetryDialogText("No connection");
    handler.setRetryButtonText("Again");
    handler.promptForRetry(countRetries());
    AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("No connection", shadowOf(alert).getMessage().toString());
    assertEquals("Again", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    // Two taps before the looper is idled; the retry action is expected to run only once, and the
    // activity keeps running.
    alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, retries);
    assertFalse(activity.isFinishing());
  }

  @Test
  public void cancellingRetryFinishesTheActivityByDefault() {
    handler.setCancelButtonText("Quit");
    handler.promptForRetry(countRetries());
    AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Quit", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    // By default, Cancel is expected to finish the activity. The second half uses a fresh
    // activity, because this one is already finishing, and checks that cancel(), as from the back
    // key, does the same.
    alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());

    Activity other = Robolectric.buildActivity(Activity.class).setup().get();
    new PGUnityConnectHandler(other).promptForRetry(countRetries());
    ShadowDialog.getLatestDialog().cancel();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(other.isFinishing());
    assertEquals(0, retries);
  }

  @Test
  public void cancellingRetryOnlyClosesTheDialogWhenExitIsOff() {
    // With exit turned off, neither the Cancel button nor cancel() may finish the activity, and
    // the retry action must not run.
    handler.setExitOnCancelledRetry(false);
    handler.promptForRetry(countRetries());
    AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
    alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(alert.isShowing());

    handler.promptForRetry(countRetries());
    ShadowDialog.getLatestDialog().cancel();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(activity.isFinishing());
    assertEquals(0, retries);
  }
}
