/*
 * Fills the list preference from ThemeHelper.themes, storing each key as the value and showing the
 * string of its titleResId as the label. Both arrays are filled in the same loop, so each label's
 * index matches its value's index.
 */
package net.garvotec.android.commons.themes.preferences

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference
import theme.ThemeHelper

class ThemeSelectionPreference(context: Context, attrs: AttributeSet) : ListPreference(context, attrs) {

    init {
        val valuesList = arrayListOf<String>()
        val labelsList = arrayListOf<String>()

        // collect themes from a snapshot of the registry
        ThemeHelper.themes.toMap().run {
            forEach {
                valuesList.add(it.key)
                labelsList.add(context.getString(it.value.titleResId))
            }
        }

        entries = labelsList.toTypedArray()
        entryValues = valuesList.toTypedArray()
    }
}
