/*
 * Stand-in for the view com.github.lzyzsd.circleprogress.DonutProgress of the circleprogress
 * library, which is not on Maven Central. Written for this project from its callers: it draws a
 * progress ring with the progress as text in its middle, and reads no XML attributes.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * A ring showing progress of max: the finished arc runs clockwise from the starting degree in the
 * finished colour, the rest of the ring is light grey, and the progress is written in the middle
 * with one decimal, e.g. "75.0%".
 */
public class DonutProgress extends View {

    private static final int DEFAULT_FINISHED_COLOR = Color.rgb(66, 145, 241);
    private static final int UNFINISHED_COLOR = Color.rgb(224, 224, 224);
    private static final int DEFAULT_TEXT_COLOR = Color.DKGRAY;
    /** Size used for wrap_content, in dp. */
    private static final int DEFAULT_SIZE_DP = 64;

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();

    private int max = 100;
    private float progress;
    private int startingDegree;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setColor(DEFAULT_FINISHED_COLOR);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setColor(UNFINISHED_COLOR);
        textPaint.setColor(DEFAULT_TEXT_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setFinishedStrokeColor(int color) {
        finishedPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * Sets the value a full ring stands for; values below 1 are ignored. The progress is clamped
     * to the new max.
     */
    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            progress = clamp(progress);
            invalidate();
        }
    }

    /** Sets where the finished arc starts, in degrees clockwise from 3 o'clock. */
    public void setStartingDegree(int startingDegree) {
        this.startingDegree = startingDegree;
        invalidate();
    }

    public int getStartingDegree() {
        return startingDegree;
    }

    /** Sets the progress, clamped to 0..max (NaN counts as 0). */
    public void setProgress(float progress) {
        this.progress = clamp(progress);
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /** Returns the text drawn in the middle of the ring, e.g. "75.0%". */
    public String getText() {
        return String.format(Locale.US, "%.1f%%", progress);
    }

    private float clamp(float value) {
        if (Float.isNaN(value) || value < 0f) {
            return 0f;
        }
        return Math.min(value, (float) max);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec),
                resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        float diameter = Math.min(width, height);
        if (diameter <= 0f) {
            return;
        }
        float strokeWidth = Math.max(1f, diameter * 0.1f);
        finishedPaint.setStrokeWidth(strokeWidth);
        unfinishedPaint.setStrokeWidth(strokeWidth);

        float centerX = left + width / 2f;
        float centerY = top + height / 2f;
        float radius = (diameter - strokeWidth) / 2f;
        ringBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        float finishedSweep = progress / max * 360f;
        if (finishedSweep < 360f) {
            canvas.drawArc(ringBounds, startingDegree + finishedSweep, 360f - finishedSweep, false,
                    unfinishedPaint);
        }
        if (finishedSweep > 0f) {
            canvas.drawArc(ringBounds, startingDegree, finishedSweep, false, finishedPaint);
        }

        textPaint.setTextSize(diameter * 0.22f);
        float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(getText(), centerX, baseline, textPaint);
    }
}
