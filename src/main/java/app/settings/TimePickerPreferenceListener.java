package app.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.format.DateFormat;

import androidx.preference.Preference;

import app.callbacks2.CallbackAdapter;
import kotlin.jvm.internal.Intrinsics;
import app.focustimer.core.PreferencesHelper;
import app.focustimer.core.ThemeUtils;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.fragment.PreferencesFragment;

/**
 * Opens a time picker at the stored hour, with minute and second set to zero. The chosen time goes
 * to OfficeHoursTimeSetListener, which validates and saves it under the same key.
 */
public final class TimePickerPreferenceListener implements Preference.OnPreferenceClickListener {
    public final Context context;
    public final PreferencesFragment fragment;
    public final int keyId;
    public final boolean zeroIsMidnight24;

    public TimePickerPreferenceListener(Context context, int keyId, PreferencesFragment preferencesFragment, boolean zeroIsMidnight24) {
        this.context = context;
        this.keyId = keyId;
        this.fragment = preferencesFragment;
        this.zeroIsMidnight24 = zeroIsMidnight24;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        PreferencesFragment preferencesFragment = this.fragment;
        Intrinsics.checkNotNullParameter(context, "$context");
        Intrinsics.checkNotNullParameter(preferencesFragment, "this$0");
        OfficeHoursTimeSetListener officeHoursTimeSetListener = new OfficeHoursTimeSetListener(zeroIsMidnight24, preferencesFragment, keyId, context);
        CallbackAdapter callbackAdapter = new CallbackAdapter(officeHoursTimeSetListener);
        int hour = PreferencesHelper.getIntPreference(context, keyId);
        // The picker follows the device's 12 or 24 hour setting.
        boolean is24HourFormat = DateFormat.is24HourFormat(context);
        TimePickerDialog timePickerDialog = new TimePickerDialog();
        timePickerDialog.initialize(callbackAdapter, hour, 0, 0, is24HourFormat);
        timePickerDialog.enableSeconds(false);
        timePickerDialog.enableMinutes(false);
        int color = ThemeUtils.getThemeAttributeValue(context, R.attr.colorPrimary);
        timePickerDialog.setAccentColor(Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
        // Shown through the activity's support fragment manager and tagged with the dialog's
        // class name. The fragment must be attached, or requireActivity throws.
        timePickerDialog.show(preferencesFragment.requireActivity().getSupportFragmentManager(), TimePickerDialog.class.getName());
        // Returning false reports the click as not consumed.
        return false;
    }
}
