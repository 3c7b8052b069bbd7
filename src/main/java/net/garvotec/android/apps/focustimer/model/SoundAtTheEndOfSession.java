/*
 * Lists the choices for signalling the end of a session. Each constant carries a raw sound
 * resource id and flags for vibrating, for playing a sound and for using a custom sound. The
 * values are fixed per constant and read through getters only.
 */
package net.garvotec.android.apps.focustimer.model;

import net.garvotec.android.apps.focustimer.R;

public enum SoundAtTheEndOfSession {

    /**
     * A resource id of 0 marks the constants that have no bundled sound, including CUSTOM, which
     * plays a sound but has no bundled one.
     */
    NO_SOUND(0, false, false, false),
    VIBRATION(0, true, false, false),
    SCHOOL_BELL(R.raw.school_bell, false, true, false),
    BOXING_BELL(R.raw.boxing_bell, false, true, false),
    DOOR_BELL(2131623937, false, true, false),
    CUSTOM(0, false, true, true);

    private final int soundResId;
    private final boolean vibrates;
    private final boolean playsSound;
    private final boolean customSound;

    SoundAtTheEndOfSession(int soundResId, boolean vibrates, boolean playsSound, boolean customSound) {
        this.soundResId = soundResId;
        this.vibrates = vibrates;
        this.playsSound = playsSound;
        this.customSound = customSound;
    }

    public int getSoundResId() {
        return soundResId;
    }

    public boolean vibrates() {
        return vibrates;
    }

    public boolean playsSound() {
        return playsSound;
    }

    public boolean isCustomSound() {
        return customSound;
    }

}
