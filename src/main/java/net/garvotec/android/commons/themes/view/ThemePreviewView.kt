/*
 * Shows a compact preview card for a theme by inflating view_theme_preview into itself. Each
 * property setter pushes its value straight into a child view. themeName and colorPrimary both
 * target the title view, colorAccent colors the accept preview, colorBackground paints the card
 * and chooses its frame, and paid toggles the pro icon. All child lookups go through
 * findCachedViewById.
 */
package net.garvotec.android.commons.themes.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import net.garvotec.android.apps.focustimer.R
import java.util.HashMap

class ThemePreviewView : ConstraintLayout {

    /**
     * Only this two-argument constructor exists, which matches how XML inflation creates views;
     * the layout is attached to this view.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        LayoutInflater.from(context).inflate(R.layout.view_theme_preview, this)
    }

    var themeName: String = ""
        set(value) {
            val titleTextView = findCachedViewById(R.id.vtpThemeName) as TextView
            titleTextView.text = value
            field = value
        }

    var colorPrimary: Int = 0
        set(value) {
            (findCachedViewById(R.id.vtpThemeName) as TextView).setBackgroundColor(value)
            field = value
        }

    var colorAccent: Int = 0
        set(value) {
            // acceptIcon is colored with colorAccent
            findCachedViewById(R.id.vtpColorAcceptPreview)!!.setBackgroundColor(value)
            field = value
        }

    var colorBackground: Int = 0
        set(value) {
            setBackgroundColor(value)
            // and properly set border
            val hsv = floatArrayOf(0f, 0f, 0f)
            // hsv[2] is brightness in 0..1. White (1.0) gets the frame drawable, while black (0.0)
            // gets resource 0, which removes the frame background.
            Color.colorToHSV(value, hsv)
            findCachedViewById(R.id.backgroundFrame)!!.setBackgroundResource(
                if (hsv[2] > 0.5f) {
                    R.drawable.view_theme_preview_frame
                } else {
                    0
                }
            )
            field = value
        }

    var paid: Boolean = false
        set(value) {
            val proOnlyIcon = findCachedViewById(R.id.proOnlyIcon) as ImageView
            proOnlyIcon.visibility = if (value) {
                View.VISIBLE
            } else {
                // INVISIBLE keeps the icon's space, so the card layout does not shift between paid
                // and free themes.
                View.INVISIBLE
            }
            field = value
        }

    /**
     * Created on first lookup and never cleared, so it assumes the inflated children stay in
     * place. A null result is stored but reads back the same as an absent key, so a missing id is
     * searched again on every call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun findCachedViewById(id: Int): View? {
        if (null == viewCache) {
            viewCache = hashMapOf()
        }
        return viewCache?.run {
            get(id) ?: findViewById<View>(id).apply { put(id, this) }
        }
    }
}
