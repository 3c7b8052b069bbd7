/*
 * Receives the hour picked in a time picker for one office-hours setting, checks that the three
 * office-hours values still fit together, and saves the hour under keyId only if they do. The
 * picker calls invoke with the dialog, hour, minute and second, and only the hour is used. On
 * failure an alert explains the conflict and nothing is stored, so the preference keeps its old
 * value.
 */
package app.settings;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import app.focustimer.core.PreferencesHelper;
import kotlin.jvm.functions.Function4;
import kotlin.Unit;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.fragment.PreferencesFragment;
import net.garvotec.android.apps.focustimer.utils.DataFormatter;

public final class OfficeHoursTimeSetListener extends Lambda implements Function4 {
    public final Context context;
    public final PreferencesFragment fragment;
    public final int keyId;
    /**
     * When true, a picked hour of 0 is turned into 24, so midnight counts as the end of the day.
     * For example, a to-hour of 0 becomes 24 and can then pass hourFrom < hourTo.
     */
    public final boolean zeroIsMidnight24;

    public OfficeHoursTimeSetListener(boolean zeroIsMidnight24, PreferencesFragment preferencesFragment, int keyId, Context context) {
        super(4);
        this.zeroIsMidnight24 = zeroIsMidnight24;
        this.fragment = preferencesFragment;
        this.keyId = keyId;
        this.context = context;
    }

    @Override
    public Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        TimePickerDialog view = (TimePickerDialog) obj;
        int hour = ((Number) obj2).intValue();
        ((Number) obj3).intValue();
        ((Number) obj4).intValue();
        Intrinsics.checkNotNullParameter(view, "view");
        if (this.zeroIsMidnight24 && hour == 0) {
            hour = 24;
        }
        PreferencesFragment preferencesFragment = this.fragment;
        // Each of the three hours comes from fragment.selectValue, given the key being edited, the
        // key of that setting and the new hour.
        int hourFrom = preferencesFragment.selectValue(this.keyId, R.string.preferences_key_office_hours_from, hour);
        int hourTo = this.fragment.selectValue(this.keyId, R.string.preferences_key_office_hours_to, hour);
        int hourAutoScroll = this.fragment.selectValue(this.keyId, R.string.preferences_key_office_hours_auto_scroll_to, hour);
        boolean valid = true;
        // The auto-scroll hour has to lie inside the office hours
        if (hourAutoScroll < hourFrom || hourFrom >= hourTo || hourAutoScroll >= hourTo) {
            // The check passes only when hourFrom <= hourAutoScroll < hourTo. Example: from 9, to
            // 17, auto-scroll 8 fails because 8 < 9, and auto-scroll 17 fails because it must stay
            // below the to-hour.
            Context requireContext = this.fragment.requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
            StringBuilder sb = new StringBuilder();
            sb.append(this.fragment.requireContext().getString(R.string.fragment_preferences_hours_validation_message_1, new Object[]{DataFormatter.formatHourLabel(requireContext, hourFrom, false), DataFormatter.formatHourLabel(requireContext, hourTo, true), DataFormatter.formatHourLabel(requireContext, hourAutoScroll, false)}));
            sb.append("\n\n");
            sb.append(requireContext.getString(R.string.fragment_preferences_hours_validation_message_2));
            String message = sb.toString();
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext);
            builder.setTitle(R.string.fragment_preferences_hours_validation_title);
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
            valid = false;
        }
        if (valid) {
            // The hour is stored under the same key the picker was opened for.
            PreferencesHelper.putIntPreference(this.context, this.keyId, hour);
            PreferencesFragment preferencesFragment2 = this.fragment;
            Context context = this.context;
            int keyId = this.keyId;
            boolean zeroIsMidnight24 = this.zeroIsMidnight24;
            // The summary is read back from storage rather than from hour, so it shows what
            // was actually saved.
            preferencesFragment2.findPreference(preferencesFragment2.getString(keyId)).setSummary(DataFormatter.formatHourLabel(context, PreferencesHelper.getIntPreference(context, keyId), zeroIsMidnight24));
        }
        // Returns Unit because the Kotlin function type expects a result.
        return Unit.INSTANCE;
    }
}
