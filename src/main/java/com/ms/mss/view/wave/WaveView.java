/*
 * Draws a circular connection indicator. While running, a new animator starts every waveDelay
 * milliseconds and grows from innerRadius to maxRadius over duration, and onDraw paints each one
 * as a filled circle whose color depends on the band it has reached. The state set through
 * setConnectState steers drawing: NOT_CONNECT paints fixed concentric disks, CONNECTING shows only
 * the growing waves, and CONNECTED stops new waves, trims the remaining ones at the ring edges
 * and, once none are left, paints the connected disks and notifies the WaveCompleteListener.
 * onDraw keeps redrawing itself every 10 ms while any animator remains in the list.
 */
package com.ms.mss.view.wave;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import app.speedtest.DensityUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaveView extends View {
    /**
     * The default of 30 is replaced in the constructor by 35 dp converted to pixels; every wave
     * starts at this radius.
     */
    public float innerRadius = 30f;

    /**
     * middleRadius and outerRadius are the two inner ring edges, set from 65 and 105 dp; they
     * split wave colors into bands and mark where waves stop once connected.
     */
    public float middleRadius;
    public float outerRadius;

    /**
     * Set in onSizeChanged; a wave ends here and is removed when its animated value equals it.
     */
    public float maxRadius;
    /**
     * Read when each wave is created, so setDuration affects only later waves; with 3000 ms per
     * wave and 1000 ms between starts, about three waves overlap.
     */
    public long duration = 3000L;
    public long waveDelay = 1000L;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int color = Color.TRANSPARENT;
    public Interpolator interpolator = new LinearInterpolator();
    public List<ValueAnimator> animators = new ArrayList<>();
    /**
     * Guards startAnimation against starting a second wave loop, and is checked by waveRunnable
     * before each new wave.
     */
    public boolean running = false;
    public WaveCompleteListener waveCompleteListener;
    /**
     * Self-rescheduling loop: each pass adds one animator, requests a redraw and posts itself
     * again after waveDelay, until running is cleared.
     */
    public Runnable waveRunnable = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            startWaveAnimator();
            invalidate();
            postDelayed(waveRunnable, waveDelay);
        }
    };

    public ConnectState connectState = ConnectState.NOT_CONNECT;

    public enum ConnectState {NOT_CONNECT, CONNECTING, CONNECTED}

    public boolean drawStroke = true;

    /**
     * Index 0 colors the widest disk, which fills the view; 1 colors the disk at outerRadius and 2
     * the disk at middleRadius.
     */
    public String[] connectedColors = {"#80093153", "#093153", "#05385A"};
    public String[] disconnectedColors = {"#8011274E", "#CC11274E", "#CC132B56"};


    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStrokeWidth(1);
        paint.setColor(color);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);

        innerRadius = DensityUtils.dpToPx(context, 35f);
        middleRadius = DensityUtils.dpToPx(context, 65f);
        outerRadius = DensityUtils.dpToPx(context, 105f);
    }

    /**
     * Picks a color by band, e.g. with middleRadius 130 and outerRadius 210 px, a radius of 150
     * gets connectedColors[1]; connected colors are used in every state.
     */
    private void setWaveColor(float radius) {
        if (radius <= middleRadius) {
            paint.setColor(Color.parseColor(connectedColors[2]));
        }
        if (radius > middleRadius && radius <= outerRadius) {
            paint.setColor(Color.parseColor(connectedColors[1]));
        }
        if (radius > outerRadius) {
            paint.setColor(Color.parseColor(connectedColors[0]));
        }
    }

    /**
     * Paints the largest disk first so each smaller one covers the center of the last; the edge
     * disk is inset by 1 px, and the center uses the measured width on both axes.
     */
    public final void drawBaseCircles(Canvas canvas) {
        Paint paint = this.paint;
        String[] colors = this.connectState == ConnectState.CONNECTED ? this.connectedColors : this.disconnectedColors;
        paint.setColor(Color.parseColor(colors[0]));
        // 画圆: 绘制一个圆形，需要输入圆心坐标，半径和画笔。
        canvas.drawCircle(getMeasuredWidth() / 2.0f, getMeasuredWidth() / 2.0f, getMeasuredWidth() / 2.0f - 1, this.paint);
        paint.setColor(Color.parseColor(colors[1]));
        canvas.drawCircle(getMeasuredWidth() / 2.0f, getMeasuredWidth() / 2.0f, this.outerRadius, this.paint);
        paint.setColor(Color.parseColor(colors[2]));
        canvas.drawCircle(getMeasuredWidth() / 2.0f, getMeasuredWidth() / 2.0f, this.middleRadius, this.paint);
    }

    /**
     * Only the first live wave draws here: each disconnected disk whose edge that wave is still
     * more than 4 px short of is painted beneath it, so a ring vanishes once the front gets close
     * to it.
     */
    public final void drawStrokeCircles(float radius, Canvas canvas, int index) {
        if (index == 0) {
            if (radius < getMeasuredWidth() / 2.0f - 4) {
                this.paint.setColor(Color.parseColor(this.disconnectedColors[0]));
                canvas.drawCircle(getMeasuredWidth() / 2.0f, getMeasuredWidth() / 2.0f, getMeasuredWidth() / 2.0f - 1, this.paint);
            }
            if (radius < this.outerRadius - 4) {
                this.paint.setColor(Color.parseColor(this.disconnectedColors[1]));
                canvas.drawCircle(getMeasuredWidth() / 2.0f, getMeasuredWidth() / 2.0f, this.outerRadius, this.paint);
            }
            if (radius < this.middleRadius - 4) {
                this.paint.setColor(Color.parseColor(this.disconnectedColors[2]));
                canvas.drawCircle(getMeasuredWidth() / 2.0f, getMeasuredWidth() / 2.0f, this.middleRadius, this.paint);
            }
        }
    }

    /**
     * Fills in the settled connected rings while the last waves finish: the middle disk when two
     * remain, and the outer and middle disks when one remains.
     */
    public final void drawConnectedCircles(Canvas canvas) {
        if (this.connectState == ConnectState.CONNECTED) {
            if (this.animators.size() == 2) {
                this.paint.setColor(Color.parseColor(this.connectedColors[2]));
                canvas.drawCircle(getMeasuredWidth() / 2.0f, getMeasuredWidth() / 2.0f, this.middleRadius, this.paint);
            } else if (this.animators.size() == 1) {
                this.paint.setColor(Color.parseColor(this.connectedColors[1]));
                canvas.drawCircle(getMeasuredWidth() / 2.0f, getMeasuredWidth() / 2.0f, this.outerRadius, this.paint);
                this.paint.setColor(Color.parseColor(this.connectedColors[2]));
                canvas.drawCircle(getMeasuredWidth() / 2.0f, getMeasuredWidth() / 2.0f, this.middleRadius, this.paint);
            }
        }
    }

    public int getWaveAnimSize() {
        return this.animators.size();
    }

    /**
     * No update listener is attached; onDraw reads getAnimatedValue from each animator on its 10
     * ms repaint.
     */
    public final ValueAnimator startWaveAnimator() {
        ValueAnimator animator = new ValueAnimator();
        animator.setFloatValues(new float[]{this.innerRadius, this.maxRadius});
        animator.setDuration(this.duration);
        animator.setRepeatCount(0);
        animator.setInterpolator(this.interpolator);
        this.animators.add(animator);
        animator.start();
        return animator;
    }

    /**
     * Removes through the iterator that onDraw is walking, so it must be called only inside that
     * loop. The index picks the stop edge: for outerRadius 210, the wave at index 1 is cut once it
     * reaches 206; indexes above 2 are never cut here.
     */
    public final void removeFinishedWave(float fAnimatedValue, ValueAnimator valueAnimator, Iterator<ValueAnimator> it, int index) {
        if (index == 0 && fAnimatedValue >= getMeasuredWidth() / 2.0f - 4) {
            valueAnimator.cancel();
            it.remove();
        }
        if (index == 1 && fAnimatedValue >= this.outerRadius - 4) {
            valueAnimator.cancel();
            it.remove();
        }
        if (index == 2 && fAnimatedValue >= this.middleRadius - 4) {
            valueAnimator.cancel();
            it.remove();
        }
    }

    /**
     * Clears leftover animators and runs the loop body at once, so the first wave starts without
     * waiting waveDelay.
     */
    public void startAnimation() {
        if (!this.running) {
            this.drawStroke = true;
            this.connectState = ConnectState.CONNECTING;
            this.running = true;
            this.animators.clear();
            this.waveRunnable.run();
        }
    }

    /**
     * In CONNECTING or CONNECTED the waves already running are left to finish; only NOT_CONNECT
     * cancels and clears them at once.
     */
    public void stopAnimation() {
        this.running = false;
        // The pending repost is dropped, so a start soon after runs one wave loop, not two.
        removeCallbacks(this.waveRunnable);
        if (this.connectState == ConnectState.NOT_CONNECT) {
            Iterator<ValueAnimator> it = this.animators.iterator();
            while (it.hasNext()) {
                it.next().cancel();
                it.remove();
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        Iterator<ValueAnimator> it = this.animators.iterator();
        // Counts only waves still being drawn, so it gives each wave's position among the live
        // ones.
        int index = 0;
        while (it.hasNext()) {
            ValueAnimator next = it.next();
            // Compares against a boxed Float, so a wave counts as finished only when its value
            // equals maxRadius exactly, as it does at the animator's end; the first finished wave
            // also turns off drawStroke until the next startAnimation.
            if (!next.getAnimatedValue().equals(this.maxRadius)) {
                if (this.drawStroke) {
                    this.paint.setStyle(Paint.Style.FILL);
                    this.paint.setStrokeWidth(2.0f);
                    drawStrokeCircles(((Float) next.getAnimatedValue()).floatValue(), canvas, index);
                }
                if (this.connectState == ConnectState.CONNECTED) {
                    // Waves are cut early at ring edges only when connected; a wave removed here
                    // is still drawn once in this frame.
                    removeFinishedWave(((Float) next.getAnimatedValue()).floatValue(), next, it, index);
                }
                index++;
                this.paint.setStyle(Paint.Style.FILL);
                this.paint.setStrokeWidth(1.0f);
                setWaveColor(((Float) next.getAnimatedValue()).floatValue());
                canvas.drawCircle(getMeasuredWidth() / 2.0f, getMeasuredHeight() / 2.0f, ((Float) next.getAnimatedValue()).floatValue(), this.paint);
            } else {
                this.drawStroke = false;
                next.cancel();
                it.remove();
            }
        }
        // With no waves left the self-repaint stops, and the view redraws only when something else
        // invalidates it.
        if (this.animators.size() > 0) {
            postInvalidateDelayed(10);
        }
        if (this.connectState == ConnectState.CONNECTED) {
            // Once the waves are gone, the connected disks are drawn and the listener runs, on
            // every draw in this state, not only the first.
            if (this.animators.size() == 0) {
                this.paint.setStyle(Paint.Style.FILL);
                this.paint.setStrokeWidth(1.0f);
                drawBaseCircles(canvas);
                if (this.waveCompleteListener != null) {
                    this.waveCompleteListener.onWaveComplete();
                }
            } else {
                drawConnectedCircles(canvas);
            }
        }
        // CONNECTING has no branch of its own, so in that state only the waves and stroke disks
        // are drawn.
        if (this.connectState == ConnectState.NOT_CONNECT) {
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setStrokeWidth(2.0f);
            drawBaseCircles(canvas);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Integer division comes before the cast: w 301 and h 400 give 150, so maxRadius is 150.0.
        this.maxRadius = (float) (Math.min(w, h) / 2);
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Stopping here ends new waves for any state; NOT_CONNECT also drops the current ones, and
     * invalidate repaints for the new state.
     */
    public void setConnectState(ConnectState connectState) {
        this.connectState = connectState;
        stopAnimation();
        invalidate();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setWaveCompleteListener(WaveCompleteListener waveCompleteListener) {
        this.waveCompleteListener = waveCompleteListener;
    }

    public interface WaveCompleteListener {
        void onWaveComplete();
    }
}
