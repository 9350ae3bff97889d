/*
 * Tests FullScreenWebDialog's ways of filling its web view, given a url, given only html, or given
 * neither, and its delayed close button, on a fresh activity in each test. loadedData returns what
 * the dialog last loaded as data, for the cases without a url.
 */
package com.vallalix.android.publishing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.vallalix.android.publishing.PGUnityConnectHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FullScreenWebDialogTest {
  private Activity activity;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  private static String loadedData(FullScreenWebDialog dialog) {
    ShadowWebView.LoadDataWithBaseURL load =
        shadowOf(dialog.getWebView()).getLastLoadDataWithBaseURL();
    // The page is plain text, so it is declared in a charset and not as base64.
    assertEquals("UTF-8", load.encoding);
    return load.data;
  }

  @Test
  public void fullScreenAdLoadsItsUrl() {
    // A full-screen ad from the handler is expected to show at once, load its url directly and
    // have no close image.
    new PGUnityConnectHandler(activity).setFullScreenAd("https://ads.example/ad1");
    FullScreenWebDialog dialog = (FullScreenWebDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("https://ads.example/ad1", shadowOf(dialog.getWebView()).getLastLoadedUrl());
    assertNull(dialog.getImageView());
  }

  @Test
  public void htmlIsLoadedWithoutUrlAndNoDataPageWithNeither() {
    // With a null url, the html is expected to be loaded as data and no url loaded at all. With
    // both null, the page's body is expected to read "No Data".
    FullScreenWebDialog withHtml = new FullScreenWebDialog(activity, null, "<p>Sale</p>");
    withHtml.show();
    assertNull(shadowOf(withHtml.getWebView()).getLastLoadedUrl());
    assertEquals("<p>Sale</p>", loadedData(withHtml));

    FullScreenWebDialog empty = new FullScreenWebDialog(activity, null, null);
    empty.show();
    assertTrue(loadedData(empty).contains("<body>No Data</body>"));
  }

  @Test
  public void delayedCloseButtonShowsLaterAndDismisses() {
    // The last argument is a delay in seconds: 2.0 is expected to keep the close image hidden
    // until the looper clock reaches 2000 ms.
    FullScreenWebDialog dialog = new FullScreenWebDialog(activity, 0, null, "<p>Ad</p>",
        "close.png", 0, 2.0);
    dialog.show();
    View close = dialog.getImageView();
    assertEquals(View.GONE, close.getVisibility());
    // idleFor moves the paused main looper's clock forward. At 1900 ms the image is still gone,
    // and 100 ms more makes it visible, after which a click dismisses the dialog.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
    assertEquals(View.GONE, close.getVisibility());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertEquals(View.VISIBLE, close.getVisibility());
    close.performClick();
    assertFalse(dialog.isShowing());

    // With a delay of 0.1, the close image is expected to be visible right after show, without any
    // idling.
    FullScreenWebDialog undelayed = new FullScreenWebDialog(activity, 0, null, "<p>Ad</p>",
        "close.png", 0, 0.1);
    undelayed.show();
    assertEquals(View.VISIBLE, undelayed.getImageView().getVisibility());
  }
}
