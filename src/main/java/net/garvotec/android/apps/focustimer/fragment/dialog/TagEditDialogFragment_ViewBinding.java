/*
 * Fills the name field, color palette and color header fields of TagEditDialogFragment from the
 * inflated layout. A missing id or wrong view type fails during binding, and unbind has nothing to
 * undo.
 */
package net.garvotec.android.apps.focustimer.fragment.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

import com.thebluealliance.spectrum.SpectrumPalette;

import net.garvotec.android.apps.focustimer.R;

import butterknife.internal.Utils;

public class TagEditDialogFragment_ViewBinding implements Unbinder {
  /**
   * Each findRequiredView/castView pair throws with the quoted field name when the id is absent or
   * the view is of another class.
   */
  public TagEditDialogFragment_ViewBinding(TagEditDialogFragment target, View source) {
    target.mTagNameTextView = Utils.castView(Utils.findRequiredView(source, R.id.fragment_tag_edit_dialog_label, "field 'mTagNameTextView'"), R.id.fragment_tag_edit_dialog_label, "field 'mTagNameTextView'", TextView.class);
    target.mColorPickerView = Utils.castView(Utils.findRequiredView(source, R.id.fragment_tag_edit_dialog_color_picker, "field 'mColorPickerView'"), R.id.fragment_tag_edit_dialog_color_picker, "field 'mColorPickerView'", SpectrumPalette.class);
    target.mColorPickerHeader = Utils.castView(Utils.findRequiredView(source, R.id.fragment_tag_edit_dialog_color_label, "field 'mColorPickerHeader'"), R.id.fragment_tag_edit_dialog_color_label, "field 'mColorPickerHeader'", TextView.class);
  }

  /**
   * Empty because no listeners were attached here.
   */
  @CallSuper
  @Override
  public void unbind() {
  }
}
