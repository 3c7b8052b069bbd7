/*
 * Base for the app's fragments. onCreateView inflates the layout a subclass names through
 * getLayoutId and binds its views with ButterKnife. It also registers a broadcast receiver that
 * turns each matching broadcast into a call to requestDemoData, and onDestroyView unregisters that
 * receiver from the activity. ErrorCallback is an inner Firebase listener base: subclasses supply
 * onDataChange, while it reports cancellations by log and toast.
 */
package net.garvotec.android.apps.focustimer.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import timber.log.Timber;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import net.garvotec.android.apps.focustimer.model.Constants;

public abstract class BaseFragment extends Fragment {

  /**
   * Holds the receiver registered for the current view; onDestroyView unregisters whatever is held
   * here.
   */
  public BroadcastReceiver receiver;

  /**
   * Called by the receiver on each matching broadcast; this default only logs.
   */
  public void requestDemoData() {
    Timber.d("Demo data requested");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The instance is not kept across configuration changes, so it is recreated along with its
    // activity.
    setRetainInstance(false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View view = inflater.inflate(getLayoutId(), container, false);
    ButterKnife.bind(this, view);

    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        requestDemoData();
      }
    };

    // One receiver is registered per created view and unregistered in onDestroyView.
    // The request comes from outside the app, so from Android 14 on the receiver must be exported.
    ContextCompat.registerReceiver(getActivity(), receiver, Constants.demoDataRequestFilter, ContextCompat.RECEIVER_EXPORTED);

    return view;
  }

  /**
   * Decided only by type: every fragment except LoggedOutStateFragment and its subclasses counts
   * as logged in.
   */
  public boolean isLoggedIn() {
    return !(this instanceof LoggedOutStateFragment);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    final Activity activity = getActivity();
    // getActivity is null once the fragment is detached, and receiver is still null if
    // onCreateView never ran.
    if (activity != null && receiver != null) {
      activity.unregisterReceiver(receiver);
    }

  }

  public abstract int getLayoutId();

  /**
   * Inner class, so each instance needs an enclosing fragment, which subclasses pass with
   * fragment.super(); the toast takes its context from that fragment.
   */
  public abstract class ErrorCallback implements ValueEventListener {
    @Override
    public void onCancelled(DatabaseError databaseError) {
      Timber.e("Cancelled: %s/%s/%s", databaseError.getCode(), databaseError.getMessage(), databaseError.getDetails());
      // The toast joins code, message and details with slashes, in the same order as the log line.
      Toast.makeText(getActivity(), new StringBuilder("Error: ").append(databaseError.getCode()).append("/").append(databaseError.getMessage()).append("/").append(databaseError.getDetails()).toString(), Toast.LENGTH_LONG).show();
    }
  }
}
