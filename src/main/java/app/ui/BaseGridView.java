/*
 * Draws a grid of horizontal lines on a View. init reads the line width and header height from
 * resources and builds the paints from theme colours, and onDraw passes the view's current size to
 * drawGrid, which draws three borders and seven row lines. The sizes and paints are public fields
 * that subclasses share, and rowHeight is rewritten on every draw from the height at that moment.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

import app.focustimer.core.ThemeUtils;

import net.garvotec.android.apps.focustimer.R;

public abstract class BaseGridView extends View {

    /**
     * Stroke width of every grid line in pixels, also used as the inset of line ends and as the y
     * of the top border; zero until init runs.
     */
    public float lineWidth;

    /**
     * Vertical space in pixels kept clear above the first row line; zero until init runs.
     */
    public float headerHeight;

    /**
     * Height of one row, set by drawGrid on each draw; zero before the first draw.
     */
    public float rowHeight;
    public android.graphics.Rect textBounds = new Rect();
    public android.graphics.Paint gridPaint;
    public android.graphics.Paint dimPaint;
    public android.graphics.Paint lightPaint;
    public android.graphics.Paint selectedPaint;


    public BaseGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before the first draw, because onDraw uses the sizes and paints set here and the
     * constructor does not call this method.
     */
    public void init(android.content.Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Resources res = context.getResources();

        // getDimensionPixelSize returns an int, so lineWidth and headerHeight always hold
        // whole-pixel values even though the fields are float.
        lineWidth = res.getDimensionPixelSize(R.dimen.calendar_view_line_around_width);
        headerHeight = res.getDimensionPixelSize(R.dimen.calendar_header_space);

        gridPaint = new android.graphics.Paint();

        // Anti-aliasing, stroke width and style are set here before any copy is made, because the
        // Paint copy constructors below take them over; a setting added after those copies would
        // reach gridPaint only.
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(lineWidth);
        gridPaint.setColor(ThemeUtils.getThemeAttributeValue(context, R.attr.colorScheduleLine));
        gridPaint.setStyle(android.graphics.Paint.Style.STROKE);


        // Copies gridPaint's stroke width, style and anti-aliasing. Only the colour changes: the
        // same line colour at alpha 128 of 255, roughly half opacity.
        dimPaint = new android.graphics.Paint(gridPaint);
        // Reads the same theme attribute as gridPaint again and keeps only its red, green and blue
        // parts, so an opaque 0xFF336699 becomes 0x80336699.
        @ColorInt int color = ThemeUtils.getThemeAttributeValue(context, R.attr.colorScheduleLine);
        @ColorInt int argb = android.graphics.Color.argb(128, android.graphics.Color.red(color), android.graphics.Color.green(color), android.graphics.Color.blue(color));
        dimPaint.setColor(argb);

        // Keeps gridPaint's stroke settings but takes its colour from the theme's colorSelected
        // attribute.
        selectedPaint = new android.graphics.Paint(gridPaint);
        @ColorInt final int selectedColor = ThemeUtils.getThemeAttributeValue(context, R.attr.colorSelected);
        selectedPaint.setColor(selectedColor);

        // Starts out identical to dimPaint.
        lightPaint = new android.graphics.Paint(dimPaint);

    }


    /**
     * top is the line under the header and bottom is the lower border; another border is always
     * drawn at y = lineWidth.
     */
    public void drawGrid(android.graphics.Canvas canvas, float viewWidth, float viewHeight, float top, float bottom) {
        // Each border runs from x = lineWidth to viewWidth - lineWidth, so both ends stay one line
        // width inside the view.
        canvas.drawLine(lineWidth, bottom, viewWidth - lineWidth, bottom, gridPaint);
        canvas.drawLine(lineWidth, top, viewWidth - lineWidth, top, gridPaint);

        canvas.drawLine(lineWidth, lineWidth, viewWidth - lineWidth, lineWidth, gridPaint);

        // The space below the header is split into seven equal rows and stored on each draw.
        // Example: height 800, header 100 and lineWidth 2 give rowHeight 100, and the first row
        // line falls at y = 202.
        rowHeight = (viewHeight - headerHeight) / 7;
        for (int i = 0; i < 7; i++) {
            // Row lines end at viewWidth - 2 * lineWidth, one line width short of the borders'
            // right end, and use the half-opacity dimPaint. Row line i + 1 sits at rowHeight * (i
            // + 1) + lineWidth + headerHeight, so the seventh lands at viewHeight + lineWidth,
            // which is 802 in the example above.
            canvas.drawLine(lineWidth, rowHeight * (i + 1) + lineWidth + headerHeight, viewWidth - 2.0f * lineWidth, rowHeight * (i + 1) + lineWidth + headerHeight, dimPaint);
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size comes from the latest layout, so the grid rescales whenever the view is
        // resized.
        final int width = getWidth();
        final int height = getHeight();

        // top sits just below the header, and bottom sits one line width above the view's lower
        // edge.
        drawGrid(canvas, width, height, lineWidth + headerHeight, height - lineWidth);
    }

}
