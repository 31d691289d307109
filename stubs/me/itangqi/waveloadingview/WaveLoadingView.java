/*
 * Draws a still gauge: a sine-edged fill up to the progress level, clipped to a circle, with the
 * title centred. Unlike the library, whose wave moves by animation, this wave is redrawn only on
 * invalidate and never moves, and the shape enum offers only CIRCLE.
 */
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Replacement for the WaveLoadingView library, which no registry serves: a bordered circle filled
 * from the bottom up to the progress level (0 to 100) under a wave, with a title in its centre.
 * Only the members that this app calls.
 */
public class WaveLoadingView extends View {

    public enum ShapeType {
        CIRCLE
    }

    private ShapeType shapeType = ShapeType.CIRCLE;
    private String centerTitle = "";
    private int progressValue;
    private int amplitudeRatio;
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wavePaint.setColor(0xFF90CAF9);
        borderPaint.setColor(0xFF1565C0);
        borderPaint.setStyle(Paint.Style.STROKE);
        titlePaint.setColor(0xFF212121);
        titlePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setCenterTitle(String centerTitle) {
        this.centerTitle = centerTitle;
        invalidate();
    }

    /** The size is in sp; getCenterTitleSize answers it in pixels. */
    public void setCenterTitleSize(float centerTitleSize) {
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, centerTitleSize,
                getResources().getDisplayMetrics()));
        invalidate();
    }

    public float getCenterTitleSize() {
        return titlePaint.getTextSize();
    }

    public void setProgressValue(int progressValue) {
        this.progressValue = Math.max(0, Math.min(100, progressValue));
        invalidate();
    }

    public void setBorderWidth(float borderWidth) {
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    /** The wave's height, in thousandths of the gauge's size. */
    public void setAmplitudeRatio(int amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = (size - borderPaint.getStrokeWidth()) / 2f;

        Path shape = new Path();
        shape.addCircle(cx, cy, radius, Path.Direction.CW);
        float level = cy + radius - 2 * radius * progressValue / 100f;
        float amplitude = size * amplitudeRatio / 1000f;
        Path water = new Path();
        water.moveTo(0, getHeight());
        for (int x = 0; x <= getWidth(); x++) {
            water.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / size));
        }
        water.lineTo(getWidth(), getHeight());
        water.close();

        canvas.save();
        canvas.clipPath(shape);
        canvas.drawPath(water, wavePaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius, borderPaint);
        canvas.drawText(centerTitle, cx, cy - (titlePaint.descent() + titlePaint.ascent()) / 2, titlePaint);
    }
}
