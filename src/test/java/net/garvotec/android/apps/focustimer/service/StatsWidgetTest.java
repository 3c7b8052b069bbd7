/*
 * Tests the stats home-screen widget from stored sessions to drawn rows. Sessions are written for
 * a signed-in user, creating a widget starts the recalculation service, and the rows it renders
 * are read back from the widget's view. Other tests cover the no-token path that clears the rows,
 * each widget's click action and tool icons, and the colour contrast of change figures and icons
 * against the widget background. The last test covers the pure percentage, weekday, month-start
 * and sum rules on StatsReCalculationService's companion. SessionStats is a shared singleton
 * holding the records and the last-update time, so it is reset before each test.
 */
package net.garvotec.android.apps.focustimer.service;

import static net.garvotec.android.apps.focustimer.TestSessions.add;
import static net.garvotec.android.apps.focustimer.TestSessions.dayStart;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

import app.focustimer.core.SessionStatistics;
import app.util2.CommonUtils;

import net.garvotec.android.apps.focustimer.AppStarter;
import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.activity.AddStatsWidgetActivity;
import net.garvotec.android.apps.focustimer.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StatsWidgetTest {

    @Before
    public void freshStats() {
        SessionStats.instance = null; // a singleton: drop the one of an earlier test's app
    }

    /**
     * The rows are the children of the widget's container, taken by index 0, 1 and 2.
     */
    private static ViewGroup rowView(View widget, int row) {
        return (ViewGroup) ((ViewGroup) widget.findViewById(R.id.widget_container)).getChildAt(row);
    }

    /** Sets the widget's click action and redraws it, as the configure screen does. */
    private static View redrawWithClickAction(Application app, int id, String action) {
        // The option is stored by the renderer for this widget id. The update broadcast makes the
        // provider redraw, and idling lets that finish before the view is read.
        new StatsWidgetRenderer(app, id).setOption(app.getString(R.string.preference_key_stats_widget_on_click_action), action);
        CommonUtils.sendWidgetUpdate(app, id, StatsWidgetProvider.class);
        AppStarter.idle();
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    /**
     * Joins the blocks, hours, minutes and change fields of one row with spaces, for example "2 1
     * 15 200.0%".
     */
    private static String row(View widget, int row) {
        ViewGroup r = rowView(widget, row);
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.row_blocks, R.id.row_total_time_hours, R.id.row_total_time_minutes, R.id.row_change}) {
            sb.append(((TextView) r.findViewById(id)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void recalculationFillsTheWidgetRows() {
        AppStarter.startSignedIn();
        String uid = AppStarter.uid();
        add(uid, dayStart(0), 30);
        add(uid, dayStart(0), 45); // both start at midnight, so the query up to now finds them at any hour
        // As the row checks below show, dayStart(7) falls on the same weekday of last week.
        add(uid, dayStart(7), 25);
        Application app = RuntimeEnvironment.getApplication();
        // Cleared so the next recorded start is the one caused by creating the widget.
        shadowOf(app).clearStartedServices();

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(StatsWidgetProvider.class, R.layout.widget_stats_layout);
        Intent recalculate = shadowOf(app).getNextStartedService();
        assertNotNull("a stale widget starts the recalculation", recalculate);
        Robolectric.buildService(StatsReCalculationService.class, recalculate).create().startCommand(0, 1);
        AppStarter.idle();

        View widget = widgets.getViewFor(id);
        assertEquals(3, ((ViewGroup) widget.findViewById(R.id.widget_container)).getChildCount());
        // 30 + 45 = 75 minutes in 2 blocks shows as 1 h 15. Against 25: (75 - 25) / 25 = 200%.
        assertEquals("2 1 15 200.0%", row(widget, 0)); // 75 min against 25 the same day last week
        assertEquals("2 1 15 200.0%", row(widget, 1)); // this week so far against last week's same days
        boolean sameMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > 7;
        // After the 7th, last week's session falls in this month too: 3 blocks and 100 minutes,
        // shown as 1 h 40. Otherwise only today's two count.
        assertEquals(sameMonth ? "3 1 40 0.0%" : "2 1 15 0.0%", row(widget, 2));
    }

    @Test
    public void withoutATokenTheRecalculationClearsTheRowsAndMarksThemFresh() {
        Application app = RuntimeEnvironment.getApplication();
        // A record is saved for row 1 beforehand so its clearing can be seen; no one is signed in,
        // so there is no token.
        SessionStats.getInstance(app).saveRecord(1, new SessionStats.Record(5, 100, 10f, R.string.widget_label_vs_same_day_last_week));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(StatsWidgetProvider.class, R.layout.widget_stats_layout);
        StatsReCalculationService service = Robolectric.buildService(StatsReCalculationService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        AppStarter.idle();
        // Even without data, the service stops itself and stamps the update time, so the rows
        // count as fresh.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(SessionStats.getInstance(app).lastUpdatedOn > 0);
        View widget = widgets.getViewFor(id);
        // A cleared row shows "--" in each of its four fields.
        assertEquals("-- -- -- --", row(widget, 0));
        assertEquals(app.getString(R.string.widget_label_vs_same_day_last_month),
                ((TextView) rowView(widget, 2).findViewById(R.id.row_change_vs)).getText().toString());
    }

    @Test
    public void clickActionAndToolIconsOpenWhatTheyShow() {
        Application app = RuntimeEnvironment.getApplication();
        // Marks the stats fresh so the new widget is not stale, and the started-service queue
        // holds only what the clicks start.
        SessionStats.getInstance(app).setLastUpdatedOn(System.currentTimeMillis());
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(StatsWidgetProvider.class, R.layout.widget_stats_layout);
        View widget = redrawWithClickAction(app, id, "START_APP_LOG");

        // START_APP_LOG opens the main screen on its log tab.
        widget.findViewById(R.id.widget_container).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(MainActivity.TabToOpen.LOG.ordinal(), open.getIntExtra(MainActivity.TAB_TO_OPEN_KEY, -1));
        // The request code is the widget id times the number of click actions, plus 2, so each
        // widget has its own slots. FLAG_NO_CREATE returns only an existing pending intent, so
        // non-null shows one was registered under that code with these flags.
        assertNotNull("immutable, as targetSdk 34 requires",
                PendingIntent.getActivity(app, id * StatsWidgetRenderer.WidgetClickAction.values().length + 2, open,
                        PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));

        ImageView recalculate = widget.findViewById(R.id.widget_container_action_1);
        assertEquals(R.drawable.ic_recalculate, shadowOf(recalculate.getDrawable()).getCreatedFromResId());
        recalculate.performClick();
        // Compared by action, since that is what marks a recalculation start.
        assertEquals(StatsReCalculationService.newRecalculateIntent(app).getAction(), shadowOf(app).getNextStartedService().getAction());
        ImageView settings = widget.findViewById(R.id.widget_container_action_2);
        assertEquals(R.drawable.ic_settings, shadowOf(settings.getDrawable()).getCreatedFromResId());
        settings.performClick();
        Intent configure = shadowOf(app).getNextStartedActivity();
        assertEquals(AddStatsWidgetActivity.class.getName(), configure.getComponent().getClassName());
        assertEquals(id, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        // beside a second widget, each settings icon still configures its own widget
        int other = shadowOf(manager).createWidget(StatsWidgetProvider.class, R.layout.widget_stats_layout);
        // Redrawing the second widget must not replace the first widget's settings intent, because
        // their request codes differ.
        redrawWithClickAction(app, other, "START_APP_LOG");
        settings.performClick();
        assertEquals(id, shadowOf(app).getNextStartedActivity().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    /**
     * The contrast ratio (lighter + 0.05) / (darker + 0.05) of relative luminances, with alpha
     * forced opaque. White on black gives 1.05 / 0.05 = 21.
     */
    private static double contrast(int color, int background) {
        double a = Color.luminance(color | 0xFF000000) + 0.05, b = Color.luminance(background | 0xFF000000) + 0.05;
        return Math.max(a, b) / Math.min(a, b);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeFiguresAndToolIconsReadOnTheWidgetBackground() {
        Application app = RuntimeEnvironment.getApplication();
        SessionStats stats = SessionStats.getInstance(app);
        // One row each rising, falling and unchanged, saved under record keys 1 to 3.
        float[] changes = {90f, -50f, 0f};
        for (int i = 0; i < 3; i++) {
            stats.saveRecord(i + 1, new SessionStats.Record(2, 60, changes[i], R.string.widget_label_vs_same_day_last_week));
        }
        stats.setLastUpdatedOn(System.currentTimeMillis());
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(StatsWidgetProvider.class, R.layout.widget_stats_layout);
        View widget = redrawWithClickAction(app, id, "START_APP_TIMER"); // with both tool icons
        int background = app.getColor(R.color.widget_background);
        int[] colors = new int[3];
        for (int i = 0; i < 3; i++) {
            colors[i] = ((TextView) rowView(widget, i).findViewById(R.id.row_change)).getCurrentTextColor();
            // 4.5:1 is the usual minimum contrast for normal-size text.
            assertTrue("change figure of row " + i + " readable", contrast(colors[i], background) >= 4.5);
        }
        assertTrue("green", Color.green(colors[0]) > Color.red(colors[0]));
        assertTrue("red", Color.red(colors[1]) > Color.green(colors[1]));
        // Gray means all three channels are equal.
        assertTrue("gray", Color.red(colors[2]) == Color.green(colors[2]) && Color.green(colors[2]) == Color.blue(colors[2]));
        for (int action : new int[]{R.id.widget_container_action_1, R.id.widget_container_action_2}) {
            // With native graphics the icon is drawn into a real bitmap, so a sampled pixel has
            // the colour actually shown.
            BitmapDrawable icon = (BitmapDrawable) ((ImageView) widget.findViewById(action)).getDrawable();
            // clearly above the 3:1 floor for icons, which #607D8B only just reached
            assertTrue("tool icon shows", contrast(icon.getBitmap().getPixel(12, 12), background) >= 3.5);
        }
    }

    @Test
    public void percentageAndPeriodRules() {
        StatsReCalculationService.Companion c = StatsReCalculationService.Companion;
        // The previous value comes first: (4 - 3) / 3 = 33.3 gives 33, and (3 - 4) / 4 gives -25.
        assertEquals(33f, c.percentChange(3, 4), 0f); // cut, not rounded
        assertEquals(-25f, c.percentChange(4, 3), 0f);
        // A previous value of zero gives 0 rather than dividing by zero.
        assertEquals(0f, c.percentChange(0, 5), 0f);

        Calendar sunday = Calendar.getInstance();
        // A Sunday at noon; noon keeps the one-day step onto Monday on the right date even across
        // a daylight-saving change.
        sunday.set(2024, Calendar.MARCH, 3, 12, 0);
        long monday = sunday.getTimeInMillis() + 86_400_000L;
        // With true the week starts on Monday, so Sunday is 6 and Monday 0; with false Sunday is 0
        // and Monday 1.
        assertEquals(6, c.dayOfWeekIndex(sunday.getTimeInMillis(), true));
        assertEquals(0, c.dayOfWeekIndex(sunday.getTimeInMillis(), false));
        assertEquals(0, c.dayOfWeekIndex(monday, true));
        assertEquals(1, c.dayOfWeekIndex(monday, false));

        SessionStatistics.DayStats[] days = SessionStatistics.createDayStats(41);
        days[40].dayMillis = monday; // 4 March: the 1st is three entries back
        // The entries are consecutive days ending at index 40. With entry 40 on the 4th of its
        // month, the month's first is entry 37.
        assertEquals(37, c.daysSinceMonthStart(days, 40));
        days[38].totalMillis = 90_999; // 1:30 counts 1 minute, 1:31 counts 2
        days[39].totalMillis = 91_000;
        days[39].sessionCount = 2;
        // From entry 38, two entries are summed: minutes 1 + 2 = 3 and sessions 0 + 2 = 2,
        // returned as minutes then count.
        assertArrayEquals(new int[]{3, 2}, c.sumTotals(days, 38, 2));
    }
}
