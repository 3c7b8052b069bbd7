/*
 * Runnable that sets the music stream volume back to a level captured at construction. Kind 0 uses
 * the timer fragment's audio manager and kind 1 uses the finish service's; target is cast back
 * according to kind.
 */
package app.settings;

import android.media.AudioManager;

import java.util.Objects;

import timber.log.Timber;
import net.garvotec.android.apps.focustimer.fragment.TimerFragment;
import net.garvotec.android.apps.focustimer.service.FocusPeriodFinishService;

public final class VolumeRestoreRunnable implements Runnable {
    public final int kind;
    public final Object target;
    /**
     * The stream volume index to restore; setStreamVolume expects it to lie between 0 and the
     * stream's maximum.
     */
    public final int volume;

    public VolumeRestoreRunnable(TimerFragment timerFragment, int volume) {
        this.kind = 0;
        this.target = timerFragment;
        this.volume = volume;
    }

    public VolumeRestoreRunnable(FocusPeriodFinishService focusPeriodFinishService, int volume) {
        this.kind = 1;
        this.target = focusPeriodFinishService;
        this.volume = volume;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                TimerFragment timerFragment = (TimerFragment) this.target;
                int fragmentVolume = this.volume;
                Objects.requireNonNull(timerFragment);
                Timber.d("Putting volume back to %d", fragmentVolume);
                // Flags of 0 mean no volume UI is shown and no sound is played for the change.
                timerFragment.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, fragmentVolume, 0);
                return;
            default:
                FocusPeriodFinishService focusPeriodFinishService = (FocusPeriodFinishService) this.target;
                int serviceVolume = this.volume;
                Objects.requireNonNull(focusPeriodFinishService);
                Timber.d("Putting volume back to %d", serviceVolume);
                // Same restore as above, done through the service's mAudioManager.
                focusPeriodFinishService.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, serviceVolume, 0);
                return;
        }
    }
}
