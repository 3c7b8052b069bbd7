/*
 * Checks the stats widget configure screen end to end. A widget id is made through Robolectric's
 * AppWidgetManager shadow and passed in the configure intent. A row preference is then changed,
 * and its effect on the preview, the summary and the per-widget stored value is checked.
 * Confirming stops at the upgrade dialog until the edition check's allowed callback runs; that
 * callback finishes with RESULT_OK and asks the provider to update that one widget. A second test
 * expects the session-control widget screen to throw during setup.
 */
package net.garvotec.android.apps.focustimer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.callbacks2.CallbackAdapter;
import app.settings.WidgetStatsPreferences;

import net.garvotec.android.apps.focustimer.AppStarter;
import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.service.StatsWidgetProvider;

@RunWith(RobolectricTestRunner.class)
public class AddStatsWidgetActivityTest {

    @Test
    public void configureScreenStoresRowsPerWidgetAndConfirmNeedsThePaidEdition() {
        Application app = RuntimeEnvironment.getApplication();
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(StatsWidgetProvider.class, R.layout.widget_stats_layout);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, AddStatsWidgetActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        AddStatsWidgetActivity activity = Robolectric.buildActivity(AddStatsWidgetActivity.class, configure).setup().get();
        AppStarter.idle();
        ViewGroup rows = activity.previewView.findViewById(R.id.widget_container);
        // The preview starts with three rows.
        assertEquals(3, rows.getChildCount());

        WidgetStatsPreferences options = (WidgetStatsPreferences) activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_add_widget_options_fragment);
        String key = activity.getString(R.string.preference_key_stats_widget_row_3);
        ListPreference row3 = options.findPreference(key);
        // Returning false keeps the preference from saving the value itself; the listener has
        // already applied the pick to the preview and summary and stored it on its own.
        assertFalse(row3.callChangeListener("NOTHING")); // what the list dialog calls on a pick
        // Choosing NOTHING for row 3 removes that row from the preview, leaving two.
        assertEquals(2, rows.getChildCount());
        assertEquals("Nothing", row3.getSummary().toString());
        // The value lives in the StatsWidgetConfig file under the row key plus "_" and the widget
        // id, so each widget keeps its own rows.
        assertEquals("NOTHING", app.getSharedPreferences("StatsWidgetConfig", 0).getString(key + "_" + id, null));

        activity.findViewById(R.id.activity_add_widget_confirm_fab).performClick();
        AppStarter.idle();
        assertTrue("unpaid: the upgrade dialog", ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        // While unpaid, the screen stays open and its result is still RESULT_CANCELED, so a host
        // that is left at this point adds no widget.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        new CallbackAdapter(activity).onAllowed(); // what the check runs once the edition suffices
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The update broadcast is the last one sent and names only this widget's id.
        Intent update = sent.get(sent.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertArrayEquals(new int[]{id}, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }

    @Test(expected = UnsupportedOperationException.class)
    public void sessionControlWidgetScreenIsNotImplementedYet() {
        Robolectric.buildActivity(AddSessionControlWidgetActivity.class).setup();
    }
}
