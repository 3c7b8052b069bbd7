/*
 * Robolectric test of LiVeActivity. It checks that the screen shows an id in UUID form that stays
 * the same across separate starts, that the copy button puts that id on the clipboard and shows a
 * toast, and that the exit button finishes the activity.
 */
package net.garvotec.android.commons.appbase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.garvotec.android.apps.focustimer.R;

@RunWith(RobolectricTestRunner.class)
public class LiVeActivityTest {

    private static LiVeActivity start() {
        return Robolectric.buildActivity(LiVeActivity.class).setup().get();
    }

    private static String shownId(LiVeActivity activity) {
        return ((TextView) activity.findViewById(R.id.activity_license_issue_tv_id)).getText().toString();
    }

    @Test
    public void showsTheStoredIdCopiesItAndExits() {
        Application app = RuntimeEnvironment.getApplication();
        LiVeActivity activity = start();
        String id = shownId(activity);
        // The pattern is lower-case hex in 8-4-4-4-12 groups, the shape of UUID.toString(). The id
        // itself is the failure message, so a mismatch shows what was displayed.
        assertTrue(id, id.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        // A second, separate activity must show the same id, so the id is not generated anew on
        // each start.
        assertEquals("made once, kept", id, shownId(start()));

        activity.findViewById(R.id.activity_license_issue_btn_copy_crashlytics_id).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("The id was copied to the clipboard", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.activity_license_issue_btn_exit_app).performClick();
        assertTrue(activity.isFinishing());
    }
}
