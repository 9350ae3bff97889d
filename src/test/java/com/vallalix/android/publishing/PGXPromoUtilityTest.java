/*
 * Tests PGXPromoUtility's schema lookup, launch and store-url paths, and the offer wall, on
 * Robolectric's package manager. setUp initializes PGConnector with the source store googleplay
 * and no experience handler. It then clears the static game list with setXPromoGameData(null), so
 * games set in one test do not reach the next. install makes a package both installed and
 * launchable, and setGames gives the utility three games, two of which share a schema.
 */
package com.vallalix.android.publishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.vallalix.android.publishing.model.XPromoGameData;
import com.vallalix.android.publishing.ui.FullScreenWebDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PGXPromoUtilityTest {
  /**
   * Holds all three placeholders, so one url checks every substitution the utility makes.
   */
  private static final String STORE_URL =
      "https://store.example/app?ref=<adv_referring_game>&id=<UDID>&store=<SOURCESTORE>";
  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
    PGConnector.initialize(app, new PGConfig("googleplay", "https://offers.example/wall", null));
    PGXPromoUtility.setXPromoGameData(null);
  }

  /**
   * A PackageInfo alone gives no launch intent. Adding a main activity with a MAIN/LAUNCHER filter
   * lets the package manager resolve one for the package.
   */
  private void install(String packageName) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    ShadowPackageManager pm = shadowOf(app.getPackageManager());
    pm.installPackage(info);
    ComponentName main = new ComponentName(packageName, packageName + ".Main");
    pm.addActivityIfNotPresent(main);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    pm.addIntentFilterForActivity(main, filter);
  }

  /**
   * Both race entries share a schema; only the second, com.example.race2, gets installed in the
   * lookup test.
   */
  private void setGames() {
    PGXPromoUtility.setXPromoGameData(Arrays.asList(
        new XPromoGameData("farm", "com.example.farm", STORE_URL),
        new XPromoGameData("race", "com.example.race", STORE_URL),
        new XPromoGameData("race", "com.example.race2", STORE_URL)));
  }

  @Test
  public void installedGameIsFoundByItsFirstSchema() {
    install("com.example.farm");
    install("com.example.race2");
    // Before any game data is set, no schema is known, so farm reads as not installed even though
    // its package is.
    assertFalse(PGXPromoUtility.isGameInstalledForSchema("farm"));
    setGames();
    assertTrue(PGXPromoUtility.isGameInstalledForSchema("farm"));
    // race is expected to be false although com.example.race2 is installed: only the first entry
    // for a schema is looked at. An unknown schema and null also give false.
    assertFalse(PGXPromoUtility.isGameInstalledForSchema("race"));
    assertFalse(PGXPromoUtility.isGameInstalledForSchema("chess"));
    assertFalse(PGXPromoUtility.isGameInstalledForSchema(null));
  }

  @Test
  public void installedGameIsLaunched() {
    install("com.example.farm");
    setGames();
    PGXPromoUtility.installOrLaunchAppWithSchemaNameForXPromoType("farm", "banner");
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals("com.example.farm", started.getComponent().getPackageName());
    assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
  }

  @Test
  public void missingGameOpensItsFormattedStoreUrl() {
    setGames();
    PGXPromoUtility.installOrLaunchAppWithSchemaNameForXPromoType("race", "banner");
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    // Traced with type banner and ANDROID_ID device-42: <adv_referring_game> becomes
    // banner_device-42, <UDID> becomes device-42 and <SOURCESTORE> becomes googleplay. The intent
    // is started from the application rather than an activity, which is why FLAG_ACTIVITY_NEW_TASK
    // is expected.
    assertEquals("https://store.example/app?ref=banner_device-42&id=device-42&store=googleplay",
        started.getDataString());
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

    // A schema with no game data is expected to start nothing at all.
    PGXPromoUtility.installOrLaunchAppWithSchemaNameForXPromoType("chess", "banner");
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void offerwallShowsAtOnceOnTheMainThread() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    PGXPromoUtility.showOfferwallDialog(activity);
    FullScreenWebDialog wall = (FullScreenWebDialog) ShadowDialog.getLatestDialog();
    assertTrue(wall.isShowing());
    assertEquals("https://offers.example/wall", shadowOf(wall.getWebView()).getLastLoadedUrl());
  }

  @Test
  public void offerwallFromAnotherThreadWaitsForTheMainLooper() throws InterruptedException {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    Thread caller = new Thread(new Runnable() {
      @Override public void run() {
        PGXPromoUtility.showOfferwallDialog(activity);
      }
    });
    caller.start();
    caller.join();
    // A call from another thread is expected to post the dialog rather than show it. Robolectric's
    // main looper runs nothing until it is idled, so nothing shows until the next line.
    assertNull(ShadowDialog.getLatestDialog());
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }
}
