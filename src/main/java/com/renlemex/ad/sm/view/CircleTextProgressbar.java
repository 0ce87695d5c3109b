/*
 * Draws a fixed 31dp circular timer badge: a filled inner circle whose color follows the view's
 * drawable state, an outline ring, the view's text centered by hand, and a progress arc that
 * starts at the top. start() posts tickRunnable, which moves progress one step per tick, reports
 * to the listener, redraws and reposts itself every timeMillis/100 ms until progress would leave
 * 0..100. progressType sets both the step direction and the value resetProgress returns to, so
 * call resetAndStart to rerun a finished timer.
 */
package com.renlemex.ad.sm.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.ads.DensityUtil;

import com.renlemex.ad.R;

/**
 * 圆形计数进度条View
 */
public class CircleTextProgressbar extends AppCompatTextView {

    public int outLineColor = Color.WHITE;
    /**
     * Ring stroke width in pixels; it also shrinks the inner circle, whose radius is the half-size
     * minus this value.
     */
    public int outLineWidth = 3;
    public ColorStateList inCircleColorList = ColorStateList.valueOf(Color.TRANSPARENT);
    /**
     * Last color resolved by refreshInCircleColor, kept only to skip redundant invalidates; onDraw
     * resolves the color again from the list itself.
     */
    public int stateColor;
    public int progressColor = Color.GRAY;
    public int progressLineWidth = 8;

    public Paint paint = new Paint();
    public RectF rectF = new RectF();

    public final Rect drawingRect = new Rect();

    public int progress = 100; //0~100
    public ProgressType progressType = ProgressType.COUNT_BACK;
    /**
     * Total run time; each tick waits timeMillis/100 with long division, so 3000 gives 30 ms steps
     * and anything under 100 gives a zero delay.
     */
    public long timeMillis = 3000;

    /**
     * Passed unchanged to the listener as its first argument.
     */
    public int totalCount = 0;
    public ProgressListener listener;

    public CircleTextProgressbar(Context context) {
        this(context, null);
    }

    public CircleTextProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Only stores the values; nothing runs until start().
     */
    public void setCountdown(int totalCount, ProgressListener progressListener) {
        this.totalCount = totalCount;
        this.listener = progressListener;
    }

    public void start() {
        // Removing pending ticks first keeps a single tick chain alive when start() is called
        // twice.
        stop();
        post(tickRunnable);
    }

    public void stop() {
        removeCallbacks(tickRunnable);
    }

    public void resetAndStart() {
        resetProgress();
        start();
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // Keeps the inner fill in step with pressed or focused states.
        refreshInCircleColor();
    }

    public final void refreshInCircleColor() {
        int color = inCircleColorList.getColorForState(getDrawableState(), 0);
        // Invalidates only on a real change; a state the list does not match resolves to 0, which
        // is transparent.
        if (stateColor != color) {
            stateColor = color;
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 进度条的百分比
     *
     * @param progress 0~100
     */
    public void setProgress(final int progress) {
        // Out-of-range input is clamped, so 150 is stored as 100 and -5 as 0.
        this.progress = clampProgress(progress);
        invalidate();
    }

    public ProgressType getProgressType() {
        return progressType;
    }

    public void setProgressType(ProgressType type) {
        this.progressType = type;
        // Changing direction also moves progress back to that direction's start value.
        resetProgress();
        invalidate();
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    /**
     * @param timeMillis 设置总计时毫秒数
     */
    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        getDrawingRect(drawingRect);
        // Radius is half the shorter side, halved as an int before widening, so a 61 px side gives
        // 30.
        float width = (drawingRect.height() > drawingRect.width() ? drawingRect.width() : drawingRect.height()) / 2;

        int color = inCircleColorList.getColorForState(getDrawableState(), 0);

        // draw in circle
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);

        canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), width - outLineWidth, paint);

