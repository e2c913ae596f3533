/*
 * Draws a live waveform of an audio session. setPlayer attaches a platform Visualizer to the
 * session id, its capture callback stores each waveform in bytes and asks for a redraw, and onDraw
 * turns the latest bytes into line segments. setPlayer calls release first, so an earlier capture
 * is freed before a new one is made, and release must also be called when the view is done.
 */
package com.sytador.easylisteningspeaker.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import visualizer.AudioSessionPlayer;

/**
 * Draws the waveform of an audio session as a line across the view.
 */
public class VisualizerView extends View implements AudioSessionPlayer {

    public Visualizer visualizer;
    public byte[] bytes;
    public float[] points;
    public final Paint paint = new Paint();

    public VisualizerView(Context context) {
        this(context, null);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2f);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * Attaches a waveform capture to the session. Called from the service's worker thread.
     */
    @Override
    public void setPlayer(int audioSessionId) {
        release();
        visualizer = new Visualizer(audioSessionId);
        int[] range = Visualizer.getCaptureSizeRange();
        if (range != null) {
            // Uses the largest capture size the device reports, so each waveform holds as many
            // samples as possible.
            visualizer.setCaptureSize(range[1]);
        }
        // Asks for waveform data only, at half the device's maximum capture rate; postInvalidate
        // is used because, unlike invalidate, it may be called off the UI thread.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                bytes = waveform;
                postInvalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {}
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
    }

    public void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reads the field once, so a capture that replaces bytes during the draw cannot mix two
        // waveforms.
        byte[] data = bytes;
        if (data == null || data.length < 2) return;

        // The buffer grows only when needed and is reused otherwise: n samples give n - 1 segments
        // of four floats each.
        if (points == null || points.length < (data.length - 1) * 4) {
            points = new float[(data.length - 1) * 4];
        }

        // Waveform bytes are unsigned 8-bit samples centred on 128.
        float width = getWidth();
        float halfHeight = getHeight() / 2f;
        for (int i = 0; i < data.length - 1; i++) {
            points[i * 4] = width * i / (data.length - 1);
            // Adding 128 and casting back to byte maps unsigned 128 to 0, 255 to 127 and 0 to
            // -128, so a sample of 128 lands on halfHeight, 0 at the top edge and 255 just above
            // the bottom.
            points[i * 4 + 1] = halfHeight + ((byte) (data[i] + 128)) * halfHeight / 128;
            points[i * 4 + 2] = width * (i + 1) / (data.length - 1);
            points[i * 4 + 3] = halfHeight + ((byte) (data[i + 1] + 128)) * halfHeight / 128;
        }
        canvas.drawLines(points, 0, (data.length - 1) * 4, paint);
    }
}
