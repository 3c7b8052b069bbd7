/*
 * Defines the four timer modes, each carrying string resource ids for its length preference key,
 * its timer screen texts and its mode button. Each mode also records whether it counts down and
 * the type name stored in Session records. STOPWATCH reuses the stored name "WORK" and has no
 * length preference, so Session tells it apart from WORK only by its countdown flag.
 */
package net.garvotec.android.apps.focustimer.model;

import androidx.annotation.StringRes;

import net.garvotec.android.apps.focustimer.R;

public enum SessionType {

    WORK(R.string.preferences_key_focused_time_length,
            R.string.timer_fragment_state_get_ready,
            R.string.session_type_selection_btn_focus,
            R.string.session_type_motivation_text_work,
            R.string.timer_fragment_state_work_finished,
            true,
            "WORK"
    ),
    SHORT_BREAK(R.string.preferences_key_short_break_length,
            R.string.timer_fragment_state_get_ready_for_short_break,
            R.string.session_type_selection_btn_short_break,
            R.string.session_type_motivation_text_short_break,
            R.string.timer_fragment_state_break_finished,
            true,
            "SHORT_BREAK"
    ),
    LONG_BREAK(R.string.preferences_key_long_break_length,
            R.string.timer_fragment_state_get_ready_for_long_break,
            R.string.session_type_selection_btn_long_break,
            R.string.session_type_motivation_text_long_break,
            R.string.timer_fragment_state_break_finished,
            true,
            "LONG_BREAK"
    ),
    /**
     * Uses 0 in place of a length preference key because a stopwatch runs without a set length. It
     * shares its finished text and stored name with WORK.
     */
    STOPWATCH(0,
            R.string.timer_fragment_state_get_ready_for_stop_watch,
            R.string.session_type_selection_btn_stopwatch,
            R.string.session_type_motivation_text_stop_watch,
            R.string.timer_fragment_state_work_finished,
            false,
            "WORK"
    )
    ;

    /**
     * Resource id of the preference key holding the session length; it is 0 for STOPWATCH.
     */
    public final int lengthPrefResId;
    public final int readyTextResId;
    public final int buttonTextResId;
    public final int motivationTextResId;
    public final int finishedTextResId;
    /**
     * False only for STOPWATCH.
     */
    public final boolean isCountdown;
    /**
     * Not unique: WORK and STOPWATCH both give "WORK", so mapping back needs the countdown flag,
     * as Session.getSessionTypeEx does; SessionType.valueOf matches constant names, not this
     * field.
     */
    public final String sessionTypeName;

    /**
     * @param lengthPrefResId string resource id of the preference key holding the session length
     * @param readyTextResId  string resource id for text used on timer screen when timer is in ready state
     * @param buttonTextResId string resource id for text used on mode selection button
     */
    SessionType(@StringRes int lengthPrefResId, @StringRes int readyTextResId, @StringRes int buttonTextResId, @StringRes int motivationTextResId, @StringRes int finishedTextResId, boolean isCountdown, String sessionTypeName) {
        this.lengthPrefResId = lengthPrefResId;
        this.readyTextResId = readyTextResId;
        this.buttonTextResId = buttonTextResId;
        this.motivationTextResId = motivationTextResId;
        this.finishedTextResId = finishedTextResId;
        this.isCountdown = isCountdown;
        this.sessionTypeName = sessionTypeName;
    }
}
