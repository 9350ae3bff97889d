/*
 * Builds a modal dialog's views in code: a vertical LinearLayout holding a title, a message, an OK
 * button and, when hasCancelButton is true, a Cancel button. Each view gets a standard
 * android.R.id so callers can find it with findViewById without a layout resource. onCreate calls
 * getTitleText, getMessageText and the click hooks, so a subclass must be ready to answer them
 * before the dialog is first shown. Cancel just dismisses; OK goes through onOkClicked.
 */
package com.vallalix.android.publishing.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A modal dialog with a title, a message, an OK button and optionally a
 * Cancel button.  Subclasses supply the message and may change the title
 * and what OK does.
 */
public abstract class MessageDialog extends Dialog {

  /**
   * Read only in onCreate, where it decides whether the Cancel view with id button2 exists at all.
   */
  protected final boolean hasCancelButton;

  public MessageDialog(Activity activity, boolean hasCancelButton) {
    super(activity);
    this.hasCancelButton = hasCancelButton;
  }

  /**
   * Read once, when onCreate sets the title view's text; a subclass overrides it to change the
   * title.
   */
  public String getTitleText() {
    return "Message";
  }

  public abstract String getMessageText();

  // By default OK only closes the dialog.
  protected void onOkClicked() {
    dismiss();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature has to come before setContentView, or Android throws; the window's own
    // title bar is dropped because the layout carries its own title TextView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    Context context = getContext();
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);

    TextView titleView = new TextView(context);
    titleView.setId(android.R.id.title);
    titleView.setText(getTitleText());
    layout.addView(titleView);

    TextView messageView = new TextView(context);
    messageView.setId(android.R.id.message);
    messageView.setText(getMessageText());
    layout.addView(messageView);

    Button okButton = new Button(context);
    okButton.setId(android.R.id.button1);
    okButton.setText(android.R.string.ok);
    // Routing OK through onOkClicked lets a subclass replace its action; by default it only
    // dismisses.
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onOkClicked();
      }
    });
    layout.addView(okButton);

    if (hasCancelButton) {
      Button cancelButton = new Button(context);
      cancelButton.setId(android.R.id.button2);
      cancelButton.setText(android.R.string.cancel);
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
      layout.addView(cancelButton);
    }

    setContentView(layout);
  }
}
