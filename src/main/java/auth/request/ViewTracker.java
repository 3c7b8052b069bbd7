/*
 * Contract for attaching a view and then starting or stopping its tracking.
 */
package auth.request;

import android.view.View;

public interface ViewTracker {
   void attachView(View view);

   void start();

   void stop();
}
