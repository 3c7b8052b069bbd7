package app.upload;

import app.ui.EnumSpinnerAdapter;

import app.callbacks.DateRangeSelectedListener;

import app.util2.CommonUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;

import timber.log.Timber;

import net.garvotec.android.apps.focustimer.activity.ExportDataActivity;
import net.garvotec.android.apps.focustimer.messaging.WebCommunicationFirebaseInstanceIDService;
import net.garvotec.android.apps.focustimer.model.DateRange;

/**
 * What owner and value hold depends on the constructor. onDateRangeSet expects a
 * DateRangeSelectedListener and an EnumSpinnerAdapter, and onComplete expects a FirebaseAuth and
 * a token string. Any other pairing fails its cast.
 */
public final class TokenStoreTask implements SmoothDateRangePickerFragment.OnDateRangeSetListener, OnCompleteListener<AuthResult> {

    /**
     * The picked days, from the start of the first to the end of the last, become the export
     * screen's custom range, which is then loaded.
     */
    @Override
    public void onDateRangeSet(SmoothDateRangePickerFragment view, int yearStart, int monthStart, int dayStart,
                               int yearEnd, int monthEnd, int dayEnd) {
        ExportDataActivity activity = ((DateRangeSelectedListener) owner).activity;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearStart, monthStart, dayStart);
        long from = calendar.getTimeInMillis();
        calendar.clear();
        calendar.set(yearEnd, monthEnd, dayEnd);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        long to = calendar.getTimeInMillis() - 1;
        activity.dateRange = DateRange.CUSTOM;
        activity.rangeStart = from;
        activity.rangeEnd = to;
        ((EnumSpinnerAdapter) value).setRange(from, to);
        activity.runQuery(from, to);
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        // The task's outcome is not read. The token is saved only when a user is present;
        // otherwise a warning is logged and the token is dropped.
        FirebaseAuth auth = (FirebaseAuth) owner;
        String token = (String) value;
        FirebaseUser user = auth.getCurrentUser();
        if (user == null) {
            Timber.w("Unable to authenticate to store token into DB");
        } else {
            WebCommunicationFirebaseInstanceIDService.saveNotificationToken(CommonUtils.findFirebaseUid(user), token);
        }
    }

    public final Object value;
    public final Object owner;

    public TokenStoreTask(DateRangeSelectedListener listener, EnumSpinnerAdapter adapter) {
        this.owner = listener;
        this.value = adapter;
    }

    public TokenStoreTask(FirebaseAuth auth, String token) {
        this.owner = auth;
        this.value = token;
    }
}
