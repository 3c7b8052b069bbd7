/*
 * Grid of mini floating action buttons, one per color, built as a vertical layout of horizontal
 * rows. Changing colors or numberOfColumns clears all children and rebuilds the grid through
 * populateTable. Setting selectedColor walks the nested rows and puts a mark on each button whose
 * tint equals that color. A click passes the button's color to onColorSelectedCallback; the table
 * never changes selectedColor itself, so the owner must set it to move the mark.
 */
package net.garvotec.android.commons.colors.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import net.garvotec.android.apps.focustimer.R

/**
 * View displaying a table of colors to select from.
 */
class ColorTableView : LinearLayout {

    /**
     * Callback of the click operation that selects the color to be applied
     */
    var onColorSelectedCallback: ((Int) -> Unit)? = null

    /**
     * Array of the colors to be possibly selected
     */
    var colors: Array<Int> = arrayOf(
            ContextCompat.getColor(context, R.color.md_red_A700),
            ContextCompat.getColor(context, R.color.md_pink_A700),
            ContextCompat.getColor(context, R.color.md_purple_A700),
            ContextCompat.getColor(context, R.color.md_deep_purple_A700),
            ContextCompat.getColor(context, R.color.md_indigo_A700),
            ContextCompat.getColor(context, R.color.md_blue_A700),
            ContextCompat.getColor(context, R.color.md_light_blue_A700),
            ContextCompat.getColor(context, R.color.md_cyan_A700),
            ContextCompat.getColor(context, R.color.md_teal_A700),
            ContextCompat.getColor(context, R.color.md_green_A700),
            ContextCompat.getColor(context, R.color.md_light_green_A700),
            ContextCompat.getColor(context, R.color.md_lime_A700),
            ContextCompat.getColor(context, R.color.md_yellow_A700),
            ContextCompat.getColor(context, R.color.md_amber_A700),
            ContextCompat.getColor(context, R.color.md_orange_A700),
            ContextCompat.getColor(context, R.color.md_deep_orange_A700),
            ContextCompat.getColor(context, R.color.md_white_1000),
            ContextCompat.getColor(context, R.color.md_grey_500),
            ContextCompat.getColor(context, R.color.md_grey_800),
            ContextCompat.getColor(context, R.color.md_black_1000)
    )
        set(value) {
            // The new array is passed directly because the backing field is only updated
            // afterwards. The property initializer does not run this setter, so the default colors
            // are first drawn when the constructor assigns numberOfColumns.
            removeAllViews()
            populateTable(context, value, numberOfColumns)
            field = value
        }

    /**
     * Number of columns into which the colors should be arranged
     */
    var numberOfColumns: Int = 5
        set(value) {
            // Rebuilding gives every new button no image, which drops the selection mark; set
            // selectedColor again to show it.
            removeAllViews()
            populateTable(context, colors, value)
            field = value
        }

    var selectedColor: Int = Color.BLACK
        set(value) {
            // The default Color.BLACK is never marked on its own, because the initializer does not
            // call this setter.
            highlightSelectedColor(this, value)
            field = value
        }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        orientation = VERTICAL

        val a = context.obtainStyledAttributes(attrs, R.styleable.ColorTableView, 0, 0)
        try {
            // Index 0 is the first attribute of the ColorTableView styleable. Assigning through
            // the setter builds the initial grid, with 5 columns if the attribute is absent.
            numberOfColumns = a.getInt(0, 5)
        } finally {
            a.recycle()
        }
    }

    /**
     * Reads the callback at click time, so a callback set after the grid is built still receives
     * clicks.
     */
    private class SelectionClickListener(private val color: Int, private val table: ColorTableView) : View.OnClickListener {
        override fun onClick(v: View?) {
            table.onColorSelectedCallback?.invoke(color)
        }
    }

    /**
     * Populates the view with buttons for color selection.
     *
     * @param context context {@link Context}
     * @param colors array of colors to use
     * @param columns number of columns
     */
    fun populateTable(context: Context, colors: Array<Int>, columns: Int) {
        var row: LinearLayout? = null
        var index = 0
        val padding = util2.dpToPx(8)
        for (color in colors) {
            // Starts a new row every columns colors. With 20 colors and 5 columns, rows begin at
            // indices 0, 5, 10 and 15, giving four full rows; with 3 columns, the seventh row
            // holds the last 2. columns must not be zero, since the modulo would then throw
            // ArithmeticException.
            if (index++ % columns == 0) {
                row?.let { addView(it) } //commit the previously created row
                row = LinearLayout(context)
            }
            row?.apply {
                val button = FloatingActionButton(context, null).apply {
                    // This tint is the value highlightSelectedColor later compares against to find
                    // the selected button.
                    backgroundTintList = ColorStateList.valueOf(color)
                    layoutParams = LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT).apply {
                        setMargins(
                                padding,
                                padding,
                                padding,
                                padding
                        )
                    }
                    setSize(FloatingActionButton.SIZE_MINI)
                    setOnClickListener(SelectionClickListener(color, this@ColorTableView))
                }
                addView(button)
            } ?: throw IllegalArgumentException("Internal error")
        }
        // An empty colors array leaves row null, so nothing is added and the view stays empty.
        row?.let { addView(it) } //commit the last row
    }

    /**
     * Recurses into each nested LinearLayout to reach the buttons inside the rows. A button is
     * marked when its enabled-state tint equals color and loses its image otherwise, so every
     * button sharing a duplicate color gets marked.
     */
    fun highlightSelectedColor(layout: LinearLayout, color: Int) {
        val childCount = layout.childCount
        for (i in 0 until childCount) {
            val child: View = layout.getChildAt(i)
            if (child is LinearLayout) {
                highlightSelectedColor(child, color)
            } else if (child is FloatingActionButton) {
                // A button without a tint list compares null with an Int, which is never equal, so
                // it stays unmarked.
                if (color == child.backgroundTintList?.getColorForState(
                                View.ENABLED_STATE_SET,
                                0
                        )
                ) {
                    // drawable marking the selected color
                    child.setImageDrawable(context.getDrawable(2131230863))
                    val hsv = FloatArray(3)

                    Color.colorToHSV(color, hsv)

                    // The mark is white on darker colors and black where the HSV value is 0.97 or
                    // more. For example, Color.BLACK has value 0 and gets a white mark, while
                    // Color.WHITE and pure yellow have value 1 and get a black one.
                    val tintColor = if (hsv[2] < 0.97f) {
                        Color.WHITE
                    } else {
                        Color.BLACK
                    }
                    child.imageTintList = ColorStateList.valueOf(tintColor)
                } else {
                    child.setImageDrawable(null)
                }
            }
        }
    }
}
