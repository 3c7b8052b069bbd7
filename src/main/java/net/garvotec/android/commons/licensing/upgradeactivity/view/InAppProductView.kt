/*
 * A product tile that inflates its own title, description, price and owned-badge views and fills
 * them from XML attributes. Construction fails if no SKU attribute is given. Enabling or disabling
 * the tile passes the same state to all four text views. A click listener set on it is also kept
 * and called directly on touch release, and on release of the center or enter key, before the
 * event goes on to normal View handling.
 */
package net.garvotec.android.commons.licensing.upgradeactivity.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import net.garvotec.android.apps.focustimer.R

class InAppProductView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * This copy lets the dispatch overrides call the listener themselves.
     */
    private var clickListener: View.OnClickListener? = null

    /**
     * Always assigned during init, or construction throws, so reading it never hits an
     * uninitialized lateinit.
     */
    lateinit var sku: String
        internal set

    init {

        // inflate the product layout into this view
        LayoutInflater.from(context).inflate(R.layout.in_app_product_view, this, true)

        // Attributes are read by their styleable index, and the finally block recycles the
        // TypedArray even when the SKU check throws.
        val typedArray = context.theme.obtainStyledAttributes(attrs,
            R.styleable.InAppProductView,
            0,
            0)
        try {
            setDescription(typedArray.getString(0))
            setTitle(typedArray.getString(8))
            setPrice(typedArray.getString(6))
            // A missing SKU attribute throws IllegalArgumentException, so the view cannot be
            // built.
            sku = requireNotNull(typedArray.getString(7)) {
                "SKU can't be null"
            }
            // Defaults to enabled, and runs the setEnabled override below, whose child views
            // already exist because the layout was inflated first.
            isEnabled = typedArray.getBoolean(1, true)
        } finally {
            typedArray.recycle()
        }
    }

    private fun setDescription(it: String?) {
        findViewById<TextView>(R.id.descriptionTv).text = it
    }

    private fun setTitle(it: String?) {
        findViewById<TextView>(R.id.titleTv).text = it
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only key releases of center or enter call the listener, and the event is still passed to
        // super.
        if (event.action == KeyEvent.ACTION_UP && (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER)) {
            clickListener?.let {
                it.onClick(this)
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Each touch release calls the stored listener before the event is passed to super.
        if (event.action == MotionEvent.ACTION_UP) {
            clickListener?.let {
                it.onClick(this)
            }
        }
        return super.dispatchTouchEvent(event)
    }

    override fun setEnabled(enabled: Boolean) {
        // The child text views are looked up by id on every call, so they follow the tile's
        // enabled state.
        super.setEnabled(enabled)
        findViewById<TextView>(R.id.titleTv).isEnabled = enabled
        findViewById<TextView>(R.id.descriptionTv).isEnabled = enabled
        findViewById<TextView>(R.id.priceTv).isEnabled = enabled
        findViewById<TextView>(R.id.ownedBadgeTv).isEnabled = enabled
    }

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        this.clickListener = l
    }

    fun setOwned(owned: Boolean) {
        // GONE also removes the space the badge takes up in the layout.
        findViewById<TextView>(R.id.ownedBadgeTv).visibility = if (owned) VISIBLE else GONE
    }

    fun setPrice(it: String?) {
        findViewById<TextView>(R.id.priceTv).text = it
    }
}
