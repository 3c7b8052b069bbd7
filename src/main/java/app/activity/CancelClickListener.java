/*
 * Provides a single shared dialog button listener, INSTANCE, built once in the static initializer,
 * that just cancels whatever dialog it is attached to.
 */
package app.activity;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {

  public static final CancelClickListener INSTANCE;

  @Override
  public final void onClick(DialogInterface dialog, int id) {
    dialog.cancel();
  }

  static {
    CancelClickListener instance = new CancelClickListener();
    INSTANCE = instance;
  }
}
