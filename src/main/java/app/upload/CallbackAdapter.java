package app.upload;

import android.database.Cursor;
import android.util.Log;

import androidx.preference.Preference;

import analytics.AnalyticsListener;
import analytics.AnalyticsProxy;

import com.thebluealliance.spectrum.SpectrumPalette;

import connector.AnalyticsConnector;

import dispatch.EventReceiver;

import encoding.Encoding;

import handlers.EventHandler;

import inject.Deferred;
import inject.Provider;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import loggers.ConnectorEventLogger;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.activity.InvalidRecordsFixingActivity;
import net.garvotec.android.apps.focustimer.activity.TagsEditActivity;
import net.garvotec.android.apps.focustimer.fragment.PreferencesFragment;
import net.garvotec.android.apps.focustimer.fragment.dialog.SoundChoiceDialogFragment;
import net.garvotec.android.apps.focustimer.fragment.dialog.TagEditDialogFragment;
import net.garvotec.android.apps.focustimer.view.TagsView;

import notify.ErrorNotification;

import persistence.Rows;

import app.focustimer.core.PreferencesHelper;

import remote.ExecutorErrorCallback;
import remote.RemoteClient;

import runtime.TransportContext;

import screens.ScreenController;

import synchronization.Synchronizer;

import tasks.OnCompleteListener;
import tasks.OnFailureListener;
import tasks.Task;

import timing.TimedEventLogger;

import util.NullChecks;

/**
 * Each callback method casts the target to the type its matching constructor stores. Calling a
 * method on an adapter built from a different constructor throws ClassCastException.
 */
public final class CallbackAdapter implements Synchronizer.Callback, Rows.Listener, Deferred.DeferredHandler, OnFailureListener, OnCompleteListener, TagsView.AddTagListener, Preference.e_2, Preference.d_2, SpectrumPalette.a_2 {
   public final Object target;

   public CallbackAdapter(EventPump target) {
      this.target = target;
   }

   public CallbackAdapter(AnalyticsProxy target) {
      this.target = target;
   }

   public CallbackAdapter(Map target) {
      this.target = target;
   }

   public CallbackAdapter(ScreenController target) {
      this.target = target;
   }

   public CallbackAdapter(InvalidRecordsFixingActivity target) {
      this.target = target;
   }

   public CallbackAdapter(TagsEditActivity target) {
      this.target = target;
   }

   public CallbackAdapter(PreferencesFragment target) {
      this.target = target;
   }

   public CallbackAdapter(TagEditDialogFragment target) {
      this.target = target;
   }

   public CallbackAdapter(RemoteClient.ErrorCallback target) {
      this.target = target;
   }

   // Groups the string pairs of each cursor row into a set keyed by the row's id.
   @Override
   public Object apply(Object value) {
      Map rowsById = (Map)this.target;
      Cursor cursor = (Cursor)value;
      Encoding listener = Rows.LISTENER;

      while(cursor.moveToNext()) {
         long id = cursor.getLong(0);
         // Rows sharing an id go into one set. The set is created on the first row with that id.
         Set rows = (Set)rowsById.get(id);
         if (rows == null) {
            rows = new HashSet();
            rowsById.put(id, rows);
         }

         rows.add(new Rows.Row(cursor.getString(1), cursor.getString(2), null));
      }

      return null;
   }

   @Override
   public void handle(Provider provider) {
      AnalyticsProxy proxy = (AnalyticsProxy)this.target;
      AnalyticsConnector connector = (AnalyticsConnector)provider.get();
      ConnectorEventLogger connectorLogger = new ConnectorEventLogger(connector);
      AnalyticsListener listener = new AnalyticsListener();
      // Registration tries the "clx" origin first and falls back to "crash" only if that fails.
      AnalyticsConnector.ListenerHandle handle = connector.registerListener("clx", listener);
      if (handle == null) {
         if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Could not register AnalyticsConnectorListener with Crashlytics origin.", (Throwable)null);
         }

         handle = connector.registerListener("crash", listener);
         if (handle != null) {
            // Reached only when the fallback origin succeeded.
            Log.w("FirebaseCrashlytics", "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.", (Throwable)null);
         }
      }

      // If both registrations fail, the proxy keeps its previous receiver and logger.
      if (handle != null) {
         if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics listener.", (Throwable)null);
         }

         EventReceiver receiver = new EventReceiver(10);
         TimedEventLogger timedLogger = new TimedEventLogger(connectorLogger, 500, TimeUnit.MILLISECONDS);
         // Holding the proxy's lock lets the existing handlers move to the new receiver. The
         // listener and proxy fields are set together with no gap in between.
         synchronized(proxy) {
            for (EventHandler handler : proxy.handlers) {
               receiver.register(handler);
            }

            listener.eventReceiver = receiver;
            listener.eventLogger = timedLogger;
            proxy.eventReceiver = receiver;
            proxy.eventLogger = timedLogger;
         }
      } else {
         Log.w("FirebaseCrashlytics", "Could not register Firebase Analytics listener; a listener is already registered.", (Throwable)null);
      }

   }

   @Override
   public Object execute() {
      EventPump eventPump = (EventPump)this.target;
      for (TransportContext context : eventPump.eventStore.getAllContexts()) {
         // Every stored context starts again at attempt 1.
         eventPump.uploader.schedule(context, 1);
      }

      return null;
   }

   @Override
   public boolean d(Preference preference) {
      PreferencesFragment fragment = (PreferencesFragment)this.target;
      int requestSound = PreferencesFragment.REQUEST_SOUND;
      Preference soundPreference = fragment.sessionStartSoundPref;
      NullChecks.checkNotNull(soundPreference);
      String title = soundPreference.getTitle().toString();
      String soundValue = PreferencesHelper.getStringPreference(fragment.requireContext(), R.string.preferences_key_sound_at_the_beginning_of_the_session);
      // Throws if no sound value is stored for the session-start key.
      NullChecks.checkNotNull(soundValue);
      SoundChoiceDialogFragment dialog = SoundChoiceDialogFragment.newInstance(title, soundValue, PreferencesHelper.getStringPreference(fragment.requireContext(), R.string.preferences_key_sound_at_the_beginning_of_the_session_custom_sound_path), R.array.session_end_entries, R.array.session_end_values);
      // The preference key resource doubles as the request code, so the result can be matched to
      // this preference.
      dialog.setTargetFragment(fragment, R.string.preferences_key_sound_at_the_beginning_of_the_session);
      dialog.show(fragment.requireFragmentManager(), SoundChoiceDialogFragment.TAG);
      return false;
   }

   @Override
   public void onAddTag() {
      TagsEditActivity activity = (TagsEditActivity)this.target;
      int requestCode = TagsEditActivity.REQUEST_CODE;
      activity.showProjectEditDialog(null);
   }

   @Override
   public void onComplete(Task task) {
      InvalidRecordsFixingActivity activity = (InvalidRecordsFixingActivity)this.target;
      // 8 is View.GONE and 0 is View.VISIBLE. The list replaces the progress bar once the task
      // completes, whether it succeeded or not.
      activity.mProgressBar.setVisibility(8);
      activity.mListView.setVisibility(0);
   }

   @Override
   public void onFailure(Exception exception) {
      RemoteClient.ErrorCallback errorCallback = (RemoteClient.ErrorCallback)this.target;
      String message = exception.getMessage();
      ExecutorErrorCallback executorCallback = (ExecutorErrorCallback)errorCallback;
      // The error is delivered on the callback's own executor, not on the thread that reported the
      // failure.
      executorCallback.executor.execute(new ErrorNotification(executorCallback.listener, message));
   }
}
