package net.garvotec.android.apps.focustimer.model;

import androidx.annotation.Keep;

/**
 * Name and path of a custom sound file chosen by the user.
 */
@Keep
public class CustomSoundInfo {
    /**
     * Name of the file
     */
    public String name;

    /**
     * Local path to the sound file
     */
    public String path;
}
