/*
 * Finds the activity's list, progress bar and no-data views by id, casts them to their field types
 * and assigns them to the target. unbind clears those fields and the target reference.
 */
package net.garvotec.android.apps.focustimer.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import net.garvotec.android.apps.focustimer.R;

public class InvalidRecordsFixingActivity_ViewBinding implements Unbinder {
  public InvalidRecordsFixingActivity target;

  public InvalidRecordsFixingActivity_ViewBinding(InvalidRecordsFixingActivity target) {
    // With no view given, lookups run against the activity's window decor view.
    this(target, target.getWindow().getDecorView());
  }

  public InvalidRecordsFixingActivity_ViewBinding(InvalidRecordsFixingActivity target, View view) {
    this.target = target;
    // findRequiredView and castView fail with a message naming the field if a view is missing or
    // has the wrong type.
    target.mListView = Utils.castView(Utils.findRequiredView(view, android.R.id.list, "field 'mListView'"), android.R.id.list, "field 'mListView'", ListView.class);
    target.mProgressBar = Utils.castView(Utils.findRequiredView(view, R.id.progressBar, "field 'mProgressBar'"), R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mNoDataInfoTextView = Utils.castView(Utils.findRequiredView(view, R.id.noDataInfo, "field 'mNoDataInfoTextView'"), R.id.noDataInfo, "field 'mNoDataInfoTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    // A second unbind is rejected because target is already null.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    target.mListView = null;
    target.mProgressBar = null;
    target.mNoDataInfoTextView = null;
    target = null;
  }
}
