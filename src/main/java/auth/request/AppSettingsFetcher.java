/*
 * Applies an app settings response. When the response reports success and its settings JSON
 * differs from the stored one, the JSON is stored with the current time, persisted and announced
 * to registered runnables; otherwise only the timestamp is refreshed. The returned future holds
 * null either way.
 */
package auth.request;

import android.content.SharedPreferences;

import com.google.android.gms.internal.ads.i8_2;
import com.google.android.gms.internal.ads.s6_2;

import java.util.Iterator;

import adengine.AdFuture;
import adengine.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so the shared INSTANCE can serve every caller.
 */
public final class AppSettingsFetcher implements i8_2 {
   public static final i8_2 INSTANCE = new AppSettingsFetcher();

   @Override
   public final AdFuture g(Object input) throws JSONException {
      JSONObject response = (JSONObject) input;
      if (response.optBoolean("isSuccessful", false)) {
         // A missing appSettingsJson throws JSONException out of g before the stored settings are
         // touched.
         String settingsJson = response.getString("appSettingsJson");
         AdsServices services = AdsServices.instance;
         com.google.android.gms.ads.internal.util.f_2 settings = (com.google.android.gms.ads.internal.util.f_2)services.settingsHolder.get();
         settings.c();
         synchronized(settings.a) {
            long now = services.clock.currentTimeMillis();
            // Inside the synchronized block, new JSON replaces the settings, is written to
            // preferences when an editor exists, and then each registered Runnable runs. Null or
            // unchanged JSON only refreshes lastUpdateMs.
            if (settingsJson != null && !settingsJson.equals(settings.l.json)) {
               settings.l = new AppSettings(settingsJson, now);
               SharedPreferences.Editor editor = settings.g;
               if (editor != null) {
                  editor.putString("app_settings_json", settingsJson);
                  settings.g.putLong("app_settings_last_update_ms", now);
                  settings.g.apply();
               }

               settings.d();
               Iterator listeners = settings.c.iterator();

               while(listeners.hasNext()) {
                  ((Runnable)listeners.next()).run();
               }
            } else {
               AppSettings current = settings.l;
               current.lastUpdateMs = now;
            }
         }
      }

      return s6_2.b((Object)null);
   }
}
