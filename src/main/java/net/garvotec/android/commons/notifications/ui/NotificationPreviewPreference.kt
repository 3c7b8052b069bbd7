/*
 * Shows a preference row drawn as a mock notification, with the app name, title and second line
 * taken from its properties. On each bind it picks a dark or light rounded background and a white
 * or black tint from NightModeUtil. It applies that tint to the icon, the arrow and every text,
 * then hides the chart preview and shows the container. The three text properties are read only
 * when the row is bound.
 */
package net.garvotec.android.commons.notifications.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import app.common.NightModeUtil
import net.garvotec.android.apps.focustimer.R
import viewutils.TextBinder
import viewutils.ViewVisibility

class NotificationPreviewPreference(context: Context, attrs: AttributeSet?) : Preference(context, attrs) {

    init {
        // The layout must contain every id looked up in onBindViewHolder, because each lookup is
        // cast with as and a missing view makes the cast throw.
        layoutResource = R.layout.preference_notification_preview
    }

    var appName: String = ""
    var notificationTitle: String = ""
    var line2: String = ""

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        if (holder != null) {
            val container = holder.findViewById(R.id.container) as ConstraintLayout

            val backgroundResId =
                if (NightModeUtil.isNightMode(context)) R.drawable.bg_round_rectangle_dark_theme else R.drawable.bg_round_rectangle_light_theme

            container.setBackgroundResource(backgroundResId)

            val tintColor = if (NightModeUtil.isNightMode(context)) Color.WHITE else Color.BLACK

            val iconImageView = holder.findViewById(R.id.notificationPreviewIcon) as ImageView

            // The icon's drawable is cleared on every bind, so only the tint setting is left on
            // the icon view.
            iconImageView.setImageDrawable(null)
            iconImageView.imageTintList = ColorStateList.valueOf(tintColor)

            (holder.findViewById(R.id.arrowDownImageView) as ImageView).run {
                imageTintList = ColorStateList.valueOf(tintColor)
            }

            TextBinder.bindText(holder, R.id.notificationPreviewAppName, appName, tintColor)
            TextBinder.bindText(holder, R.id.notificationPreviewTitle, notificationTitle, tintColor)
            TextBinder.bindText(holder, R.id.notificationPreviewLine2, line2, tintColor)
            // The "now" label comes from a string resource, so it follows the device language,
            // unlike the three property texts.
            TextBinder.bindText(
                holder,
                R.id.notificationPreviewNow,
                context.getString(R.string.notification_preview_text_now),
                tintColor
            )
            // The separator is the bullet character U+2022, tinted like the other texts.
            TextBinder.bindText(holder, R.id.notificationPreviewDot, "\u2022", tintColor)

            // Both visibilities are set on every bind, so the row does not depend on how the
            // layout declares them.
            ViewVisibility.setVisible(holder.findViewById(R.id.chartPreview) as ImageView, false)
            ViewVisibility.setVisible(holder.findViewById(R.id.container), true)
        }

    }

}
