/*
 * Connects ExportDataActivity's layout to its public view fields. Each required view is found by
 * id under the source view, cast to the field's type and assigned; ButterKnife's Utils throws,
 * naming the field, when a view is missing or has the wrong type. The export button also gets a
 * click listener that calls onExportFabClicked, and the button view is kept in fabView.
 */
package net.garvotec.android.apps.focustimer.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.view.ErrorInfoView;
import net.garvotec.android.apps.focustimer.view.TagsView;

public class ExportDataActivity_ViewBinding implements Unbinder {
  /**
   * Binds against the window's decor view, the same root that ExportDataActivity.onCreate passes
   * to ButterKnife.bind.
   */
  public ExportDataActivity_ViewBinding(ExportDataActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ExportDataActivity_ViewBinding(final ExportDataActivity target, View source) {
    target.mSpinnerDateRange = Utils.castView(
        Utils.findRequiredView(source, R.id.activity_export_data_spinner_date_range, "field 'mSpinnerDateRange'"), R.id.activity_export_data_spinner_date_range, "field 'mSpinnerDateRange'", Spinner.class);
    target.mReportTypeSpinner = Utils.castView(
        Utils.findRequiredView(source, R.id.activity_export_data_spinner_report_type, "field 'mReportTypeSpinner'"), R.id.activity_export_data_spinner_report_type, "field 'mReportTypeSpinner'", Spinner.class);
    target.mFilteredTagsView = Utils.castView(
        Utils.findRequiredView(source, R.id.tagsView, "field 'mFilteredTagsView'"), R.id.tagsView, "field 'mFilteredTagsView'", TagsView.class);
    target.mListView = Utils.castView(
        Utils.findRequiredView(source, R.id.activity_export_data_listview, "field 'mListView'"), R.id.activity_export_data_listview, "field 'mListView'", ListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.fabExport, "field 'mFab' and method 'onExportFabClicked'");
    target.mFab = Utils.castView(view, R.id.fabExport, "field 'mFab'", FloatingActionButton.class);
    fabView = view;
    // ButterKnife's debouncing listener ignores a click that arrives before the previous one has
    // finished being handled, so a quick double tap opens only one format dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onExportFabClicked();
      }
    });
    target.mOptionsContainer = Utils.castView(
        Utils.findRequiredView(source, R.id.optionsContainer, "field 'mOptionsContainer'"), R.id.optionsContainer, "field 'mOptionsContainer'", ViewGroup.class);
    target.mLoading = Utils.castView(
        Utils.findRequiredView(source, R.id.loading, "field 'mLoading'"), R.id.loading, "field 'mLoading'", ProgressBar.class);
    target.mErrorInfoView = Utils.castView(
        Utils.findRequiredView(source, R.id.errorInfo, "field 'mErrorInfoView'"), R.id.errorInfo, "field 'mErrorInfoView'", ErrorInfoView.class);
  }

  @Override
  public void unbind() {
  }

  public View fabView;
}
