/*
 * Draws a rainbow of hues across the view's width as about 100 adjacent filled strips, each at
 * full saturation and value. onMeasure falls back to 120 by 20 pixels unless the parent fixes or
 * limits the size. Unlike the field-based variant, onDraw allocates its hsv array, paint and each
 * strip's Rect on every call.
 */
package net.garvotec.android.commons.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class RainbowImage extends View {
  public RainbowImage(Context context, AttributeSet attr) {
    super(context, attr);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int width;

    switch (widthMode) {
      case MeasureSpec.AT_MOST:
        // Under an AT_MOST limit the view never exceeds 120 wide, but it shrinks to a smaller
        // limit.
        width = Math.min(widthSize, 120);
        break;

      case MeasureSpec.EXACTLY:
        width = widthSize;
        break;

      case MeasureSpec.UNSPECIFIED:
      default:
        width = 120;
        break;
    }

    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    int height;

    switch (heightMode) {
      case MeasureSpec.AT_MOST:
        // Height follows the same rule with a 20 pixel default: a limit of 50 gives 20, and a
        // limit of 12 gives 12.
        height = Math.min(20, heightSize);
        break;

      case MeasureSpec.EXACTLY:
        height = heightSize;
        break;

      case MeasureSpec.UNSPECIFIED:
      default:
        height = 20;
        break;
    }

    setMeasuredDimension(width, height);
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    float w = getWidth();
    float h = getHeight();
    // The step is width / 100, and a zero width skips the loop because 0 < 0 is false.
    float inc = w / 100f;

    float[] hsv = new float[3];
    int rgb;

    hsv[1] = 1;
    hsv[2] = 1;

    Rect rect;
    Paint paint = new Paint();
    paint.setStyle(Paint.Style.FILL);

    float hue = 0;
    float left = 0;

    while (left < w) {
      // Rounding the right edge up by 0.5 lets neighbouring strips overlap instead of leaving
      // truncation gaps.
      rect = new Rect((int) left, 0, (int) (0.5f + (left + inc)), (int) h);

      // The hue is taken from the strip's left edge, so the last strip stays just below 360.
      hue = (left * 360) / w;

      hsv[0] = hue;
      rgb = Color.HSVToColor(hsv);

      paint.setColor(rgb);

      canvas.drawRect(rect, paint);

      left += inc;
    }
  }
}
