/*
 * Compound view that inflates a data-bound feature layout into itself and shows a title,
 * description and icon. Each property setter pushes its value into the binding and then stores it.
 * init reads all three values from the FeatureView XML attributes, so values declared in the
 * layout appear as soon as the view is built.
 */
package net.garvotec.android.commons.iab.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import databinding.ViewFeatureBinding
import net.garvotec.android.apps.focustimer.R

class FeatureView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0): ConstraintLayout(context, attributeSet, defStyle) {

    private val binding: ViewFeatureBinding

    var title: String = ""
        set(value) {
            @Suppress("RedundantSetter")
            binding.title = value
            field = value
        }
    var description: String = ""
        set(value) {
            @Suppress("RedundantSetter")
            binding.description = value
            field = value
        }

    var icon: Drawable? = null
        set(value) {
            @Suppress("RedundantSetter")
            binding.icon = value
            field = value
        }

    init {
        // binding must be assigned before the attribute reads below, because each property setter
        // writes to it.
        binding = ViewFeatureBinding.inflate(LayoutInflater.from(context), this, true)
        context.theme.obtainStyledAttributes(attributeSet, R.styleable.FeatureView, 0, 0).apply {
            try {
                title = getString(R.styleable.FeatureView_fv_title) ?: ""
                description = getString(R.styleable.FeatureView_fv_description) ?: ""
                icon = getDrawable(R.styleable.FeatureView_fv_icon)
            } finally {
                // recycle() sits in finally so the TypedArray is released even when a read throws.
                recycle()
            }
        }
    }
}
