/*
 * Settings entry whose key and title are set in code. Each of the four constructors passes its
 * arguments up to Preference, then sets the key from the pref_key_ads string resource and the
 * title from a string resource. The entry therefore ends up the same whether it is created in code
 * or inflated from XML.
 */
package net.garvotec.android.commons.ads.preferences

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.Keep
import androidx.preference.Preference
import net.garvotec.android.apps.focustimer.R

/**
 * Preference to be used in settings for editing ads type.
 */
@Keep
class AdsPreference : Preference {

    constructor(context: Context) : super(context) {
        // Set after the super call, so this key and title replace any given in the XML attributes.
        key = context.getString(R.string.pref_key_ads)
        setTitle(R.string.global_preferences_ads_type)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        key = context.getString(R.string.pref_key_ads)
        setTitle(R.string.global_preferences_ads_type)
    }

    constructor(
            context: Context,
            attrs: AttributeSet,
            defStyle: Int
    ) : super(context, attrs, defStyle) {
        key = context.getString(R.string.pref_key_ads)
        setTitle(R.string.global_preferences_ads_type)
    }

    constructor(
            context: Context,
            attrs: AttributeSet,
            defStyle: Int,
            defStyleRes: Int
    ) : super(context, attrs, defStyle, defStyleRes) {
        key = context.getString(R.string.pref_key_ads)
        setTitle(R.string.global_preferences_ads_type)
    }
}
