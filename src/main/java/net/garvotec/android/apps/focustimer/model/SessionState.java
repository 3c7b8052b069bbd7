package net.garvotec.android.apps.focustimer.model;

/**
 * Session writes these ordinals into parcels, so the order of the constants must stay fixed.
 */
public enum SessionState {
    /**
     * Started session countdown
     */
    STARTED,

    /**
     * Finished session countdown
     */
    FINISHED,

    /**
     * Aborted session.
     */
    ABORTED,

    /**
     * Ready to be started again.
     */
    READY_TO_START
}
