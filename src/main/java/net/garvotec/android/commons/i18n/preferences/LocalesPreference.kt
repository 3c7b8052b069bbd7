package net.garvotec.android.commons.i18n.preferences

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.AttributeSet
import androidx.preference.ListPreference
import net.garvotec.android.apps.focustimer.R
import app.common.LocaleParser

/**
 * List preference that labels each locale code from its entry values with the locale's own display name.
 * A blank code stands for the default language.
 */
class LocalesPreference(context: Context, attrs: AttributeSet) :
        ListPreference(context, attrs) {

    init {
        // Labels are built in entryValues order, so entries[i] always describes entryValues[i].
        // Null entryValues leaves the list empty.
        entries = entryValues?.map {
            if (it.isNullOrBlank()) {
                context.getString(R.string.preference_forced_translation_default_language)
            } else {
                // A code that fails to parse is labelled with the device's first system locale,
                // not the app's locale.
                val originalLocale = LocaleParser.parse(it) ?: run {
                    @Suppress("DEPRECATION")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Resources.getSystem().configuration.locales[0]
                    } else {
                        Resources.getSystem().configuration.locale
                    }
                }
                val displayName = originalLocale.getDisplayName(originalLocale)
                // Names in their own language may start lowercase, e.g. "français" becomes
                // "Français".
                displayName[0].uppercaseChar() + displayName.substring(1)
            }
        }?.toTypedArray() ?: emptyArray()
    }
}
