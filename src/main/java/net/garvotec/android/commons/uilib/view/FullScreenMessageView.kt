/*
 * Builds a full-screen message panel with an icon, a message and an action button. It is
 * configured from XML style attributes when constructed and can be changed later through its
 * properties. Each setter writes to its child view before storing the value. The init block
 * inflates the layout first, then reads the FullScreenMessageView attributes with
 * UiLib_FullScreenMessageView as the default style and assigns them through those setters.
 */
package net.garvotec.android.commons.uilib.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import net.garvotec.android.apps.focustimer.R
import java.util.HashMap

open class FullScreenMessageView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0) {

    /**
     * message and messageStringResId write the same title view, so whichever is set last is shown,
     * and the other field keeps its old value.
     */
    var message: String? = null
        set(value) {
            val titleTextView = findCachedViewById(R.id.full_screen_message_view_title) as TextView
            titleTextView.text = value
            field = value
        }

    /**
     * Set the string resource id showing the message
     */
    @StringRes
    var messageStringResId: Int = 0
        set(@StringRes value) {
            val titleTextView = findCachedViewById(R.id.full_screen_message_view_title) as TextView
            // Context.getString throws Resources.NotFoundException for an id that does not exist,
            // such as 0.
            titleTextView.text = context.getString(value)
            field = value
        }

    var icon: Drawable? = null
        set(value) {
            val imageView = findCachedViewById(R.id.full_screen_message_view_image) as ImageView
            imageView.setImageDrawable(value)
            field = value
        }
    var iconTint: Int = Color.LTGRAY
        set(value) {
            val imageView = findCachedViewById(R.id.full_screen_message_view_image) as ImageView
            // SRC_IN replaces the drawable's colors with the tint but keeps its alpha shape.
            imageView.setColorFilter(value, PorterDuff.Mode.SRC_IN)
            field = value
        }

    var actionButtonLabel: String? = null
        set(value) {
            val titleTextView = findCachedViewById(R.id.full_screen_message_view_action_button) as Button
            titleTextView.text = value
            field = value
        }

    @StringRes
    var actionButtonStringResId: Int = 0
        set(value) {
            val titleTextView = findCachedViewById(R.id.full_screen_message_view_action_button) as Button
            titleTextView.text = context.getString(value)
            field = value
        }

    var actionButtonTint: Int = Color.LTGRAY
        set(value) {
            val actionButton = findCachedViewById(R.id.full_screen_message_view_action_button) as Button
            actionButton.setTextColor(value)
            field = value
        }

    var onActionButtonClickCallback: (() -> Unit)? = null
        set(value) {
            (findCachedViewById(R.id.full_screen_message_view_action_button) as Button)
                .setOnClickListener { view -> onActionButtonClickCallback?.invoke() }
            field = value
        }

    /**
     * Kotlin runs property initializers and init blocks in declaration order. This field comes
     * before the init block, so views cached during init are not wiped by this null initializer.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * A null result reads back like an absent key, so a missing id is searched again on every
     * call.
     */
    fun findCachedViewById(@IdRes id: Int): View? {
        if (null == viewCache) {
            viewCache = hashMapOf()
        }
        return viewCache?.run {
            get(id) ?: findViewById<View>(id).apply { put(id, this) }
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.uilib_full_screen_message_view, this)

        context.obtainStyledAttributes(attrs, R.styleable.FullScreenMessageView, 0, R.style.UiLib_FullScreenMessageView).let { typedArray ->
            try {
                // A missing attribute leaves an empty message rather than null.
                message = typedArray.getString(R.styleable.FullScreenMessageView_fsmvMessage) ?: ""
                icon =
                    context.getDrawable(typedArray.getResourceId(R.styleable.FullScreenMessageView_fsmvIcon, -1)) ?: throw IllegalArgumentException(
                        "Internal error, drawable returned from resources is null "
                    )

                // Defaults to red when the attribute is absent. OR with 0xff000000 forces full
                // alpha, so 0x80336699 becomes 0xFF336699.
                iconTint = typedArray.getColor(R.styleable.FullScreenMessageView_fsmvIconTint, 0xffff0000.toInt()) or 0xff000000.toInt()

                actionButtonLabel = typedArray.getString(R.styleable.FullScreenMessageView_fsmvActionButtonText) ?: ""

                actionButtonTint =
                    typedArray.getColor(R.styleable.FullScreenMessageView_fsmvActionButtonTint, 0xffff0000.toInt()) or 0xff000000.toInt()
            } finally {
                // Recycling in finally hands the TypedArray back even if an assignment above
                // throws.
                typedArray.recycle()
            }
        }
    }
}
