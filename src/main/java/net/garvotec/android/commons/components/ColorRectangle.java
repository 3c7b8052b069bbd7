/*
 * Paints a chosen color over a transparency checkerboard drawable, with a thin white outline.
 * setColor and setBackgroundColor both store the color and invalidate the view, so onDraw repaints
 * with the new value.
 */
package net.garvotec.android.commons.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import net.garvotec.android.apps.focustimer.R;

public class ColorRectangle extends View {
  /**
   * The color is an ARGB int, and alpha below full lets the checkerboard show through.
   */
  public int color;

  public ColorRectangle(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public int getColor() {
    return color;
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // draw transparency pattern
    Drawable bkg = getResources().getDrawable(R.drawable.transparency_squares_bkg);
    bkg.setBounds(canvas.getClipBounds());
    bkg.draw(canvas);

    Paint paint = new Paint();
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(color);
    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

    paint.setColor(Color.WHITE);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(1.5f);
    // The outline is inset by its stroke width so that its right and bottom edges stay inside the
    // canvas.
    canvas.drawRect(0, 0, canvas.getWidth() - 1.5f, canvas.getHeight() - 1.5f, paint);
  }

  @Override
  public void setBackgroundColor(int backgroundColor) {
    setColor(backgroundColor);
  }

  public void setColor(int color) {
    this.color = color;
    // invalidate schedules onDraw, which reads the updated field.
    this.invalidate();
  }
}
