/*
 * Draws the base grid, then adds vertical lines at its left and right edges so the day column is
 * framed on both sides.
 */
package net.garvotec.android.apps.focustimer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import app.ui.BaseGridView;

public class CalendarDaysBackgroundView extends BaseGridView {

    public CalendarDaysBackgroundView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Zero for both style arguments means no default style attribute or style resource is
        // applied.
        init(context, attrs, 0, 0);
    }

    @Override
    public void drawGrid(Canvas canvas,
                         final float width,
                         final float height,
                         final float separatorYStart,
                         final float separatorYEnd) {
        super.drawGrid(canvas, width, height, separatorYStart, separatorYEnd);
        // Left and right edge lines, drawn over the base grid with the grid paint.
        canvas.drawLine(0, 0, 0, height, gridPaint);
        canvas.drawLine(width, 0, width, height, gridPaint);
    }
}
