/*
 * Draws the current color as a circular swatch in the preference's widget area, with a thin gray
 * outline. The color is drawn over the transparency_squares_bkg drawable, so a translucent color
 * shows it through. Drawing is posted to the preview view so its laid-out size can be used, with
 * 36dp as the fallback for a zero size. Composition uses two bitmaps: the first holds the
 * background and a full-rect fill, the second masks it to a circle with SRC_IN and then adds the
 * outline.
 */
package net.garvotec.android.commons.preferences

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import net.garvotec.android.apps.focustimer.R
import util2.Checks

class ColorPreference(context: Context, attributeSet: AttributeSet?) : Preference(context, attributeSet) {

    /**
     * Setting this does not redraw by itself; the posted runnable reads it at the next bind.
     */
    var color: Int = Color.CYAN

    init {
        widgetLayoutResource = R.layout.preference_color
    }

    /**
     * Outline paint shared by every render, a 1dp gray stroke.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = Checks.dpToPx(1).toFloat()
        color = Color.GRAY
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val preview = holder.findViewById(R.id.colorPreview) as ImageView

        // Posting defers the work until the view has had a chance to be measured, so width and
        // height are usually real values.
        preview.post(object : Runnable {
            override fun run() {

                var width = preview.width
                var height = preview.height
                // Captured when the runnable runs, not when the bind started.
                val fillColor = color

                // A view that has not been laid out yet reports 0, so a 36dp square is used
                // instead.
                if (width == 0) {
                    width = Checks.dpToPx(36)
                }
                if (height == 0) {
                    height = Checks.dpToPx(36)
                }

                // create a circular bitmap with supplied color
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)

                // generate transparency sampler

                val drawable = context.getDrawable(R.drawable.transparency_squares_bkg)
                    ?: throw IllegalArgumentException("Internal error")
                // Bounds span the whole bitmap so the background fills every pixel under the fill.
                drawable.bounds = Rect(0, 0, width, height)
                drawable.draw(canvas)

                val w = width.toFloat()
                val h = height.toFloat()

                Paint().apply {
                    color = fillColor
                }.let {
                    // An opaque color covers the background completely, while a color with alpha
                    // below 255 lets the background show through.
                    canvas.drawRect(0f, 0f, w, h, it)
                }

                val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val outputCanvas = Canvas(output)

                val paint = Paint()
                val rect = Rect(0, 0, width, height)

                paint.isAntiAlias = true
                // Clears the output to fully transparent, so the pixels outside the circle stay
                // transparent.
                outputCanvas.drawARGB(0, 0, 0, 0)
                // With SRC_IN only this mask's alpha matters, and 0xFF makes the circle fully
                // opaque.
                paint.color = 0xFF424242.toInt()

                // The radius is half the width, so for a non-square view taller or shorter than it
                // is wide the circle follows the width, not the height.
                outputCanvas.drawCircle(w / 2, h / 2, w / 2, paint)

                // SRC_IN keeps the color bitmap's pixels only where the circle was drawn.
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)


                outputCanvas.drawBitmap(bitmap, rect, rect, paint)
                val strokeWidth = this@ColorPreference.paint.strokeWidth
                // Inset by the stroke width so the outline lies inside the bitmap; at 1dp on a 3x
                // screen the oval runs from 3 to w minus 3 pixels.
                outputCanvas.drawOval(
                    RectF(
                        strokeWidth,
                        strokeWidth,
                        w - strokeWidth,
                        h - strokeWidth
                    ), this@ColorPreference.paint
                )

                preview.setImageBitmap(output)
            }
        })

        // dim the preview when the preference is disabled
        preview.alpha = if (isEnabled) 1f else 0.5f

    }
}
