/*
 * Drives one PGUnityConnectHandler and then PGXPromoUtility in a fixed sequence, printing each
 * call and what came of it. It makes no assertions, so it fails only if a call throws or a dialog
 * cast fails. ShadowLog.stream sends Android log output, including UnityPlayer messages, to
 * standard out between the printed steps. PGConnector.initialize runs before the handler is built,
 * as PGConnector's own comment asks.
 */
package com.vallalix.android.publishing;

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

import com.vallalix.android.publishing.model.XPromoGameData;
import com.vallalix.android.publishing.ui.FullScreenWebDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * The library's example: plays the game's part, on Robolectric as the Android host, and prints
 * what each call did.  Run it with: mvn -B test -Dtest=PublishingExample
 */
@RunWith(RobolectricTestRunner.class)
public class PublishingExample {

  private static void print(String text) {
    System.out.println(">> " + text);
  }

  private static void printStarted(Intent intent) {
    // getNextStartedActivity returns null when nothing was started, and that case is printed
    // instead of read.
    print(intent == null ? "no activity started"
        : "started " + intent.getAction() + " " + intent.getDataString());
  }

  @Test
  public void run() {
    // Echoes every Android log line to the console, so messages logged by UnityPlayer and the
    // library appear among the printed steps.
    ShadowLog.stream = System.out;
    Application app = RuntimeEnvironment.getApplication();
    // Gives the device the ID device-42, so the PGID and any <UDID> or referring-game placeholder
    // print with it.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
    PGConnector.initialize(app, new PGConfig("googleplay", "https://offers.example/wall",
        new PGExperienceHandler() {
          @Override public void setExperience(long experience) {
            print("game's experience set to " + experience);
          }
        }));
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    PGUnityConnectHandler handler = new PGUnityConnectHandler(activity);

    print("setTotalOfferCurrency(120, 5)");
    handler.setTotalOfferCurrency(120, 5);

    print("setServerExperience(3400)");
    handler.setServerExperience(3400);

    print("setServerMessage with a url, then OK");
    handler.setServerMessage("A new game is out", "News", "https://game.example/new");
    Dialog message = ShadowDialog.getLatestDialog();
    print("dialog title: " + ((TextView) message.findViewById(android.R.id.title)).getText());
    print("dialog message: " + ((TextView) message.findViewById(android.R.id.message)).getText());
    // OK on a message that has a url is expected to start an ACTION_VIEW intent for it, which the
    // next line prints.
    message.findViewById(android.R.id.button1).performClick();
    printStarted(shadowOf(activity).getNextStartedActivity());

    print("promptForRetry, then Retry");
    handler.promptForRetry(new Runnable() {
      @Override public void run() {
        print("retrying the request");
      }
    });
    AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
    print("dialog message: " + shadowOf(retry).getMessage());
    retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling the main looper runs the posted retry, so "retrying the request" prints here.
    shadowOf(Looper.getMainLooper()).idle();

    print("setXPromoGameData with two games");
    // farm's url uses only the referring game and the store, and race's only the UDID. farm is
    // never installed here, so the lookup prints false and the launch is expected to open its
    // store url with ref=banner_device-42 and store=googleplay.
    PGXPromoUtility.setXPromoGameData(Arrays.asList(
        new XPromoGameData("farm", "com.example.farm",
            "https://store.example/farm?ref=<adv_referring_game>&store=<SOURCESTORE>"),
        new XPromoGameData("race", "com.example.race", "https://store.example/race?id=<UDID>")));
    print("isGameInstalledForSchema(\"farm\"): " + PGXPromoUtility.isGameInstalledForSchema("farm"));
    print("installOrLaunchAppWithSchemaNameForXPromoType(\"farm\", \"banner\")");
    PGXPromoUtility.installOrLaunchAppWithSchemaNameForXPromoType("farm", "banner");
    printStarted(shadowOf(app).getNextStartedActivity());

    print("showOfferwallDialog");
    // Called on the main thread, the dialog is expected to show at once, so the latest dialog can
    // be cast and read without idling.
    PGXPromoUtility.showOfferwallDialog(activity);
    FullScreenWebDialog wall = (FullScreenWebDialog) ShadowDialog.getLatestDialog();
    print("web dialog loaded " + shadowOf(wall.getWebView()).getLastLoadedUrl());
  }
}
