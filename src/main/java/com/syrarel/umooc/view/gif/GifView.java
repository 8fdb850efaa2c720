/*
 * Animates a GIF. setGifImage decodes the movie, clears the start time and starts a background
 * thread (if none is running) that asks for a redraw about every 50 ms. onDraw then picks the
 * frame from the wall-clock time since its first draw. stopDrawThread ends the thread, and a later
 * setGifImage starts a new one.
 */
package com.syrarel.umooc.view.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF: a draw thread redraws the current frame until stopDrawThread().
 */
public class GifView extends View {
    private Movie mMovie;
    private long mStart;
    private Thread mDrawThread;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImage(int resId) {
        InputStream is = getResources().openRawResource(resId);
        try {
            // The stream is closed after decoding, even if decoding throws.
            setGifImage(is);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void setGifImage(InputStream is) {
        mMovie = Movie.decodeStream(is);
        mStart = 0;
        startDrawThread();
    }

    /**
     * Synchronized with stopDrawThread; a second setGifImage keeps the thread that is already
     * running.
     */
    private synchronized void startDrawThread() {
        if (mDrawThread != null) return;
        mDrawThread = new Thread() {
            @Override
            public void run() {
                // An interrupt during sleep exits through the catch; an interrupt that arrives
                // between sleeps is caught by this check.
                while (!isInterrupted()) {
                    postInvalidate();
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        mDrawThread.start();
    }

    public synchronized void stopDrawThread() {
        if (mDrawThread != null) {
            mDrawThread.interrupt();
            mDrawThread = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) return;
        long now = System.currentTimeMillis();
        if (mStart == 0) mStart = now;
        // A zero duration becomes 1000 ms so the modulo cannot divide by zero; for example, 2300
        // ms elapsed in a 1000 ms movie shows time 300.
        int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
        mMovie.setTime((int) ((now - mStart) % duration));
        if (mMovie.width() > 0 && mMovie.height() > 0) {
            canvas.scale((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
        }
        mMovie.draw(canvas, 0, 0);
    }
}
