/*
 * Assigns the list, progress bar and empty-state text views by resource id; findRequiredView
 * throws when an id is missing, and castView checks each type. Only the constructor that takes an
 * explicit source view exists, and unbind clears nothing.
 */
package net.garvotec.android.apps.focustimer.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import net.garvotec.android.apps.focustimer.R;

public class DiscountsManagementActivity_ViewBinding implements Unbinder {
  public DiscountsManagementActivity_ViewBinding(DiscountsManagementActivity target, View source) {
    target.mListView = Utils.castView(Utils.findRequiredView(source, android.R.id.list, "field 'mListView'"), android.R.id.list, "field 'mListView'", ListView.class);

    target.mProgressBar = Utils.castView(Utils.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'"), R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);

    target.mNoDataInfoTextView = Utils.castView(Utils.findRequiredView(source, R.id.noDataInfo, "field 'mNoDataInfoTextView'"), R.id.noDataInfo, "field 'mNoDataInfoTextView'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
