package app.viewpager;

import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import q0.k_2;
import q0.p_2;
import q0.x_2;

/**
 * Dispatches window insets to every page and keeps the smallest resulting insets.
 */
public class ViewPagerInsetsListener implements k_2 {

  public final ViewPager pager;
  public final Rect insets;

  public ViewPagerInsetsListener(final ViewPager pager) {
    this.pager = pager;
    insets = new Rect();
  }

  @Override
  public x_2 a(View v, final x_2 windowInsets) {
    x_2 defaultInsets = p_2.o(v, windowInsets);
    // When f() is true that result is returned unchanged and no page receives the insets.
    if (defaultInsets.f()) return defaultInsets;

    // Reset minimum insets
    insets.left = defaultInsets.b();
    insets.top = defaultInsets.d();
    insets.right = defaultInsets.c();
    // The Rect field is reused across calls, so it is reset from the parent's values each time;
    // with no pages those values are returned, and the result never exceeds them.
    insets.bottom = defaultInsets.a();

    // pass the insets to children and take the minimum insets
    int childCount = pager.getChildCount();
    for (int i = 0; i < childCount; ++i) {
      x_2 childInsets =
          p_2.e(pager.getChildAt(i), defaultInsets);
      insets.left = Math.min(childInsets.b(), insets.left);
      insets.top = Math.min(childInsets.d(), insets.top);
      insets.right = Math.min(childInsets.c(), insets.right);
      insets.bottom = Math.min(childInsets.a(), insets.bottom);
    }

    // Return window insets by replacing minimum insets
    return defaultInsets.g(insets.left, insets.top, insets.right, insets.bottom);
  }

}
