package net.garvotec.android.apps.focustimer.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import m2.b_2;
import m2.c_2;

import net.garvotec.android.apps.focustimer.R;

/**
 * Binds the preview frame, confirm button and toolbar from the inflated layout onto the activity.
 */
public class AddWidgetActivity_ViewBinding implements Unbinder {
  public View confirmButtonView;

  public AddWidgetActivity_ViewBinding(final AddWidgetActivity target, View source) {
    target.mPreviewFrameLayout = c_2.a(c_2.b(source, R.id.activity_add_widget_preview, "field 'mPreviewFrameLayout'"), R.id.activity_add_widget_preview, "field 'mPreviewFrameLayout'", FrameLayout.class);

    View view;

    view = c_2.b(source, R.id.activity_add_widget_confirm_fab, "field 'mConfirmFab' and method 'onConfirmButtonClicked'");
    target.mConfirmFab = c_2.a(view, R.id.activity_add_widget_confirm_fab, "field 'mConfirmFab'", FloatingActionButton.class);
    // Reference kept alongside the field. unbind() is empty, so neither it nor the click listener
    // is ever released.
    confirmButtonView = view;
    // Forwards clicks to the same handler the @OnClick annotation names.
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View v) {
        target.onConfirmButtonClicked();
      }
    });

    target.mToolbar = c_2.a(c_2.b(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
  }
}
