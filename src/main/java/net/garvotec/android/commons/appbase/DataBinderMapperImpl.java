/*
 * Maps layout resource ids and root-view tags to generated binding classes for three layouts, and
 * hands other layouts to the base-adapters mapper returned by collectDependencies. Both
 * getDataBinder overloads translate the resource id into a local index through layoutIds, then
 * check the root view's tag against the expected tag string before building a binding. A missing
 * tag or a mismatched tag throws, while an unknown layout returns null. getLayoutId does the
 * reverse mapping from a tag to a resource id.
 */
package net.garvotec.android.commons.appbase;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import bindings.SubscriptionFragment;
import bindings.ViewFeatureBinding;
import bindings.ViewSubscriptionBinding;

import shared.Strings;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indexes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * the layout is not handled here.
   */
  public static final SparseIntArray layoutIds = new SparseIntArray(3);

  static {
    layoutIds.put(net.garvotec.android.apps.focustimer.R.layout.activity_subscription, 1);
    layoutIds.put(net.garvotec.android.apps.focustimer.R.layout.view_feature, 2);
    layoutIds.put(net.garvotec.android.apps.focustimer.R.layout.view_subscription, 3);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base-adapters mapper is listed so that lookups for layouts not in layoutIds can be
    // answered by it.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId gives 0, skips the block and ends in return null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag must be present because it is compared against the layout's expected tag below.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/activity_subscription_0".equals(tag)) {
            return new SubscriptionFragment(component, view);
          }
          throw new IllegalArgumentException(Strings.concat("The tag for activity_subscription is invalid. Received: ", tag));
        }
        case  2: {
          if ("layout/view_feature_0".equals(tag)) {
            // A single root view is wrapped in a one-element array for the multi-view binding
            // constructor.
            return new ViewFeatureBinding(component, new View[]{view});
          }
          throw new IllegalArgumentException(Strings.concat("The tag for view_feature is invalid. Received: ", tag));
        }
        case  3: {
          if ("layout/view_subscription_0".equals(tag)) {
            return new ViewSubscriptionBinding(component, new View[]{view});
          }
          throw new IllegalArgumentException(Strings.concat("The tag for view_subscription is invalid. Received: ", tag));
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Checked before views[0] is read, so a null or empty array returns null instead of throwing.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, even when several root views are passed.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // activity_subscription has no case here, so for that layout this overload returns null.
      switch(localizedLayoutId) {
        case  2: {
          if ("layout/view_feature_0".equals(tag)) {
            return new ViewFeatureBinding(component, views);
          }
          throw new IllegalArgumentException(Strings.concat("The tag for view_feature is invalid. Received: ", tag));
        }
        case  3: {
          if ("layout/view_subscription_0".equals(tag)) {
            return new ViewSubscriptionBinding(component, views);
          }
          throw new IllegalArgumentException(Strings.concat("The tag for view_subscription is invalid. Received: ", tag));
        }
      }
    }
    return null;
  }

  /**
   * The layout id for a root view tag such as "layout/view_feature_0", or 0 for any other tag.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    switch (tag) {
      case "layout/activity_subscription_0":
        return net.garvotec.android.apps.focustimer.R.layout.activity_subscription;
      case "layout/view_feature_0":
        return net.garvotec.android.apps.focustimer.R.layout.view_feature;
      case "layout/view_subscription_0":
        return net.garvotec.android.apps.focustimer.R.layout.view_subscription;
    }
    return 0;
  }

  /**
   * Binding ids of this module: only 0, the generated "_all" id.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // Every id other than 0 maps to null.
    return localId == 0 ? "_all" : null;
  }
}
