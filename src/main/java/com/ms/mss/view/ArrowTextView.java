/*
 * Draws a speech-bubble background behind the text: a rounded rectangle grown 20 px past the
 * padding box, plus a small triangle pointing down to the bottom edge at the horizontal centre.
 * Each shape is filled, then outlined, before the text itself is drawn.
 */
package com.ms.mss.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.appcompat.widget.AppCompatTextView;

public class ArrowTextView extends AppCompatTextView {
    public Paint fillPaint;
    public Paint strokePaint;
    public Path arrowPath;

    public ArrowTextView(Context context) {
        super(context);
        arrowPath = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();

        RectF rectF = new RectF(
                getPaddingLeft() - 20,
                getPaddingTop() - 20,
                width - getPaddingRight() + 20,
                height - getPaddingBottom() + 20);
        canvas.drawRoundRect(rectF, 10,10, fillPaint);
        canvas.drawRoundRect(rectF, 10,10, strokePaint);

        // The one Path object is reused on every draw, so it is reset first; without this, each
        // frame would add another triangle to the old ones.
        arrowPath.reset();
        arrowPath.moveTo(width / 2f , height);
        arrowPath.lineTo(width / 2f - 20 , height - getPaddingBottom()/2f);
        arrowPath.lineTo(width / 2f + 20 , height - getPaddingBottom()/2f);
        arrowPath.close();
        canvas.drawPath(arrowPath, fillPaint);
        canvas.drawPath(arrowPath, strokePaint);

        // Calling super last paints the text over the bubble shapes.
        super.onDraw(canvas);
    }

}
