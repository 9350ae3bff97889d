/*
 * Cross-promotes other games by keeping a static list of XPromoGameData, set through
 * setXPromoGameData, and looking entries up by schema. The matching entry's app id decides the
 * action: an installed app is launched through its package launch intent, otherwise the entry's
 * web URL is opened after its placeholders are filled in. Lookups give false or do nothing until
 * the list is set or when no entry matches. Showing the offer wall is handed to the main thread
 * through ThreadHelper.
 */
package com.vallalix.android.publishing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.vallalix.android.common.BlockingMode;
import com.vallalix.android.common.ThreadHelper;
import com.vallalix.android.publishing.model.XPromoGameData;
import com.vallalix.android.publishing.ui.FullScreenWebDialog;

import java.util.List;

public class PGXPromoUtility {

  /**
   * Shared by every lookup; the caller's list reference is stored as given, so later changes to
   * that list are seen here.
   */
  private static List<XPromoGameData> gameDataList;

  private static Context getContext() {
    return PGConnector.getApplication();
  }

  // Return the PackageInfo specified by packageName (if available), or null.
  private static PackageInfo getPackageInfo(String packageName,
      int extraFlags) {
    PackageManager pm = getContext().getPackageManager();
    PackageInfo packageInfo = null;
    try {
      // Throws NameNotFoundException when the package is absent, which is turned into the null
      // result.
      packageInfo = pm.getPackageInfo(packageName, extraFlags);
    } catch (PackageManager.NameNotFoundException e) {
      // Doesn't matter, just return null.
    }
    return packageInfo;
  }

  /**
   * Opens an offerwall dialog on the main thread, showing a full screen
   * modal dialog with the offer wall.
   * 
   * @param activity
   *          The current Activity used as a context.
   */
  public static void showOfferwallDialog(final Activity activity) {
    ThreadHelper.runThisOnMainThread(new Runnable() {
      @Override
      public void run() {
        FullScreenWebDialog.showOfferWall(activity);
      }
    }, BlockingMode.SOMETIMES);
  }

  // Launch an application given a package name.
  private static void launchApplication(String appID) {
    PackageManager manager = getContext().getPackageManager();
    Intent launchIntent = manager.getLaunchIntentForPackage(appID);
    getContext().startActivity(launchIntent);
  }

  // Whether the application specified by package name is installed.
  private static boolean isApplicationInstalled(String packageName) {
    // Flags of 0 are enough because only the package's presence matters, not extra details.
    return getPackageInfo(packageName, 0) != null;
  }

  /**
   * Linear search that returns the first entry whose schema equals the argument; a null schema or
   * an unset list yields null.
   */
  private static XPromoGameData getGameDataForSchema(String schema) {
    if (schema != null && gameDataList != null) {
      for (XPromoGameData data : gameDataList) {
        if (schema.equals(data.schema)) {
          return data;
        }
      }
    }
    return null;
  }

  private static String formattedURLForXPromoType(String webURL,
      String xPromoType) {
    // For type "banner" and UDID "u1" the tag is "banner_u1"; replace swaps every occurrence of
    // each placeholder, not just the first.
    String xPromoTag = xPromoType + "_"
        + PGConnector.getInfo().getUDID();
    return webURL
        .replace("<adv_referring_game>", xPromoTag)
        .replace("<UDID>", PGConnector.getInfo().getUDID())
        .replace("<SOURCESTORE>", PGConnector.getConfig().getSourceStore());
  }
  
  private static void openUrl(String webURL) { 
      Context appContext = PGConnector.getApplication();
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webURL));
      // Needed because the intent is started from the application context rather than an Activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      appContext.startActivity(intent);
  }

  public static boolean isGameInstalledForSchema(String schema) {
    XPromoGameData gameData = getGameDataForSchema(schema);
    // A schema with no matching entry is reported as not installed.
    return gameData != null ? isApplicationInstalled(gameData.getAppId())
        : false;
  }

  public static void installOrLaunchAppWithSchemaNameForXPromoType(
      String schema, String xPromoType) {
    XPromoGameData gameData = getGameDataForSchema(schema);
    if (gameData != null) {
      String appID = gameData.getAppId();
      if (isApplicationInstalled(appID)) {
        launchApplication(appID);
      } else {
        String webURL = gameData.getWebUrl();
        webURL = formattedURLForXPromoType(webURL, xPromoType);
        openUrl(webURL);
      }
    }
  }

  public static void setXPromoGameData(List<XPromoGameData> gameDataList) {
    PGXPromoUtility.gameDataList = gameDataList;
  }
}
