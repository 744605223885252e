/*
 * Draws a half-circle gauge: a stroked arc, two tick marks labelled 0 and 10 at the left and right
 * ends, and a filled needle whose angle follows progress. onMeasure sizes the gauge from half the
 * view width, and onDraw then draws the arc, the ticks and the needle in that order. Each step
 * translates the canvas so the gauge centre sits at half the canvas width and radius down. All
 * three share one Paint and a chained save/restore: each later step restores the save made by the
 * step before it, so the order of the calls matters.
 */
package com.ms.mss.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.jalrinor.hcilpsvpn.R;

public class DashBoard extends View {
    //半径
    public float radius;
    //弧线画笔
    public Paint paint;
    //画弧线的参数
    public RectF arcBounds;
    //指针
    public float needleLength;
    public Path needlePath;
    //进度百分比
    public float progress;

    //刻度写笔
    public Paint textPaint;

    public float arcRadius;

    public DashBoard(Context context) {
        this(context, null);
    }

    public DashBoard(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashBoard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint();
        textPaint = new Paint();
    }
    /**
     * With width w, the gauge radius is w, the arc radius is 3/4 of w and the needle length is 0.6
     * of w, negated so the needle points up the negative y axis. For example, w = 400 gives an arc
     * radius of 300 and a needle of -240. arcBounds is a square around the origin because every
     * draw step translates the canvas before drawing.
     */
    public final void initDimensions(int width) {

        radius = width;
        arcRadius = radius / 4 * 3;
        needleLength = (float) -(radius * 0.6);

        arcBounds = new RectF(-arcRadius, -arcRadius,
                arcRadius, arcRadius);

    }

    @SuppressLint("ResourceAsColor")
    public final void drawNeedle(Canvas canvas) {

        int color = R.color.colorTextWhite;
        paint.setColor(getResources().getColor(color));
        paint.setStyle(Paint.Style.FILL);
        // restore drops the translation and rotation left by drawTicks; a new save and translate
        // then centre the needle.
        canvas.restore();
        canvas.save();
        canvas.translate(canvas.getWidth()/2, radius);
        //旋转矩阵
        if (progress < 1.0f)
            canvas.rotate((progress * 180) + (-90), 0, 0);
        else
            canvas.rotate(180 + (-90), 0, 0);
        if (needlePath == null) {
            needlePath = new Path();
        }
        needlePath.moveTo(0, needleLength);
        needlePath.lineTo(-10, 0);
        needlePath.lineTo(10, 0);
        needlePath.lineTo(0, needleLength);
        needlePath.close();
        canvas.drawPath(needlePath, paint);
    }

    public final void drawBackgroundArc(Canvas canvas) {

        paint.setAntiAlias(true);
        paint.setStrokeWidth(5);
        canvas.save();
        canvas.translate(canvas.getWidth() / 2, radius);
        paint.setStyle(Paint.Style.STROKE);// 设置描边样式
        paint.setStrokeWidth(16);// 设置画笔宽度
        paint.setColor(getResources().getColor(R.color.colorAccent));
        // Android measures angles clockwise from 3 o'clock, so starting at 178 and sweeping 184
        // degrees covers the upper half circle plus 2 degrees at each end.
        canvas.drawArc(arcBounds, 178, 184, false, paint);
    }

    public final void drawTicks(Canvas canvas) {

        canvas.restore();
        canvas.save();
        canvas.translate(canvas.getWidth()/2, radius);
        paint.setColor(getResources().getColor(R.color.colorAccent));
        textPaint.reset();
        textPaint.set(paint);
        textPaint.setStrokeWidth(1);
        textPaint.setTextSize(35);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Rotating by -90 first puts the first tick at the left end of the arc; each loop pass
        // then turns the canvas a further 90 degrees.
        canvas.rotate(-90, 0, 0);

        float tickYPosition = -arcRadius;

        paint.setColor(getResources().getColor(R.color.colorAccent));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.colorAccent));
        paint.setStrokeWidth(16);

        for (int i = 0; i <= 2; i++) {
            // Only i = 0 and i = 2 draw anything, giving ticks at the left and right labelled 0
            // and 10; i = 1, at the top, only rotates.
            if (i % 2 == 0) {
                canvas.drawText(String.valueOf(i*10/2), 0, tickYPosition - 20, textPaint);
                canvas.drawLine(0, tickYPosition, 0, tickYPosition + arcRadius / 15, paint);
            }
            canvas.rotate(90, 0, 0);
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        drawBackgroundArc(canvas);
        drawTicks(canvas);
        drawNeedle(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is 5/4 of half the width, computed with integer division. For example, width 800
        // gives a radius of 400 and a height of 500, leaving 100 px below the arc centre for the
        // needle base.
        final int height = width / 2 / 4 * 5;
        initDimensions(width/2);
        setMeasuredDimension(width, height);
    }

    /**
     * Updates radius and arcRadius only; arcBounds and needleLength change only when
     * initDimensions runs again.
     */
    public void setR(float r) {
        this.radius = r;
        this.arcRadius = r / 4 * 3;
    }
}
