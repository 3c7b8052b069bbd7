package net.garvotec.android.apps.focustimer.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import binding.BindingUtils;

import net.garvotec.android.apps.focustimer.R;

public class InvalidRecordsFixingActivity_ViewBinding implements Unbinder {
  public InvalidRecordsFixingActivity_ViewBinding(InvalidRecordsFixingActivity target, View view) {
    target.mListView = BindingUtils.castView(BindingUtils.findRequiredView(view, android.R.id.list, "field 'mListView'"), android.R.id.list, "field 'mListView'", ListView.class);
    target.mProgressBar = BindingUtils.castView(BindingUtils.findRequiredView(view, R.id.progressBar, "field 'mProgressBar'"), R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mNoDataInfoTextView = BindingUtils.castView(BindingUtils.findRequiredView(view, R.id.noDataInfo, "field 'mNoDataInfoTextView'"), R.id.noDataInfo, "field 'mNoDataInfoTextView'", TextView.class);
  }
}
