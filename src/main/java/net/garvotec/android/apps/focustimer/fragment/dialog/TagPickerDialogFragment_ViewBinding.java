/*
 * Fills seven view fields of TagPickerDialogFragment from the inflated layout and sends clicks on
 * the new tag and new project buttons to the fragment's handlers. Those two button views are kept
 * in fields so unbind can detach their listeners later. A missing id or wrong view type fails
 * during binding.
 */
package net.garvotec.android.apps.focustimer.fragment.dialog;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

import com.wefika.flowlayout.FlowLayout;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.view.ChipView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TagPickerDialogFragment_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can clear the click listener it set.
   */
  public View newTagButtonView;

  public View newProjectButtonView;

  public TagPickerDialogFragment_ViewBinding(TagPickerDialogFragment target, View source) {
    View view;
    target.mProjectsContainer = Utils.castView(Utils.findRequiredView(source, R.id.projectsContainer, "field 'mProjectsContainer'"), R.id.projectsContainer, "field 'mProjectsContainer'", FlowLayout.class);
    target.mTagsContainer = Utils.castView(Utils.findRequiredView(source, R.id.tagsContainer, "field 'mTagsContainer'"), R.id.tagsContainer, "field 'mTagsContainer'", FlowLayout.class);
    // One lookup serves both the field and the click wiring, so the error text names the field and
    // the method.
    view = Utils.findRequiredView(source, R.id.newTagButton, "field 'mNewTagButton' and method 'onNewTagButtonClicked'");
    target.mNewTagButton = Utils.castView(view, R.id.newTagButton, "field 'mNewTagButton'", ChipView.class);
    newTagButtonView = view;
    // ButterKnife's debouncing listener ignores a repeat click that arrives before it re-enables,
    // so one fast double tap opens one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNewTagButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.newProjectButton, "field 'mNewProjectButton' and method 'onNewProjectButtonClicked'");
    target.mNewProjectButton = Utils.castView(view, R.id.newProjectButton, "field 'mNewProjectButton'", ChipView.class);
    newProjectButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNewProjectButtonClicked();
      }
    });
    target.mInstructionsText = Utils.castView(Utils.findRequiredView(source, R.id.dialogInstructions, "field 'mInstructionsText'"), R.id.dialogInstructions, "field 'mInstructionsText'", TextView.class);
    target.mFilteringConditionsLabel = Utils.castView(Utils.findRequiredView(source, R.id.filteringConditionsLabel, "field 'mFilteringConditionsLabel'"), R.id.filteringConditionsLabel, "field 'mFilteringConditionsLabel'", TextView.class);
    target.mFilteringConditionsSpinner = Utils.castView(Utils.findRequiredView(source, R.id.filteringCondition, "field 'mFilteringConditionsSpinner'"), R.id.filteringCondition, "field 'mFilteringConditionsSpinner'", Spinner.class);
  }

  /**
   * Detaches both click listeners and drops the views. A second call would fail, since both fields
   * are null after the first.
   */
  @CallSuper
  @Override
  public void unbind() {
    this.newTagButtonView.setOnClickListener(null);
    this.newTagButtonView = null;
    this.newProjectButtonView.setOnClickListener(null);
    this.newProjectButtonView = null;
  }
}
