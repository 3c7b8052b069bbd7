/*
 * Settings category whose key and title are set in code. All four constructors forward to
 * PreferenceCategory, then assign the pref_key_ads_category key and the ads category title,
 * whichever way the category is built.
 */
package net.garvotec.android.commons.ads.preferences

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.Keep
import androidx.preference.PreferenceCategory
import net.garvotec.android.apps.focustimer.R

/**
 * PreferenceCategory to be used in settings for ads.
 */
@Keep
class AdsPreferenceCategory : PreferenceCategory {

    constructor(context: Context) : super(context) {
        // Assigned after super, so this key and title override any that come from the XML
        // attributes.
        key = context.getString(R.string.pref_key_ads_category)
        setTitle(R.string.global_preferences_category_ads)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        key = context.getString(R.string.pref_key_ads_category)
        setTitle(R.string.global_preferences_category_ads)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        key = context.getString(R.string.pref_key_ads_category)
        setTitle(R.string.global_preferences_category_ads)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int, defStyleRes: Int
    ) : super(context, attrs, defStyle, defStyleRes) {
        key = context.getString(R.string.pref_key_ads_category)
        setTitle(R.string.global_preferences_category_ads)
    }
}
