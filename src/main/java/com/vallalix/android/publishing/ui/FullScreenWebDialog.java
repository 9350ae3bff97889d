package com.vallalix.android.publishing.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vallalix.android.common.AssetUtils;
import com.vallalix.android.publishing.PGConnector;

/**
 * A generic full screen modal dialog optionally containing a WebView or Html
 * content and optionally with a dismissal button.
 */
public class FullScreenWebDialog extends Dialog {

  protected final Activity activity;

  protected final String messageUrl;
  protected final String messageHtml;
  
  // If both a close image resource and closeImageAsset are available,
  // closeImageResource is given priority.
  protected final String closeImageAsset;
  /**
   * This value is looked up by name in the constructor. If the app ships a "pg_close_ad_button"
   * drawable, it always wins over closeImageAsset. 0 means no such drawable.
   */
  protected final int closeImageResource;
  protected final double closeButtonDelay;

  private WebView webView;
  private ImageView imageView;

  private Runnable showDelayedRunnable;

  /**
   * Displays a standard offer-wall (modal) dialog immediately above the current
   * activity.
   *
   * Shows a full-screen modal dialog initialized by opening the offer wall url.
   * Clicking the back button will dismiss the dialog.
   *
   * NOTE: If current activity does not have focus then this method will throw
   * a BadTokenException. Have your activity implement onWindowFocusChanged
   * and display the dialog from there if you need to work around this
   * limitation when displaying a dialog at startup.
   *
   * @param activity
   *          the activity to display it on top of.
   */
  public static void showOfferWall(Activity activity) {
    FullScreenWebDialog browser = new FullScreenWebDialog(
        activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen,
                PGConnector.getOfferWallURL(), null, null, 0, 0.0f);
    browser.show();
  }

  /**
   * Creates a dialog (but does not immediately display). If both messageUrl
   * and messageHTML are non-null, messageUrl is used.
   */
  public FullScreenWebDialog(Activity activity, int themeResId, String messageUrl, String messageHTML, 
      String closeImageAsset, int closeImageResource, double closeButtonDelay) {
    // A themeResId of 0 falls back to the full-screen light theme.
    super(activity, (themeResId == 0) ? android.R.style.Theme_Light_NoTitleBar_Fullscreen : themeResId);
    this.activity = activity;

    this.messageUrl = messageUrl;
    this.messageHtml = messageHTML;
    this.closeImageAsset = closeImageAsset;

    String packageName = getContext().getApplicationContext().getPackageName();
    this.closeImageResource = getContext().getResources().getIdentifier(
        "pg_close_ad_button", "drawable", packageName); 
    this.closeButtonDelay = closeButtonDelay;
  }

 /**
  * Creates a dialog (but does not immediately display). If both messageUrl
  * and messageHTML are non-null, messageUrl is used.
  */
 public FullScreenWebDialog(Activity activity, String messageUrl, String messageHTML) {
    this(activity, 0, messageUrl, messageHTML, null, 0, 0.0f);
  }

  @Override
  public void show() {
    // This must run first, because it is what creates showDelayedRunnable.
    initializeContents();

    // Schedule if delayed.
    if (showDelayedRunnable != null) {
      // The delay is in seconds; for example, 2.5 becomes 2500 ms. new Handler() binds to the
      // calling thread's Looper, so show() has to be called on a Looper thread such as the main
      // thread.
      new Handler().postDelayed(showDelayedRunnable, (long)(closeButtonDelay*1000.0));   
      // The runnable is cleared so that a later show() does not post it again. Contents are built
      // only once, so the button keeps the visibility it reached.
      showDelayedRunnable = null;
    }
    
    super.show();
  }

  protected void initializeContents() {
    // The views are built only on the first call. Later calls reuse the same WebView and layout.
    if (webView == null) {
      Context context = getContext();
      webView = new WebView(context);
      webView.setHorizontalScrollBarEnabled(false);
      webView.setHorizontalScrollbarOverlay(false);
      webView.setVerticalScrollBarEnabled(false);
      webView.setVerticalScrollbarOverlay(false);
      webView.getSettings().setJavaScriptEnabled(true);
      
      // messageUrl takes priority over messageHtml. Placeholder text is shown only when both are
      // null.
      if (messageUrl != null) {
         webView.loadUrl(messageUrl);
       } else {
         String htmlPageData;
         if (messageHtml != null) {
           htmlPageData = messageHtml;
         } else {
           Log.d("NO DATA", "showing that error");
           htmlPageData =
             "<html>\n" +
             "<!-- Error: messageUrl and messageHtml are both null -->\n" +
             "<body>No Data</body>\n" +
             "</html>";
         }

         webView.loadDataWithBaseURL("http://", htmlPageData, null, "UTF-8",
             null);
       }

      RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      RelativeLayout layout = new RelativeLayout(context);
      layout.addView(webView, webViewLayoutParams);

      // Add a "close ad" button if we have an image for it and give
      // view to the layout so user can close the full screen ad.
      if (closeImageResource != 0) {
        imageView = new ImageView(context);
        imageView.setImageResource(closeImageResource);
      } else if (closeImageAsset != null) {
        imageView = new ImageView(context);
        imageView.setImageDrawable(AssetUtils.loadDrawableAsset(context, closeImageAsset));
      }

      // If we have the imageview (and will add it to our layout), give it
      // behavior to close the dialog, and optionally make it's visibility
      // conditional on a delay.
      if (imageView != null) {
        int size = getCloseButtonSize();
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(size, size);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        
        imageView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dismiss();
          }
        });
        layout.addView(imageView, imageParams);
        
        // If delayed show button, then set initial visibility to hidden
        // and set state to change visibility later.
        if (closeButtonDelay > .1) {
          imageView.setVisibility(View.GONE);   
          showDelayedRunnable = new Runnable() {
            @Override
            public void run() {
              imageView.setVisibility(View.VISIBLE);
            }
          };
        }
      }
      
      // Set dialog's contents.
      setContentView(layout);
    }
  }

  public int getCloseButtonSize() {
    DisplayMetrics dm = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    // The longer screen side is used so the size does not change with orientation. For example,
    // 1920x1080 gives 1920 / 15 = 128 px.
    int safeWidth = Math.max(dm.heightPixels, dm.widthPixels);
    return safeWidth / 15;
  }
  
  // Useful if you want to add additional views before calling show dialog.
  public WebView getWebView() {
    // This is null until initializeContents has run.
    return webView;
  }

  // Useful if you want to add additional views before calling show dialog.
  public ImageView getImageView() {
    return imageView;
  }
}
