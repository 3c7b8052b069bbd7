/*
 * Abstract base screen for configuring one app widget: it reads the widget id from the launching
 * intent, lets a subclass supply the options fragment, the preview layout and the widget config,
 * and draws a live preview. refresh rebuilds the preview from stored preferences: it adds three
 * stats rows and binds two tool icons chosen by the click action. The result is set to cancelled
 * during creation, and confirming runs a paid-edition check through EditionManager. A subclass's
 * createWidget must return an object that is also a StatsWidgetRenderer, because refresh casts the
 * config to that type.
 */
package net.garvotec.android.apps.focustimer.activity;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.callbacks2.CallbackAdapter;
import app.focustimer.background.WidgetConfig;
import app.focustimer.core.EditionManager;
import app.settings.WidgetStatsPreferences;
import app.callbacks.BaseThemedActivity;
import app.callbacks.DelayedAction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.service.SessionStats;
import net.garvotec.android.apps.focustimer.service.StatsWidgetRenderer;

public abstract class AddWidgetActivity extends BaseThemedActivity implements WidgetStatsPreferences.StatsWidgetHost {

    /**
     * AppWidgetManager's invalid id, used when the intent extras lack a widget id.
     */
    public static final int DEFAULT_WIDGET_ID = AppWidgetManager.INVALID_APPWIDGET_ID;

    @BindView(R.id.activity_add_widget_preview)
    public FrameLayout mPreviewFrameLayout;

    @BindView(R.id.activity_add_widget_confirm_fab)
    public FloatingActionButton mConfirmFab;

    @BindView(R.id.toolbar)
    public Toolbar mToolbar;

    /**
     * Root of the inflated preview; refresh looks up widget_container inside it.
     */
    public ViewGroup previewView;
    /**
     * Built after previewView exists, so refresh only works once onCreate has set both fields.
     */
    public WidgetConfig widget;
    public int widgetId;

    public abstract int getPreviewLayoutId();

    public abstract Fragment createOptionsFragment(int widgetId);

    public abstract WidgetConfig createWidget(Context context, int widgetId);

    public abstract Class<? extends AppWidgetProvider> getProviderClass();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_widget);
        // Binding against the decor view fills the @BindView fields; they stay null until this
        // line.
        ButterKnife.bind(this, getWindow().getDecorView());

        setSupportActionBar(mToolbar);

        // The up arrow is shown on every subclass except MainActivity.
        if (!((Object) this instanceof MainActivity)) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        // post defers DelayedAction until the UI thread runs it after onCreate returns.
        mConfirmFab.post(new DelayedAction(this));

        Bundle extras = getIntent().getExtras();
        // With null extras, widgetId keeps its field default of 0 rather than DEFAULT_WIDGET_ID.
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, DEFAULT_WIDGET_ID);
        }

        // add the widget options
        Fragment optionsFragment = createOptionsFragment(widgetId);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.activity_add_widget_options_fragment, optionsFragment);
        // commit is asynchronous, so the options fragment is not yet attached when refresh runs
        // below.
        fragmentTransaction.commit();

        // insert widget preview
        previewView = (ViewGroup) LayoutInflater.from(this).inflate(getPreviewLayoutId(),
                mPreviewFrameLayout, false);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.widget_preview_width),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        previewView.setLayoutParams(layoutParams);
        mPreviewFrameLayout.addView(previewView);

        widget = createWidget(this, widgetId);
        refresh();

        // Under the app widget configuration convention, a cancelled result makes the host drop
        // the widget if the user backs out.
        setResult(RESULT_CANCELED);
    }

    @OnClick(R.id.activity_add_widget_confirm_fab)
    public void onConfirmButtonClicked() {
        // Requires the STANDARD edition; the outcome goes to a CallbackAdapter holding this
        // activity.
        EditionManager.checkPaidVersion(this, 0, EditionManager.Edition.STANDARD, new CallbackAdapter(this), false);
    }

    @Override
    public WidgetConfig getSettings() {
        return widget;
    }

    @Override
    public void refresh() {
        // rebuild the preview rows and click actions from the stored widget preferences
        StatsWidgetRenderer renderer = (StatsWidgetRenderer) widget;
        LinearLayout container = previewView.findViewById(R.id.widget_container);
        // Clearing first keeps repeated refresh calls from stacking duplicate rows.
        container.removeAllViews();
        SessionStats stats = SessionStats.getInstance(this);
        // Each row is driven by its own preference key, so rows 1 to 3 can show different stats.
        renderer.addStatsRow(this, stats, container, R.string.preference_key_stats_widget_row_1);
        renderer.addStatsRow(this, stats, container, R.string.preference_key_stats_widget_row_2);
        renderer.addStatsRow(this, stats, container, R.string.preference_key_stats_widget_row_3);
        // valueOf throws if the stored value is not exactly a WidgetClickAction constant name.
        StatsWidgetRenderer.WidgetClickAction clickAction = StatsWidgetRenderer.WidgetClickAction.valueOf(
                renderer.getOption(getString(R.string.preference_key_stats_widget_on_click_action)));
        // Both icon resource ids come from the selected click action constant.
        renderer.bindToolIcon(previewView, R.id.widget_container_action_1, clickAction.firstToolIconResId);
        renderer.bindToolIcon(previewView, R.id.widget_container_action_2, clickAction.secondToolIconResId);
    }

    @Override
    public boolean isTopLevelScreen() {
        return true;
    }
}
