package net.garvotec.android.apps.focustimer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.garvotec.android.apps.focustimer.AppStarter;
import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.fragment.TimerFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void launcherSignsInAndShowsTheTimerTab() {
        MainActivity activity = AppStarter.startSignedIn().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container) instanceof TimerFragment);
        assertEquals("25:00", ((TextView) activity.findViewById(R.id.fragment_timer_elapsed_time)).getText().toString());
    }
}
