/*
 * Draws a ruled table of seven rows below a header band, leaving the row contents to subclasses. A
 * subclass calls initPaints to set up the shared stroke width, padding and paints. onDraw then
 * works out the header and bottom edges and passes them to drawGrid. drawGrid draws the solid
 * frame lines, sets rowHeight and draws the seven translucent row lines. drawCenteredText places a
 * label vertically centred on a given y.
 */
package net.garvotec.android.apps.focustimer.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.utils.ColorUtils;

/**
 * Base view rendering a grid of 7 rows
 */
abstract class AbstractGridView extends View {

    @SuppressWarnings("unused")
    @TargetApi(21)
    public AbstractGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * None of the constructors calls initPaints, so a subclass must call it before the first draw,
     * because drawGrid reads the paints, strokeWidth and padding.
     */
    public AbstractGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AbstractGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractGridView(Context context) {
        super(context);
    }

    protected Rect textBounds = new Rect();

    protected float strokeWidth;
    protected float padding;
    protected float rowHeight;
    protected Paint linePaint;
    protected Paint gridPaint;
    protected Paint highlightPaint;
    protected Paint accentPaint;


    protected void initPaints(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final Resources res = context.getResources();

        strokeWidth = res.getDimensionPixelSize(R.dimen.stroke_width_medium);
        padding = res.getDimensionPixelSize(R.dimen.padding_medium);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setColor(ColorUtils.getThemeColor(context, R.attr.colorPrimary));
        linePaint.setStyle(Paint.Style.STROKE);

        // The copy keeps anti-aliasing, stroke width and stroke style from linePaint, so only the
        // colour differs. highlightPaint starts as a copy of gridPaint, with the same translucent
        // colour.
        gridPaint = new Paint(linePaint);
        gridPaint.setColor(ColorUtils.translucentColor(ColorUtils.getThemeColor(context, R.attr.colorPrimary)));

        accentPaint = new Paint(linePaint);
        accentPaint.setColor(ColorUtils.getThemeColor(context, R.attr.colorAccent));

        highlightPaint = new Paint(gridPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int fullWidth = getWidth();
        int fullHeight = getHeight();

        // The first divider sits at y = strokeWidth, so top leaves a header band exactly padding
        // tall between it and the top line.
        final float top = strokeWidth + padding;
        final float bottom = fullHeight - strokeWidth;

        drawGrid(canvas, fullWidth, fullHeight, top, bottom);

    }

    protected void drawGrid(Canvas canvas, float fullWidth, float fullHeight,
                                   final float top, final float bottom) {
        /* draw bottom horizontal line */
        canvas.drawLine(strokeWidth, bottom, fullWidth - strokeWidth, bottom, linePaint);

        /* draw top horizontal line */
        canvas.drawLine(strokeWidth, top, fullWidth - strokeWidth, top, linePaint);

        /* first divider line */
        canvas.drawLine(strokeWidth, strokeWidth, fullWidth - strokeWidth, strokeWidth, linePaint);


        // The result is kept in the field so that subclasses can place row contents. For example,
        // a height of 730 and padding of 30 give a rowHeight of 100, and the first row line lands
        // at strokeWidth + 130.
        rowHeight = (fullHeight - padding)
                / 7f;
        for (int i = 0; i < 7; i++) {
            float yPos = strokeWidth + rowHeight * (i + 1) + padding;
            // Row lines stop at fullWidth - 2 * strokeWidth, which makes them shorter than the
            // solid lines.
            canvas.drawLine(strokeWidth, yPos, fullWidth - strokeWidth * 2, yPos, gridPaint);
        }
    }

    public void drawCenteredText(Canvas canvas, Paint paint, String text, float x,
                                 float y) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // exactCenterY of the measured bounds is negative for text above the baseline, so
        // subtracting it lowers the baseline until the text's middle sits on y. Horizontal
        // placement follows the paint's text alignment.
        canvas.drawText(text, x, y - textBounds.exactCenterY(), paint);
    }

}
