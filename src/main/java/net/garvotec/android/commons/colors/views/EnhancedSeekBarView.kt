/*
 * Compound control that inflates a layout with a label, a seek bar and minus and plus buttons into
 * itself. It then reads the label and maximum from XML attributes and hands this view to one
 * listener for the seek bar and one for each button. label and maxValue keep no state of their own
 * and read or write the child views directly. onProgressChangedCallback and valueFormatter are
 * only stored here; nothing in this class invokes them.
 */
package net.garvotec.android.commons.colors.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import net.garvotec.android.apps.focustimer.R
import seekbar.DefaultValueFormatter
import seekbar.MinusButtonClickListener
import seekbar.PlusButtonClickListener
import seekbar.SeekBarProgressListener

/**
 * Seek bar with a label and minus/plus buttons.
 */
class EnhancedSeekBarView : ConstraintLayout {

    var onProgressChangedCallback : ((progress: Int) -> Unit)? = null
    var valueFormatter: (Int) -> String = DefaultValueFormatter

    var label: CharSequence
        get() {
            return findViewById<TextView>(R.id.esbLabel).text
        }
        set(value) {
            findViewById<TextView>(R.id.esbLabel).text = value
        }

    var maxValue: Int
        get() {
            return findViewById<SeekBar>(R.id.esbSeekBar).max
        }
        set(value) {
            findViewById<SeekBar>(R.id.esbSeekBar).max = value
        }

    constructor(context: Context, attrs: AttributeSet?)
            : super(context, attrs, 0) {

        // Inflating with attachToRoot true must come first, because the label and maxValue setters
        // below look up these child views.
        LayoutInflater.from(context).inflate(
                R.layout.view_enhanced_seek_bar,
                this,
                true
        )

        val a = context.obtainStyledAttributes(
                attrs,
                R.styleable.EnhancedSeekBarView,
                0,
                0
        )
        try {
            // Indices follow the EnhancedSeekBarView styleable order; a missing label becomes
            // empty and a missing maximum becomes 255.
            label = a.getString(0) ?: ""
            maxValue = a.getInt(1, 255)
        } finally {
            a.recycle()
        }
        findViewById<SeekBar>(R.id.esbSeekBar).setOnSeekBarChangeListener(SeekBarProgressListener(this))
        findViewById<Button>(R.id.buttonMinus).setOnClickListener(MinusButtonClickListener(this))
        findViewById<Button>(R.id.buttonPlus).setOnClickListener(PlusButtonClickListener(this))
    }
}
