/*
 * Handles the positive button of the redeem-code dialog by opening a Google Play redeem URL built
 * from the text field's contents. If no installed activity can handle the view intent, the error
 * is logged through Timber instead of crashing.
 */
package app.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import timber.log.Timber;

public final class RedeemCodeClickListener implements DialogInterface.OnClickListener {

  public final EditText emailField;
  public final SubscriptionActivity activity;

  @Override
  public final void onClick(DialogInterface dialog, int which) {

    try {
      // Uri.encode escapes the typed text, so spaces or characters such as & cannot break out of
      // the code query parameter.
      Uri uri = Uri.parse("https://play.google.com/redeem?code=" + Uri.encode(this.emailField.getText().toString()));
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
      activity.startActivity(browserIntent);
    } catch (ActivityNotFoundException e) {
      Timber.e(e, "Unable to find Play store installed on the device");
    }

  }

  public RedeemCodeClickListener(SubscriptionActivity activity, EditText emailField) {
    this.activity = activity;
    this.emailField = emailField;
  }
}
