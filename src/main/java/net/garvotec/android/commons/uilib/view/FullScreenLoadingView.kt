/*
 * Only inflates uilib_full_screen_loading_view into itself when constructed; it holds no
 * properties or state.
 */
package net.garvotec.android.commons.uilib.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import net.garvotec.android.apps.focustimer.R

class FullScreenLoadingView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0) {
    init {
        LayoutInflater.from(context).inflate(R.layout.uilib_full_screen_loading_view, this, true)
    }
}
