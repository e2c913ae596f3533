/* Stand-in for the rotary knob view library: not served by any registry.
 * A plain knob: turned by touch over a 300 degree sweep, drawn as a track, an arc and a label. */
package com.sdsmdg.harjot.crollerTest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class Croller extends View {
    /**
     * The start angle and sweep are fixed here, whereas the library lets both be set.
     */
    private static final float START_ANGLE = 120f;
    private static final float SWEEP = 300f;

    public interface onProgressChangedListener {
        void onProgressChanged(int progress);
    }

    private int max = 100;
    private int progress = 0;
    private String label = "";
    private onProgressChangedListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public Croller(Context context) {
        this(context, null);
    }

    public Croller(Context context, AttributeSet attrs) {
        // The attributes go only to View, so no knob attributes such as max or label are read from
        // XML; the library reads them.
        super(context, attrs);
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.rgb(0x35, 0xC5, 0x43));
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        setProgress(progress);
        invalidate();
    }

    /**
     * Clamped to 0..max; the listener hears only real changes.
     */
    public void setProgress(int value) {
        int clamped = Math.max(0, Math.min(max, value));
        if (clamped == progress) return;
        progress = clamped;
        invalidate();
        if (listener != null) listener.onProgressChanged(progress);
    }

    public int getProgress() {
        return progress;
    }

    public void setOnProgressChangedListener(onProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    public void setLabelSize(int px) {
        labelPaint.setTextSize(px);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) return true;
        double degrees = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        double along = (degrees - START_ANGLE + 720) % 360;
        if (along > SWEEP) along = along > SWEEP + (360 - SWEEP) / 2 ? 0 : SWEEP;
        setProgress((int) Math.round(along / SWEEP * max));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = trackPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + inset;
        float top = (getHeight() - size) / 2f + inset;
        oval.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        progressPaint.setAlpha(isEnabled() ? 255 : 90);
        canvas.drawCircle(oval.centerX(), oval.centerY(), oval.width() / 2f, trackPaint);
        canvas.drawArc(oval, START_ANGLE, SWEEP * progress / max, false, progressPaint);
        float baseline = oval.centerY() - (labelPaint.descent() + labelPaint.ascent()) / 2f;
        canvas.drawText(label, oval.centerX(), baseline, labelPaint);
    }
}
