/*
 * Connects TimerFragment's fields to views in its layout and routes clicks to its methods. The
 * constructor looks up each view by id and casts it to the field's type. For the FAB and the four
 * session-type buttons, it also installs a debouncing click listener and keeps the view in a field
 * of this class. unbind reverses this exactly once: it nulls the fragment's fields and detaches
 * those five listeners. A second call throws.
 */
package net.garvotec.android.apps.focustimer.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.view.DummyContentOverlay;
import net.garvotec.android.apps.focustimer.view.SessionTypeSelector;
import net.garvotec.android.apps.focustimer.view.TagsView;

public class TimerFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to detect a repeated call.
   */
  private TimerFragment target;

  public TimerFragment_ViewBinding(final TimerFragment fragment, View source) {
    this.target = fragment;
    View view;
    // findRequiredView throws when the id is missing from the layout, and the description string
    // names the binding in that error.
    view = Utils.findRequiredView(source, R.id.fragment_timer_fab, "method 'onFabClick'");
    fragment.mFloatingActionButton =
        Utils.castView(view, R.id.fragment_timer_fab, "field 'mFloatingActionButton'", FloatingActionButton.class);
    // Kept so that unbind can remove the listener without looking the view up again.
    fabView = view;
    // The debouncing listener drops clicks that arrive before the previous click has been handled,
    // so a double tap calls onFabClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        fragment.onFabClick();
      }
    });
    // Plain findViewById makes these views optional: a missing id gives null, and castView passes
    // null through to the field.
    view = source.findViewById(R.id.fragment_timer_elapsed_time);
    fragment.mElapsedTime = Utils.castView(view, R.id.fragment_timer_elapsed_time, "field 'mElapsedTime'", TextView.class);
    view = source.findViewById(R.id.fragment_timer_message);
    fragment.mMessage = Utils.castView(view, R.id.fragment_timer_message, "field 'mMessage'", TextView.class);
    view = source.findViewById(R.id.fragment_timer_content_container);
    fragment.mContentContainer = Utils.castView(view, R.id.fragment_timer_content_container, "field 'mContentContainer'", ViewGroup.class);
    view = source.findViewById(R.id.fragment_timer_dummy_content_overlay);
    fragment.mDummyContentOverlay = Utils.castView(view, R.id.fragment_timer_dummy_content_overlay, "field 'mDummyContentOverlay'", DummyContentOverlay.class);
    // The description names the click method because the button is required for its listener.
    view = Utils.findRequiredView(source, R.id.session_type_selection_btn_focus, "method 'configureFocusSessionType'");
    fragment.mSessionTypeSelectionBtnFocus = Utils.castView(view, R.id.session_type_selection_btn_focus, "field 'mSessionTypeSelectionBtnFocus'", SessionTypeSelector.class);
    focusTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        fragment.configureFocusSessionType();
      }
    });
    view = Utils.findRequiredView(source, R.id.session_type_selection_btn_short_break, "method 'configureShortBreakSessionType'");
    fragment.mSessionTypeSelectionBtnShortBreak = Utils.castView(view, R.id.session_type_selection_btn_short_break, "field 'mSessionTypeSelectionBtnShortBreak'", SessionTypeSelector.class);
    shortBreakTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        fragment.configureShortBreakSessionType();
      }
    });
    view = Utils.findRequiredView(source, R.id.session_type_selection_btn_long_break, "method 'configureLongBreakSessionType'");
    fragment.mSessionTypeSelectionBtnLongBreak = Utils.castView(view, R.id.session_type_selection_btn_long_break, "field 'mSessionTypeSelectionBtnLongBreak'", SessionTypeSelector.class);
    longBreakTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        fragment.configureLongBreakSessionType();
      }
    });
    view = Utils.findRequiredView(source, R.id.session_type_selection_btn_stop_watch, "method 'configureStopWatchSessionType'");
    fragment.mSessionTypeSelectionBtnStopWatch = Utils.castView(view, R.id.session_type_selection_btn_stop_watch, "field 'mSessionTypeSelectionBtnStopWatch'", SessionTypeSelector.class);
    stopWatchTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        fragment.configureStopWatchSessionType();
      }
    });
    // Required even though no listener is attached, so a layout without it fails when binding.
    view = Utils.findRequiredView(source, R.id.fragment_timer_session_types_container, "field 'mSessionTypesContainer'");
    fragment.mSessionTypesContainer = Utils.castView(view, R.id.fragment_timer_session_types_container, "field 'mSessionTypesContainer'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.fragment_timer_tags_view, "field 'mTagsView'");
    fragment.mTagsView = Utils.castView(view, R.id.fragment_timer_tags_view, "field 'mTagsView'", TagsView.class);
  }

  /**
   * These five fields exist only so that unbind can detach their click listeners.
   */
  public View fabView;

  public View focusTypeView;

  public View shortBreakTypeView;

  public View longBreakTypeView;

  public View stopWatchTypeView;

  @Override
  @CallSuper
  public void unbind() {
    TimerFragment target = this.target;
    // A second call fails at once instead of silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the guard trips on a later call even if a step below throws.
    this.target = null;

    // Dropping the view references keeps the fragment from holding a destroyed view hierarchy.
    target.mFloatingActionButton = null;
    target.mElapsedTime = null;
    target.mMessage = null;
    target.mContentContainer = null;
    target.mDummyContentOverlay = null;
    target.mSessionTypeSelectionBtnFocus = null;
    target.mSessionTypeSelectionBtnShortBreak = null;
    target.mSessionTypeSelectionBtnLongBreak = null;
    target.mSessionTypeSelectionBtnStopWatch = null;
    target.mSessionTypesContainer = null;
    target.mTagsView = null;

    // Removing the listeners also drops each anonymous listener's reference to the fragment.
    fabView.setOnClickListener(null);
    fabView = null;
    focusTypeView.setOnClickListener(null);
    focusTypeView = null;
    shortBreakTypeView.setOnClickListener(null);
    shortBreakTypeView = null;
    longBreakTypeView.setOnClickListener(null);
    longBreakTypeView = null;
    stopWatchTypeView.setOnClickListener(null);
    stopWatchTypeView = null;
  }
}
