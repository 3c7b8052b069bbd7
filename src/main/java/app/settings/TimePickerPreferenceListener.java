package app.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.format.DateFormat;

import androidx.preference.Preference;

import app.callbacks2.CallbackAdapter;
import app.checks.NullChecks;
import app.focustimer.core.PreferencesHelper;
import app.focustimer.core.ThemeUtils;
import app.timepicker.TimeOfDay;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.fragment.PreferencesFragment;

/**
 * Opens a time picker at the stored hour, with minute and second set to zero. The chosen time goes
 * to OfficeHoursTimeSetListener, which validates and saves it under the same request code.
 */
public final class TimePickerPreferenceListener implements Preference.OnPreferenceClickListener {
    public final Context context;
    public final PreferencesFragment fragment;
    public final int requestCode;
    public final boolean zeroIsMidnight24;

    public TimePickerPreferenceListener(Context context, int requestCode, PreferencesFragment preferencesFragment, boolean zeroIsMidnight24) {
        this.context = context;
        this.requestCode = requestCode;
        this.fragment = preferencesFragment;
        this.zeroIsMidnight24 = zeroIsMidnight24;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Context context = this.context;
        int requestCode = this.requestCode;
        PreferencesFragment preferencesFragment = this.fragment;
        boolean zeroIsMidnight24 = this.zeroIsMidnight24;
        int defaultValue = PreferencesFragment.DEFAULT_VALUE;
        NullChecks.checkNotNullParameter(context, "$context");
        NullChecks.checkNotNullParameter(preferencesFragment, "this$0");
        OfficeHoursTimeSetListener officeHoursTimeSetListener = new OfficeHoursTimeSetListener(zeroIsMidnight24, preferencesFragment, requestCode, context);
        CallbackAdapter callbackAdapter = new CallbackAdapter(officeHoursTimeSetListener);
        int hour = PreferencesHelper.getIntPreference(context, requestCode);
        // The picker follows the device's 12 or 24 hour setting.
        boolean is24HourFormat = DateFormat.is24HourFormat(context);
        TimePickerDialog timePickerDialog = new TimePickerDialog();
        timePickerDialog.s = callbackAdapter;
        timePickerDialog.L = new TimeOfDay(hour, 0, 0);
        timePickerDialog.M = is24HourFormat;
        timePickerDialog.i0 = false;
        timePickerDialog.N = "";
        timePickerDialog.O = false;
        timePickerDialog.P = false;
        net.garvotec.android.apps.focustimer.R = -1;
        timePickerDialog.Q = true;
        timePickerDialog.S = false;
        timePickerDialog.W = false;
        timePickerDialog.X = true;
        timePickerDialog.Y = R.string.mdtp_ok;
        timePickerDialog.a0 = -1;
        timePickerDialog.b0 = R.string.mdtp_cancel;
        timePickerDialog.d0 = -1;
        // Below API 23 the dialog uses its first version; from 23 on it uses the second.
        timePickerDialog.e0 = Build.VERSION.SDK_INT < 23 ? TimePickerDialog.Version.VERSION_1 : TimePickerDialog.Version.VERSION_2;
        timePickerDialog.W = false;
        timePickerDialog.X = false;
        int color = ThemeUtils.resolveColor(context, R.attr.colorPrimary);
        net.garvotec.android.apps.focustimer.R = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
        // Shown through the activity's platform fragment manager and tagged with the dialog's
        // class name. The fragment must be attached, or requireActivity throws.
        timePickerDialog.show(preferencesFragment.requireActivity().getFragmentManager(), TimePickerDialog.class.getName());
        // Returning false reports the click as not consumed.
        return false;
    }
}
