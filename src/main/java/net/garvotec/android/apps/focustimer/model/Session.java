/*
 * Holds a timer session record as Firebase-mapped properties, and also travels between Android
 * components as a Parcelable. The stored type is a string that never says STOPWATCH: a stopwatch
 * is stored as "WORK" with mCountDownSession set to false. getSessionTypeEx and setSessionTypeEx
 * translate between that pair and the SessionType enum, and @Exclude keeps them out of the stored
 * data. validate reports timestamp problems as string resource ids. The parcel constructor reads
 * fields in exactly the order writeToParcel writes them.
 */
package net.garvotec.android.apps.focustimer.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import androidx.annotation.Keep;

import java.util.Date;

import net.garvotec.android.apps.focustimer.R;

import com.google.firebase.database.Exclude;

/**
 * Record of a single timer session.
 */
@Keep
public class Session implements Parcelable {

    /**
     * 0 cannot collide with a generated resource id, so callers can test validate's result against
     * it.
     */
    public static final int NO_ERROR = 0;

    /**
     * A creator instance for Parcelable
     */
    @SuppressWarnings("unused")
    public static final Creator<Session> CREATOR = new Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel source) {
            return new Session(source);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };
    /**
     * Represents a session type.
     */
    private String mSessionType = SessionType.WORK.sessionTypeName;
    /**
     * True for count down sessions and false for stopwatch.
     */
    private Boolean mCountDownSession = true;
    private String mUuid;
    private SessionState mState;
    private long mStartedAt;
    private long mFinishedAt;
    private long mDeadline;
    private String mOrigin;

    public Session() {
    }

    /**
     * The read order must match writeToParcel field by field. The state travels as its ordinal,
     * with -1 for null, so reordering SessionState constants would change what parcelled sessions
     * decode to.
     */
    public Session(Parcel source) {
        this.mUuid = source.readString();
        int stateOrdinal = source.readInt();
        this.mState = stateOrdinal == -1 ? null : SessionState.values()[stateOrdinal];
        this.mStartedAt = source.readLong();
        this.mFinishedAt = source.readLong();
        this.mDeadline = source.readLong();
        this.mSessionType = source.readString();
        this.mOrigin = source.readString();
        // Pairs with writeValue, which keeps a null flag null instead of forcing true or false.
        this.mCountDownSession = (Boolean) source.readValue(Boolean.class.getClassLoader());
    }

    public Boolean getCountdownSession() {
        return mCountDownSession == null ? Boolean.TRUE : mCountDownSession;
    }

    public long getDeadline() {
        return mDeadline;
    }

    public long getFinishedAt() {
        return mFinishedAt;
    }

    public String getOrigin() {
        return mOrigin;
    }

    public String getSessionType() {
        return mSessionType;
    }

    /**
     * Returns the session type definition from SessionType enum.
     *
     * @return Returns the session type definition from SessionType enum.
     */
    @Exclude
    public SessionType getSessionTypeEx() {
        // "WORK" with the countdown flag off decodes to STOPWATCH. An unknown type string throws
        // UnsupportedOperationException, and a null one throws NullPointerException from the
        // string switch.
        switch (mSessionType) {
            case "WORK":
                return getCountdownSession() ? SessionType.WORK : SessionType.STOPWATCH;
            case "SHORT_BREAK":
                return SessionType.SHORT_BREAK;
            case "LONG_BREAK":
                return SessionType.LONG_BREAK;
            default:
                throw new UnsupportedOperationException("Unexpected value of mSessionType=" + mSessionType);
        }
    }

    public long getStartedAt() {
        return mStartedAt;
    }

    public SessionState getState() {
        return mState;
    }

    public String getUuid() {
        return mUuid;
    }

    public void setCountdownSession(Boolean countdownSession) {
        this.mCountDownSession = countdownSession;
    }

    public void setDeadline(long deadline) {
        this.mDeadline = deadline;
    }

    public void setFinishedAt(long finishedAt) {
        this.mFinishedAt = finishedAt;
    }

    public void setOrigin(String origin) {
        this.mOrigin = origin;
    }

    public void setSessionType(String sessionType) {
        this.mSessionType = sessionType;
    }

    @Exclude
    public void setSessionTypeEx(SessionType sessionType) {
        // Reverses getSessionTypeEx: STOPWATCH becomes "WORK" with the flag off, and every other
        // type stores its own name with the flag on.
        if (sessionType == SessionType.STOPWATCH) {
            this.mCountDownSession = false;
            this.mSessionType = SessionType.WORK.sessionTypeName;
        } else {
            this.mSessionType = sessionType.sessionTypeName;
            this.mCountDownSession = true;
        }
    }

    public void setStartedAt(long startedAt) {
        this.mStartedAt = startedAt;
    }

    public void setState(SessionState state) {
        this.mState = state;
    }

    public void setUuid(String uuid) {
        this.mUuid = uuid;
    }

    @Override
    public String toString() {
        // Calls getSessionTypeEx, so it throws for the same unknown or null type strings.
        return "SessionRow{" +
                "mUuid='" + mUuid + '\'' +
                ", mState=" + mState +
                ", mStartedAt=" + new Date(mStartedAt) +
                ", mFinishedAt=" + new Date(mFinishedAt) +
                ", mDeadline=" + new Date(mDeadline) +
                ", mSessionType=" + mSessionType +
                ", mSessionTypeEx=" + getSessionTypeEx() +
                '}';
    }

    /**
     * Validate session type and timestamps of the session. Returns {@link R.string}
     * resource ids of error messages to show to user, or {@link #NO_ERROR}.
     *
     * @return Returns {@link R.string} resource id or {@link #NO_ERROR}
     */
    public int validate() {
        // Checked first, so a session whose mFinishedAt is still 0 while mStartedAt is set reports
        // end-before-start.
        if (mStartedAt > mFinishedAt) {
            return R.string.invalid_records_fixing_activity_error_end_date_before_start_date;
        }
        SessionType type = getSessionTypeEx();
        // Only finished work and stopwatch sessions have a minimum length. A work session running
        // from 10:00:00 to 10:00:30 lasts 30,000 ms, which is under the 60,000 ms minute, so it is
        // too short; a break of the same length passes.
        if (mState != null &&
                mState == SessionState.FINISHED &&
                (type == SessionType.WORK || type == SessionType.STOPWATCH) &&
                Math.abs(mStartedAt - mFinishedAt) < DateUtils.MINUTE_IN_MILLIS) {
            return R.string.invalid_records_fixing_activity_error_session_too_short;
        }
        return NO_ERROR;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mUuid);
        // -1 marks a null state, and the parcel constructor decodes it back to null.
        dest.writeInt(this.mState == null ? -1 : this.mState.ordinal());
        dest.writeLong(this.mStartedAt);
        dest.writeLong(this.mFinishedAt);
        dest.writeLong(this.mDeadline);
        dest.writeString(this.mSessionType);
        dest.writeString(this.mOrigin);
        dest.writeValue(this.mCountDownSession);
    }
}
