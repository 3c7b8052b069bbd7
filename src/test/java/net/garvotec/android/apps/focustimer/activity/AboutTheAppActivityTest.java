/*
 * Opens the About screen the way the main menu does: it clicks the menu item and builds the
 * activity from the intent that click recorded. It then checks the version text and the
 * open-source library list, both its row count and the name and link shown in its second row.
 */
package net.garvotec.android.apps.focustimer.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.garvotec.android.apps.focustimer.AppStarter;
import net.garvotec.android.apps.focustimer.R;

@RunWith(RobolectricTestRunner.class)
public class AboutTheAppActivityTest {

    @Test
    public void menuAboutShowsVersionAndLibraries() {
        MainActivity main = AppStarter.startSignedIn().get();
        shadowOf(main).clickMenuItem(R.id.activity_main_menu_about_the_app);
        Intent intent = shadowOf(main).getNextStartedActivity();
        AboutTheAppActivity about = Robolectric.buildActivity(AboutTheAppActivity.class, intent).setup().get();
        assertEquals("Version 1.6.22", about.mAppVersion.getText().toString());
        // 16 counts every child the list container holds; index 1 below is its second row.
        assertEquals(16, about.mOpenSourceLibs.getChildCount());
        TextView name = about.mOpenSourceLibs.getChildAt(1).findViewById(R.id.list_of_opensource_libs_library_name);
        TextView link = about.mOpenSourceLibs.getChildAt(1).findViewById(R.id.list_of_opensource_libs_link);
        assertEquals("Butter Knife", name.getText().toString());
        assertEquals("https://github.com/JakeWharton/butterknife", link.getText().toString());
    }
}
