/*
 * Draws a flat progress bar: a reached segment up to the current fraction of the track, the
 * unreached rest, a round thumb at the boundary, and the progress value with a percent sign
 * centred on the thumb. The constructor reads colours and sizes from styled attributes once and
 * derives the padding from the bar height. onMeasure stores the track width that onDraw relies on,
 * so drawing follows a measure pass. All elements share one Paint, whose colour is switched before
 * each one.
 */
package com.ms.mss.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;

import app.ui.common.Styleables;

public class HorizontalProgressBarWithNumber extends ProgressBar {
    //进度条的轨道宽度
    public int trackWidth ;
    //定义画笔
    public Paint paint = new Paint();
    //文本颜色
    public int textColor = 0xfffc00d1;
    //文本大小
    public int textSize = spToPx(10);
    //第一进度条的宽度
    public int barHeight  = dipToPx(2);    //圆
    //第一进度条的颜色
    public int reachedColor = 0xfffc00d1;
    //第一进度高度
    public int reachedHeight  = dipToPx(2);    //线
    //第二进度颜色
    public int unreachedColor = 0xffd3d6da;
    //滑块的颜色
    public int thumbColor = 0xff3f51b5;

    public boolean showText = true;
    public boolean showThumb = true;

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //获取自定义属性
        initAttributes(attrs);
        //设置文本大小和文本的颜色
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setAntiAlias(true);   //抗锯齿
    }

    public final void initAttributes(AttributeSet attrs) {
        //引入自定义属性
        TypedArray ta = getContext().obtainStyledAttributes(attrs, Styleables.HorizontalProgressBarWithNumber);
        // Indices refer to positions in Styleables.HorizontalProgressBarWithNumber; the second
        // argument is used when the attribute is absent.
        textColor = ta.getColor(3,textColor);
        textSize = (int) ta.getDimension(4,textSize);
        thumbColor = ta.getColor(0,thumbColor);
        reachedColor = ta.getColor(2,textColor);
        unreachedColor = ta.getColor(7,unreachedColor);
        barHeight = (int) ta.getDimension(1,barHeight);
        reachedHeight = (int) ta.getDimension(6,reachedHeight);

        // Any non-zero value at index 5 hides the text; 0, or a missing attribute, keeps it shown.
        if (ta.getInt(5, 0) != 0) {
            showText = false;
        }

        ta.recycle();
        // Padding scales with the bar height. A 10 px bar gives 8 px left and right, and 3 px plus
        // 1 dp top and bottom. These values also set the thumb radius in onDraw.
        setPadding((int) (barHeight * 0.8),(int) (barHeight * 0.3 + dipToPx(1)),(int) (barHeight * 0.8),(int) (barHeight * 0.3 + dipToPx(1)));
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {

        canvas.save();
        //将原点移到左侧内边距处，垂直居中
        canvas.translate(getPaddingStart(),getHeight() / 2f);
        //根据进度画线
        float sweepRadio = getProgress() * 1.0f /getMax();  //进度百分比

        //已经走过和达到进度的分界点
        float radioReached = (int)(trackWidth * sweepRadio);

        String text = getProgress() + "%";
        //文本的宽度
        float textWidth = paint.measureText(text);
        //文本的高度
        final float textHeightDiv2 = (paint.descent() + paint.ascent()) / 2;

        final float paddingV = (getPaddingBottom() + getPaddingTop() + barHeight) / 2f;

        //画第一进度条
        if (radioReached > -1) {

            paint.setColor(reachedColor);
            // The reached rectangle spans x = 0 to the boundary; its top rises above the centre
            // line by the top and bottom padding together.
            RectF rectF = new RectF(0, 0 - getPaddingTop() - getPaddingBottom(), radioReached, barHeight - getPaddingBottom());
            canvas.drawRoundRect(rectF,25,25, paint);
        }
        //画第二进度条
        paint.setColor(unreachedColor);
        // The unreached rectangle starts exactly at the boundary, so the two segments meet under
        // the thumb.
        RectF rectF = new RectF(radioReached, 0 - getPaddingTop() - getPaddingBottom(), trackWidth + getPaddingRight() - paddingV,barHeight - getPaddingBottom());
        canvas.drawRoundRect(rectF,25,25, paint);

        //滑块
        if (showThumb) {
            paint.setColor(thumbColor);

            // The thumb sits on the centre line at the boundary, with a radius of half the padded
            // bar height minus 1.5.
            canvas.drawCircle(radioReached, 0, paddingV - 1.5f, paint);
        }

        //画文字
        if (showText) {

            paint.setColor(textColor);
            // The text shifts left by half its width so it centres on the thumb.
            canvas.drawText(text, radioReached- (textWidth/2), -textHeightDiv2, paint);
        }
        canvas.restore();
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int height = measureHeight(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        setMeasuredDimension(width, height);

        // The track width is computed here after setMeasuredDimension and cached for onDraw.
        trackWidth = getMeasuredWidth() - getPaddingStart() - getPaddingEnd();
    }
    /** 测量高度 */
    public final int measureHeight(int heightMeasureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        // EXACTLY takes the given size. Otherwise the height is the padding plus the largest of
        // bar height, reached height and text height, capped at the given size under AT_MOST.
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        }else {
            float textHeight = paint.descent() - paint.ascent();
            int barHeights = (int) (getPaddingTop() + getPaddingBottom() + Math.max(Math.max(barHeight, reachedHeight), Math.abs(textHeight)));
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(barHeights,size);
            }else {
                result = barHeights;
            }
        }
        return result;
    }
    /**
     * The cast truncates: 1 dp at density 1.5 gives 1 px.
     */
    public int dipToPx(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }
    public int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}