        // draw out circle
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outLineWidth);
        paint.setColor(outLineColor);

        // Centers the ring stroke about half its width inside the radius; the int division turns a
        // width of 3 into an offset of 1.
        canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), width -  outLineWidth / 2, paint);

        // draw center text
        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // ascent is negative, so subtracting the mean of descent and ascent puts the glyphs'
        // vertical middle on centerY.
        final float baseline = drawingRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        // The text is drawn here by hand; super.onDraw is never called, so the TextView's own text
        // layout is not painted.
        canvas.drawText(getText().toString(), drawingRect.centerX(), baseline, textPaint);

        // draw progress arc
        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(progressLineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // Insetting the arc bounds by half the stroke keeps the thick round-capped stroke inside
        // the view.
        final int offset = progressLineWidth / 2;
        rectF.set(drawingRect.left + offset, drawingRect.top + offset,
                drawingRect.right - offset, drawingRect.bottom - offset);

        // 270 degrees is twelve o'clock and a positive sweep runs clockwise; the sweep is int
        // math, so progress 37 gives 13320/100 = 133 degrees.
        canvas.drawArc(rectF, 270, 360 * progress / 100, false, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are ignored and the view is always square at 31dp; super runs first
        // and its result is overwritten.
        int size = DensityUtil.dp2px(getContext(), 31);
        setMeasuredDimension(size, size);
    }

    /**
     * Does not invalidate; callers such as setProgressType do that.
     */
    public final void resetProgress() {
        switch (progressType) {
            case COUNT:
                progress = 0;
                break;

            case COUNT_BACK:
                progress = 100;
                break;
        }
    }

    public final int clampProgress(int input) {
        if (input > 100) {
            input = 100;
        } else if (input < 0) {
            input = 0;
        }
        return input;
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        paint.setAntiAlias(true);

        // Only in_circle_color is read; the other colors and widths keep their field defaults
        // unless set in code.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.circleTextProgressbar);

        if (ta.hasValue(R.styleable.circleTextProgressbar_in_circle_color)) {
            inCircleColorList = ta.getColorStateList(R.styleable.circleTextProgressbar_in_circle_color);
        } else {
            inCircleColorList = ColorStateList.valueOf(Color.TRANSPARENT);
        }
        // Seeds stateColor so the first refresh only invalidates on an actual change.
        stateColor = inCircleColorList.getColorForState(getDrawableState(), 0);

        ta.recycle();
    }

    public Runnable tickRunnable = new Runnable() {

        @Override
        public void run() {
            // Drops any duplicate pending copy of this runnable before stepping.
            removeCallbacks(this);
            switch (progressType) {
                case COUNT_BACK:
                    progress--;
                    break;

                case COUNT:
                    progress++;
                    break;
            }

            // Leaving the range ends the chain with no callback, repost or redraw: counting back
            // from 100, ticks report 99 down to 0, then the next tick makes -1, clamps it to 0 and
            // stops.
            if (progress < 0 || progress > 100) {
                progress = clampProgress(progress);
            } else {
                if (listener != null) {
                    // The third argument truncates to whole seconds: progress 50 with 3000 ms
                    // gives 1.5, reported as 1.
                    listener.onProgress(totalCount, progress, (int) (progress / 100.0 * timeMillis / 1000.0));
                }
                invalidate();
                postDelayed(tickRunnable, timeMillis / 100);
            }
        }
    };


    public enum ProgressType {
        /**
         * COUNT starts at 0 and increments; COUNT_BACK starts at 100 and decrements.
         */
        COUNT, // 正计时
        COUNT_BACK // 倒计时
    }

    public void setOutLineColor(int color) {
        this.outLineColor = color;
        invalidate();
    }

    public void setInCircleColor(int color) {
        // Replaces any state list with one color for every state.
        this.inCircleColorList = ColorStateList.valueOf(color);
        invalidate();
    }

    public void setProgressLineWidth(int width) {
        this.progressLineWidth = width;
        invalidate();
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    public void setOutLineWidth(int outLineWidth) {
        this.outLineWidth = outLineWidth;
        invalidate();
    }

    public interface ProgressListener {
        /**
         * 计时回调
         *
         * @param duration 设置的总数
         * @param remaining 当前进度 百分比
         * @param passTime 当前进度对应的秒数
         */
        void onProgress(int duration, int remaining, int passTime);
    }
}
