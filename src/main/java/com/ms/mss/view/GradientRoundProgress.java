/*
 * Draws a circular progress ring: a thin background circle, a gradient arc whose sweep is progress
 * out of max, and a caption with a bold percentage centred inside. The constructor sets the
 * defaults. setMax rejects negative values, and setProgress rejects negative values, clamps to max
 * and schedules a redraw. One Paint is reused for every shape and every piece of text, so onDraw
 * sets its stroke, colour, shader and text size again at each step.
 */
package com.ms.mss.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class GradientRoundProgress extends View {

    public int backgroundColor;
    public int progressColor;
    public int gradientStartColor;
    public int gradientMiddleColor;
    public int gradientEndColor;
    public int textColor;
    public float textSize;
    public float percentTextSize;
    public float strokeWidth;
    public float progressStrokeWidth;
    public int max;
    public int progress;
    public boolean showText;
    public String text;
    public int rotation;

    public Paint paint;

    public GradientRoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

        //默认值
        backgroundColor = Color.parseColor("#29317A");
        progressColor = Color.parseColor("#D7D7D7");
        gradientStartColor = Color.parseColor("#9462e0");
        gradientMiddleColor = Color.parseColor("#3b81ec");
        gradientEndColor = Color.parseColor("#33c7f8");
        textColor = Color.parseColor("#FFFFFF");
        textSize = 14;
        percentTextSize = 17;
        strokeWidth = 2;
        progressStrokeWidth = 2;
        max = 100;
        progress = 70;
        showText = true;
        text = "HCI VPN";
        rotation = 90; //默认顺时针旋转90度

        paint = new Paint();
    }

    public synchronized int getProgress() {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //定义绘制的圆心位置
        final float center = this.getWidth() / 2;

        // The radius sits half a stroke inside the edge so the ring is not clipped. The centre's x
        // and y both come from the width.
        int radius = (int) (center - strokeWidth / 2);  //半径

        //画内圆
        paint.setStrokeWidth(strokeWidth); //设置圆环的宽度
        paint.setColor(backgroundColor);  //画笔颜色
        paint.setAntiAlias(true);  //抗锯齿
        paint.setStyle(Paint.Style.STROKE);  //设置空心
        canvas.drawCircle(center, center, radius, paint); //绘制

        //渐变色设置
        canvas.save();
        // The arc starts at 0 degrees, which Android places at 3 o'clock; the default rotation of
        // 90 moves that start to 6 o'clock.
        canvas.rotate(rotation, center, center); //绕x,y旋转rotation 度弧度
        paint.setStrokeWidth(progressStrokeWidth);  //设置圆环的宽度
        paint.setColor(progressColor);
        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);  //用于定义的圆弧的形状和大小的界限

        //画进度弧度
        int sweep = max > 0 ? progress * 360 / max : 0;
        // The gradient is built in the rotated frame, so its colour cycle turns with the arc and
        // begins where the arc begins.
        paint.setShader(new SweepGradient(center, center, new int[]{gradientStartColor, gradientMiddleColor, gradientEndColor}, null));
        canvas.drawArc(oval, 0, sweep, false, paint); //绘制进度圆弧，这里是0
        // Clearing the shader makes the text below draw in plain textColor instead of the
        // gradient.
        paint.setShader(null);
        canvas.rotate(-rotation, center, center); //恢复绕中心旋转的角度

        //随进度变化
        canvas.restore();
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        // The percentage truncates toward zero: progress 2 with max 3 gives 66.
        int percent = (int) (((float) progress / (float) max) * 100);

        if (showText && text != null && text.length() > 0 && percent >= 0) {
            paint.setTypeface(Typeface.DEFAULT);

            float textWidth = paint.measureText(text);  //文本宽度
            // The caption's baseline is textSize + 5 below the centre, placing it under the
            // percentage, whose baseline is the centre itself.
            canvas.drawText(text, center - textWidth / 2, textSize + center + 5, paint);

            paint.setTextSize(percentTextSize); //百分比文字的大小
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            float percentWidth = paint.measureText(percent + "%");  //文本宽度
            canvas.drawText(percent + "%", center - percentWidth / 2, center, paint);
        }
    }


    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * This is synchronized like getProgress and setMax. postInvalidate allows the call from a
     * non-UI thread.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }

        // A value above max is stored as max: progress 150 with max 100 stores 100.
        if (progress > max) {
            progress = max;
        }
        this.progress = progress;
        postInvalidate();
    }
}
