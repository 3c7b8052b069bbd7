/*
 * Binds AddWidgetActivity's views by resource id: findRequiredView throws when an id is absent,
 * and castView checks the expected type. Clicks on the confirm button pass through a debouncing
 * listener to onConfirmButtonClicked. unbind is empty, so the fields and the listener stay set
 * after it runs.
 */
package net.garvotec.android.apps.focustimer.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.garvotec.android.apps.focustimer.R;

public class AddWidgetActivity_ViewBinding implements Unbinder {
  /**
   * Holds the confirm button view that received the click listener.
   */
  public View confirmButtonView;

  public AddWidgetActivity_ViewBinding(AddWidgetActivity target) {
    // The convenience form binds against the activity's whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  public AddWidgetActivity_ViewBinding(final AddWidgetActivity target, View source) {
    target.mPreviewFrameLayout = Utils.castView(Utils.findRequiredView(source, R.id.activity_add_widget_preview, "field 'mPreviewFrameLayout'"), R.id.activity_add_widget_preview, "field 'mPreviewFrameLayout'", FrameLayout.class);

    View view;

    view = Utils.findRequiredView(source, R.id.activity_add_widget_confirm_fab, "field 'mConfirmFab' and method 'onConfirmButtonClicked'");
    target.mConfirmFab = Utils.castView(view, R.id.activity_add_widget_confirm_fab, "field 'mConfirmFab'", FloatingActionButton.class);
    confirmButtonView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so one tap triggers one
    // confirmation check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmButtonClicked();
      }
    });

    target.mToolbar = Utils.castView(Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
  }
}
