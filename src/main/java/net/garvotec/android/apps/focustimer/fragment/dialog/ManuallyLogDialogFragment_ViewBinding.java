/*
 * Fills the four view fields of ManuallyLogDialogFragment from the inflated layout, which is the
 * work ButterKnife.bind does for that fragment. Each view is looked up by its id and cast to the
 * field's type before it is assigned, so a missing view or a wrong type stops binding at once. No
 * listeners are set, so unbind has nothing to undo.
 */
package net.garvotec.android.apps.focustimer.fragment.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import net.garvotec.android.apps.focustimer.R;

import butterknife.internal.Utils;

public class ManuallyLogDialogFragment_ViewBinding implements Unbinder {
  /**
   * findRequiredView throws when the id is absent, and the quoted field name goes into that error.
   * castView checks the view's class against the field type.
   */
  public ManuallyLogDialogFragment_ViewBinding(ManuallyLogDialogFragment target, View source) {
    target.mMessageIconImageView = Utils.castView(Utils.findRequiredView(source, R.id.fragment_manually_log_time_message_icon, "field 'mMessageIconImageView'"), R.id.fragment_manually_log_time_message_icon, "field 'mMessageIconImageView'", ImageView.class);
    target.mMessageTextView = Utils.castView(Utils.findRequiredView(source, R.id.fragment_manually_log_time_message, "field 'mMessageTextView'"), R.id.fragment_manually_log_time_message, "field 'mMessageTextView'", TextView.class);
    target.mDateAndTimePickerStart = Utils.castView(Utils.findRequiredView(source, R.id.fragment_manually_log_date_start, "field 'mDateAndTimePickerStart'"), R.id.fragment_manually_log_date_start, "field 'mDateAndTimePickerStart'", SingleDateAndTimePicker.class);
    target.mDateTimePickerEnd = Utils.castView(Utils.findRequiredView(source, R.id.fragment_manually_log_date_end, "field 'mDateTimePickerEnd'"), R.id.fragment_manually_log_date_end, "field 'mDateTimePickerEnd'", SingleDateAndTimePicker.class);
  }

  /**
   * Empty because no listeners were attached; the fragment's fields keep their views after the
   * call.
   */
  @CallSuper
  @Override
  public void unbind() {
  }
}
